/*
 * Edits a device's name and icon in a dialog. The setters store the name, bitmap and online flag
 * in fields and also push them to the views once those exist. onCreate applies the stored values
 * when the views are first built, so values set either before or after the first show appear. All
 * four clickable views share one caller listener, which must be set before the first show. After
 * OK, the caller reads getName, isNameChange and the iconChange flag, which only the caller sets.
 */
package com.valletor.simplifiediot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.laj.R;

public class ModifyDevNameIconDialog extends Dialog {
	private EditText etName;
	private TextView tvBtnGallery;
	private TextView tvTakePho;
	private Button btnOk;
	private Button btnCancel;
	private ImageView ivDevIcon;
	private Bitmap bitmap = null;
	private String name = "";
	private View.OnClickListener onClickListener;

	/**
	 * Defaults to false, so the name field starts disabled unless setOnline(true) is called.
	 */
	private boolean isOnline;

	private boolean iconChange = false;

	public ModifyDevNameIconDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_name_icon);
		etName = (EditText) findViewById(R.id.et_dialog_modify_name_icon);
		ivDevIcon = (ImageView) findViewById(R.id.iv_dialog_modify_dev_icon);
		tvBtnGallery = (TextView) findViewById(R.id.tv_btn_sel_gallery);
		tvTakePho = (TextView) findViewById(R.id.tv_btn_take_pho);
		btnOk = (Button) findViewById(R.id.btn_dialog_modify_name_icon_ok);
		btnCancel = (Button) findViewById(R.id.btn_dialog_modify_name_icon_cancel);
		tvBtnGallery.setOnClickListener(onClickListener);
		tvTakePho.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);
		btnOk.setOnClickListener(onClickListener);
		// 下划线
		tvBtnGallery.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvTakePho.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// Applies any values that setBitmap and setName stored before the views existed.
		ivDevIcon.setImageBitmap(bitmap);
		etName.setText(name);
		// isOnline still being false here means setOnline(true) was never called, so the name
		// field stays locked.
		if (!isOnline) {
			etName.setEnabled(false);
		}
	}

	public void setName(String name) {
		this.name = name;
		if (etName != null)
			etName.setText(name);
	}

	public String getName() {
		// Before onCreate the field does not exist, so this returns null rather than the stored
		// name.
		return etName != null ? etName.getText().toString() : null;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (ivDevIcon != null)
			ivDevIcon.setImageBitmap(bitmap);
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Compares the field text with the name last passed to setName, or with the empty string if
	 * none was set; it reads etName directly, so onCreate must already have run.
	 */
	public boolean isNameChange() {
		String text = etName.getText().toString();
		return !name.equals(text);
	}

	/**
	 * true enables editing of the name and false disables it.
	 */
	public void setOnline(boolean isOnline) {
		this.isOnline = isOnline;
		if (isOnline && etName != null)
			etName.setEnabled(true);
		if (!isOnline && etName != null)
			etName.setEnabled(false);

	}
	
	public void setIconChange(boolean iconChange){
		this.iconChange = iconChange;
	}
	
	public boolean isIconChange(){
		return this.iconChange;
	}

}
