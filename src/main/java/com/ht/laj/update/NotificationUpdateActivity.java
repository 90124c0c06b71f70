/*
 * Downloads the update on a background thread into the app's files folder, showing the percentage
 * both in the activity's progress bar and in a custom notification. download streams the body and
 * calls showProgress after each chunk. Its result then goes to finishDownload on the UI thread,
 * which clears the application's download flag and sets a result text; on success it also opens
 * the package installer and closes the screen. builder and views are shared, so every notify
 * rebuilds from their latest state.
 */
package com.ht.laj.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.simplifiediot.WifiControlSimplifiedApplication;
import com.valletor.simplifiediot.net.UrlUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the update package into the app's files with its progress in a notification, then
 * hands it to the package installer. The application's download flag is cleared either way.
 */
public class NotificationUpdateActivity extends Activity {

	public static final String APK_NAME = "update.apk";
	/**
	 * One id for every notify, so each update replaces the same notification instead of stacking
	 * new ones.
	 */
	private static final int NOTIFY_ID = 1;
	private static final String CHANNEL = "update";
	private WifiControlSimplifiedApplication app;
	private NotificationManager manager;
	private Notification.Builder builder;
	private RemoteViews views;
	private TextView tvProgress;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update);
		app = (WifiControlSimplifiedApplication) getApplication();
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// From API 26 a notification needs a channel; low importance keeps the repeated updates
		// quiet.
		if (Build.VERSION.SDK_INT >= 26) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL,
					getString(R.string.bdp_update_title_download), NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL);
		} else {
			builder = new Notification.Builder(this);
		}
		views = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
		views.setTextViewText(R.id.name, getString(R.string.bdp_update_title_download));
		// Ongoing keeps it from being swiped away until finishDownload turns that off.
		builder.setSmallIcon(R.drawable.ic_launcher).setContent(views).setOngoing(true);
		// The network can't be used on the main thread, so the download runs on its own thread.
		new Thread() {
			public void run() {
				download(new File(getFilesDir(), APK_NAME));
			}
		}.start();
	}

	private void download(File file) {
		boolean done = false;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(UrlUtil.URL_UPDATE).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// This is -1 when the server sends no length, and progress then stays at 0 throughout.
			int total = conn.getContentLength();
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			int len, count = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
				count += len;
				// Example: after 8192 of 20480 bytes, 8192*100/20480 gives 40.
				showProgress(total > 0 ? count * 100 / total : 0);
			}
			fos.close();
			is.close();
			done = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Copied into a final so the Runnable can read it.
		final boolean success = done;
		runOnUiThread(new Runnable() {
			public void run() {
				finishDownload(success, file);
			}
		});
	}

	/**
	 * Runs on the download thread: the notification is posted from here, while the activity's
	 * widgets are touched only inside runOnUiThread.
	 */
	private void showProgress(final int percent) {
		views.setProgressBar(R.id.progressbar, 100, percent, false);
		views.setTextViewText(R.id.tv_progress, percent + "%");
		manager.notify(NOTIFY_ID, builder.build());
		runOnUiThread(new Runnable() {
			public void run() {
				progressBar.setProgress(percent);
				tvProgress.setText(percent + "%");
			}
		});
	}

	private void finishDownload(boolean success, File file) {
		app.setDownload(false);
		int text = success ? R.string.bdp_update_download_complete : R.string.bdp_update_request_net_error;
		tvProgress.setText(text);
		views.setTextViewText(R.id.name, getString(text));
		// Turning ongoing off lets the user dismiss the final notification.
		manager.notify(NOTIFY_ID, builder.setOngoing(false).build());
		if (success) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			// On failure the screen stays open and shows the network error text.
			finish();
		}
	}
}
