/*
 * Thin layer over the platform WifiManager for turning WiFi on, scanning, listing saved networks
 * and adding or switching between them. getConfiguration must run before connectConfiguration or
 * disconnectWifi, and again whenever the saved networks change, since both look up networkId in
 * its stored result.
 */
package com.ht.laj;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The WifiManager calls MainActivity makes. An index is a position in the list that
 * getConfiguration returned last.
 */
public class WifiAdmin {
	private WifiManager wifiManager;
	/**
	 * Starts empty, so an index call before getConfiguration throws IndexOutOfBoundsException.
	 */
	private List<WifiConfiguration> configurations = new ArrayList<WifiConfiguration>();

	public WifiAdmin(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public void openWifi() {
		if (!wifiManager.isWifiEnabled()) {
			wifiManager.setWifiEnabled(true);
		}
	}

	public void startScan() {
		wifiManager.startScan();
	}

	/**
	 * The saved networks; empty, never null.
	 */
	public List<WifiConfiguration> getConfiguration() {
		List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
		// A null from the platform becomes an empty list, so later index lookups never meet a null
		// list.
		configurations = list == null ? new ArrayList<WifiConfiguration>() : list;
		return configurations;
	}

	public boolean connectConfiguration(int index) {
		return wifiManager.enableNetwork(configurations.get(index).networkId, true);
	}

	public void disconnectWifi(int index) {
		wifiManager.disableNetwork(configurations.get(index).networkId);
		wifiManager.disconnect();
	}

	public boolean addNetwork(WifiConfiguration configuration) {
		int netId = wifiManager.addNetwork(configuration);
		// addNetwork answers -1 on failure; the && then skips enableNetwork and returns false.
		return netId != -1 && wifiManager.enableNetwork(netId, true);
	}

	/**
	 * type 1 open, 2 WEP, 3 WPA.
	 */
	public WifiConfiguration CreateWifiInfo(String ssid, String password, int type) {
		WifiConfiguration config = new WifiConfiguration();
		// The platform takes an SSID in double quotes; the WEP key and WPA passphrase below are
		// quoted the same way to mark them as text.
		config.SSID = "\"" + ssid + "\"";
		if (type == 1) {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else if (type == 2) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.wepTxKeyIndex = 0;
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			// Any type other than 1 or 2, such as 0 or 4, is built as WPA.
			config.preSharedKey = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		}
		return config;
	}
}
