/*
 * Opens MainActivity's More tab under Robolectric with a cloud from AppTestSupport.startCloud,
 * then checks the About us and Instruction screens and the icon download. The download tests
 * change the cloud's icon folder, found through CloudStandIn's private dir field, so that one icon
 * is missing and one is not an image. They then step the main looper one task at a time to record
 * progress, and read the saved icon files back. Icons are compared by one pixel with a small
 * tolerance, since JPEG does not keep exact colours. Cloud failures are produced by pointing
 * UrlUtil.URL_HOME at a closed port and at a local HttpServer.
 */
package com.valletor.simplifiediot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ht.laj.R;
import com.sun.net.httpserver.HttpServer;
import com.valletor.simplifiediot.net.UrlUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import standin.CloudStandIn;
import standin.ModuleStandIn;

/** The More tab's About us, Instruction and icon download. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real JPEG/PNG coding for the saved icons
public class MoreTabTest {

	private CloudStandIn cloud;
	private MainActivity main;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		AppTestSupport.pointWifiAtThisMachine("HomeNet");
		cloud = AppTestSupport.startCloud();
		// The activity is run to resumed, and the More tab is selected before each test.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.rl_btn_tab_more).performClick();
	}

	@After
	public void tearDown() {
		cloud.stop();
	}

	@Test
	public void aboutUsAndInstructionShowTheirTextAndBackCloses() {
		showsTextAndBackCloses(R.id.rl_more_about_us, AboutUsAct.class, R.string.guanyuwomen, R.string.aboutusdoc);
		showsTextAndBackCloses(R.id.rl_more_instruction, InstructionAct.class, R.string.instruction,
				R.string.use_instruction);
	}

	@Test
	public void downloadIconsSavesEachIconCountsAFailedOneAndShowsCompletion() throws Exception {
		ModuleStandIn modules = ModuleStandIn.start();
		try {
			// The default type-1 icon, as the app's first run writes it (the preference is kept across tests).
			WifiControlSimplifiedApplication.saveIconCache("1.jpg",
					BitmapFactory.decodeResource(main.getResources(), R.drawable.dev1), main);
			// before is the cached default icon's pixel, after the one the cloud serves for type
			// 1; they must differ, or the two checks below could not tell the icons apart.
			int before = pixel(new File(main.getFilesDir(), "1.jpg")), after = pixel(new File(iconsDir(), "1.png"));
			assertFalse(close(before, after));
			assertTrue(rowShows(before)); // the default icon first, drawn and cached by the loader
			// After the download the same row must show the new icon.
			downloadIcons();
			assertTrue(rowShows(after)); // then the new one
		} finally {
			modules.stop();
		}
	}

	/** Refreshes the Devices tab and waits until Relay-A's (type 1) row icon shows the colour at its centre. */
	private boolean rowShows(int color) {
		main.findViewById(R.id.rl_btn_tab_dev).performClick();
		AppTestSupport.idleFor(3500); // an earlier search's spinner ends
		// Refresh starts a new search, whose rows load the type-1 icon again.
		main.findViewById(R.id.imRefresh).performClick();
		ListView lv = (ListView) main.findViewById(R.id.lv_device);
		// Looks for A's row among the laid-out children and tests the pixel at the centre of its
		// bitmap; a row still without a BitmapDrawable keeps the wait going.
		boolean shown = AppTestSupport.idleUntil(() -> {
			for (int i = 0; i < lv.getChildCount(); i++) {
				View row = lv.getChildAt(i);
				Drawable d = ((ImageView) row.findViewById(R.id.iv_item_dev_icon)).getDrawable();
				if ("D8B04C000001".equals(((TextView) row.findViewById(R.id.tv_item_dev_mac)).getText().toString())
						&& d instanceof BitmapDrawable) {
					Bitmap b = ((BitmapDrawable) d).getBitmap();
					return close(b.getPixel(b.getWidth() / 2, b.getHeight() / 2), color);
				}
			}
			return false;
		}, 8000);
		// Returns to the More tab so the caller's next clicks find its views.
		main.findViewById(R.id.rl_btn_tab_more).performClick();
		return shown;
	}

	/**
	 * Compares the blue, green and red bytes (shifts 0, 8 and 16) and ignores alpha; each must
	 * differ by less than 8, so 0xFF102030 and 0xFF172037 are close but 0xFF102030 and 0xFF102830
	 * are not.
	 */
	private static boolean close(int a, int b) {
		for (int shift = 0; shift <= 16; shift += 8) {
			if (Math.abs((a >> shift & 255) - (b >> shift & 255)) >= 8) {
				return false;
			}
		}
		return true;
	}

	private File iconsDir() throws Exception {
		// Reads the private dir field by reflection; the icons folder under it is what the cloud
		// lists and serves.
		Field dir = CloudStandIn.class.getDeclaredField("dir"); // the stand-in's temp copy of its data
		dir.setAccessible(true);
		return ((Path) dir.get(cloud)).resolve("icons").toFile();
	}

	private void downloadIcons() throws Exception {
		File icons = iconsDir();
		assertTrue(new File(icons, "3.png").mkdir()); // listed, but the cloud has no such file to serve
		Files.write(new File(icons, "4.png").toPath(), "<html>error</html>".getBytes()); // served, but no image
		ProgressBar pb = (ProgressBar) main.findViewById(R.id.pb_icon_download);
		main.findViewById(R.id.rl_more_download_icons).performClick();
		// The bar shows while the download runs; the loop below ends when it hides or after 10 s.
		assertEquals(View.VISIBLE, pb.getVisibility());
		// One main-looper task at a time, so each counted icon's progress is seen.
		List<Integer> seen = new ArrayList<>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		long end = System.currentTimeMillis() + 10000;
		while (pb.getVisibility() == View.VISIBLE && System.currentTimeMillis() < end) {
			// An idle looper means nothing is queued yet, so the test sleeps briefly instead of
			// spinning.
			if (looper.isIdle()) {
				Thread.sleep(10);
			} else {
				// Progress is sampled after every task, so each step is recorded even if a later
				// task moves the bar on.
				looper.runOneTask();
				seen.add(pb.getProgress());
			}
		}
		AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(done.isShowing());
		assertEquals(main.getString(R.string.icon_down_complete), shadowOf(done).getMessage().toString());
		// With four icons counted the bar moves in steps of 25, whether an icon succeeds or fails.
		assertTrue(seen.toString(), seen.contains(25) && seen.contains(50) && seen.contains(75));
		// Each failed icon gets its own toast naming its type.
		assertTrue(ShadowToast.showedToast(main.getString(R.string.icon_down_fail, 3)));
		assertTrue(ShadowToast.showedToast(main.getString(R.string.icon_down_fail, 4)));
		// The two good icons are saved as type.jpg in the app's files dir and must look like their
		// PNG sources.
		for (int type = 1; type <= 2; type++) {
			int b = pixel(new File(main.getFilesDir(), type + ".jpg"));
			assertTrue(type + ": " + Integer.toHexString(b), close(pixel(new File(icons, type + ".png")), b));
		}
	}

	@Test
	public void leavingDuringADownloadShowsNothingMore() throws Exception {
		assertTrue(new File(iconsDir(), "3.png").mkdir()); // a failed icon would toast
		main.findViewById(R.id.rl_more_download_icons).performClick();
		// Destroying the activity while the download runs must keep any later toast from showing.
		controller.pause().stop().destroy();
		AppTestSupport.idleFor(3000);
		assertFalse(ShadowToast.showedToast(main.getString(R.string.icon_down_fail, 3)));
	}

	@Test
	public void unreachableCloudAndFailedAnswerGiveTheirToasts() throws Exception {
		// Port 0 picks a free port; closing the socket leaves nothing listening there.
		ServerSocket closed = new ServerSocket(0);
		UrlUtil.URL_HOME = "http://127.0.0.1:" + closed.getLocalPort() + "/api.php/";
		closed.close(); // nothing listens: the connection is refused at once
		assertTrue(downloadGivesToast(R.string.net_error));
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Answers every request with status 0, which the app must treat as a failed answer.
		failing.createContext("/", ex -> {
			byte[] body = "{\"status\":0,\"info\":\"\",\"data\":\"\"}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		failing.start();
		try {
			UrlUtil.URL_HOME = "http://127.0.0.1:" + failing.getAddress().getPort() + "/api.php/";
			assertTrue(downloadGivesToast(R.string.loading_fail));
		} finally {
			failing.stop(0);
		}
	}

	private static int pixel(File f) throws Exception {
		byte[] b = Files.readAllBytes(f.toPath());
		// Decodes the whole file and reads the pixel at (24, 24), so every compared icon must be
		// at least 25 pixels wide and high.
		return BitmapFactory.decodeByteArray(b, 0, b.length).getPixel(24, 24);
	}

	private boolean downloadGivesToast(int text) {
		main.findViewById(R.id.rl_more_download_icons).performClick();
		// Waits up to 5 s for the latest toast to carry the text, and returns false on timeout so
		// the caller asserts.
		return AppTestSupport.idleUntil(() -> main.getString(text).equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	private void showsTextAndBackCloses(int row, Class<? extends Activity> screen, int title, int text) {
		main.findViewById(row).performClick();
		// getNextStartedActivity takes the intent off the queue, and the screen is then built from
		// that same intent.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(screen, intent).setup().get();
		// Both screens share one layout: the title view and WebView ids are the same for About us
		// and Instruction.
		assertEquals(a.getString(title), ((TextView) a.findViewById(R.id.act_about_us_title)).getText().toString());
		WebView web = (WebView) a.findViewById(R.id.wv_about_us);
		assertEquals(a.getString(text), shadowOf(web).getLastLoadDataWithBaseURL().data);
		a.findViewById(R.id.iv_btn_back).performClick();
		// The back button finishes the screen.
		assertTrue(a.isFinishing());
	}
}
