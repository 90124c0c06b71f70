/*
 * Lists a device's output sources, each with a name, icon, power switch, clock button and lock
 * toggle. Locked rows are kept as a list of positions, loaded at construction from shared
 * preferences under "lock_" plus the mac. That list is re-applied to each SourceOut on bind and
 * saved back whenever a lock icon is tapped. In touch mode the power switch sends on at press and
 * off at release; otherwise it sends one option-3 command when the finger lifts. Locked rows
 * ignore the switch, and switch commands need a CtrlDevAct context.
 */
package com.valletor.simplifiediot.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.simplifiediot.AndroidSharedPreferences;
import com.valletor.simplifiediot.CtrlDevAct;
import com.valletor.simplifiediot.SelectSourceAct;
import com.valletor.simplifiediot.SourceClockAct;
import com.valletor.simplifiediot.WifiControlSimplifiedApplication;
import com.valletor.simplifiediot.bean.SourceOut;
import com.valletor.simplifiediot.util.CmdUtil;
import com.valletor.simplifiediot.util.StringUtil;

import java.util.List;

public class SourceOutAdapter extends BaseAdapter {
	private List<SourceOut> list;
	/**
	 * Zero-based positions of locked rows, parsed by StringUtil from the stored string and written
	 * back with newLockedStr.
	 */
	private List<Integer> lockedList;
	private Context context;
	/**
	 * Preferences key for this device's lock list, e.g. "lock_" followed by the mac passed in.
	 */
	private String key;
	/**
	 * When true, the switch acts only while held, on at press and off at release; changed from
	 * outside through setTouchMode.
	 */
	private boolean touchMode = false;
	/**
	 * Lets the anonymous listeners hand this adapter to SelectSourceAct.
	 */
	private SourceOutAdapter instance;

	public final static String LOCK_PREFIX = "lock_";

	public SourceOutAdapter(Context context, List<SourceOut> list, String mac) {
		super();
		this.context = context;
		this.list = list;
		this.instance = this;
		key = LOCK_PREFIX + mac;
		String locStr = AndroidSharedPreferences.getString(key, "");
		lockedList = StringUtil.getLockedSource(locStr);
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
		final int index;
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_source_out, null);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_souce_out_name);
			holder.ivSource = (ImageView) convertView
					.findViewById(R.id.iv_source_out);
			holder.ivClock = (ImageView) convertView
					.findViewById(R.id.iv_btn_source_out_clock);
			holder.ivLock = (ImageView) convertView
					.findViewById(R.id.iv_source_out_lock);
			holder.ibSwitch = (ImageButton) convertView
					.findViewById(R.id.ib_source_switch);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		index = position;
		final SourceOut so = list.get(position);
		// Lock state is recomputed from lockedList on every bind, so it belongs to the position,
		// not to the SourceOut object.
		so.setLocked(lockedList.contains(index));
		holder.ivLock.setImageResource(so.isLocked() ? R.drawable.lock_close : R.drawable.lock_open);

		if (!StringUtil.isEmpty(so.getName())) {
			holder.tvName.setText(so.getName());
		} else {
			holder.tvName.setText("");
		}
		// Icon codes below 13 index devSourceIcon; other codes show the default background icon.
		if (so.getsIcon() < 13) {
			holder.ivSource
					.setImageResource(WifiControlSimplifiedApplication.devSourceIcon[so
							.getsIcon()]);
		} else {
			holder.ivSource.setImageResource(R.drawable.sourceiconbg);
		}

		if (so.getState() == 1) {
			holder.ibSwitch.setImageResource(R.drawable.icon_power_on);
		} else {
			holder.ibSwitch.setImageResource(R.drawable.icon_power_off);
		}

		holder.ivSource.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("ivSource-----------onClick");

				Intent intent = new Intent(context, SelectSourceAct.class);
				intent.putExtra("position", index);
				intent.putExtra("type", so.getType());
				intent.putExtra("name", so.getName());
				SelectSourceAct.sAdapter = instance;
				context.startActivity(intent);

			}
		});

		// Returning true consumes every event, locked or not, so a locked switch shows no press
		// and sends nothing.
		holder.ibSwitch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!so.isLocked()) {
					ImageView ibSwitch = (ImageView) v;
					int action = event.getAction();
					switch (action) {
					// In touch mode a press sends option 1 to output index + 1 (row 0 is output
					// 1); otherwise only the pressed image is shown.
					case MotionEvent.ACTION_DOWN:
						if (touchMode) {
							sendCmd(list.get(index), index + 1, 1);
							ibSwitch.setImageResource(R.drawable.icon_power_on);
						} else {
							ibSwitch.setImageResource(R.drawable.icon_power_press);
						}
						break;
					case MotionEvent.ACTION_MOVE:
						break;
					// Release and cancel both end the press: touch mode sends option 0, a plain
					// release sends option 3 without changing the image here, and a cancel only
					// restores the icon from the stored state.
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						if (touchMode) {
							sendCmd(list.get(index), index + 1, 0);
							ibSwitch.setImageResource(R.drawable.icon_power_off);
						} else if (action == MotionEvent.ACTION_UP) {
							sendCmd(list.get(index), index + 1, 3);
						} else if (so.getState() == 1) {
							ibSwitch.setImageResource(R.drawable.icon_power_on);
						} else {
							ibSwitch.setImageResource(R.drawable.icon_power_off);
						}
						break;
					// Any other action, such as a second pointer, redraws the icon from the stored
					// state.
					default:
						if (so.getState() == 1) {
							ibSwitch.setImageResource(R.drawable.icon_power_on);
						} else {
							ibSwitch.setImageResource(R.drawable.icon_power_off);
						}
						break;
					}

				}

				return true;
			}
		});

		holder.ivClock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(context, SourceClockAct.class);
				// The clock screen gets the 1-based output number and the mac of this row's
				// SourceOut.
				intent.putExtra("index", index + 1);
				intent.putExtra("mac", list.get(index).getMac());
				context.startActivity(intent);
			}
		});

		holder.ivLock.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageView lockedV = (ImageView) v;
				if (so.isLocked()) {
					lockedV.setImageResource(R.drawable.lock_open);
					// The cast to Integer makes remove delete the value itself rather than the
					// element at that index.
					lockedList.remove((Integer) index);
					so.setLocked(false);
				} else {
					lockedV.setImageResource(R.drawable.lock_close);
					lockedList.add(index);
					so.setLocked(true);

				}
				// The whole list is saved after each toggle, so the stored string always matches
				// lockedList.
				AndroidSharedPreferences.putString(key,
						StringUtil.newLockedStr(lockedList));

			}
		});

		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		ImageView ivSource;
		ImageView ivClock;
		ImageView ivLock;
		ImageButton ibSwitch;

	}

	/**
	 * position here is the 1-based output number; with any context other than CtrlDevAct nothing
	 * is sent.
	 */
	private void sendCmd(SourceOut so, int position, int option) {

		if (context instanceof CtrlDevAct) {
			CtrlDevAct cdAct = (CtrlDevAct) context;
			WifiControlSimplifiedApplication application = cdAct
					.getWifiControlSimApplication();
			CmdUtil.changeOutState(so.getMac(), application, position, option);
		}

	}

	public void setTouchMode(boolean touchMode) {
		this.touchMode = touchMode;
	}

	public boolean isTouchMode() {
		return touchMode;
	}
}
