/*
 * Runs the whole app once under Robolectric against ModuleStandIn and CloudStandIn, then waits for
 * the device search to end. It prints each listed row's name, MAC and state, and saves a PNG of
 * the window. Both servers and the Wi-Fi settings are put in place before MainActivity is built
 * and set up. The servers are stopped only after the screenshot is written.
 */
package com.valletor.simplifiediot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.laj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import standin.CloudStandIn;
import standin.ModuleStandIn;

/**
 * The README's start command (mvn test -Pstart): the app in its host against the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ModuleStandIn modules = ModuleStandIn.start();
		CloudStandIn cloud = AppTestSupport.startCloud();
		AppTestSupport.pointWifiAtThisMachine("HomeNet");
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View pb = activity.findViewById(R.id.ll_search_pb);
		// The search has ended once its progress bar is GONE. The result of idleUntil is ignored,
		// so after 10 seconds the run carries on even if the search is still going.
		AppTestSupport.idleUntil(() -> pb.getVisibility() == View.GONE, 10000);
		// One more second of looper time before the rows are read.
		AppTestSupport.idleFor(1000);
		ListView list = (ListView) activity.findViewById(R.id.lv_device);
		// getChildCount counts the rows laid out in the ListView, not the adapter's items.
		System.out.println("Devices tab: " + list.getChildCount() + " device(s)");
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			System.out.println("  " + text(row, R.id.tv_item_dev_name) + "  " + text(row, R.id.tv_item_dev_mac) + "  "
					+ text(row, R.id.tv_item_dev_state));
		}
		View root = activity.getWindow().getDecorView();
		// The NATIVE graphics mode on the class is what lets draw put real pixels into this
		// bitmap.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/start.png");
		cloud.stop();
		modules.stop();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
