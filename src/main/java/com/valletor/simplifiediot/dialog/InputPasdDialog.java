/*
 * Shows a dialog with one text field and OK and Cancel buttons, both wired to one listener that
 * the caller supplies. The caller sets the listener before the dialog is first shown. On OK it
 * calls check(), which captures the field's text and shows a prompt toast when the text is empty.
 * getPasd() then returns the text captured by the last check().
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

public class InputPasdDialog extends Dialog {
	private EditText etPasd;
	private Button btnOk;
	private Button btnCancel;
	private View.OnClickListener onClickListener;
	private String pasd;
	private Context context;

	public InputPasdDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_input_pasd);
		etPasd = (EditText) this.findViewById(R.id.et_input_dialog);
		btnOk = (Button) this.findViewById(R.id.btn_input_pasd_dialog_ok);
		btnCancel = (Button) this
				.findViewById(R.id.btn_input_pasd_dialog_cancel);

		// Both buttons get the listener held when onCreate runs, so setOnClickListener must be
		// called before the first show; a later call is not applied to the buttons.
		btnOk.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);

	}

	public int check() {
		pasd = etPasd.getText().toString();
		if (StringUtil.isEmpty(pasd)) {
			UIUtil.toastShow(context, R.string.input_pasd);
			return 0;
		} else {
			return 1;
		}
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public String getPasd() {
		return pasd;
	}

}
