/*
 * Dialog that collects a serial number, MAC, account and password, and passes button clicks to a
 * listener the caller supplies. Values given to the setters are stored in fields and copied into
 * the edit texts once those exist. onCreate copies the stored values in again after it builds the
 * views, so the setters work both before and after the dialog is first shown. The caller's
 * listener decides what OK and Cancel do.
 */
package com.valletor.simplifiediot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ht.laj.R;
import com.valletor.simplifiediot.util.StringUtil;
import com.valletor.simplifiediot.util.UIUtil;

public class ActiveDevDialog extends Dialog {

	private Button btnOk, btnCancel;
	private EditText etAccount, etPasd, etSeriNum, etMac;
	/**
	 * Bound to both buttons only in onCreate, so it must be set before the dialog is first shown;
	 * setting it later leaves the buttons with the listener they had at that point.
	 */
	private View.OnClickListener onClickListener;
	private String account, pasd, seriNum, mac;
	private Context context;

	public ActiveDevDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_active_dev);
		etAccount = (EditText) findViewById(R.id.et_active_dev_account);
		etMac = (EditText) findViewById(R.id.et_active_dev_mac);
		etPasd = (EditText) findViewById(R.id.et_active_dev_pasd);
		etSeriNum = (EditText) findViewById(R.id.et_active_dev_key);
		btnOk = (Button) findViewById(R.id.btn_active_dev_ok);
		btnCancel = (Button) findViewById(R.id.btn_active_dev_cancel);
		btnCancel.setOnClickListener(onClickListener);
		btnOk.setOnClickListener(onClickListener);

		if (etAccount != null)
			etAccount.setText(account);
		if (pasd != null)
			etPasd.setText(pasd);
		if (etMac != null)
			etMac.setText(mac);
		if (seriNum != null)
			etSeriNum.setText(seriNum);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * The getters return the last value that was set or read by check, not the field's current
	 * text.
	 */
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
		if (etAccount != null)
			etAccount.setText(account);
	}

	public String getPasd() {
		return pasd;
	}

	public void setPasd(String pasd) {
		this.pasd = pasd;
		if (etPasd != null)
			etPasd.setText(pasd);
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
		if (etMac != null)
			etMac.setText(mac);
	}

	public String getSeriNum() {
		return seriNum;
	}

	public void setSeriNum(String seriNum) {
		this.seriNum = seriNum;
		if (etSeriNum != null)
			etSeriNum.setText(seriNum);

	}

	/**
	 * Reads the serial, MAC, account and then the password back into their fields. Returns 1 only
	 * when account and password are non-empty; otherwise it shows a toast and returns 0.
	 */
	public int check() {
		seriNum = etSeriNum.getText().toString();
		mac = etMac.getText().toString();
		// The account field is overwritten before the test, so after a failed check getAccount
		// returns the empty text, while pasd keeps its earlier value because it is read only when
		// the account is non-empty.
		if (StringUtil.isEmpty(account = etAccount.getText().toString())) {
			UIUtil.toastShow(context, R.string.pleaseinputaccount);
			return 0;
		} else {
			if (StringUtil.isEmpty(pasd = etPasd.getText().toString())) {
				UIUtil.toastShow(context, R.string.pleaseinputpassword);
				return 0;
			}
		}
		return 1;
	}
}
