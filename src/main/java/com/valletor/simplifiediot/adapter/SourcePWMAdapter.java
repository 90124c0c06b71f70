/*
 * Lists a device's PWM sources, each with an icon, a name, its frequency in HZ and a seek bar for
 * its zkb value shown beside it. Moving the bar updates the text and the SourcePWM's zkb at once.
 * Releasing the bar sends the final progress through CmdUtil when the context is a CtrlDevAct.
 * Tapping the icon opens SelectSourceAct with position, type, name and rate extras, after this
 * adapter is stored in its static sAdapter field.
 */
package com.valletor.simplifiediot.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ht.laj.R;
import com.valletor.simplifiediot.CtrlDevAct;
import com.valletor.simplifiediot.SelectSourceAct;
import com.valletor.simplifiediot.WifiControlSimplifiedApplication;
import com.valletor.simplifiediot.bean.SourcePWM;
import com.valletor.simplifiediot.util.CmdUtil;
import com.valletor.simplifiediot.util.StringUtil;

import java.util.List;

public class SourcePWMAdapter extends BaseAdapter {
	private List<SourcePWM> list;
	private Context context;
	/**
	 * Holds this adapter for the anonymous click listener, where this would refer to the listener.
	 */
	private SourcePWMAdapter instance;

	public SourcePWMAdapter(Context context, List<SourcePWM> list) {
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
		// Final copy of position so that both listeners read the row now bound, not the one a
		// recycled view showed before.
		final int index;
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_source_pwm, null);
			holder.ivSource = (ImageView) convertView
					.findViewById(R.id.iv_source_pwm);
			holder.sbZkb = (SeekBar) convertView
					.findViewById(R.id.sb_souce_PWM);
			holder.tvFrequency = (TextView) convertView
					.findViewById(R.id.tv_souce_pwm_frequency);
			holder.tvZkb = (TextView) convertView
					.findViewById(R.id.tv_source_pwm_zkb);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_souce_pwm_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		index = position;

		final TextView tvZkb = holder.tvZkb;
		// The listener is replaced before setProgress below, so any callback that setProgress
		// fires writes to this row's SourcePWM and not to the previous row's.
		holder.sbZkb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (context instanceof CtrlDevAct) {
					CtrlDevAct cdAct = (CtrlDevAct) context;
					WifiControlSimplifiedApplication application = cdAct
							.getWifiControlSimApplication();
					CmdUtil.changeZKB(list.get(index).getMac(), application,
							index + 1, seekBar.getProgress());

				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			// Fires for user drags and for setProgress alike, keeping the text and the bean's zkb
			// in step with the bar.
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				tvZkb.setText(String.valueOf(progress));
				list.get(index).setZkb(progress);
			}
		});

		holder.ivSource.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SelectSourceAct.class);
				intent.putExtra("position", index);
				intent.putExtra("type", list.get(index).getType());
				intent.putExtra("name", list.get(index).getName());
				// The frequency is added as the rate extra, which the input and output adapters do
				// not send.
				intent.putExtra("rate", list.get(index).getFrequency());
				SelectSourceAct.sAdapter = instance;
				context.startActivity(intent);

			}
		});

		SourcePWM sp = list.get(position);

		// Only values below 13 index devSourceIcon. Other values show the layout's icon.
		if (sp.getsIcon() < 13) {
			holder.ivSource
					.setImageResource(WifiControlSimplifiedApplication.devSourceIcon[sp
							.getsIcon()]);
		} else {
			holder.ivSource.setImageResource(R.drawable.sourceiconbg);
		}
		holder.sbZkb.setProgress(sp.getZkb());
		// Shows the frequency with an HZ suffix, e.g. 50 becomes "50HZ".
		holder.tvFrequency.setText(String.valueOf(sp.getFrequency()) + "HZ");
		if (!StringUtil.isEmpty(sp.getName())) {
			holder.tvName.setText(sp.getName());
		} else {
			holder.tvName.setText("");
		}
		// Set again after setProgress so the text is right even when progress did not change and
		// no callback fired.
		holder.tvZkb.setText(String.valueOf(sp.getZkb()));

		return convertView;
	}

	private class ViewHolder {
		ImageView ivSource;
		SeekBar sbZkb;
		TextView tvZkb;
		TextView tvFrequency;
		TextView tvName;
	}
}
