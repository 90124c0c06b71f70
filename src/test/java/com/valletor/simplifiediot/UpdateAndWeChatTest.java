package com.valletor.simplifiediot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ht.laj.R;
import com.ht.laj.update.NotificationUpdateActivity;
import com.ht.laj.update.UpdateManager;
import com.ht.laj.wx.PayActivityWX;
import com.ht.laj.wxapi.WXEntryActivity;
import com.ht.laj.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import standin.CloudStandIn;

/** The update prompt and download, and the WeChat pay and sign-in callbacks. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAndWeChatTest {

	private CloudStandIn cloud;
	private WifiControlSimplifiedApplication app;

	@Before
	public void setUp() throws Exception {
		cloud = AppTestSupport.startCloud();
		app = (WifiControlSimplifiedApplication) RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		cloud.stop();
		WXAPIFactory.setPayResult(-1);
	}

	/** Taps the latest dialog's button and lets its click message run. */
	private static AlertDialog tap(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void updatePromptCancelsOrStartsDownload() {
		UpdateManager prompt = Robolectric.buildActivity(UpdateManager.class).setup().get();
		assertFalse(tap(DialogInterface.BUTTON_NEGATIVE).isShowing());
		assertTrue(prompt.isFinishing());
		assertNull(shadowOf(prompt).getNextStartedActivity());
		assertFalse(app.isDownload());

		prompt = Robolectric.buildActivity(UpdateManager.class).setup().get();
		tap(DialogInterface.BUTTON_POSITIVE);
		assertEquals(NotificationUpdateActivity.class.getName(),
				shadowOf(prompt).getNextStartedActivity().getComponent().getClassName());
		assertTrue(app.isDownload());
		assertTrue(prompt.isFinishing());
	}

	@Test
	public void downloadKeepsPackageAndHandsItToInstaller() throws Exception {
		app.setDownload(true);
		Activity a = Robolectric.buildActivity(NotificationUpdateActivity.class).setup().get();
		assertTrue(AppTestSupport.idleUntil(a::isFinishing, 10000));
		assertFalse(app.isDownload());
		File apk = new File(a.getFilesDir(), "update.apk");
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/servers/data/update.apk")), Files.readAllBytes(apk.toPath()));
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		Notification n = shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals(R.layout.download_notification_layout, n.contentView.getLayoutId());
		assertEquals(100, ((ProgressBar) n.contentView.apply(a, new FrameLayout(a)).findViewById(R.id.progressbar))
				.getProgress());
	}

	@Test
	public void failedDownloadSaysSoAndClearsFlag() {
		cloud.stop();
		app.setDownload(true);
		Activity a = Robolectric.buildActivity(NotificationUpdateActivity.class).setup().get();
		TextView progress = (TextView) a.findViewById(R.id.tv_progress);
		String failed = a.getString(R.string.bdp_update_request_net_error);
		assertTrue(AppTestSupport.idleUntil(() -> failed.equals(progress.getText().toString()), 10000));
		assertFalse(app.isDownload());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void payResultShowsItsDialogAndOkClosesBothScreens() {
		String[] messages = { "支付失败", "支付成功", "已取消支付" };
		int[] results = { -1, 0, -2 };
		for (int i = 0; i < 3; i++) {
			if (i > 0) { // the stand-in's default answer is not paid
				WXAPIFactory.setPayResult(results[i]);
			}
			Activity pay = Robolectric.buildActivity(PayActivityWX.class).setup().get();
			Activity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
			ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) entry.findViewById(R.id.webview_wx))
					.getLastLoadDataWithBaseURL();
			assertEquals(results[i] == 0, page != null && entry.getString(R.string.pay_result_tip).equals(page.data));
			assertEquals(messages[i], shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			tap(DialogInterface.BUTTON_POSITIVE);
			assertTrue(entry.isFinishing() && pay.isFinishing());
		}
	}

	@Test
	public void signInCallbackClosesOnDeniedAnswer() {
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class).setup().get().isFinishing());
	}
}
