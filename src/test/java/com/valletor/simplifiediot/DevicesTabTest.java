/*
 * Drives MainActivity's Devices tab under Robolectric against modules served by ModuleStandIn. It
 * also checks three things directly: StringUtil's MAC and frame rules, and the application's
 * decoding of search answers. Each test starts a fresh ModuleStandIn in setUp and stops it in
 * tearDown. UI tests call open() first, which sets the activity and list fields that click, rows,
 * searched and expectRows all read. Asynchronous work is awaited by polling with
 * AppTestSupport.idleUntil. Rows are compared as one string of "name mac state" entries joined by
 * "|".
 */
package com.valletor.simplifiediot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.simplifiediot.bean.Device;
import com.valletor.simplifiediot.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.ModuleStandIn;

/** The Devices tab against the module stand-in, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class DevicesTabTest {

	/**
	 * MACs of the two modules ModuleStandIn serves, in the twelve upper-case digit form the app
	 * stores and shows.
	 */
	private static final String A = "D8B04C000001", B = "D8B04C000002";
	private ModuleStandIn modules;
	private MainActivity activity;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		modules = ModuleStandIn.start();
	}

	@After
	public void tearDown() {
		modules.stop();
	}

	@Test
	public void searchListsEachModuleWithItsStateAndTheListSurvivesARestart() {
		AppTestSupport.pointWifiAtThisMachine("\"HomeNet\"");
		ActivityController<MainActivity> first = open();
		// The first search finds both modules: A is shown online and B in the password-error
		// state.
		expectRows(row("Relay-A", A, R.string.state_online) + "|" + row("Relay-B", B, R.string.state_pasd_err));
		searched();
		// Taking A offline and refreshing must change only A's row; B keeps its password-error
		// state.
		modules.module(A).setOnline(false);
		click(R.id.imRefresh);
		searched();
		expectRows(row("Relay-A", A, R.string.state_Offline) + "|" + row("Relay-B", B, R.string.state_pasd_err));
		// With the activity destroyed and the modules stopped, a new MainActivity must still list
		// both modules, now both Offline, so the list comes from what the app kept rather than
		// from a new answer; rows() is read at once with no wait.
		first.pause().stop().destroy();
		modules.stop();
		open();
		assertEquals(row("Relay-A", A, R.string.state_Offline) + "|" + row("Relay-B", B, R.string.state_Offline),
				rows());
	}

	@Test
	public void tappingAModuleOpensItsControlScreenAskingForThePasswordWhenTheStoredOneFails() {
		AppTestSupport.pointWifiAtThisMachine("\"HomeNet\"");
		open();
		expectRows(row("Relay-A", A, R.string.state_online) + "|" + row("Relay-B", B, R.string.state_pasd_err));
		searched();
		// Row 0 is A, whose stored password works, so the control screen opens at once with
		// dev_type 1.
		list.performItemClick(null, 0, 0);
		expectControlScreen(A, 1);
		// Row 1 is B in the password-error state, so a tap shows a password dialog instead of
		// starting an activity.
		list.performItemClick(null, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText pasd = dialog.findViewById(R.id.et_input_dialog);
		View ok = dialog.findViewById(R.id.btn_input_pasd_dialog_ok);
		// An empty password is refused on the spot with a toast, and the dialog stays open.
		ok.performClick();
		assertToast(R.string.input_pasd);
		assertTrue(dialog.isShowing());
		pasd.setText("54321");
		ok.performClick();
		String error = activity.getString(R.string.pasd_error);
		// The wrong password is checked against the module, so its error toast appears only after
		// the looper has run, and no activity may be started.
		AppTestSupport.idleUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertToast(R.string.pasd_error);
		assertNull(shadowOf(activity).peekNextStartedActivity());
		// The same Dialog instance is shown again on the next tap, which is why the pasd and ok
		// references taken above still work.
		list.performItemClick(null, 1, 1);
		assertTrue(dialog.isShowing());
		pasd.setText("12345");
		ok.performClick();
		expectControlScreen(B, 2);
	}

	@Test
	public void addingARemoteDeviceChecksTheEntryThenListsItOnlineWithItsName() {
		// The phone is off WiFi (no DhcpInfo), so the search sends nothing and module A is reached
		// only through its remote entry on 127.0.0.1, the case the remote list is for.
		open();
		searched();
		// The add button opens a popup; its add-a-device entry opens the dialog whose fields add()
		// fills.
		click(R.id.imAdd);
		shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.ly_dialog_add_a_dev).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		String mac = "d8:b0:4c:00:00:01", ip = "127.0.0.1", port = String.valueOf(modules.module(A).port);
		// Each of these cases leaves exactly one field wrong (empty, or an eleven-digit MAC) and
		// must toast that field's message while the dialog stays open.
		add(dialog, R.string.input_mac, "", ip, port, "admin");
		add(dialog, R.string.mac_error, "D8B04C00000", ip, port, "admin");
		add(dialog, R.string.input_ip, mac, "", port, "admin");
		add(dialog, R.string.input_port, mac, ip, "", "admin");
		add(dialog, R.string.input_pasd, mac, ip, port, "");
		// A toast of 0 skips the checks in add(); with every field valid the dialog must close.
		add(dialog, 0, mac, ip, port, "admin");
		assertFalse(dialog.isShowing());
		// The new entry is listed at once under the name remote and Offline, before the module has
		// answered.
		assertEquals(row("remote", A, R.string.state_Offline), rows());
		@SuppressWarnings("unchecked")
		List<Device> stored = (List<Device>) ((WifiControlSimplifiedApplication) activity.getApplication())
				.readObject("remote_devs");
		// The colon form typed in is stored as the twelve upper-case digits, together with the
		// typed port.
		assertEquals(A + ":" + port, stored.get(0).getMac() + ":" + stored.get(0).getPort());
		expectRows(row("Relay-A", A, R.string.state_online));
		// Refresh first resets the row to Offline, and the next search brings it back online.
		click(R.id.imRefresh);
		assertEquals(row("Relay-A", A, R.string.state_Offline), rows());
		searched();
		expectRows(row("Relay-A", A, R.string.state_online));
	}

	@Test
	public void searchAnswerIsDecodedOnlyWithAGoodChecksum() {
		WifiControlSimplifiedApplication app = (WifiControlSimplifiedApplication) org.robolectric.RuntimeEnvironment
				.getApplication();
		List<Object> found = new ArrayList<>();
		// Calls the application's decoder directly, with no activity, and collects every object it
		// posts to this handler.
		app.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				found.add(msg.obj);
			}
		});
		ModuleStandIn.Module module = new ModuleStandIn.Module("D8B04CABCDEF", "客厅灯", 200, "x", 0, 0, 0, 0, 0);
		// The port is set before record() so the encoded answer carries 50000.
		module.port = 50000;
		byte[] record = module.record();
		app.receivedSearchResultData(record);
		// Changing one byte after the first call leaves the checksum stale, so this second answer
		// must be dropped.
		record[35]++;
		app.receivedSearchResultData(record);
		// Messages go through the main looper, so it is idled before counting; exactly one Device
		// must have arrived.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, found.size());
		Device d = (Device) found.get(0);
		assertEquals("D8B04CABCDEF 127.0.0.1 50000 200 客厅灯 true",
				d.getMac() + " " + d.getIp() + " " + d.getPort() + " " + d.getType() + " " + d.getName() + " " + d.isLocal());
	}

	@Test
	public void macFormsAreCheckedAndStoredAsTwelveUpperCaseDigits() {
		// Bare digits, colon form and dash form in mixed case are all accepted and all normalise
		// to A.
		for (String mac : new String[] { A, "d8:b0:4c:00:00:01", "d8-B0-4c-00-00-01" }) {
			assertTrue(mac, StringUtil.isMAC(mac));
			assertEquals(A, StringUtil.macFormat(mac));
		}
		// Rejected: null, empty, eleven and thirteen digits, a non-hex digit, and a trailing
		// separator.
		for (String mac : new String[] { null, "", "D8B04C00000", "D8B04C0000011", "D8B04C00000G", "d8:b0:4c:00:00:01:" }) {
			assertFalse(mac, StringUtil.isMAC(mac));
		}
	}

	@Test
	public void framesCarryHeaderLengthAndChecksum() {
		// Worked example: payload 00 75 gives header AA 55, length 00 03 (payload plus one), the
		// payload, then checksum 0x78 = 0x00 + 0x03 + 0x00 + 0x75, the low byte of the sum of
		// length and payload bytes.
		assertArrayEquals(new byte[] { (byte) 0xAA, 0x55, 0x00, 0x03, 0x00, 0x75, 0x78 },
				StringUtil.generateCmd(new byte[] { 0x00, 0x75 }));
		// A 300-byte payload needs both length bytes: 301 is 0x012D, the frame is 4 + 300 + 1 =
		// 305 bytes, and the checksum is 0x01 + 0x2D + 0xF0 + 0x90 = 0x1AE, kept as its low byte
		// 0xAE.
		byte[] key = new byte[300];
		key[1] = (byte) 0xF0;
		key[299] = (byte) 0x90;
		byte[] frame = StringUtil.generateCmd(key);
		assertEquals(305, frame.length);
		assertArrayEquals(new byte[] { (byte) 0xAA, 0x55, 0x01, 0x2D }, Arrays.copyOf(frame, 4));
		assertEquals((byte) 0xAE, frame[304]);
	}

	/**
	 * Runs MainActivity through create, start and resume and stores it with its device list; every
	 * helper below uses these fields.
	 */
	private ActivityController<MainActivity> open() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		list = activity.findViewById(R.id.lv_device);
		return controller;
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Waits until the search spinner is gone. */
	private void searched() {
		View pb = activity.findViewById(R.id.ll_search_pb);
		AppTestSupport.idleUntil(() -> pb.getVisibility() == View.GONE, 10000);
	}

	/** The list's rows as "name mac state", joined by "|". */
	private String rows() {
		StringBuilder sb = new StringBuilder();
		// Builds each row view through the adapter rather than reading laid-out children, so rows
		// not yet drawn are included.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View r = list.getAdapter().getView(i, null, list);
			sb.append(i > 0 ? "|" : "").append(text(r, R.id.tv_item_dev_name)).append(' ')
					.append(text(r, R.id.tv_item_dev_mac)).append(' ').append(text(r, R.id.tv_item_dev_state));
		}
		return sb.toString();
	}

	private String row(String name, String mac, int state) {
		// The state is a string resource resolved through the activity, so open must have run.
		return name + " " + mac + " " + activity.getString(state);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void expectRows(String expected) {
		// Waits up to 8 s for a match, then asserts so that a mismatch reports both strings.
		AppTestSupport.idleUntil(() -> rows().equals(expected), 8000);
		assertEquals(expected, rows());
	}

	private void assertToast(int id) {
		assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast());
	}

	private void expectControlScreen(String mac, int type) {
		// peek leaves the intent queued until get takes it, so each started activity is checked
		// once.
		AppTestSupport.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
		Intent i = shadowOf(activity).getNextStartedActivity();
		assertEquals(CtrlDevAct.class.getName(), i.getComponent().getClassName());
		assertEquals(mac + " " + type, i.getStringExtra("mac") + " " + i.getIntExtra("dev_type", -1));
	}

	/** Fills the add dialog and taps OK; a nonzero toast must show and the dialog stay open. */
	private void add(Dialog dialog, int toast, String mac, String ip, String port, String pasd) {
		// The ids and values are paired by position: mac, ip, port, password.
		int[] ids = { R.id.et_add_dev_mac, R.id.et_add_dev_ip, R.id.et_add_dev_port, R.id.et_add_dev_pasd };
		String[] values = { mac, ip, port, pasd };
		for (int i = 0; i < ids.length; i++) {
			((EditText) dialog.findViewById(ids[i])).setText(values[i]);
		}
		dialog.findViewById(R.id.btn_add_dev_ok).performClick();
		if (toast != 0) {
			assertToast(toast);
			assertTrue(dialog.isShowing());
		}
	}
}
