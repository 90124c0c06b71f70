/*
 * Shows the scheduled clocks of one device, picked by the "mac" extra, and keeps the list in step
 * with the device's replies. On create it registers its handler with the application, shows a
 * progress dialog and sends the phone's current time. Replies from the device arrive as
 * RECEIVE_DATA messages, are filtered by mac and passed to decodeData, which branches on the
 * command byte. The calls run in a chain: the time reply (d4) asks for the clock list, the list
 * reply (d0) fills the adapter and closes the dialog, and set replies (d1) or state changes (d2)
 * adjust the list.
 */
package com.valletor.simplifiediot;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ht.laj.R;
import com.valletor.simplifiediot.adapter.SourceClockAdapter;
import com.valletor.simplifiediot.bean.Clock;
import com.valletor.simplifiediot.dialog.ClockDialog;
import com.valletor.simplifiediot.dialog.MyProgressDialog;
import com.valletor.simplifiediot.util.CmdUtil;
import com.valletor.simplifiediot.util.UIUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SourceClockAct extends FragmentActivity implements View.OnClickListener{

	private ImageView btnBack;
	private ImageView btnAdd;
	private ListView lvClock;
	
	private List<Clock> list;
	private SourceClockAdapter adapter;
	private WifiControlSimplifiedApplication application;
	private String mac;
	private MyProgressDialog pDialog;
	/**
	 * Defaults to -1 when the intent has no "index"; it is passed unchanged to every list request
	 * and to ClockDialog.
	 */
	private int index;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_source_clock);
		application = (WifiControlSimplifiedApplication) getApplication();
		pDialog = new MyProgressDialog(this, R.style.ProgressBarStyle);
		// The application keeps one handler, so device replies come here until another screen
		// calls setHandler.
		application.setHandler(handler);
		
		index = getIntent().getIntExtra("index", -1);
		mac = getIntent().getStringExtra("mac");
		
		btnBack = (ImageView) findViewById(R.id.iv_btn_back);
		btnAdd = (ImageView) findViewById(R.id.iv_btn_add);
		lvClock = (ListView) findViewById(R.id.lv_source_clock);
		
		list = new ArrayList<>();
		adapter = new SourceClockAdapter(this, list, mac); 
		lvClock.setAdapter(adapter);
		
		btnBack.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		// Seconds are zeroed and the time is sent as whole epoch seconds, so 12:30:47 is sent as
		// the value for 12:30:00.
		cal.set(Calendar.SECOND, 0);
		System.out.println("SourceClockAct------------>"+(cal.getTimeInMillis()/1000)+" timezone:"+cal.getTimeZone().getDisplayName());
		// The dialog stays up until a d0 list reply dismisses it.
		pDialog.show();
		CmdUtil.sendSetSysTime(mac, application, cal.getTimeInMillis()/1000);
	}
	
	public void onClick(View v) {
		if (v == btnBack) {
			finish();
		}
		if (v == btnAdd) {
			FragmentManager fm = this.getSupportFragmentManager();
			ClockDialog dialog = new ClockDialog(this, R.style.dialog, fm, index, mac);
			dialog.show();
		}
	}
	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WifiControlSimplifiedApplication.RECEIVE_DATA:
				Bundle bundle = msg.getData();
				String macStr = bundle.getString("mac");
				// Replies from other devices sharing the connection are ignored.
				if (mac.equals(macStr)) {
					byte[] data = bundle.getByteArray("data");
					decodeData(data);
				}
				break;
			}
		};
	};

	private void decodeData(byte[] data) {
		// A frame needs at least 6 bytes because the command sits at data[5], after the 0xaa 0x55
		// header.
		if (data.length < 6) return;
		int headOne = data[0] & 0xff;
		int headTwo = data[1] & 0xff;
		
		if (headOne != 0xaa || headTwo != 0x55) {
			return;
		}
		int cmd = data[5] & 0xff;
		switch (cmd) {
		case 0xd2: // task state change
			int[] decodeD2Data = CmdUtil.decode_d2_data(data);
			Clock targetClock = null;
			for (Clock clock : list) {
				// decodeD2Data[0] holds the clock index and [1] its new state: 1 enables it, 2
				// disables it, and any other value removes it.
				if (clock.getIndex() == decodeD2Data[0]) {
					targetClock = clock;
					break;
				}
			}
			if (targetClock != null) {
				if (1 == decodeD2Data[1]) {
					targetClock.setEnable(1);
				} else if (2 == decodeD2Data[1]) {
					targetClock.setEnable(0);
				} else {
					list.remove(targetClock);
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case 0xd0: // task list
			pDialog.dismiss();
			List<Clock> listClocks = CmdUtil.decode_d0_data(data, this);
			// An empty list only shows a toast, so the entries already on screen stay.
			if (listClocks.size() == 0) {
				UIUtil.toastShow(this, R.string.no_tasks);
			} else {
				list.clear();
				list.addAll(listClocks);
				adapter.notifyDataSetChanged();
			}
			break;
		case 0xd1: // task set reply
			// The list is read again whether or not the set worked; 0xff in byte 6 marks a
			// failure.
			CmdUtil.readSourceClock(mac, application, index);
			int suc = data[6] & 0xff;
			if (suc == 0xff) {
				UIUtil.toastShow(this, R.string.add_clock_fail);
			}
			break;
		case 0xd4: // system time set reply
			int st = data[6] & 0xff;
			System.out.println("time------------>result:"+st);
			// The time-set result is only logged, and the list is requested whatever it was.
			CmdUtil.readSourceClock(mac, application, index);
			break;
		}
	}

	public WifiControlSimplifiedApplication getWifiApplication() {
		return application;
	}
	
	/**
	 * Lets other code reuse this progress dialog; a later d0 reply dismisses it.
	 */
	public void dialogShow() {
		pDialog.show();
	}
}
