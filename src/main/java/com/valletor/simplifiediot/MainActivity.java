/*
 * Hosts a two-tab screen, with a device tab and a more tab, in a TabViewPager, and on creation
 * moves the Wi-Fi connection to a saved or newly added network whose SSID contains a fixed name.
 * onCreate wires the bottom tab views and runs the Wi-Fi step. It then calls initPageView,
 * initData and switchTab(0, -1), in that order. switchTab reads the views and drawables lists
 * built by initData, whose entries line up by index with the fragments list. The lastIndex field
 * holds the selected tab. onDestroy walks the same configurations list to reconnect the network
 * whose SSID was read at startup.
 */
package com.valletor.simplifiediot;

import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ht.laj.R;
import com.ht.laj.WifiAdmin;
import com.valletor.simplifiediot.adapter.TabViewPagerAdapter;
import com.valletor.simplifiediot.uiwidget.TabViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

	// 底部标签布局 
	private  RelativeLayout rlBtnTabDev;// 设备
	private RelativeLayout rlBtnTabMore;// 更多

	// 底部标签图片
	private ImageView ivBtnTabDev;
	private ImageView ivBtnTabMore;
	
	
	private TabViewPager viewpager;
	private TabViewPagerAdapter adapter;
	
	
	private List<Fragment> list;// Fragment集合
	
	private List<Map<String,View>> views;// 底部标签布局集合
	
	private List<Map<String,Integer>> drawables;// 底部标签图片集合
	/**
	 * Selected tab index: -1 until the first switchTab, then 0 or 1; onClick compares taps against
	 * it so the tab already shown is not switched again.
	 */
	private int lastIndex=-1;

	// wifi相关代码块
		private WifiAdmin wifi=null;
		private List<WifiConfiguration> configurations = null;
		private String currentWifiSSID = "";
		private boolean isIncludeWifi = false;
		/**
		 * Matched with indexOf as a substring of each saved SSID, so surrounding quotes in a
		 * stored SSID do not prevent a match.
		 */
		private String wifiSSID = "USR-WM1";
		private String wifiPWD = "";
		private int wifiType = 1;
		// wifi相关代码块结束
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		rlBtnTabDev = (RelativeLayout) findViewById(R.id.rl_btn_tab_dev);
		rlBtnTabMore = (RelativeLayout) findViewById(R.id.rl_btn_tab_more);
		
		ivBtnTabDev = (ImageView) findViewById(R.id.iv_btn_tab_dev);
		ivBtnTabMore = (ImageView) findViewById(R.id.iv_btn_tab_more);
		
		rlBtnTabDev.setOnClickListener(this);
		rlBtnTabMore.setOnClickListener(this);
		
		// wifi相关代码块
				wifi = new WifiAdmin(this);
				wifi.openWifi();
				wifi.startScan();
				WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();// 获取当前连接WiFi的信息
				// Kept so onDestroy can look up and reconnect the network that was active before
				// this screen switched networks.
				currentWifiSSID = wifiInfo.getSSID();

				configurations = wifi.getConfiguration();
				if (null != configurations) {
					// The loop index is passed to connectConfiguration, so it refers to a position
					// in the list returned by getConfiguration; the break keeps only the first
					// matching entry.
					for (int i = 0; i < configurations.size(); i++) {
						WifiConfiguration configuration = configurations.get(i);
						if (configuration.SSID.indexOf(wifiSSID) > -1) {
							wifi.connectConfiguration(i);
							isIncludeWifi = true;
							break;
						}
					}

					// A new network is added when no saved configuration matched.
					if (!isIncludeWifi) {
						wifi.addNetwork(wifi.CreateWifiInfo(wifiSSID, wifiPWD,
								wifiType));
					}

				}
				// wifi相关代码块
				
		initPageView();// 初始化ViewPager
		initData();
		
		// With lastIndex still -1, only tab 0 is highlighted and lastIndex becomes 0; no previous
		// tab is restored.
		switchTab(0, lastIndex);
	}

	@Override
	protected void onDestroy() {
		// wifi相关代码块
		for (int i = 0; i < configurations.size(); i++) {
			WifiConfiguration configuration = configurations.get(i);
			wifi.disconnectWifi(i);
			if (configuration.SSID.indexOf(currentWifiSSID) > -1) {
				wifi.disconnectWifi(0);
				wifi.connectConfiguration(i);
				break;
			}
		}
		super.onDestroy();
	}

	private void initPageView() {
		viewpager = (TabViewPager)findViewById(R.id.tab_viewpager);
		
		FragmentManager fm = getSupportFragmentManager();
		list = new ArrayList<Fragment>();
		
		DeviceFragment devFragment = new DeviceFragment();
		MoreFragment moreFragment=new MoreFragment();
	
		
		// List order sets the page index: 0 is the device page and 1 is the more page, matching
		// the order of views and drawables in initData.
		list.add(devFragment);
		list.add(moreFragment);
		
		
		adapter = new TabViewPagerAdapter(fm,list);
		viewpager.setAdapter(adapter);
	}
	
	/**
	 * switchTab reads the keys "ll"/"iv" and "normal"/"pressed" from these maps, so the keys and
	 * the list order must stay in step with the fragment list.
	 */
	private void initData() {
		 views = new ArrayList<Map<String,View>>();
		drawables = new ArrayList<Map<String,Integer>>();
		
		Map<String, View> devMap=new HashMap<String, View>();
		devMap.put("ll", rlBtnTabDev);
		devMap.put("iv", ivBtnTabDev);
		views.add(devMap);
		
		Map<String, View> moreMap=new HashMap<String, View>();
		moreMap.put("ll", rlBtnTabMore);
		moreMap.put("iv", ivBtnTabMore);
		views.add(moreMap);
		
		
		Map<String, Integer> dDevMap=new HashMap<String, Integer>();
		dDevMap.put("normal", R.drawable.tab_dev_nor);
		dDevMap.put("pressed", R.drawable.tab_dev_sel);
		drawables.add(dDevMap);
		
		Map<String, Integer> dMoreMap=new HashMap<String, Integer>();
		dMoreMap.put("normal", R.drawable.tab_more_nor);
		dMoreMap.put("pressed", R.drawable.tab_more_sel);
		drawables.add(dMoreMap);
		
	}

	/**
	 * 切换标签
	 * 
	 * @param currentIndex 要选中的标签下标
	 * @param lastIndex 上一次选中的标签下标，-1 表示首次进入
	 */
	private void switchTab(int currentIndex, int lastIndex) {
		// Example from tab 0 to tab 1: tab 1 gets its pressed icon, the pager jumps to page 1, tab
		// 0 gets a transparent background and its normal icon, and lastIndex becomes 1.
		Map<String, View> checkedMap = views.get(currentIndex);
		Map<String, Integer> cDrawableMap = drawables.get(currentIndex);
		ImageView checkIv = (ImageView) checkedMap.get("iv");
		checkIv.setImageResource(cDrawableMap.get("pressed"));
		// false jumps to the page without the scroll animation.
		viewpager.setCurrentItem(currentIndex, false);

		// 第一次进来时，默认选中第一项
		if (lastIndex == -1) {
			this.lastIndex = 0;
		} else {// 恢复上一项
			Map<String, View> loseMap = views.get(lastIndex);
			Map<String, Integer> lDrawableMap = drawables.get(lastIndex);
			RelativeLayout rl = (RelativeLayout) loseMap.get("ll");
			rl.setBackgroundResource(android.R.color.transparent);
			ImageView loseIv = (ImageView) loseMap.get("iv");
			loseIv.setImageResource(lDrawableMap.get("normal"));
			this.lastIndex = currentIndex;
		}
	}
	@Override
	public void onClick(View v) {
		if (v == rlBtnTabDev) {
			if (lastIndex == 0) {
				return;
			}
			switchTab(0, lastIndex);
		}
		if (v == rlBtnTabMore) {
			if (lastIndex == 1) {
				return;
			}
			switchTab(1, lastIndex);
		}
	}
	
	
}
