/*
 * Drives CtrlDevAct over a real TCP connection to ModuleStandIn modules. Each user action must
 * change the module's state arrays (outputs, duty, frequency, names, icons, counts), and the
 * screen must redraw from the module's answers. Every screen test first calls open, which connects
 * through the app's IotComm, waits for the connect message, then builds the screen and waits for
 * its start-up reads. close and tearDown undo this, and clear the saved lock and save flag. The
 * last three tests call CmdUtil and UIManager directly on frames built by ModuleStandIn.frame.
 */
package com.valletor.simplifiediot;

import static com.valletor.simplifiediot.AppTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.iotcommunication.IOTCommDelegate;
import com.valletor.simplifiediot.adapter.SourceOutAdapter;
import com.valletor.simplifiediot.bean.SourceBase;
import com.valletor.simplifiediot.bean.SourceOut;
import com.valletor.simplifiediot.dialog.ModifySourceDialog;
import com.valletor.simplifiediot.util.CmdUtil;
import com.valletor.simplifiediot.util.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.ModuleStandIn;

/** The control screen (CtrlDevAct) against the module stand-in, and the decoders it rests on. */
@RunWith(RobolectricTestRunner.class)
public class CtrlDevActTest {
	/**
	 * Ids of the four source lists plus the on/off icon inside an output row; row, shown and tap
	 * look views up through them.
	 */
	private static final int OUT = R.id.lv_soutce_out, IN = R.id.lv_soutce_in, PWM = R.id.lv_soutce_pmw_rate,
			REG = R.id.lv_soutce_register, SWITCH = R.id.ib_source_switch;
	/**
	 * screen is non-null only while a CtrlDevAct is open; tearDown closes it only in that case.
	 */
	private ModuleStandIn modules;
	/**
	 * Module D8B04C000001, which almost every test drives.
	 */
	private ModuleStandIn.Module a;
	private WifiControlSimplifiedApplication app;
	private ActivityController<CtrlDevAct> screen;

	@Before
	public void setUp() throws Exception {
		modules = ModuleStandIn.start();
		a = modules.module("D8B04C000001");
		AppTestSupport.pointWifiAtThisMachine("\"HomeNet\"");
		app = (WifiControlSimplifiedApplication) RuntimeEnvironment.getApplication();
		app.onResume();
	}

	@After
	public void tearDown() {
		if (screen != null) {
			close();
		}
		// Drops every module connection made during the test, so the next test's
		// connectDeviceWithMAC starts with none.
		app.getIotComm().clearAllConnect();
		modules.stop();
		// The preferences outlive the test (AndroidSharedPreferences keeps the first app's).
		AndroidSharedPreferences.putString(SourceOutAdapter.LOCK_PREFIX + a.mac, "");
		// The count test ends with is_save false, since its last check is that an unchecked box
		// survives reopening; this puts it back to true for the next test.
		AndroidSharedPreferences.putBoolean("is_save", true);
	}

