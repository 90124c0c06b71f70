/*
 * Dialog that collects a MAC, IP, port and password for a new device. It passes them to an
 * OnConfirmListener when OK is pressed, every field is filled and StringUtil.isMAC accepts the
 * MAC. The MAC goes through StringUtil.macFormat before it is passed on, and the other three are
 * passed as typed. show resets the fields each time, so every opening starts from an empty form
 * with the MAC prefix.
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

public class AddDevDialog extends Dialog implements View.OnClickListener {

	private Button btnOk, btnCancel;
	private EditText etIP, etMac, etPasd, etPort;
	private OnConfirmListener onConfirmListener;
	private Context context;
	public AddDevDialog(Context context, int theme) {
		super(context, theme);
		this.context=context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_add_dev);
		etMac = (EditText) findViewById(R.id.et_add_dev_mac);
		etIP = (EditText) findViewById(R.id.et_add_dev_ip);
		etPort = (EditText) findViewById(R.id.et_add_dev_port);
		etPasd = (EditText) findViewById(R.id.et_add_dev_pasd);
		btnOk = (Button) findViewById(R.id.btn_add_dev_ok);
		btnCancel = (Button) findViewById(R.id.btn_add_dev_cancel);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		// prefill the vendor MAC prefix
		etMac.setText("D8B04C");
	}

	@Override
	public void onClick(View v) {
		// Checks run in the order MAC, IP, port, password, and the first failure shows its toast
		// and returns with the dialog still open. Any other click, Cancel included, goes straight
		// to dismiss.
		if (v == btnOk) {
			String mac = etMac.getText().toString();
			if (StringUtil.isEmpty(mac)) {
				UIUtil.toastShow(context, R.string.input_mac);
				return;
			} else {
				if (!StringUtil.isMAC(mac)) {
					UIUtil.toastShow(context, R.string.mac_error);
					return;
				}
			}
			String ip = etIP.getText().toString();
			if (StringUtil.isEmpty(ip)) {
				UIUtil.toastShow(context, R.string.input_ip);
				return;
			}
			String port = etPort.getText().toString();
			if (StringUtil.isEmpty(port)) {
				UIUtil.toastShow(context, R.string.input_port);
				return;
			}
			String pasd = etPasd.getText().toString();
			if (StringUtil.isEmpty(pasd)) {
				UIUtil.toastShow(context, R.string.input_pasd);
				return;
			}
			// With no listener set, a valid form is simply dismissed.
			if (onConfirmListener != null) {
				onConfirmListener.onConfirm(StringUtil.macFormat(mac), ip, port, pasd);
			}
		}
		dismiss();
	}

	public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
		this.onConfirmListener = onConfirmListener;
	}

	public interface OnConfirmListener {
		void onConfirm(String mac, String ip, String port, String passwd);
	}

	@Override
	public void show() {
		// Before the first show the views are still null because onCreate has not run, so these
		// resets are skipped and onCreate's defaults apply.
		if (etIP != null)
			etIP.setText("");
		if (etMac != null) {
			etMac.setText("D8B04C");
		}
		if (etPasd != null) {
			etPasd.setText("");

		}
		if (etPort != null) {
			etPort.setText("");
		}
		super.show();
	}
}
