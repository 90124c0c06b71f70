/*
 * Edits one item of the list adapter held in the static sAdapter, changing its name, its icon and,
 * for type 2, its report frequency, then sends commands through CmdUtil and closes. The caller
 * passes position, name, type and, for type 2, rate as intent extras. Tapping a grid icon stores
 * its index and highlights it in the icon adapter. Confirm validates the name and frequency,
 * updates the SourceBase in place, sends a frequency change only if the value differs, and always
 * sends a name command.
 */
package com.valletor.simplifiediot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.ht.laj.R;
import com.valletor.simplifiediot.adapter.SelectorSourceIconAdapter;
import com.valletor.simplifiediot.bean.SourceBase;
import com.valletor.simplifiediot.util.CmdUtil;
import com.valletor.simplifiediot.util.StringUtil;
import com.valletor.simplifiediot.util.UIUtil;

public class SelectSourceAct extends Activity {

	private Button btnConfirm;// 确定按钮
	private Button btnCancel;// 取消按钮
	private EditText etDevName;// 设备名称
	private EditText etRate;// 上报频率
	private ImageView ivBack;
	private GridView gv;
	private SelectorSourceIconAdapter adapter;// 图片适配器
	private int index = -1;// 选中的图片下标，-1 表示未选中
	private int position;
	private WifiControlSimplifiedApplication application;
	/**
	 * Must hold the list adapter before confirm is pressed. Its item at position is the one edited.
	 */
	public static BaseAdapter sAdapter;
	private String name;
	/**
	 * Type 2 is the only case that shows the rate field and can send a frequency change.
	 */
	private int type;
	private int rate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_icon);

		Intent intent = getIntent();
		// -1 when the extra is missing. position indexes sAdapter, and position + 1 is the number
		// sent with commands.
		position = intent.getIntExtra("position", -1);
		name = intent.getStringExtra("name");
		type = intent.getIntExtra("type", -1);
		if (type == 2) {
			// Read only for type 2; for any other type, rate stays 0 and is not used.
			rate = intent.getIntExtra("rate", -1);
		}

		application = (WifiControlSimplifiedApplication) getApplication();
		btnConfirm = (Button) findViewById(R.id.btn_dialog_selector_source_confim);
		btnCancel = (Button) findViewById(R.id.btn_dialog_selector_source_cancel);
		etDevName = (EditText) findViewById(R.id.et_dialog_modify_name);
		etRate = (EditText) findViewById(R.id.et_dialog_modify_frequency);
		ivBack=(ImageView)findViewById(R.id.iv_btn_back);
		gv = (GridView) findViewById(R.id.gv_dialog_sel);

		etDevName.setText(name);
		if (type  == 2) {
			etRate.setText(String.valueOf(rate));
			etRate.setVisibility(View.VISIBLE);
		}
		// ---加载图片---
		adapter = new SelectorSourceIconAdapter(this,WifiControlSimplifiedApplication.devSourceIcon);
		gv.setAdapter(adapter);

		// ---选择图标---
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View convertView,
					int position, long arg3) {
				// The parameter position here is the grid icon index and shadows the field that
				// names the edited item.
				index = position;
				adapter.setIndex(index);
				adapter.notifyDataSetChanged();
			}
		});

		// --确认修改--
		btnConfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The item is fetched before validation, so sAdapter and position must be valid
				// even when the name turns out to be empty.
				SourceBase sob = (SourceBase) sAdapter.getItem(position);
				String newName = etDevName.getText().toString();

				// 如果设备名为空则提示
				if (StringUtil.isEmpty(newName)) {
					UIUtil.toastShow(SelectSourceAct.this, R.string.inpue_dev_name);
				} else {
					// ---修改上报频率----
					if (type  == 2) {
						String newRate = etRate.getText().toString();
						if (!StringUtil.isEmpty(newRate)) {

							int frequency = Integer.parseInt(newRate);
							// The accepted range is 715 to 65535: 700 shows a toast and leaves the
							// screen open, while 1000 passes.
							if (frequency < 715 || frequency > 65535) {
								UIUtil.toastShow(SelectSourceAct.this,R.string.frequency_value);
								return;
							}
							// An unchanged value sends nothing; for example, an original rate of
							// 1000 re-entered as 1000 sends no command.
							if (frequency != rate) {
								CmdUtil.changeFrequency(sob.getMac(),
										application, position + 1, frequency);
							}
						}
					}

					sob.setName(newName);// 保存名字

					// 如果没有选中图标则忽略
					if (index != -1 && position != -1) {
						sob.setsIcon(index);
						sAdapter.notifyDataSetChanged();
					}

					// Sent on every confirm, even if nothing changed, with the item's current icon
					// and position + 1 as its number.
					CmdUtil.changeSourceName(sob.getMac(), sob.getType(),
							sob.getsIcon(), position + 1, sob.getName(),
							application);
					finish();
				}

			}
		});

		// --取消--
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	}

}
