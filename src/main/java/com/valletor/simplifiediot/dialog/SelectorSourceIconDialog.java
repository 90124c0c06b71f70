/*
 * Shows the icon set held in WifiControlSimplifiedApplication.devSourceIcon as a grid. The
 * constructor builds the adapter from that shared collection, and onCreate attaches it once the
 * grid view exists.
 */
package com.valletor.simplifiediot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.ht.laj.R;
import com.valletor.simplifiediot.WifiControlSimplifiedApplication;
import com.valletor.simplifiediot.adapter.SelectorSourceIconAdapter;

public class SelectorSourceIconDialog extends Dialog {

	private GridView gv;
	private SelectorSourceIconAdapter adapter;
	private Button btnConfirm;
	private ImageView ivSourceIcon;

	public SelectorSourceIconDialog(Context context, int theme) {
		super(context, theme);
		adapter = new SelectorSourceIconAdapter(context,
				WifiControlSimplifiedApplication.devSourceIcon);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_select_icon);
		gv = (GridView) findViewById(R.id.gv_dialog_sel);
		// The adapter already exists from the constructor, so the grid is filled as soon as it is
		// attached here.
		gv.setAdapter(adapter);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

}
