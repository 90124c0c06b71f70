/*
 * Feeds a list of SourceReg items into a list view, one row each with an icon, a name and the
 * register value. getView reuses recycled rows through a ViewHolder kept in the view's tag and
 * sets every field again on each bind. Tapping a row's icon first puts this adapter into
 * SelectSourceAct's static sAdapter field, then opens SelectSourceAct with the row's position,
 * type and name.
 */
package com.valletor.simplifiediot.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.simplifiediot.SelectSourceAct;
import com.valletor.simplifiediot.WifiControlSimplifiedApplication;
import com.valletor.simplifiediot.bean.SourceReg;
import com.valletor.simplifiediot.util.StringUtil;

import java.util.List;

public class SourceRegAdapter extends BaseAdapter {

	private Context context;
	private List<SourceReg> list;
	/**
	 * Holds this adapter so the anonymous click listener can pass it to SelectSourceAct, since
	 * inside the listener this refers to the listener.
	 */
	private SourceRegAdapter instance;

	public SourceRegAdapter(Context context, List<SourceReg> list) {
		super();
		this.context = context;
		this.list = list;
		this.instance = this;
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
		// The id is just the position, so it changes when items are inserted or removed before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final int index = position;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_source_reg, null);
			holder.ivSource = (ImageView) convertView.findViewById(R.id.iv_source_reg);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_souce_reg_name);
			holder.tvRegValue = (TextView) convertView.findViewById(R.id.tv_souce_reg_value);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A new listener is set on every bind because a recycled view's old listener would still
		// capture the previous row's index.
		holder.ivSource.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectSourceAct.class);
				intent.putExtra("position", index);
				intent.putExtra("type", list.get(index).getType());
				intent.putExtra("name", list.get(index).getName());
				// Set right before startActivity so the started screen can reach this adapter
				// through the static field.
				SelectSourceAct.sAdapter =instance;
				context.startActivity(intent);
			}
		});

		SourceReg obj = list.get(position);
		// Only values below 13 are looked up in devSourceIcon. Other values show the layout's icon,
		// so a recycled row never keeps the one it showed before.
		if (obj.getsIcon() < 13) {
			holder.ivSource.setImageResource(WifiControlSimplifiedApplication.devSourceIcon[obj.getsIcon()]);
		} else {
			holder.ivSource.setImageResource(R.drawable.sourceiconbg);
		}
		// An empty name shows no text, as a new row does.
		if (!StringUtil.isEmpty(obj.getName())) {
			holder.tvName.setText(obj.getName());
		} else {
			holder.tvName.setText("");
		}
		// String.valueOf on a float shows 2.5 as "2.5" and 3 as "3.0".
		holder.tvRegValue.setText(String.valueOf(obj.getRegValue()));

		return convertView;
	}

	private class ViewHolder {
		ImageView ivSource;
		TextView tvName, tvRegValue;
	}

}
