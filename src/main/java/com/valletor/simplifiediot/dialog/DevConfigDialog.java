/*
 * Builds a popup menu of six rows for a device and sends every row click to the listener the
 * caller passes in. The caller can tell the rows apart through the public ly fields. The popup is
 * built once in the constructor and its views are reused on each showDialog call. showDialog
 * chooses the visible rows from whether the device is local. It then places the popup above or
 * below the anchor view, with a matching background and margins, and close dismisses it.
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
import com.valletor.simplifiediot.QPopupWindow;
import com.valletor.simplifiediot.bean.Device;

public class DevConfigDialog {
	public QPopupWindow popWindow;
	public LinearLayout mainLay,mainLay_nei;
	public LinearLayout ly1;
	public TextView tv1;
	public LinearLayout ly2;
	public TextView tv2;
	public LinearLayout ly3;
	public TextView tv3;
	public TextView tv4;
	public LinearLayout ly4;

	public TextView tv5;
	public LinearLayout ly5;

	public TextView tv6;
	public LinearLayout ly6;

	Context context;
	LinearLayout lout;
	
	private int id;
	

	/**
	 * The popup is focusable, accepts touches outside itself and gets a background drawable before
	 * update is called.
	 */
	public DevConfigDialog(Context context,View.OnClickListener listener) {
		this.context = context;
		lout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.popu_dev_config, null);

		popWindow = new QPopupWindow(lout, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		mainLay = (LinearLayout)lout.findViewById(R.id.mainLay);
		mainLay_nei = (LinearLayout)lout.findViewById(R.id.mainLay_nei);
		
		ly1 = (LinearLayout) lout.findViewById(R.id.ly1_dev);
		tv1 = (TextView)lout.findViewById(R.id.devmenu_textView1);
		ly1.setOnClickListener(listener);
		ly2 = (LinearLayout) lout.findViewById(R.id.ly2_dev);
		tv2 = (TextView)lout.findViewById(R.id.devmenu_textView2);
		ly2.setOnClickListener(listener);
		ly3 = (LinearLayout) lout.findViewById(R.id.ly3_dev);
		tv3 = (TextView)lout.findViewById(R.id.devmenu_textView3);
		ly3.setOnClickListener(listener);
		ly4 = (LinearLayout) lout.findViewById(R.id.ly4_dev);
		tv4 = (TextView)lout.findViewById(R.id.devmenu_textView4);
		ly4.setOnClickListener(listener);
		
		ly5 = (LinearLayout) lout.findViewById(R.id.ly5_dev);
		tv5 = (TextView)lout.findViewById(R.id.devmenu_textView5);
		ly5.setOnClickListener(listener);
		ly6 = (LinearLayout) lout.findViewById(R.id.ly6_dev);
		tv6 = (TextView)lout.findViewById(R.id.devmenu_textView6);
		ly6.setOnClickListener(listener);
		
		popWindow.setOutsideTouchable(true);
		popWindow.setTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.update();
	}
	@SuppressLint("ResourceAsColor")
	public void showDialog(Device dev,View v,boolean isHigh){
		// For a device that is not local, ly2 and ly3 are hidden. ly1 and ly6 always show, and ly4
		// and ly5 keep whatever visibility they had before.
		if (!dev.isLocal()) {
			ly1.setVisibility(View.VISIBLE);
			ly2.setVisibility(View.GONE);
			ly3.setVisibility(View.GONE);
			ly6.setVisibility(View.VISIBLE);
		}else{
			ly1.setVisibility(View.VISIBLE);
			ly2.setVisibility(View.VISIBLE);
			ly3.setVisibility(View.VISIBLE);
			ly6.setVisibility(View.VISIBLE);
		}
		
		// When isHigh is set, the popup opens above the anchor: the y offset lifts it by its own
		// height, as getMyHeight reports, plus half the anchor's height. Otherwise it drops from
		// the anchor's middle, and the inner layout gets a top margin of 20 instead of 0.
		if(isHigh){
			mainLay.setBackgroundResource(R.drawable.bg_popu_down);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.setMargins(0, 0, 15, 15);
			mainLay_nei.setLayoutParams(layoutParam); 
			popWindow.showAsDropDown(v, 0, -popWindow.getMyHeight()-v.getHeight()/2);
		}else{
			mainLay.setBackgroundResource(R.drawable.bg_popu_up);
			LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParam.setMargins(0, 20, 15, 15);
			mainLay_nei.setLayoutParams(layoutParam); 
			popWindow.showAsDropDown(v, 0, -v.getHeight()/2);
		}
	}
	/**
	 * 关闭
	 */
	public void close() {
		popWindow.dismiss();
	}

	public int getId() {
		return id;
	}
}
