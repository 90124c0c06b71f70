/*
 * Lists nearby access points from the latest WiFi scan and lets the user pick one or type an SSID.
 * On confirm, a worker thread sends the SSID and password through SmartlinkActivity.configWifi to
 * the current WiFi's gateway. The first MAC that answers, or a timeout tip, is then shown in
 * tvTip. results is the adapter's own backing list, so refreshList edits it in place and then
 * notifies the adapter.
 */
package com.valletor.autolink;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.iotcommunication.IOTComm;
import com.valletor.simplifiediot.SmartlinkActivity;
import com.valletor.simplifiediot.util.StringUtil;
import com.valletor.simplifiediot.util.UIUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * AutoLink: the phone is on a module's own access point; the router picked from the WiFi scan
 * and its password go to the module at the access point's gateway (UDP 9001).
 */
public class AutoLinkActivity extends Activity implements View.OnClickListener {

	private EditText etSsid, etPasd;
	private TextView tvTip;
	private WifiManager wifiManager;
	private List<ScanResult> results = new ArrayList<ScanResult>();
	private ArrayAdapter<ScanResult> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usr_link);
		etSsid = (EditText) findViewById(R.id.et_ssid);
		etPasd = (EditText) findViewById(R.id.et_pasd);
		tvTip = (TextView) findViewById(R.id.txt_main_tip);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.btn_search).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
		adapter = new ArrayAdapter<ScanResult>(this, R.layout.layout_ssid_list, results) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// A recycled row is reused when one is given; a new row is inflated only when
					// none is.
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_ssid_list, parent, false);
				}
				ScanResult result = getItem(position);
				((TextView) convertView.findViewById(R.id.ssid)).setText(result.SSID);
				((TextView) convertView.findViewById(R.id.dbm)).setText(result.level + "dBm");
				return convertView;
			}
		};
		ListView lvSsid = (ListView) findViewById(R.id.lv_ssid);
		lvSsid.setAdapter(adapter);
		lvSsid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a row only fills the SSID field, which stays editable until confirm.
				etSsid.setText(results.get(position).SSID);
			}
		});
		refreshList();
	}

	// 列出扫描到的路由器，模块自己的热点除外
	private void refreshList() {
		results.clear();
		for (ScanResult result : wifiManager.getScanResults()) {
			// Lower-casing first drops names starting with both USR- and usr-; every other network
			// is listed.
			if (!result.SSID.toLowerCase().startsWith("usr-")) {
				results.add(result);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_search:
			// startScan only begins a scan, so refreshList right after shows the results held so
			// far; newer ones appear on a later search.
			wifiManager.startScan();
			refreshList();
			break;
		case R.id.btn_ok:
			String ssid = etSsid.getText().toString();
			if (StringUtil.isEmpty(ssid)) {
				UIUtil.toastShow(this, R.string.no_ssid);
				return;
			}
			tvTip.setText(R.string.tip_configuring_device);
			// The gateway is taken as the module's address. When WiFi has no address it is null,
			// udpExchange sends nothing and the timeout tip follows.
			sendConfig(IOTComm.wifiAddress(this, true), ssid, etPasd.getText().toString());
			break;
		default:
			finish();
			break;
		}
	}

	private void sendConfig(final InetAddress gateway, final String ssid, final String pasd) {
		new Thread() {
			public void run() {
				final List<String> macs = new ArrayList<String>();
				// firstOnly is true, so the exchange ends at the first module's answer; macs is
				// filled on this thread and read only after configWifi returns.
				SmartlinkActivity.configWifi(gateway, ssid, pasd, true, macs::add);
				runOnUiThread(new Runnable() {
					public void run() {
						tvTip.setText(macs.isEmpty() ? getString(R.string.tip_timeout)
								: getString(R.string.confing_end) + " " + macs.get(0));
					}
				});
			}
		}.start();
	}
}
