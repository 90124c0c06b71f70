/*
 * Reads the SSID of the WiFi the phone is on and takes a password. On connect, a worker thread
 * sends both to the LAN broadcast address through configWifi. Each answering module's MAC goes to
 * the log and a toast, and the button stays disabled until the exchange ends. configWifi is
 * static, so AutoLinkActivity uses the same send and decode with a gateway address.
 */
package com.valletor.simplifiediot;

import android.app.Activity;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.iotcommunication.IOTComm;
import com.valletor.simplifiediot.bean.Device;
import com.valletor.simplifiediot.util.UIUtil;

import java.net.InetAddress;
import java.util.function.Consumer;

/**
 * SmartLink: sends the router's SSID and password to the LAN broadcast address (UDP 9001); each
 * module that takes them answers with its search record.
 */
public class SmartlinkActivity extends Activity implements View.OnClickListener {

	/**
	 * Milliseconds each configuration exchange waits for answers.
	 */
	public static final int CONFIG_TIMEOUT = 5000;
	private TextView tvSsid, tvLogs;
	private EditText etPwd;
	private RadioButton rbSingle;
	private View btnConnect;
	private String ssid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smart_config);
		tvSsid = (TextView) findViewById(R.id.ssid);
		tvLogs = (TextView) findViewById(R.id.logs);
		etPwd = (EditText) findViewById(R.id.pwd);
		rbSingle = (RadioButton) findViewById(R.id.deviceCountSingle);
		btnConnect = findViewById(R.id.connect);
		btnConnect.setOnClickListener(this);
		findViewById(R.id.iv_smart_back).setOnClickListener(this);
		((CheckBox) findViewById(R.id.showPwd)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				etPwd.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance()
						: PasswordTransformationMethod.getInstance());
			}
		});
		// getSSID returns the name in double quotes, or an unknown-SSID marker when not connected.
		ssid = ((WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE)).getConnectionInfo().getSSID();
		ssid = ssid == null ? "" : ssid.replace("\"", "");
		tvSsid.setText(ssid);
	}

	@Override
	public void onClick(View v) {
		if (v == btnConnect) {
			InetAddress address = IOTComm.wifiAddress(this, false);
			// The marker is unquoted the same way as ssid so the two can be compared.
			if (address == null || ssid.length() == 0 || ssid.equals(WifiManager.UNKNOWN_SSID.replace("\"", ""))) {
				UIUtil.toastShow(this, R.string.tip_wifi_not_connected);
				return;
			}
			tvLogs.setText(R.string.tip_configuring_device);
			// Disabled until the worker finishes, so two sends can't overlap.
			btnConnect.setEnabled(false);
			// A single device selected means stop at the first answer.
			sendConfig(address, ssid, etPwd.getText().toString(), rbSingle.isChecked());
		} else {
			finish();
		}
	}

	/**
	 * Sends ssid\r\npassword\r\n and reports the MAC of each module that answers, then the timeout
	 * tip when none did.
	 */
	private void sendConfig(final InetAddress address, final String ssid, final String pasd, final boolean single) {
		new Thread() {
			public void run() {
				// count includes every answer, short ones too, so the timeout tip shows only when
				// nothing came back at all.
				int count = configWifi(address, ssid, pasd, single,
						mac -> report(getString(R.string.tip_device_config_success, mac)));
				if (count == 0) {
					report(getString(R.string.tip_timeout));
				}
				runOnUiThread(new Runnable() {
					public void run() {
						btnConnect.setEnabled(true);
					}
				});
			}
		}.start();
	}

	/**
	 * Sends ssid\r\npassword\r\n to UDP 9001 of address and hands the MAC of each module that
	 * answers to each, until CONFIG_TIMEOUT passes or, when firstOnly, the first answer comes.
	 */
	public static int configWifi(InetAddress address, String ssid, String pasd, boolean firstOnly,
			Consumer<String> each) {
		// Example: SSID Home and password abc make Home\r\nabc\r\n, 11 bytes in the platform's
		// default charset.
		byte[] data = (ssid + "\r\n" + pasd + "\r\n").getBytes();
		return IOTComm.udpExchange(address, IOTComm.CONFIG_PORT, data, CONFIG_TIMEOUT, firstOnly, answer -> {
			// Shorter answers are counted by udpExchange but never decoded or reported.
			if (answer.length >= 36) {
				Device device = new Device();
				device.decode(answer);
				each.accept(device.getMac());
			}
		});
	}

	/**
	 * Called from the worker, so the log and toast are changed on the UI thread.
	 */
	private void report(final String text) {
		runOnUiThread(new Runnable() {
			public void run() {
				tvLogs.append("\n" + text);
				UIUtil.toastShow(SmartlinkActivity.this, text);
			}
		});
	}
}
