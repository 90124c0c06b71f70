/*
 * Lets the user pick a start date and time, a set of repeat days and one of three actions, then
 * turns these into a byte command for the device at mac. onCreate binds the views, moves the
 * shared calendar two minutes ahead and builds the date and time pickers. Those pickers write back
 * into the calendar through onDateSet and onTimeSet. Each toggle keeps its state as a view tag of
 * "1" or "0", and getCmd later reads only those tags. On OK, isTimeOk must pass before getCmd
 * packs the command and send passes it to the hosting SourceClockAct.
 */
package com.valletor.simplifiediot.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.ht.laj.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.valletor.simplifiediot.SourceClockAct;
import com.valletor.simplifiediot.WifiControlSimplifiedApplication;
import com.valletor.simplifiediot.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ClockDialog extends Dialog implements View.OnClickListener,DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener{
	public Button bnOk, bnCancel;
	/**
	 * Day toggles. getCmd puts setWeek1 to setWeek6 into bits 1 to 6 of the day byte and leaves
	 * bit 7 at zero.
	 */
	TextView setWeek1,setWeek2,setWeek3,setWeek4,setWeek5,setWeek6,setWeek7;
	/**
	 * Action choice; selCont0, selCont1 and selCont_ keep exactly one of these selected. getCmd
	 * writes 1, 2 or 3 into cmd[5] for btControl0, btControl1 or btControl_.
	 */
	TextView btControl0,btControl1,btControl_;
	/**
	 * Repeat presets; each sel method marks one of them and sets the day toggles to match, except
	 * selZidingyi, which leaves the days as they are. getCmd looks only at control1, which picks
	 * the leading cmd byte.
	 */
	TextView control1,control2,control3,control4, control5;
	TextView tvCap,tvMsg;
	/**
	 * Holds the chosen start time. It is set in the constructor, moved in onCreate, edited field
	 * by field by the picker callbacks and reset by show; isTimeOk and getCmd read it.
	 */
	private Calendar calendar;
	Context context;
	TextView tvStartTimeDate,tvStartTimeTime;
	private boolean firstShow = true;
    public static final String TIMEPICKER_TAG = "timepicker";
    public static final String DATEPICKER_TAG = "datepicker";
	private TimePickerDialog timePickerDialog;
    private DatePickerDialog datePickerDialog;
    /**
     * The picker dialogs are shown through this manager under TIMEPICKER_TAG and DATEPICKER_TAG.
     */
    private FragmentManager fm;
    /**
     * Becomes the index byte in getCmd; setPosition can change it between shows.
     */
    private int position;
    private String mac;
	
	public ClockDialog(Context context, int theme, FragmentManager fm, int pos, String mac) {
		super(context, theme);
		this.context = context;
		this.fm = fm;
		calendar = Calendar.getInstance(); 
		this.mac = mac;
		this.position = pos;
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_clock);

		setWeek1 = (TextView) findViewById(R.id.setWeek1);
		setWeek2 = (TextView) findViewById(R.id.setWeek2);
		setWeek3 = (TextView) findViewById(R.id.setWeek3);
		setWeek4 = (TextView) findViewById(R.id.setWeek4);
		setWeek5 = (TextView) findViewById(R.id.setWeek5);
		setWeek6 = (TextView) findViewById(R.id.setWeek6);
		setWeek7 = (TextView) findViewById(R.id.setWeek7);
		control1 = (TextView) findViewById(R.id.control1);
		control2 = (TextView) findViewById(R.id.control2);
		control3 = (TextView) findViewById(R.id.control3);
		control4 = (TextView) findViewById(R.id.control4);
		control5 = (TextView) findViewById(R.id.control5);

	    btControl1 = (TextView)findViewById(R.id.btControl1);
	    btControl0 = (TextView)findViewById(R.id.btControl0);
	    btControl_ = (TextView)findViewById(R.id.btControl_);
	    
	    tvStartTimeDate = (TextView) findViewById(R.id.tv_start_time_date);
	    tvStartTimeTime = (TextView) findViewById(R.id.tv_start_time_time);
	    
		bnOk = (Button) findViewById(R.id.btn_clock_ok);
		bnCancel = (Button) findViewById(R.id.btn_clock_cancel);
		
		// Two minutes ahead, so the default start time already passes isTimeOk; initTime applies
		// the same offset for the labels.
		long startPeriod = 2* 60 *1000;
		long startTime = calendar.getTimeInMillis() + startPeriod;
		calendar.setTimeInMillis(startTime);
		datePickerDialog = DatePickerDialog.newInstance(ClockDialog.this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),false);
        timePickerDialog = TimePickerDialog.newInstance(ClockDialog.this, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),false, false);
        
		setWeek1.setOnClickListener(this);
		setWeek2.setOnClickListener(this);
		setWeek3.setOnClickListener(this);
		setWeek4.setOnClickListener(this);
		setWeek5.setOnClickListener(this);
		setWeek6.setOnClickListener(this);
		setWeek7.setOnClickListener(this);
		control1.setOnClickListener(this);
		control2.setOnClickListener(this);
		control3.setOnClickListener(this);
		control4.setOnClickListener(this);
		control5.setOnClickListener(this);
		
	    btControl1.setOnClickListener(this);
	    btControl0.setOnClickListener(this);
	    btControl_.setOnClickListener(this);
	    
	    tvStartTimeDate.setOnClickListener(this);
	    tvStartTimeTime.setOnClickListener(this);
		bnOk.setOnClickListener(this);
		bnCancel.setOnClickListener(this);
		
		// Defaults: action btControl1 and the control1 preset, which clears every day toggle.
		onChecked(btControl1);
		selDanCi();
		
		String[] dataStrs = initTime();
		tvStartTimeDate.setText(dataStrs[0]);
    	tvStartTimeTime.setText(dataStrs[1]);

	}
	
	/**
	 * True only when the chosen time is strictly later than now. Any other time makes the OK
	 * button do nothing.
	 */
	public boolean isTimeOk(){
		boolean result = false;
		long mills1 = calendar.getTime().getTime();
		Date date = new Date();
		long mills2 = date.getTime();
		if(mills1 > mills2){
			result = true;
		}
		return result;
	}
	
	@SuppressLint("SimpleDateFormat")
	public byte[] getCmd(int index, Date date){
		byte[] time = new byte[12];
		time[0] = 0x00;
		time[1] = 0x51;
		
		byte[] cmd = new byte[10];

		if("1".equals(control1.getTag())){
			cmd[0] = (byte) 0x80;
		}else{
			cmd[0] = (byte) 0x83;
		}

		// Whole seconds since the epoch; the milliseconds are dropped.
		long lSysTime = date.getTime()/1000;
		
		try {
			// Copies bytes 4 to 7 of the eight-byte form into cmd[1] to cmd[4]. If the call
			// throws, those bytes stay zero and the command is still built.
			System.arraycopy(StringUtil.LongToBytes8(lSysTime), 4, cmd, 1, 4);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        // Index is cut to its low byte, so a position of 257 is sent as 1.
        if("1".equals(btControl0.getTag())){
            cmd[5] = 1;
            cmd[6] = (byte)(index&0xff);
			cmd[7] = 0x00;
			cmd[8] = 0x00;
        }
        if("1".equals(btControl1.getTag())){
            cmd[5] = 2;
            cmd[6] = (byte)(index&0xff);
			cmd[7] = 0x00;
			cmd[8] = 0x00;

        }
        if("1".equals(btControl_.getTag())){
            cmd[5] = 3;
            cmd[6] = (byte)(index&0xff);
			cmd[7] = 0x00;
			cmd[8] = 0x00;
        }
		// Day flags are collected in the order setWeek7, then setWeek1 to setWeek6.
		String str = "";
		if("1".equals(setWeek7.getTag())){
			str += "1";
		}else{
			str += "0";
		}
		if("1".equals(setWeek1.getTag())){
			str += "1";
		}else{
			str += "0";
		}
		if("1".equals(setWeek2.getTag())){
			str += "1";
		}else{
			str += "0";
		}
		if("1".equals(setWeek3.getTag())){
			str += "1";
		}else{
			str += "0";
		}
		if("1".equals(setWeek4.getTag())){
			str += "1";
		}else{
			str += "0";
		}
		if("1".equals(setWeek5.getTag())){
			str += "1";
		}else{
			str += "0";
		}
		if("1".equals(setWeek6.getTag())){
			str += "1";
		}else{
			str += "0";
		}
		// day flags packed into one byte, setWeek7 as the lowest bit
		str = new StringBuilder(str).reverse().insert(0, "0").toString();
		// Example for the selGongzuori preset: str starts as 0111110, is unchanged by the reversal
		// and becomes 00111110 with the added zero, so the byte is 62.
		cmd[9] = Integer.valueOf(str, 2).byteValue(); 
		
		System.arraycopy(cmd, 0, time, 2, cmd.length);
		byte[] data = StringUtil.generateCmd(time);
		System.out.println("byte str----------->"+str);
		return data;
	}

	/**
	 * Tag "1" is the selected state that getCmd and onClick test; the black text only shows it.
	 */
	void onChecked(TextView v){
		v.setTag("1");
	    v.setTextColor(Color.BLACK);
	}

	void unChecked(TextView v){
		v.setTag("0");
	    v.setTextColor(Color.WHITE);
	}

	void selCont0(){
		onChecked(btControl0);
		unChecked(btControl1);
		unChecked(btControl_);
	}
	void selCont1(){
		unChecked(btControl0);
		onChecked(btControl1);
		unChecked(btControl_);
	}
	void selCont_(){
		unChecked(btControl0);
		unChecked(btControl1);
		onChecked(btControl_);
	}
	
	void selMeiTian(){
		unChecked(control1);
		onChecked(control2);
		unChecked(control3);
		unChecked(control4);
		unChecked(control5);

		onChecked(setWeek1);
		onChecked(setWeek2);
		onChecked(setWeek3);
		onChecked(setWeek4);
		onChecked(setWeek5);
		onChecked(setWeek6);
		onChecked(setWeek7);
	}
	/**
	 * Selects setWeek6 and setWeek7 only, which land in bits 6 and 0 of the day byte.
	 */
	void selZhoumo(){
		unChecked(control1);
		unChecked(control2);
		unChecked(control3);
		onChecked(control4);
		unChecked(control5);

		unChecked(setWeek1);
		unChecked(setWeek2);
		unChecked(setWeek3);
		unChecked(setWeek4);
		unChecked(setWeek5);
		onChecked(setWeek6);
		onChecked(setWeek7);

	}
	/**
	 * Selects setWeek1 to setWeek5 only.
	 */
	void selGongzuori(){
		unChecked(control1);
		unChecked(control2);
		onChecked(control3);
		unChecked(control4);
		unChecked(control5);

		onChecked(setWeek1);
		onChecked(setWeek2);
		onChecked(setWeek3);
		onChecked(setWeek4);
		onChecked(setWeek5);
		unChecked(setWeek6);
		unChecked(setWeek7);

	}
	
	/**
	 * No day is selected, so the day byte is 0.
	 */
	void selDanCi(){
		onChecked(control1);
		unChecked(control2);
		unChecked(control3);
		unChecked(control4);
		unChecked(control5);

		unChecked(setWeek1);
		unChecked(setWeek2);
		unChecked(setWeek3);
		unChecked(setWeek4);
		unChecked(setWeek5);
		unChecked(setWeek6);
		unChecked(setWeek7);
	}
	
	/**
	 * Marks control5 but leaves the day toggles alone, so tapping a day keeps the other days as
	 * they were.
	 */
	void selZidingyi(){
		unChecked(control1);
		unChecked(control2);
		unChecked(control3);
		unChecked(control4);
		onChecked(control5);
	}
	
	@Override
	public void onClick(View v) {
		// Read before any state change; the day toggles in the default branch flip based on it.
		String tag = (String) v.getTag();
		switch (v.getId()) {

		case R.id.tv_start_time_date:
            datePickerDialog.setYearRange(1985, 2028);
	        datePickerDialog.show(fm, DATEPICKER_TAG);
			break;
			
		case R.id.tv_start_time_time:
            timePickerDialog.show(fm, TIMEPICKER_TAG);
			break;
			
			case R.id.control1:
				selDanCi();
				break;
			case R.id.control2:
				selMeiTian();
				break;
			case R.id.control3:
				selGongzuori();
				break;
			case R.id.control4:
				selZhoumo();
				break;
			case R.id.control5:
				selZidingyi();
				break;

			case R.id.btControl1:
				selCont1();
				break;
			case R.id.btControl0:
				selCont0();
				break;
			case R.id.btControl_:
				selCont_();
				break;

		case R.id.btn_clock_ok:
			// If the time is not in the future, the dialog stays open and nothing is sent.
			// Otherwise it closes first, then builds and sends the command from the current
			// calendar and position.
			if(isTimeOk()){
				dismiss();
				byte[] data = getCmd(position, calendar.getTime());
				send(data);
			}
			
			break;
		case R.id.btn_clock_cancel:
			dismiss();
			break;
		// Only the seven day toggles reach here, because every other registered view has its own
		// case. selZidingyi does not touch the day tags, so tag still matches the tapped day's
		// state when it is flipped.
		default:
			selZidingyi();
			if("1".equals(tag)){
				unChecked((TextView) v);
			}else{
				onChecked((TextView) v);
			}
			break;
		}
	}
	
	/**
	 * Returns the date and the time of now plus two minutes as two strings, split at the space in
	 * the yyyy-MM-dd HH:mm pattern. For example, 23:59 gives 00:01 and the next day's date.
	 */
	private String[] initTime(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		long timeInterval = 2*60*1000;
		long timeInit = date.getTime()+timeInterval;
		date.setTime(timeInit);
		String[] dateStrs = sdf.format(date).split(" ");
		return dateStrs;
	}
	
	@Override
	public void show(){
    	// The views only exist after onCreate, which runs during the first super.show(), so the
    	// first call must skip this. Later shows reset the time, its labels and the repeat mode.
    	if(!firstShow){
    		calendar.setTimeInMillis(System.currentTimeMillis() + 2*60*1000);
    		String[] dataStrs = initTime();
    		tvStartTimeDate.setText(dataStrs[0]);
        	tvStartTimeTime.setText(dataStrs[1]);
        	selDanCi();
    	}else{
    		firstShow = false;
    	}

		super.show();
	}
	
	@Override
	public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		calendar.set(Calendar.MINUTE, minute);
		calendar.set(Calendar.SECOND, 0);
		tvStartTimeTime.setText(StringUtil.formatSingleTime(hourOfDay) + ":" + StringUtil.formatSingleTime(minute));
	}

	@Override
	public void onDateSet(DatePickerDialog datePickerDialog, int year,
			int monthOfYear, int dayOfMonth) {
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		tvStartTimeDate.setText(year + "-" +StringUtil.formatSingleTime(monthOfYear+1) + "-" + StringUtil.formatSingleTime(dayOfMonth));
	}
	
	public void setPosition(int pos){
		this.position = pos;
	}
	
	/**
	 * Sends only when the dialog was created with a SourceClockAct; with any other context the
	 * command is dropped. dialogShow is called on the activity before the data goes to mac through
	 * the application.
	 */
	private void send(byte[] cmd){
		if(context instanceof SourceClockAct){
			SourceClockAct sca = (SourceClockAct)context;
			sca.dialogShow();
			WifiControlSimplifiedApplication application = sca.getWifiApplication();
			application.sendData(mac, cmd);
		}
	}
}
