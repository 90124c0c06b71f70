/*
 * Starts MainActivity under Robolectric to check its two tabs and what it does with the saved WiFi
 * networks. setUp points WiFi at this machine and keeps the WifiManager, whose Robolectric shadow
 * records which network was enabled last. Tests add networks through save() before the activity
 * starts, then read that record after setup and after destroy.
 */
package com.valletor.simplifiediot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.ht.laj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app starts, its tabs switch, and MainActivity's WiFi block. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private WifiManager wm;

	@Before
	public void setUp() {
		AppTestSupport.pointWifiAtThisMachine("HomeNet"); // WifiInfo.getSSID adds the quotes
		wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}

	@Test
	public void startsOnDevicesAndTabsSwitch() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.tab_viewpager);
		// The Devices tab is page 0 with its selected icon; tapping each tab button moves the
		// pager and swaps both icons.
		assertTabs(a, pager, 0, R.drawable.tab_dev_sel, R.drawable.tab_more_nor);
		a.findViewById(R.id.rl_btn_tab_more).performClick();
		assertTabs(a, pager, 1, R.drawable.tab_dev_nor, R.drawable.tab_more_sel);
		a.findViewById(R.id.rl_btn_tab_dev).performClick();
		assertTabs(a, pager, 0, R.drawable.tab_dev_sel, R.drawable.tab_more_nor);
	}

	/** Saved networks in this order; USR-WM1 and the current one are not first, so indexes count. */
	@Test
	public void enablesSavedUsrNetworkAndTurnsBackToCurrentOnLeave() {
		save("Office");
		int usr = save("USR-WM1");
		int home = save("HomeNet");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// Setup enables the saved USR-WM1 entry by its own id without adding another, so three
		// networks remain.
		assertEquals(usr, (int) shadowOf(wm).getLastEnabledNetwork().first);
		assertEquals(3, wm.getConfiguredNetworks().size());
		c.pause().stop().destroy();
		// Destroying the activity enables the network that was current, HomeNet, again.
		assertEquals(home, (int) shadowOf(wm).getLastEnabledNetwork().first);
		assertTrue(shadowOf(wm).isNetworkEnabled(home));
	}

	@Test
	public void addsUsrNetworkWhenNoneIsSaved() {
		// With no saved networks, setup adds one for USR-WM1 with its SSID quoted and enables it.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, wm.getConfiguredNetworks().size());
		WifiConfiguration added = wm.getConfiguredNetworks().get(0);
		assertEquals("\"USR-WM1\"", added.SSID);
		assertTrue(shadowOf(wm).isNetworkEnabled(added.networkId));
		assertEquals(added.networkId, (int) shadowOf(wm).getLastEnabledNetwork().first);
	}

	private int save(String ssid) {
		WifiConfiguration w = new WifiConfiguration();
		// The SSID is wrapped in quotes as WifiConfiguration holds it; the returned id is what the
		// enable record is compared against.
		w.SSID = "\"" + ssid + "\"";
		return wm.addNetwork(w);
	}

	private static void assertTabs(MainActivity a, ViewPager pager, int item, int devIcon, int moreIcon) {
		assertEquals(item, pager.getCurrentItem());
		assertEquals(devIcon, icon(a, R.id.iv_btn_tab_dev));
		assertEquals(moreIcon, icon(a, R.id.iv_btn_tab_more));
	}

	private static int icon(MainActivity a, int id) {
		// Compares icons by the drawable resource they were created from.
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
