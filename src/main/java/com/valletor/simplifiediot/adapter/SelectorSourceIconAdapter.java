/*
 * Feeds a grid of icon resource ids, drawing the selected background on the icon at index and the
 * normal background on the rest.
 */
package com.valletor.simplifiediot.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ht.laj.R;

/**
 * Grid of source icons; the one at index is marked as chosen.
 */
public class SelectorSourceIconAdapter extends BaseAdapter {
	private Context context;
	private int[] icons;
	/**
	 * -1 matches no position, so nothing is marked at first.
	 */
	private int index = -1;

	public SelectorSourceIconAdapter(Context context, int[] icons) {
		this.context = context;
		this.icons = icons;
	}

	/**
	 * Only stores the value; the grid shows the change after the next notifyDataSetChanged.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	@Override
	public int getCount() {
		return icons.length;
	}

	@Override
	public Object getItem(int position) {
		return icons[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_view_source_icon, null);
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_item_gv_source_icon);
		iv.setImageResource(icons[position]);
		// Both backgrounds are set every time because a recycled view keeps the one from its last
		// position.
		iv.setBackgroundResource(position == index ? R.drawable.dialog_btn_sel_source_icon_sel
				: R.drawable.dialog_btn_sel_source_icon_normal);
		return convertView;
	}
}
