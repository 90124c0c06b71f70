/*
 * Binds a list of Device beans to list rows. Each row's child views are looked up once and kept in
 * a ViewHolder stored as the row's tag. Each bind chooses an icon source for the device and passes
 * it to the shared Universal Image Loader instance with one set of display options. It then maps
 * the device's state code to a state icon and a state text. A static listener fades an image in
 * only the first time its URI finishes loading, so rebinding a row shows the icon without the
 * animation.
 */
package com.valletor.simplifiediot.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.laj.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.valletor.simplifiediot.WifiControlSimplifiedApplication;
import com.valletor.simplifiediot.bean.Device;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {
	private List<Device> list;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * One listener serves every row; the URI record it checks is static, so it is shared by all
	 * adapters of this class.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Absolute path of the app's internal files directory, passed to devTypeIconPath to build
	 * local icon paths.
	 */
	private String filesPath;

	public DeviceAdapter(Context context, List<Device> list) {
		this.context = context;
		this.list = list;
		imageLoader = ImageLoader.getInstance();

		// Sets placeholders for loading, for an empty URI and for failure; loaded bitmaps are
		// cached in memory and on disk, and EXIF data is applied.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading_more)
				.showImageForEmptyUri(R.drawable.loading_default)
				.showImageOnFail(R.drawable.loading_more).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();
		filesPath = context.getFilesDir().getAbsolutePath();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position serves as its id, so an id follows the position, not the device, when
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Only a new row is inflated and searched for its views; a recycled row reuses the holder
		// set as its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_device, null);
			holder.devIcon = (ImageView) convertView
					.findViewById(R.id.iv_item_dev_icon);
			holder.tvDevName = (TextView) convertView
					.findViewById(R.id.tv_item_dev_name);
			holder.tvDevMac = (TextView) convertView
					.findViewById(R.id.tv_item_dev_mac);
			holder.devStateIcon = (ImageView) convertView
					.findViewById(R.id.iv_item_dev_state);
			holder.tvState = (TextView) convertView
					.findViewById(R.id.tv_item_dev_state);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Device dev = list.get(position);
		holder.tvDevName.setText(dev.getName());
		holder.tvDevMac.setText(dev.getMac());

		// 图标
		if (dev.getIconNPath() == null) {
			String iconPath = WifiControlSimplifiedApplication
					.devTypeIconPath(dev.getType() + ".jpg", filesPath);

			imageLoader.displayImage(iconPath, holder.devIcon, options,
					animateFirstListener);
		} else {
			// A value starting with "http" is loaded as given; any other value is treated as a
			// local file name resolved against filesPath.
			if (dev.getIconNPath().startsWith("http")) {
				imageLoader.displayImage(dev.getIconNPath(), holder.devIcon,
						options, animateFirstListener);
			} else {
				String iconPath = WifiControlSimplifiedApplication
						.devTypeIconPath(dev.getIconNPath(), filesPath);
				imageLoader.displayImage(iconPath, holder.devIcon, options,
						animateFirstListener);
			}
		}
		// 在线或者离线图标
		int state = dev.getState();
		// Local devices use the wifi icons and others the net icons; state 1 is the only online
		// value, and any other value shows the offline icon.
		if (dev.isLocal()) {
			if (state == 1) {
				holder.devStateIcon.setImageResource(R.drawable.wifi_online);
			} else {
				holder.devStateIcon.setImageResource(R.drawable.wifi_offline);
			}
		} else {
			if (state == 1) {

				holder.devStateIcon.setImageResource(R.drawable.net_online);
			} else {
				holder.devStateIcon.setImageResource(R.drawable.net_offline);
			}

		}
		// 设备状态
		if (state == 0) {
			holder.tvState.setText(R.string.state_Offline);
		} else if (state == 1) {
			holder.tvState.setText(R.string.state_online);
		} else {
			holder.tvState.setText(R.string.state_pasd_err);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView devIcon;
		TextView tvDevName;
		TextView tvDevMac;
		ImageView devStateIcon;
		TextView tvState;

	}

	/**
	 * Fades an image in over 500 ms only on the first completed load of its URI; the URI list is
	 * static and synchronized, and entries are never removed.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap neither animates nor records the URI, so a later successful load of it
			// still fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
