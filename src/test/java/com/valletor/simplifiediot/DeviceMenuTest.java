/*
 * Drives the long-press device menu of MainActivity's device list, with ModuleStandIn and
 * CloudStandIn both running. It covers rename with photo, password change, the module's web page,
 * deleting a remote device, cloud activation, and refusals for an offline device or incomplete
 * input. Each test begins with open, which builds MainActivity and waits until the search lists A
 * online and B in a non-zero state. menu then long-presses a row, clicks a popup row and returns
 * the newest dialog. NATIVE graphics keeps real pixels in photo bitmaps so rowShows can sample
 * them.
 */
package com.valletor.simplifiediot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.simplifiediot.bean.Device;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.CloudStandIn;
import standin.ModuleStandIn;

/** The device menu (long press on a device row) against the module and cloud stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeviceMenuTest {
	/**
	 * A logs in with "admin"; B starts in a password-error state, and its password is "12345".
	 */
	private static final String A = "D8B04C000001", B = "D8B04C000002";
	private ModuleStandIn modules;
	private CloudStandIn cloud;
	private MainActivity act;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		modules = ModuleStandIn.start();
		cloud = AppTestSupport.startCloud();
		AppTestSupport.pointWifiAtThisMachine("\"HomeNet\"");
	}

	@After
	public void tearDown() {
		cloud.stop();
		modules.stop();
	}

	@Test
	public void nameAndIconRowRenamesModuleAndKeepsPhoto() {
		open();
		int a = pos(A);
		Dialog d = menu(a, R.id.ly1_dev);
		// The dialog opens with the module's current name, Relay-A, and an icon already shown.
		assertEquals("Relay-A", text(d, R.id.et_dialog_modify_name_icon));
		assertNotNull(((ImageView) d.findViewById(R.id.iv_dialog_modify_dev_icon)).getDrawable());
		type(d, R.id.et_dialog_modify_name_icon, "");
		refused(d, R.id.btn_dialog_modify_name_icon_ok, R.string.inpue_dev_name);

		photo(d, Color.RED);
		// 18 characters: the module keeps 16 and its 0xF4 answer is what the row must show.
		type(d, R.id.et_dialog_modify_name_icon, "Garage door opener");
		d.findViewById(R.id.btn_dialog_modify_name_icon_ok).performClick();
		assertTrue(AppTestSupport.idleUntil(() -> "Garage door open".equals(modules.module(A).name)
				&& "Garage door open".equals(row(a, R.id.tv_item_dev_name)), 5000));

		// Saving a photo sets the device's icon path to its MAC and writes the image to a file
		// named by the MAC in the app's files directory.
		assertEquals(A, dev(a).getIconNPath());
		assertTrue(new File(act.getFilesDir(), A).length() > 0);
		assertTrue(rowShows(a, Color.RED));
		// A second photo rewrites the same file: the row must not keep the loader's cached first one.
		d = menu(a, R.id.ly1_dev);
		photo(d, Color.BLUE);
		d.findViewById(R.id.btn_dialog_modify_name_icon_ok).performClick();
		assertTrue(rowShows(a, Color.BLUE));
	}

	@Test
	public void refusedOldPasswordLeavesNoPendingChangeForTheNextConnect() {
		open();
		int b = pos(B);
		// A wrong old password on B is answered with pasd_error. The later tap on B then asks for
		// a password, "12345" opens CtrlDevAct, and the module still holds "12345". So 54321 was
		// not left waiting to be sent on that connect.
		passwords(menu(b, R.id.ly2_dev), "wrong", "54321", "54321");
		assertTrue(AppTestSupport.idleUntil(
				() -> act.getString(R.string.pasd_error).equals(ShadowToast.getTextOfLatestToast()), 5000));
		list.performItemClick(list.getChildAt(b), b, b);
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.et_input_dialog, "12345");
		d.findViewById(R.id.btn_input_pasd_dialog_ok).performClick();
		// peek waits without consuming the intent; the get on the next line consumes it.
		assertTrue(AppTestSupport.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null, 5000));
		assertEquals(CtrlDevAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
		assertEquals("12345", modules.module(B).password);
	}

	@Test
	public void passwordRowChangesRejectedPasswordUsingTypedOldOne() {
		open();
		int b = pos(B);
		Dialog d = menu(b, R.id.ly2_dev);
		// Six characters typed: the fields keep five, as many as the module stores.
		passwords(d, "12345", "543210", "543210");
		// The stand-in stores the password before it replies: wait for the toast that the reply brings.
		assertTrue(AppTestSupport.idleUntil(() -> "54321".equals(modules.module(B).password)
				&& act.getString(R.string.state_online).equals(row(b, R.id.tv_item_dev_state))
				&& act.getString(R.string.changepwdsucc).equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The next connect (a tap on the row) logs in with the new password and opens the controls.
		list.performItemClick(list.getChildAt(b), b, b);
		// No password dialog is filled this time; the tap leads straight to CtrlDevAct.
		assertTrue(AppTestSupport.idleUntil(() -> shadowOf(act).peekNextStartedActivity() != null, 5000));
		assertEquals(CtrlDevAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void passwordRowReportsWrongOldPassword() {
		open();
		passwords(menu(pos(A), R.id.ly2_dev), "wrong", "abcde", "abcde");
		assertTrue(AppTestSupport.idleUntil(
				() -> act.getString(R.string.passwderror1).equals(ShadowToast.getTextOfLatestToast()), 5000));
		// A's password stays "admin". A is online, unlike B, and its refusal brings the
		// passwderror1 toast rather than pasd_error.
		assertEquals("admin", modules.module(A).password);
	}

	@Test
	public void webRowOpensModulePage() {
		open();
		menu(pos(A), R.id.ly3_dev);
		Intent i = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, i.getAction());
		// UIUtil.openUrl builds this from the device's IP alone, with nothing appended.
		assertEquals("http://127.0.0.1", i.getDataString());
	}

	@Test
	public void deleteRowRemovesDeviceFromListAndRemoteList() {
		WifiControlSimplifiedApplication app = (WifiControlSimplifiedApplication) RuntimeEnvironment.getApplication();
		Device remote = new Device();
		remote.setMac(B);
		remote.setIp("127.0.0.1");
		remote.setPort(modules.module(B).port);
		remote.setPasd("12345");
		ArrayList<Device> saved = new ArrayList<>();
		saved.add(remote);
		// B is saved in "remote_devs" before MainActivity starts, so the list shows it as a remote
		// entry (isLocal false), as the wait below checks.
		app.saveObject(saved, "remote_devs");
		open();
		assertTrue(AppTestSupport.idleUntil(() -> pos(B) >= 0 && !dev(pos(B)).isLocal(), 5000));
		menu(pos(B), R.id.ly6_dev);
		AppTestSupport.idleFor(200);
		assertEquals(1, list.getChildCount());
		assertEquals(-1, pos(B));
		// Deleting removes B from both the list and the saved remote list, leaving A as the only
		// row.
		assertTrue(((List<?>) app.readObject("remote_devs")).isEmpty());
	}

	@Test
	public void activationRowActivatesOnCloudAndReportsRefusalAndNoAnswer() {
		open();
		int a = pos(A);
		Dialog d = menu(a, R.id.ly4_dev);
		assertEquals(A, text(d, R.id.et_active_dev_mac));
		type(d, R.id.et_active_dev_account, "alice");
		type(d, R.id.et_active_dev_pasd, "secret");
		type(d, R.id.et_active_dev_key, "SN0001");
		activate(d, act.getString(R.string.jihuochenggong));
		// A second activation of the same device reports it as already activated by alice. With
		// the cloud stopped, a third one gets the failed toast within 8 s.
		activate(menu(a, R.id.ly4_dev), act.getString(R.string.hasBeenActived, "alice"));
		cloud.stop();
		activate(menu(a, R.id.ly4_dev), act.getString(R.string.failed));
	}

	@Test
	public void menuRefusesOfflineDeviceAndIncompleteInput() {
		open();
		modules.module(A).setOnline(false);
		act.findViewById(R.id.imRefresh).performClick();
		// After the refresh, the search must end with A's state at 0 before the menu is tried.
		assertTrue(AppTestSupport.idleUntil(() -> searched() && dev(pos(A)).getState() == 0, 8000));
		menu(pos(A), R.id.ly2_dev);
		assertEquals(act.getString(R.string.device_offline_option), ShadowToast.getTextOfLatestToast());
		// The offline device gets only a toast; no dialog is open afterwards.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		Dialog d = menu(pos(B), R.id.ly2_dev);
		// All three password fields are required, one after another, before they are compared; two
		// different new passwords then give passwderror2.
		refused(d, R.id.btn_modify_pasd_ok, R.string.pleaseinputpassword);
		type(d, R.id.et_modify_pasd_old, "12345");
		refused(d, R.id.btn_modify_pasd_ok, R.string.pleaseinputpassword);
		type(d, R.id.et_modify_pasd_new1, "11111");
		refused(d, R.id.btn_modify_pasd_ok, R.string.pleaseinputpassword);
		type(d, R.id.et_modify_pasd_new2, "22222");
		refused(d, R.id.btn_modify_pasd_ok, R.string.passwderror2);

		d.findViewById(R.id.btn_modify_pasd_cancel).performClick();
		d = menu(pos(B), R.id.ly4_dev);
		refused(d, R.id.btn_active_dev_ok, R.string.pleaseinputaccount);
		type(d, R.id.et_active_dev_account, "alice");
		refused(d, R.id.btn_active_dev_ok, R.string.pleaseinputpassword);
		AppTestSupport.idleFor(300);
		// After all these refusals, B still holds "12345", so nothing reached the module.
		assertEquals("12345", modules.module(B).password);
	}

	/** Starts the app and waits for the search: A online, B password error. */
	private void open() {
		act = Robolectric.buildActivity(MainActivity.class).setup().get();
		list = (ListView) act.findViewById(R.id.lv_device);
		assertTrue(AppTestSupport.idleUntil(() -> searched() && list.getChildCount() == 2
				&& dev(pos(A)).getState() == 1 && dev(pos(B)).getState() != 0, 10000));
	}

	private boolean searched() {
		return act.findViewById(R.id.ll_search_pb).getVisibility() == View.GONE;
	}

	private Device dev(int i) {
		return (Device) list.getAdapter().getItem(i);
	}

	private int pos(String mac) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (mac.equals(dev(i).getMac())) return i;
		return -1;
	}

	private String row(int i, int id) {
		View v = list.getChildAt(i);
		// Returns null when row i is not laid out.
		return v == null ? null : ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Long-presses row i, clicks a menu row and returns the latest dialog. */
	private Dialog menu(int i, int menuRow) {
		// Clearing toasts first means a toast from an earlier step cannot satisfy the caller's
		// check.
		ShadowToast.reset();
		// The long-click listener is called directly, with the row's view and its position.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(i), i, i);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(menuRow)
				.performClick();
		AppTestSupport.idleFor(50);
		return ShadowDialog.getLatestDialog();
	}

	/** Takes a photo of one colour in the name and icon dialog. */
	private void photo(Dialog d, int color) {
		d.findViewById(R.id.tv_btn_take_pho).performClick();
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(color);
		// The result answers the intent the dialog started and carries the bitmap in the "data"
		// extra.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("data", photo));
	}

	/** Waits until row i's icon shows the colour at its centre. */
	private boolean rowShows(int i, int color) {
		return AppTestSupport.idleUntil(() -> {
			Drawable icon = ((ImageView) list.getChildAt(i).findViewById(R.id.iv_item_dev_icon)).getDrawable();
			if (!(icon instanceof BitmapDrawable)) return false;
			Bitmap b = ((BitmapDrawable) icon).getBitmap();
			// The centre pixel must be within 60 of each channel of the colour, so a resized or
			// re-encoded image still matches.
			int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
			return Math.abs(Color.red(p) - Color.red(color)) < 60 && Math.abs(Color.green(p) - Color.green(color)) < 60
					&& Math.abs(Color.blue(p) - Color.blue(color)) < 60;
		}, 5000);
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private static void type(Dialog d, int id, String s) {
		((TextView) d.findViewById(id)).setText(s);
	}

	/** Clicks a dialog button and expects the toast, with the dialog left open. */
	private void refused(Dialog d, int button, int toast) {
		ShadowToast.reset();
		d.findViewById(button).performClick();
		assertEquals(act.getString(toast), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());
	}

	private static void passwords(Dialog d, String old, String new1, String new2) {
		type(d, R.id.et_modify_pasd_old, old);
		type(d, R.id.et_modify_pasd_new1, new1);
		type(d, R.id.et_modify_pasd_new2, new2);
		d.findViewById(R.id.btn_modify_pasd_ok).performClick();
	}

	/** Presses OK in the activation dialog and waits for the toast. */
	private static void activate(Dialog d, String toast) {
		d.findViewById(R.id.btn_active_dev_ok).performClick();
		// The toast text is the assertion message, so a timeout shows which answer was expected.
		assertTrue(toast, AppTestSupport.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()), 8000));
	}
}
