/*
 * Popup menu for a controlled device that handles its own row clicks. It sends commands for mac
 * through CmdUtil or calls back into the host CtrlDevAct. The application used for sending is
 * taken from the host in the constructor. Without it, onClick ignores every tap and even leaves
 * the popup open. Touch mode is kept in this object and toggled by ly5. setSupportIR, setModeText
 * and the source-control methods let the caller change the rows and text after construction.
 */
package com.valletor.simplifiediot.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.simplifiediot.CtrlDevAct;
import com.valletor.simplifiediot.QPopupWindow;
import com.valletor.simplifiediot.WifiControlSimplifiedApplication;
import com.valletor.simplifiediot.util.CmdUtil;

public class DialogCtrlMenuList implements View.OnClickListener {
    public LinearLayout ly1;
    
    public LinearLayout ly2;
    
    public LinearLayout ly3;

    public LinearLayout ly4;

    public TextView tv6;
    public LinearLayout ly6;
    
    public LinearLayout ly7;
    
    public TextView tv5;
    public LinearLayout ly5;
    
	public TextView tv1;
	public TextView tv2;
	
	public TextView tv3;
	
	public TextView tv4;
	
	public TextView tv7;
	
	/**
	 * Stored from the constructor; the visibility of ly6 and ly7 is set only through setSupportIR.
	 */
	private boolean isSupportInflrared = false;
	
    /**
     * Starts off for each new menu; ly5 flips it and setModeText shows it.
     */
    private boolean touchMode = false;
	public QPopupWindow popWindow;

	Context context;
	LinearLayout lout;
	
	private int id;
    /**
     * Caller's value, stored and returned by setUsrDataInt and getUsrDataInt; nothing in this
     * class reads it.
     */
    int usrInt ;

	private WifiControlSimplifiedApplication application;
	private String mac;
	private int devType;


    public DialogCtrlMenuList(Context context, int type, boolean isSupportInflrared, String devMac) {
        this.context = context;
        this.devType = type;
        this.isSupportInflrared = isSupportInflrared;
        this.mac = devMac;
        // With any other context, application stays null and onClick does nothing.
        if(context instanceof CtrlDevAct){
            
            CtrlDevAct cdAct = (CtrlDevAct) context;
            this.application = cdAct.getWifiControlSimApplication();
        }
        lout = (LinearLayout) LayoutInflater.from(context).inflate(
                R.layout.popu_ctrl_menu, null);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 10, 10, 0);
        lout.setLayoutParams(lp);

        popWindow = new QPopupWindow(lout, LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, true);

        ly1 = (LinearLayout) lout.findViewById(R.id.ly1);
        ly1.setOnClickListener(this);
        ly2 = (LinearLayout) lout.findViewById(R.id.ly2);
        ly2.setOnClickListener(this);
        ly3 = (LinearLayout) lout.findViewById(R.id.ly3);
        ly3.setOnClickListener(this);
        ly4 = (LinearLayout) lout.findViewById(R.id.ly4);
        ly4.setOnClickListener(this);
        
        ly5 = (LinearLayout) lout.findViewById(R.id.ly5);
        tv5 = (TextView)lout.findViewById(R.id.ctrlmenu_textView5);
        ly5.setOnClickListener(this);

        ly6 = (LinearLayout) lout.findViewById(R.id.ly6);
        ly6.setOnClickListener(this);
        ly7 = (LinearLayout) lout.findViewById(R.id.ly7);
        ly7.setOnClickListener(this);
    
        // A device type of 2 hides the ly3 row; showSourceCtrlSetting can show it again.
        if(type == 2){
            hideSourceCtrlSetting();
        }
        
        popWindow.setOutsideTouchable(true);
        popWindow.setTouchable(true);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.update();
    }
    
    public void hideSourceCtrlSetting(){
        ly3.setVisibility(View.GONE);
    }

    public void showSourceCtrlSetting(){
        ly3.setVisibility(View.VISIBLE);
    }
    
	@SuppressLint("ResourceAsColor")
	public void showDialog(View v){
		popWindow.showAsDropDown(v);
	}

	public void setUsrDataInt(int usr){
		this.usrInt = usr;
	}
	
	public int getUsrDataInt(){
		return this.usrInt;
	}
	/**
	 * 关闭
	 */
	public void close(int result) {
		popWindow.dismiss();
	}

	public int getId() {
		return id;
	}
	
	public void setSupportIR(boolean infrared){
		if(infrared){
			ly6.setVisibility(View.VISIBLE);
			ly7.setVisibility(View.VISIBLE);
		}else{
			ly6.setVisibility(View.GONE);
			ly7.setVisibility(View.GONE);
		}
	}
	
	/**
	 * While touch mode is on, the label shows the normal_mode string; otherwise it shows
	 * touch_mode.
	 */
	public void setModeText(boolean t){
		if(t){
        	tv5.setText(context.getResources().getString(R.string.normal_mode));
        }else{
        	tv5.setText(context.getResources().getString(R.string.touch_mode));
        }
	}
	
    @Override
    public void onClick(View v) {

        // The popup is dismissed before acting. ly6 and ly7 have no branch, so tapping them only
        // closes the popup.
        if (null != this.application) {
            popWindow.dismiss();
            if (v == ly1) {
                CmdUtil.closeOpenAllOut(mac, application, 1);
            }
            if (v == ly2) {
                CmdUtil.closeOpenAllOut(mac, application, 0);
            }
            if (v == ly3) {
                System.out.println("ly3----------->onClick");
               // The cast holds because application is set only when the context is a CtrlDevAct.
               CtrlDevAct cdAct = (CtrlDevAct) context;
                cdAct.showSourceCtrlDialog();
            }
            if (v == ly4) {
                CtrlDevAct cdAct = (CtrlDevAct) context;
                WifiControlSimplifiedApplication application = cdAct
                        .getWifiControlSimApplication();
                // Uses the host's getMac rather than the mac passed to the constructor.
                CmdUtil.sourceCtrlSave(cdAct.getMac(), application);
            }
            if(v == ly5){
                // Turning touch mode on first sends closeOpenAllOut with 0, as ly2 does, before
                // the host is told; turning it off sends no command.
                touchMode = (touchMode == false)?true:false;
                setModeText(touchMode);
                if(touchMode){
                    CmdUtil.closeOpenAllOut(mac, application, 0);
                }
                CtrlDevAct cdAct = (CtrlDevAct) context;
                cdAct.openTouchMode(touchMode);
                
            }
            
        }
        
        
    }
}
