package com.valletor.simplifiediot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.autolink.AutoLinkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.ModuleStandIn;

/** The main menu's WiFi setup row, SmartLink and AutoLink against the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class WifiSetupTest {

	private static final String A = "D8B04C000001", B = "D8B04C000002";
	private ModuleStandIn modules;

	@Before
	public void setUp() throws Exception {
		modules = ModuleStandIn.start();
	}

	@After
	public void tearDown() {
		modules.stop();
	}

	/** Taps the main menu's WiFi setup row on that WiFi and starts the screen it opens. */
	private Activity openWifiSetup(String ssid, Class<? extends Activity> expected) {
		AppTestSupport.pointWifiAtThisMachine(ssid);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imAdd).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ly_dialog_smart_link).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void smartLinkSendsWifiToEveryModuleAndReportsEach() {
		Activity a = openWifiSetup("\"HomeNet\"", SmartlinkActivity.class);
		assertEquals("HomeNet", text(a, R.id.ssid));
		EditText pwd = (EditText) a.findViewById(R.id.pwd);
		pwd.setText("s3cret");
		a.findViewById(R.id.showPwd).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		View connect = a.findViewById(R.id.connect);
		connect.performClick(); // one device: done at the first answer, well before CONFIG_TIMEOUT
		assertTrue(AppTestSupport.idleUntil(connect::isEnabled, 3000));
		assertEquals(2, text(a, R.id.logs).split("\n").length);
		a.findViewById(R.id.deviceCountMultipe).performClick();
		connect.performClick();
		for (String mac : new String[] { A, B }) {
			String tip = a.getString(R.string.tip_device_config_success, mac);
			assertTrue(AppTestSupport.idleUntil(() -> text(a, R.id.logs).contains(tip), 4000));
			assertTrue(ShadowToast.showedToast(tip));
			assertEquals("HomeNet", modules.module(mac).wifiSsid);
			assertEquals("s3cret", modules.module(mac).wifiPassword);
		}
	}

	@Test
	public void smartLinkWithoutWifiOrAnswersSaysSo() {
		Activity a = openWifiSetup("\"HomeNet\"", SmartlinkActivity.class);
		WifiManager wm = (WifiManager) a.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wm.getDhcpInfo();
		shadowOf(wm).setDhcpInfo(new DhcpInfo());
		a.findViewById(R.id.connect).performClick();
		assertEquals(a.getString(R.string.tip_wifi_not_connected), ShadowToast.getTextOfLatestToast());
		shadowOf(wm).setDhcpInfo(dhcp);
		modules.module(A).setOnline(false);
		modules.module(B).setOnline(false);
		a.findViewById(R.id.connect).performClick();
		// Nothing answers, so the tip waits out the whole CONFIG_TIMEOUT (real time, socket timeout).
		assertTrue(AppTestSupport.idleUntil(
				() -> a.getString(R.string.tip_timeout).equals(ShadowToast.getTextOfLatestToast()),
				SmartlinkActivity.CONFIG_TIMEOUT + 3000));
	}

	@Test
	public void autoLinkSendsPickedRouterToModuleAtGateway() {
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
				.setScanResults(Arrays.asList(scan("USR-C215"), scan("HomeNet")));
		Activity a = openWifiSetup("\"Usr-C215\"", AutoLinkActivity.class);
		ListView list = (ListView) a.findViewById(R.id.lv_ssid);
		shadowOf(list).populateItems();
		assertEquals(1, list.getCount());
		a.findViewById(R.id.btn_ok).performClick();
		assertEquals(a.getString(R.string.no_ssid), ShadowToast.getTextOfLatestToast());
		shadowOf(list).performItemClick(0);
		assertEquals("HomeNet", text(a, R.id.et_ssid));
		((EditText) a.findViewById(R.id.et_pasd)).setText("pw 1");
		a.findViewById(R.id.btn_ok).performClick();
		assertTrue(AppTestSupport.idleUntil(
				() -> text(a, R.id.txt_main_tip).startsWith(a.getString(R.string.confing_end)), 4000));
		assertEquals("HomeNet", modules.module(A).wifiSsid);
		assertEquals("pw 1", modules.module(A).wifiPassword);
	}

	private static ScanResult scan(String ssid) {
		ScanResult r = new ScanResult();
		r.SSID = ssid;
		r.level = -50;
		return r;
	}
}
