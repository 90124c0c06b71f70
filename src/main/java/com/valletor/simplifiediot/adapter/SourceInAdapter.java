/*
 * Lists a device's input sources, each with an icon, a name and a signal state icon. Tapping the
 * icon opens SelectSourceAct with the row position, type and name as extras. Before the activity
 * starts, this adapter is stored in SelectSourceAct's static sAdapter field.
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
import com.valletor.simplifiediot.bean.SourceIn;
import com.valletor.simplifiediot.util.StringUtil;

import java.util.List;

public class SourceInAdapter extends BaseAdapter {
	private List<SourceIn> list;
	private Context context;
	/**
	 * Holds this adapter for the anonymous click listener, where this would refer to the listener.
	 */
	private SourceInAdapter instance;

	public SourceInAdapter(Context context, List<SourceIn> list) {
		super();
		this.context = context;
		this.list = list;
		instance = this;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_source_in, null);
			holder = new ViewHolder();
			holder.ivIn = (ImageView) convertView
					.findViewById(R.id.iv_source_in);
			holder.tvInName = (TextView) convertView
					.findViewById(R.id.tv_souce_in_name);
			holder.ivState = (ImageView) convertView
					.findViewById(R.id.iv_source_in_state);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Copied into a final local so the click listener captures the position of the row now
		// bound.
		index = position;
		final SourceIn si = list.get(position);

		// Only values below 13 index devSourceIcon. Other values show the layout's icon.
		if (si.getsIcon() < 13) {
			holder.ivIn
					.setImageResource(WifiControlSimplifiedApplication.devSourceIcon[si
							.getsIcon()]);
		} else {
			holder.ivIn.setImageResource(R.drawable.sourceiconbg);
		}

		// An empty name shows no text, as a new row does.
		if (!StringUtil.isEmpty(si.getName())) {
			holder.tvInName.setText(si.getName());
		} else {
			holder.tvInName.setText("");
		}
		
		holder.ivIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("ivSource-----------onClick");
						
				Intent intent = new Intent(context, SelectSourceAct.class);
				intent.putExtra("position", index);
				intent.putExtra("type", si.getType());
				intent.putExtra("name", si.getName());
				// Assigned just before the activity starts; being static, it holds whichever
				// adapter launched SelectSourceAct last.
				SelectSourceAct.sAdapter = instance;
				context.startActivity(intent);

			}
		});

		// State 1 shows the signal-on icon; every other value shows signal off.
		if (si.getState() == 1) {
			holder.ivState.setImageResource(R.drawable.icon_signal_on);
		} else {
			holder.ivState.setImageResource(R.drawable.icon_signal_off);
		}

		return convertView;
	}

	private class ViewHolder {
		ImageView ivIn;
		TextView tvInName;
		ImageView ivState;

	}
}