	@Test
	public void openingShowsModuleSourcesAndHidesAnEmptyType() {
		// The module is set up before open, so these values can reach the screen only through its
		// start-up reads. The first index of icons and names picks the type: 0 outputs, 1 inputs,
		// 2 PWM, 3 registers, as names[1][...] and names[2][...] in later tests show.
		a.outputs[1] = true;
		a.icons[0][1] = 3;
		a.names[3][0] = "Temp";
		a.duty[0] = 200;
		a.frequency[1] = 2000;
		CtrlDevAct act = open(a);
		// Four output rows, with only the second one on, as set in outputs[1].
		assertEquals("0100", shown(act));
		assertEquals("Out2", text(row(act, OUT, 1), R.id.tv_souce_out_name));
		assertEquals(R.drawable.p_iconbg3, icon(row(act, OUT, 1), R.id.iv_source_out));
		// The inputs are not set here, so input 0 on and input 1 off come from module a's own
		// starting state.
		assertEquals(R.drawable.icon_signal_on, icon(row(act, IN, 0), R.id.iv_source_in_state));
		assertEquals(R.drawable.icon_signal_off, icon(row(act, IN, 1), R.id.iv_source_in_state));
		assertEquals("200", text(row(act, PWM, 0), R.id.tv_source_pwm_zkb));
		assertEquals("2000HZ", text(row(act, PWM, 1), R.id.tv_souce_pwm_frequency));
		assertEquals("Temp", text(row(act, REG, 0), R.id.tv_souce_reg_name));
		// The register values also come from the module's start state; they show one decimal place
		// and a minus sign.
		assertEquals("25.3", text(row(act, REG, 0), R.id.tv_souce_reg_value));
		assertEquals("-1.5", text(row(act, REG, 1), R.id.tv_souce_reg_value));
		close();
		// Module D8B04C000002 reports no PWM sources, so both the PWM list and its heading must be
		// GONE. Its whole register value still shows ".0".
		CtrlDevAct b = open(modules.module("D8B04C000002"));
		assertEquals(View.GONE, b.findViewById(PWM).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.tv_source_pmw_rate).getVisibility());
		assertEquals("30.0", text(row(b, REG, 0), R.id.tv_souce_reg_value));
	}

	@Test
	public void switchTogglesOutputLockStopsItAcrossReopeningTouchModeHolds() {
		CtrlDevAct act = open(a);
		// tap sends DOWN and UP with no looper time between them, which in the normal mode toggles
		// output 2 on.
		tap(act, 1);
		assertTrue(idleUntil(() -> a.outputs[1] && shown(act).equals("0100"), 3000));
		// Locking row 2 saves the lock under SourceOutAdapter.LOCK_PREFIX plus the MAC, which
		// tearDown clears. The tap on 2 is sent before the tap on 3. So once output 3 is on, the
		// test takes output 2 still being off as proof that the locked row sent nothing.
		row(act, OUT, 2).findViewById(R.id.iv_source_out_lock).performClick();
		tap(act, 2);
		tap(act, 3);
		assertTrue(idleUntil(() -> a.outputs[3], 3000));
		assertFalse(a.outputs[2]);
		close();
		// The lock is read back on reopening, so row 2 shows lock_close and still ignores taps,
		// while the tap on 3 turns it off again.
		CtrlDevAct again = open(a);
		assertEquals(R.drawable.lock_close, icon(row(again, OUT, 2), R.id.iv_source_out_lock));
		tap(again, 2);
		tap(again, 3);
		assertTrue(idleUntil(() -> !a.outputs[3], 3000));
		assertFalse(a.outputs[2]);
		// After menu row ly5, output 1 (left on by the first tap) goes off. The switch then acts
		// while held: DOWN alone turns output 0 on and UP turns it off, with each change awaited
		// on its own.
		menu(again, R.id.ly5);
		assertTrue(idleUntil(() -> !a.outputs[1], 3000));
		View sw = row(again, OUT, 0).findViewById(SWITCH);
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(idleUntil(() -> a.outputs[0], 3000));
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertTrue(idleUntil(() -> !a.outputs[0], 3000));
	}

	@Test
	public void menuAllOnAllOffSwitchEveryOutput() {
		CtrlDevAct act = open(a);
		menu(act, R.id.ly1);
		// Both the module's array and the drawn switches must reach the same pattern, so the
		// screen has to redraw from the module's answer.
		assertTrue(idleUntil(() -> states(a.outputs).equals("1111") && shown(act).equals("1111"), 3000));
		menu(act, R.id.ly2);
		assertTrue(idleUntil(() -> states(a.outputs).equals("0000") && shown(act).equals("0000"), 3000));
	}

	@Test
	public void releasingPwmSeekBarSetsDuty() {
		CtrlDevAct act = open(a);
		SeekBar bar = row(act, PWM, 1).findViewById(R.id.sb_souce_PWM);
		bar.setProgress(180);
		// setProgress only moves the bar; the release is simulated by calling the shadow's
		// listener. The duty sent is the bar's progress, 180, and the row then shows it.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		assertTrue(idleUntil(() -> a.duty[1] == 180, 3000));
		assertEquals("180", text(row(act, PWM, 1), R.id.tv_source_pwm_zkb));
	}

	@Test
	public void sourceIconOpensSelectScreenThatRenamesSetsIconAndFrequency() {
		CtrlDevAct act = open(a);
		SelectSourceAct sel = select(act, row(act, OUT, 0).findViewById(R.id.iv_source_out));
		// An empty name is refused with the inpue_dev_name toast, and the screen stays open for
		// the next try.
		confirm(sel, "", null);
		assertEquals(app.getString(R.string.inpue_dev_name), ShadowToast.getTextOfLatestToast());
		((GridView) sel.findViewById(R.id.gv_dialog_sel)).performItemClick(null, 5, 5);
		// Grid position 5 picks icon 5, which the module stores in icons[0][0] and the row then
		// shows as p_iconbg5.
		confirm(sel, "Lamp", null);
		assertTrue(idleUntil(() -> "Lamp".equals(a.names[0][0]) && a.icons[0][0] == 5, 3000));
		assertEquals(R.drawable.p_iconbg5, icon(row(act, OUT, 0), R.id.iv_source_out));
		SelectSourceAct pwm = select(act, row(act, PWM, 1).findViewById(R.id.iv_source_pwm));
		// A frequency of 700 is refused with the frequency_value toast, while 5000 below is
		// accepted.
		confirm(pwm, "Dim", "700");
		assertEquals(app.getString(R.string.frequency_value), ShadowToast.getTextOfLatestToast());
		pwm.findViewById(R.id.btn_dialog_selector_source_cancel).performClick();
		// After the cancel, the row's name must still match the module's, so the refused "Dim" was
		// never applied.
		assertEquals(a.names[2][1], ((SourceBase) ((ListView) act.findViewById(PWM)).getAdapter().getItem(1)).getName());
		// A new SelectSourceAct is built from the next started intent; the cancelled one is not
		// reused.
		pwm = select(act, row(act, PWM, 1).findViewById(R.id.iv_source_pwm));
		confirm(pwm, "Dim", "5000");
		assertTrue(idleUntil(() -> a.frequency[1] == 5000 && "Dim".equals(a.names[2][1])
				&& text(row(act, PWM, 1), R.id.tv_souce_pwm_frequency).equals("5000HZ"), 3000));
	}

	@Test
	public void longPressOnRowRenamesSourceAndSendsAFrequencyOnlyForPwm() {
		CtrlDevAct act = open(a);
		// A PWM rename carries a frequency: PWM 0 gets 4000 Hz and the name "Fan".
		rename(act, PWM, 0, "Fan", "4000");
		assertTrue(idleUntil(() -> a.frequency[0] == 4000 && "Fan".equals(a.names[2][0])
				&& "4000HZ".equals(text(row(act, PWM, 0), R.id.tv_souce_pwm_frequency)), 3000));
		// Passing null leaves the frequency field untouched, because an input source has no
		// frequency.
		rename(act, IN, 1, "Door", null);
		assertTrue(idleUntil(() -> "Door".equals(a.names[1][1])
				&& "Door".equals(text(row(act, IN, 1), R.id.tv_souce_in_name)), 3000));
		AppTestSupport.idleFor(200);
		// PWM 0 keeps 4000 and PWM 1 keeps its starting 1000, so the input rename sent no
		// frequency to either PWM channel.
		assertArrayEquals(new int[] { 4000, 1000 }, a.frequency);
	}

	@Test
	public void framesArrivingInOneReadAllReachTheScreen() {
		CtrlDevAct act = open(a);
		// Two frames are joined into one buffer, as if a single socket read had delivered both.
		// Both must be applied: the B2 frame gives PWM row 2 its 4000HZ, and the E0 frame gives it
		// the name "Fan".
		byte[] b2 = ModuleStandIn.frame(0xB2, new byte[] { 2, 0x0F, (byte) 0xA0 });
		byte[] e0 = ModuleStandIn.frame(0xE0, "\2\2\4\0Fan\0\0\0\0\0\0\0\0\0".getBytes());
		byte[] read = Arrays.copyOf(b2, b2.length + e0.length);
		System.arraycopy(e0, 0, read, b2.length, e0.length);
		app.getIotComm().onReceive(read, a.mac);
		assertTrue(idleUntil(() -> "4000HZ".equals(text(row(act, PWM, 1), R.id.tv_souce_pwm_frequency))
				&& "Fan".equals(text(row(act, PWM, 1), R.id.tv_souce_pwm_name)), 3000));
	}

	@Test
	public void sourceControlChecksCountsRebuildsSavesAndKeepsTheTick() {
		StringBuilder heard = new StringBuilder();
		// The proxy records the byte five places after each 0xAA 0x55 marker in the data the app
		// receives, as hex, then forwards the call to the app so it still handles the data.
		app.getIotComm().setDelegate((IOTCommDelegate) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IOTCommDelegate.class }, (p, m, args) -> {
					if (m.getName().equals("tcpDidReceivedData")) {
						byte[] f = (byte[]) args[0];
						synchronized (heard) {
							// The bound i + 5 < f.length keeps f[i + 5] inside the frame. heard is
							// locked because the proxy may run on a thread other than the test's.
							for (int i = 0; i + 5 < f.length; i++) {
								heard.append(f[i] == (byte) 0xAA && f[i + 1] == 0x55 ? String.format("%02x ", f[i + 5]) : "");
							}
						}
					}
					return m.invoke(app, args);
				}));
		CtrlDevAct act = open(a);
		menu(act, R.id.ly3);
		Dialog d = ShadowDialog.getLatestDialog();
		// The dialog opens filled with the module's counts: 4 outputs, 2 inputs, 2 PWM, 2
		// registers.
		assertEquals("4222", counts(d, null));
		// Each bad row pairs with the toast at the same index: an empty output count, 20 outputs
		// plus 5 inputs, a PWM count of 3, and an empty register count.
		String[][] bad = { { "", "2", "2", "1" }, { "20", "5", "0", "1" }, { "3", "2", "3", "1" }, { "3", "2", "0", "" } };
		int[] toasts = { R.string.input_out_num, R.string.total_24, R.string.pwm_max_num, R.string.input_Reg_num };
		for (int i = 0; i < bad.length; i++) {
			counts(d, bad[i]);
			assertEquals(app.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
		}
		((CheckBox) d.findViewById(R.id.cb_source_ctrl_save)).setChecked(true);
		// With save checked, 3/2/0/1 is accepted. The wait requires the module's new counts, an f2
		// and an fa frame heard, three output rows, and the PWM list hidden because there are no
		// PWM sources.
		counts(d, new String[] { "3", "2", "0", "1" });
		assertTrue(idleUntil(() -> a.outCount == 3 && a.pwmCount == 0 && heard.toString().contains("f2 fa ")
				&& ((ListView) act.findViewById(OUT)).getChildCount() == 3 && act.findViewById(PWM).getVisibility() == View.GONE, 5000));
		menu(act, R.id.ly4);
		// Menu row ly4 brings a second fa frame. Splitting on "fa " with limit -1 gives 3 pieces
		// exactly when two are present.
		assertTrue(idleUntil(() -> heard.toString().split("fa ", -1).length == 3, 3000));
		menu(act, R.id.ly3);
		((CheckBox) d.findViewById(R.id.cb_source_ctrl_save)).setChecked(false);
		d.findViewById(R.id.btn_source_ctrl_cancel).performClick();
		close();
		menu(open(a), R.id.ly3);
		// After the box is unchecked and the screen reopened, the dialog shows it unchecked, so
		// the save choice outlives the screen.
		assertFalse(((CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.cb_source_ctrl_save)).isChecked());
	}

	@Test
	public void countFramesCarryInfraredOnlyWhenPresent() {
		// Four count bytes give s_infrared -1; a fifth byte (5 in the F2 frame) becomes
		// s_infrared.
		Map<String, Integer> m = CmdUtil.decode_FE_F2_Data(ModuleStandIn.frame(0xFE, new byte[] { 4, 2, 1, 3 }));
		assertEquals(Map.of("s_out", 4, "s_in", 2, "s_pwm", 1, "s_reg", 3, "s_infrared", -1), m);
		assertEquals(5, (int) CmdUtil.decode_FE_F2_Data(ModuleStandIn.frame(0xF2, new byte[] { 4, 2, 1, 3, 5 })).get("s_infrared"));
	}

	@Test
	public void stateAndValueDecodersSpanBytesSignsAndDropPartialRecords() {
		List<SourceOut> outs = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			outs.add(new SourceOut());
		}
		// 0x80 and 0x40 across ten outputs give "1000000001". Bits are read from high to low in
		// each byte, so output 0 is the first byte's top bit and output 9 is the second byte's
		// second bit.
		UIManager.refreshOutState(CmdUtil.decode_8A_Data(ModuleStandIn.frame(0x8A, new byte[] { (byte) 0x80, 0x40 })), outs);
		StringBuilder s = new StringBuilder();
		outs.forEach(o -> s.append(o.getState()));
		assertEquals("1000000001", s.toString());
		// Registers are two-byte, big-endian, signed tenths: 0x7FFF is 32767, giving 3276.7, and
		// 0x8000 is -32768, giving -3276.8. The lone trailing byte 9 is an incomplete record and
		// is dropped.
		float[] reg = CmdUtil.decode_c0_data(ModuleStandIn.frame(0xC0, new byte[] { 0x7F, (byte) 0xFF, (byte) 0x80, 0, 9 }));
		assertArrayEquals(new float[] { 3276.7f, -3276.8f }, reg, 0f);
		// PWM records are three bytes, an index followed by an unsigned big-endian value: 7 with
		// 0xFFFF gives {7, 65535}. The two-byte tail 1, 2 is dropped.
		List<int[]> pwm = CmdUtil.decode_a4_Data(ModuleStandIn.frame(0xA4, new byte[] { 7, (byte) 0xFF, (byte) 0xFF, 1, 2 }));
		assertEquals(1, pwm.size());
		assertArrayEquals(new int[] { 7, 65535 }, pwm.get(0));
	}

	@Test
	public void commandFramesPutFrequencyBigEndianAndPasswordsInFixedFields() {
		// 5000 is 0x1388, sent high byte first after channel 2.
		assertArrayEquals(ModuleStandIn.frame(0x32, new byte[] { 2, 0x13, (byte) 0x88 }), CmdUtil.getPwmFrequency(2, 5000));
		// Frame 0x73 carries two zero-padded six-byte fields, old password then new, so "admin"
		// and "12345" each take five bytes plus one zero, and "ab" and "cd" get four zeros each.
		assertArrayEquals(ModuleStandIn.frame(0x73, "admin\00012345\000".getBytes()), CmdUtil.getModifyPasdCmd("admin", "12345"));
		assertArrayEquals(ModuleStandIn.frame(0x73, "ab\0\0\0\0cd\0\0\0\0".getBytes()), CmdUtil.getModifyPasdCmd("ab", "cd"));
		byte[] old = "密码密码密".getBytes(), neu = "密码密".getBytes(); // five characters, more than five bytes
		byte[] key = new byte[12];
		// Each field is cut at five bytes, not five characters: the key takes the first five bytes
		// of each encoded string at offsets 0 and 6, leaving bytes 5 and 11 zero.
		System.arraycopy(old, 0, key, 0, 5);
		System.arraycopy(neu, 0, key, 6, 5);
		assertArrayEquals(ModuleStandIn.frame(0x73, key), CmdUtil.getModifyPasdCmd("密码密码密", "密码密"));
	}

	/** Connects as the app does before it opens the screen, then opens it and waits for its start-up reads. */
	private CtrlDevAct open(ModuleStandIn.Module m) {
		AtomicBoolean ok = new AtomicBoolean();
		// The handler is installed before connecting, so the what 2 / arg1 1 message cannot arrive
		// unseen. Both that message and connectDeviceWithMAC's true result are required.
		app.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				ok.set(msg.what == 2 && msg.arg1 == 1);
			}
		});
		assertTrue(app.getIotComm().connectDeviceWithMAC(app, true, m.mac, m.password, "127.0.0.1", m.port, 3000));
		assertTrue(idleUntil(ok::get, 3000));
		// The screen is built with the module's MAC and type as intent extras.
		screen = Robolectric.buildActivity(CtrlDevAct.class,
				new Intent(app, CtrlDevAct.class).putExtra("mac", m.mac).putExtra("dev_type", m.type)).setup();
		CtrlDevAct act = screen.get();
		// The screen shows no sign that its start-up reads ended: its own flag tells.
		assertTrue(idleUntil(() -> {
			try {
				// If the private flag isInitView is renamed, the lookup throws and the
				// AssertionError fails the test at once instead of waiting out the 5 s.
				java.lang.reflect.Field f = CtrlDevAct.class.getDeclaredField("isInitView");
				f.setAccessible(true);
				return !f.getBoolean(act);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}, 5000));
		// A further 100 ms of looper time before the caller reads rows.
		AppTestSupport.idleFor(100);
		return act;
	}

	private void close() {
		// Runs the activity through pause, stop and destroy in that order. Clearing screen stops
		// tearDown from closing it a second time.
		screen.pause().stop().destroy();
		screen = null;
	}

	private void menu(CtrlDevAct act, int item) {
		act.findViewById(R.id.iv_btn_source_menu).performClick();
		// The menu opens as a popup window, reached through the application shadow's latest popup
		// rather than through the activity's views.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	private static void tap(CtrlDevAct act, int i) {
		View sw = row(act, OUT, i).findViewById(SWITCH);
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		sw.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Long-presses row i of a list and confirms the rename dialog, with a frequency unless null. */
	private static void rename(CtrlDevAct act, int list, int i, String name, String frequency) {
		ListView lv = act.findViewById(list);
		// y is 2 px below the row's top, so the touch lands inside row i. The looper is advanced
		// past the long-press timeout plus 200 ms, so the long press fires before UP.
		float y = lv.getChildAt(i).getTop() + 2;
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 2, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 200));
		lv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 2, y, 0));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof ModifySourceDialog);
		((EditText) d.findViewById(R.id.et_dialog_modify_name)).setText(name);
		if (frequency != null) {
			((EditText) d.findViewById(R.id.et_dialog_modify_frequency)).setText(frequency);
		}
		d.findViewById(R.id.btn_dialog_ok).performClick();
	}

	private static SelectSourceAct select(CtrlDevAct act, View icon) {
		icon.performClick();
		// The click only records an intent, and the select screen is built from that same intent
		// so it sees the same extras.
		return Robolectric.buildActivity(SelectSourceAct.class, shadowOf(act).getNextStartedActivity()).setup().get();
	}

	private static void confirm(SelectSourceAct sel, String name, String frequency) {
		((EditText) sel.findViewById(R.id.et_dialog_modify_name)).setText(name);
		if (frequency != null) {
			((EditText) sel.findViewById(R.id.et_dialog_modify_frequency)).setText(frequency);
		}
		sel.findViewById(R.id.btn_dialog_selector_source_confim).performClick();
	}

	/** Fills out, in, PWM and register counts and presses OK; with null only reads them. */
	private static String counts(Dialog d, String[] v) {
		int[] ids = { R.id.et_source_ctrl_out_num, R.id.et_source_ctrl_in_num, R.id.et_source_ctrl_pwm,
				R.id.et_source_ctrl_reg_num };
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			EditText et = d.findViewById(ids[i]);
			if (v != null) {
				et.setText(v[i]);
			}
			// The text is read after any setText, so the result is the typed values, or with null
			// the dialog's own, e.g. "4222".
			s.append(et.getText());
		}
		if (v != null) {
			d.findViewById(R.id.btn_source_ctrl_ok).performClick();
		}
		return s.toString();
	}

	private static View row(CtrlDevAct act, int list, int i) {
		return ((ListView) act.findViewById(list)).getChildAt(i);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int icon(View row, int id) {
		// getCreatedFromResId gives the drawable resource the image was loaded from, so it can be
		// compared with R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The output rows as 1 (switch shows on) and 0. */
	private static String shown(CtrlDevAct act) {
		StringBuilder s = new StringBuilder();
		ListView lv = act.findViewById(OUT);
		for (int i = 0; i < lv.getChildCount(); i++) {
			s.append(icon(lv.getChildAt(i), SWITCH) == R.drawable.icon_power_on ? 1 : 0);
		}
		return s.toString();
	}

	/**
	 * Writes the module's outputs array in the same 1/0 form as shown, so the two strings can be
	 * compared directly.
	 */
	private static String states(boolean[] v) {
		StringBuilder s = new StringBuilder();
		for (boolean b : v) {
			s.append(b ? 1 : 0);
		}
		return s.toString();
	}
}
