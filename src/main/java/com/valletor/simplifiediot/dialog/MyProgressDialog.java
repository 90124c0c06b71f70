/*
 * Dialog whose style comes from the theme passed in; its content is the dialog_progress layout,
 * set in onCreate so it is built on first show.
 */
package com.valletor.simplifiediot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.ht.laj.R;

/**
 * A spinner shown while the app waits for a module's answer.
 */
public class MyProgressDialog extends Dialog {

	public MyProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_progress);
	}
}
