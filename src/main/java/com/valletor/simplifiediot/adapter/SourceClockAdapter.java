/*
 * Shows a device's clock entries as rows, each with an enabled icon, the option it performs, its
 * time and its weekday text. Tapping the clock icon or the delete icon sends a command for that
 * clock's index to the device whose mac was given at construction. Commands go through CmdUtil
 * using the application object of the hosting SourceClockAct. The taps change neither the list nor
 * the row's views here.
 */
package com.valletor.simplifiediot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.simplifiediot.SourceClockAct;
import com.valletor.simplifiediot.WifiControlSimplifiedApplication;
import com.valletor.simplifiediot.bean.Clock;
import com.valletor.simplifiediot.util.CmdUtil;

import java.util.List;

public class SourceClockAdapter extends BaseAdapter {
	private List<Clock> list;
	private Context context;
	/**
	 * MAC address that every command sent from this adapter targets.
	 */
	private String mac;

	public SourceClockAdapter(Context context, List<Clock> list, String mac) {
		this.context = context;
		this.list = list;
		this.mac = mac;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(this.context).inflate(
					R.layout.item_source_clock, null);
			holder.ivClock = (ImageView) convertView
					.findViewById(R.id.iv_item_source_clock_clock);
			holder.ivDel = (ImageView) convertView
					.findViewById(R.id.iv_item_source_clock_del);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_item_source_clock_time);
			holder.tvOption = (TextView) convertView
					.findViewById(R.id.tv_item_source_clock_option);
			holder.tvWeek = (TextView) convertView
					.findViewById(R.id.tv_item_source_clock_week);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Clock clock = list.get(position);
		// Enable value 1 shows the selected clock icon; any other value shows the normal one.
		if (1 == clock.getEnable()) {
			holder.ivClock.setImageResource(R.drawable.icon_clock2_sel);
		} else {
			holder.ivClock.setImageResource(R.drawable.icon_clock2_nor);
		}

		// Option 1 reads OFF, 2 reads ON, and any other value reads Reverse.
		if (1 == clock.getOption()) {
			holder.tvOption.setText(R.string.OFF);
		} else if (2 == clock.getOption()) {
			holder.tvOption.setText(R.string.ON);
		} else {
			holder.tvOption.setText(R.string.Reverse);
		}
		holder.tvTime.setText(clock.getTime());
		holder.tvWeek.setText(clock.getWeek());

		// Listeners are set on every bind so that a recycled row acts on the clock it now shows,
		// captured through the final local.
		holder.ivClock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An enabled clock is sent option 2 and a disabled one option 1; an enable value
				// other than 0 or 1 sends nothing.
				if (clock.getEnable() == 1) {
					sendCmd(2, clock.getIndex());
				} else if (clock.getEnable() == 0) {

					sendCmd(1, clock.getIndex());
				}
			}
		});
		holder.ivDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delete sends option 3 for this clock's index, with no confirmation.
				sendCmd(3, clock.getIndex());

			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView ivClock;
		ImageView ivDel;
		TextView tvTime;
		TextView tvOption;
		TextView tvWeek;

	}

	/**
	 * Sends only when the adapter's context is a SourceClockAct, because the application object
	 * comes from it; with any other context a tap does nothing.
	 */
	private void sendCmd(int option, int index) {

		SourceClockAct sca = null;
		if (context instanceof SourceClockAct) {
			sca = (SourceClockAct) context;
		}

		if (sca != null) {
			WifiControlSimplifiedApplication application = sca
					.getWifiApplication();
			CmdUtil.sendOptionClock(mac, application, index, option);
		}

	}
}
