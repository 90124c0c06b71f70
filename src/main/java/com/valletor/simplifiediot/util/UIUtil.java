/*
 * Static helpers used by the screens. Two show a short toast from either a resource id or text.
 * One opens a browser on a device's address over plain HTTP. One sets a list's height to the sum
 * of its rows' heights.
 */
package com.valletor.simplifiediot.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.valletor.simplifiediot.bean.Device;

public class UIUtil {

	public static void toastShow(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void toastShow(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the browser on the module's own web page.
	 */
	public static void openUrl(Context context, Device device) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + device.getIp()));
		context.startActivity(intent);
	}

	/**
	 * Sizes a list inside a scroll view to the height of all its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows. For example, three rows of 50 with a divider of 2 give
		// 150 + 2 * 2 = 154. Math.max keeps an empty list from subtracting a divider.
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
