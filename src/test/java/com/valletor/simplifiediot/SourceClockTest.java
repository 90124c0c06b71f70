package com.valletor.simplifiediot;

import static com.valletor.simplifiediot.AppTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fourmob.datetimepicker.date.DatePickerDialog;
import com.ht.laj.R;
import com.sleepbot.datetimepicker.time.RadialPickerLayout;
import com.sleepbot.datetimepicker.time.TimePickerDialog;
import com.valletor.simplifiediot.bean.Clock;
import com.valletor.simplifiediot.dialog.ClockDialog;
import com.valletor.simplifiediot.util.CmdUtil;
import com.valletor.simplifiediot.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import standin.ModuleStandIn;

/** The timers of an output (SourceClockAct, ClockDialog) against the module stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SourceClockTest {

	private static final String A = "D8B04C000001";
	private ModuleStandIn modules;
	private ModuleStandIn.Module a;
	private WifiControlSimplifiedApplication app;
	/**
	 * Set by the handler; |= keeps it true once any success message has come.
	 */
	private boolean ok;

	@Before
	public void connect() throws Exception {
		modules = ModuleStandIn.start();
		a = modules.module(A);
		AppTestSupport.pointWifiAtThisMachine("\"HomeNet\"");
		app = (WifiControlSimplifiedApplication) RuntimeEnvironment.getApplication();
		app.setHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				ok |= m.what == 2 && m.arg1 == 1;
			}
		});
		app.onResume();
		app.getIotComm().connectDeviceWithMAC(app, true, A, "admin", "127.0.0.1", a.port, 2000);
		assertTrue(idleUntil(() -> ok, 5000));
	}

	@After
	public void stop() {
		app.exit();
		modules.stop();
	}

	@Test
	public void rowClockButtonSetsModuleClockAndListsThatOutputsTasks() {
		// Months count from zero, as in Calendar, and the time is local, as secs() builds it.
		long t = secs(2030, 0, 2, 7, 5);
		// Four records: three for channel 2 with options 2, 1 and 3 and weeks 0x7F, 0 and 0x41,
		// and one for channel 1 that the channel-2 screen must leave out.
		a.clocks.add(rec(1, 0x80, t, 2, 2, 0x7F));
		a.clocks.add(rec(2, 0, t, 1, 2, 0));
		a.clocks.add(rec(3, 0x80, t, 3, 2, 0x41));
		a.clocks.add(rec(4, 0x80, t, 2, 1, 0));
		// The outputs list shows four rows; row r's clock button opens the timers of index r + 1,
		// so row 1 opens output 2 and row 3 opens output 4.
		CtrlDevAct ctrl = Robolectric.buildActivity(CtrlDevAct.class, new Intent().putExtra("mac", A)).setup().get();
		ListView outs = (ListView) ctrl.findViewById(R.id.lv_soutce_out);
		assertTrue(idleUntil(() -> outs.getChildCount() == 4, 5000));
		ListView lv = open(clockOfRow(ctrl, outs, 1), 2);
		assertTrue(idleUntil(() -> lv.getChildCount() == 3, 5000));
		// Opening the timers sets the module's clock to the phone's time, within two minutes.
		assertTrue(Math.abs(a.clockTime - System.currentTimeMillis() / 1000) < 120);
		// Options read back as 2 ON, 1 OFF and 3 Reverse; week 0x7F is every day, 0 is Once and
		// 0x41 is Sun and Sat, so bit 0 is Sunday and bit 6 Saturday.
		assertEquals("2030-01-02 07:05 ON Sun Mon Tue Wed Thu Fri Sat", row(lv, 0));
		assertEquals("2030-01-02 07:05 OFF Once", row(lv, 1));
		assertEquals("2030-01-02 07:05 Reverse Sun Sat", row(lv, 2));

		// Output 4 has no records, so its screen toasts No timers and lists nothing.
		ListView none = open(clockOfRow(ctrl, outs, 3), 4);
		assertTrue(idleUntil(() -> "No timers".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(0, none.getChildCount());
	}

	@Test
	public void addRefusesPastTimeSendsTaskListsItAndToastsARefusal() {
		ListView lv = open(new Intent().putExtra("index", 3).putExtra("mac", A), 3);
		SourceClockAct act = (SourceClockAct) lv.getContext();
		assertTrue(idleUntil(() -> "No timers".equals(ShadowToast.getTextOfLatestToast()), 5000));
		act.findViewById(R.id.iv_btn_add).performClick();
		ClockDialog d = (ClockDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		// Yesterday's date must be refused: OK leaves the dialog open.
		c.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(act, d, c);
		d.findViewById(R.id.btn_clock_ok).performClick();
		assertTrue(d.isShowing());

		// Two days on from yesterday is tomorrow, which is accepted once a time is picked as well.
		c.add(Calendar.DAY_OF_MONTH, 2);
		pickDate(act, d, c);
		TimePickerDialog tp = (TimePickerDialog) picker(act, d, R.id.tv_start_time_time, ClockDialog.TIMEPICKER_TAG);
		((RadialPickerLayout) tp.getView().findViewById(com.fourmob.datetimepicker.R.id.time_picker)).setTime(7, 5);
		tp.getView().findViewById(com.fourmob.datetimepicker.R.id.done_button).performClick();
		String day = String.format("%tF", c);
		assertEquals(day + " 07:05", text(d, R.id.tv_start_time_date) + " " + text(d, R.id.tv_start_time_time));
		// control3 is the Mon to Fri repeat and btControl_ the Reverse action, as
		// getCmdWeekAndTimeBytesDecodeBack maps them.
		d.findViewById(R.id.control3).performClick();
		d.findViewById(R.id.btControl_).performClick();
		d.findViewById(R.id.btn_clock_ok).performClick();
		assertFalse(d.isShowing());
		assertTrue(idleUntil(() -> lv.getChildCount() == 1, 5000));
		long t = secs(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 7, 5);
		// The module stores index 1, flags 0x83, the chosen time, option 3 for Reverse, channel 3
		// and week 0x3E, Monday to Friday.
		assertArrayEquals(rec(1, 0x83, t, 3, 3, 0x3E), a.clocks.get(0));
		assertEquals(day + " 07:05 Reverse Mon Tue Wed Thu Fri", row(lv, 0));

		// With the module refusing, an add pressed straight through must toast the refusal and
		// leave the module with its one record.
		a.refuseClocks = true;
		act.findViewById(R.id.iv_btn_add).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_clock_ok).performClick();
		assertTrue(idleUntil(() -> "Timer could not be added".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(1, a.clocks.size());
	}

	@Test
	public void clockIconTogglesAndDeleteRemovesAsTheModuleAnswers() {
		long t = secs(2030, 0, 2, 7, 5);
		// Record 5 starts with bit 0x80 set and record 200 without it; both belong to channel 1.
		a.clocks.add(rec(5, 0x80, t, 2, 1, 0));
		a.clocks.add(rec(200, 0, t, 2, 1, 0));
		ListView lv = open(new Intent().putExtra("index", 1).putExtra("mac", A), 1);
		assertTrue(idleUntil(() -> lv.getChildCount() == 2, 5000));
		// Tapping the clock icon clears bit 0x80 in the module's record, and the icon turns to
		// icon_clock2_nor once the module answers; tapping it on the other row sets the bit.
		lv.getChildAt(0).findViewById(R.id.iv_item_source_clock_clock).performClick();
		assertTrue(idleUntil(() -> icon(lv, 0) == R.drawable.icon_clock2_nor, 5000));
		assertEquals(0, a.clocks.get(0)[1] & 0x80);
		lv.getChildAt(1).findViewById(R.id.iv_item_source_clock_clock).performClick();
		assertTrue(idleUntil(() -> icon(lv, 1) == R.drawable.icon_clock2_sel, 5000));
		assertEquals(0x80, a.clocks.get(1)[1] & 0x80);
		// Deleting row 0 removes record 5 on the module; the remaining row keeps its selected
		// icon.
		lv.getChildAt(0).findViewById(R.id.iv_item_source_clock_del).performClick();
		assertTrue(idleUntil(() -> lv.getChildCount() == 1, 5000));
		assertEquals(R.drawable.icon_clock2_sel, icon(lv, 0));
		assertEquals(1, a.clocks.size());
		assertEquals(200, a.clocks.get(0)[0] & 0xFF);
	}

	/** Repeat and action choices give getCmd's flag, option and week bytes; decode_d0_data reads them back. */
	@Test
	public void getCmdWeekAndTimeBytesDecodeBack() {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ClockDialog d = new ClockDialog(act, R.style.dialog, null, 7, A);
		d.show();
		long sec = secs(2040, 5, 3, 21, 30); // past 2^31 s: the four time bytes are unsigned
		// getSetSystemTime encodes the same seconds, so its bytes 6 to 9 are the expected time
		// bytes of the timer command.
		byte[] sys = CmdUtil.getSetSystemTime(sec);
		int[] choice = { R.id.control1, R.id.control2, R.id.control3, R.id.control4, R.id.setWeek1, R.id.setWeek7 };
		// Week byte per choice: bit 0 is Sunday through bit 6 Saturday, so Mon to Fri is 0x3E and
		// Sun Mon Sat is 0x43.
		int[] week = { 0, 0x7F, 0x3E, 0x41, 0x43, 0x42 };
		String[] days = { "Once", "Sun Mon Tue Wed Thu Fri Sat", "Mon Tue Wed Thu Fri", "Sun Sat", "Sun Mon Sat",
				"Mon Sat" };
		int[] action = { R.id.btControl0, R.id.btControl1, R.id.btControl_ };
		for (int i = 0; i < choice.length; i++) {
			d.findViewById(choice[i]).performClick();
			// Actions cycle btControl0, btControl1, btControl_, giving option 1, 2, 3 in f[11].
			d.findViewById(action[i % 3]).performClick();
			byte[] f = d.getCmd(7, new Date(sec * 1000));
			assertEquals(0x51, f[5]);
			// Flag byte: 0x80 for the Once choice, 0x83 for every repeating one.
			assertEquals(i == 0 ? 0x80 : 0x83, f[6] & 0xFF);
			assertArrayEquals(Arrays.copyOfRange(sys, 6, 10), Arrays.copyOfRange(f, 7, 11));
			assertEquals(i % 3 + 1, f[11]);
			// getCmd's first argument lands in f[12]; f[13] and f[14] are not checked.
			assertEquals(7, f[12]);
			assertEquals(week[i], f[15]);
			// Builds a 14-byte D0 payload: k[3] carries index 9 and k[4..13] the ten bytes
			// f[6..15], the same flags-to-week layout rec() uses after its index; generateCmd then
			// frames it for decode_d0_data.
			byte[] k = new byte[14];
			k[1] = (byte) 0xD0;
			k[2] = 1;
			k[3] = 9;
			System.arraycopy(f, 6, k, 4, 10);
			Clock c = CmdUtil.decode_d0_data(StringUtil.generateCmd(k), act).get(0);
			assertEquals("9 1 2040-06-03 21:30 " + (i % 3 + 1) + " " + days[i],
					c.getIndex() + " " + c.getEnable() + " " + c.getTime() + " " + c.getOption() + " " + c.getWeek());
		}
	}

	private ListView open(Intent intent, int index) {
		// The intent must carry this index and A's mac before SourceClockAct is built from it.
		assertEquals(index, intent.getIntExtra("index", 0));
		assertEquals(A, intent.getStringExtra("mac"));
		SourceClockAct act = Robolectric.buildActivity(SourceClockAct.class, intent).setup().get();
		return (ListView) act.findViewById(R.id.lv_source_clock);
	}

	private static Intent clockOfRow(CtrlDevAct ctrl, ListView outs, int row) {
		outs.getChildAt(row).findViewById(R.id.iv_btn_source_out_clock).performClick();
		// The started intent is taken off the queue, so the next row's click can be read the same
		// way.
		return shadowOf(ctrl).getNextStartedActivity();
	}

	private static void pickDate(SourceClockAct act, ClockDialog d, Calendar c) {
		DatePickerDialog dp = (DatePickerDialog) picker(act, d, R.id.tv_start_time_date, ClockDialog.DATEPICKER_TAG);
		dp.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dp.getView().findViewById(com.fourmob.datetimepicker.R.id.done).performClick();
		shadowOf(Looper.getMainLooper()).idle(); // the picker's removal runs before it is shown again
	}

	private static android.support.v4.app.Fragment picker(SourceClockAct act, ClockDialog d, int id, String tag) {
		d.findViewById(id).performClick();
		// Idling lets the fragment transaction run, so the picker can be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		android.support.v4.app.Fragment f = act.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(f.isVisible());
		return f;
	}

	private static long secs(int y, int m, int d, int h, int min) {
		// Clearing first zeroes seconds and milliseconds, so the result is whole minutes in the
		// default time zone.
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(y, m, d, h, min);
		return c.getTimeInMillis() / 1000;
	}

	/**
	 * Eleven bytes: index, flags, four big-endian seconds, option, channel, two zero bytes, week.
	 */
	private static byte[] rec(int index, int flags, long sec, int option, int channel, int week) {
		return new byte[] { (byte) index, (byte) flags, (byte) (sec >> 24), (byte) (sec >> 16), (byte) (sec >> 8),
				(byte) sec, (byte) option, (byte) channel, 0, 0, (byte) week };
	}

	private static String text(Object parent, int id) {
		// Accepts either a row View or a ClockDialog; both are searched by id.
		View v = parent instanceof View ? ((View) parent).findViewById(id) : ((ClockDialog) parent).findViewById(id);
		return ((TextView) v).getText().toString();
	}

	private static String row(ListView lv, int i) {
		View r = lv.getChildAt(i);
		return text(r, R.id.tv_item_source_clock_time) + " " + text(r, R.id.tv_item_source_clock_option) + " "
				+ text(r, R.id.tv_item_source_clock_week);
	}

	private static int icon(ListView lv, int i) {
		ImageView v = (ImageView) lv.getChildAt(i).findViewById(R.id.iv_item_source_clock_clock);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}
}
