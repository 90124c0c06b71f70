/*
 * Collects a current value and a new value that is typed twice. OK and Cancel are wired to a
 * caller listener, which must be set before the first show. On OK the caller runs check(), which
 * validates the three fields and stores the accepted values for getOldPasd and getNewPasd. show()
 * clears all three fields each time, so nothing typed earlier reappears.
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

public class ModifyPasdDialog extends Dialog {

	private EditText etOldPasd;
	private EditText etNewPasd1;
	private EditText etNewPasd2;
	private Button btnOk;
	private Button btnCancel;
	private View.OnClickListener onClickListener;
	private String oldPasd;
	private String newPasd;
	private Context context;

	public ModifyPasdDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_pasd);
		etOldPasd = (EditText) this.findViewById(R.id.et_modify_pasd_old);
		etNewPasd1 = (EditText) this.findViewById(R.id.et_modify_pasd_new1);
		etNewPasd2 = (EditText) this.findViewById(R.id.et_modify_pasd_new2);
		btnOk = (Button) this.findViewById(R.id.btn_modify_pasd_ok);
		btnCancel = (Button) this.findViewById(R.id.btn_modify_pasd_cancel);

		btnOk.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	/**
	 * Returns 0 when all fields pass and 1 at the first failure, which is the reverse of
	 * InputPasdDialog.check. The old value is stored as soon as it is non-empty, so it changes
	 * even when a later check fails; the new value is stored only on success.
	 */
	public int check() {
		String oldPasd = etOldPasd.getText().toString();
		String newPasd1 = etNewPasd1.getText().toString();
		String newPasd2 = etNewPasd2.getText().toString();
		if (StringUtil.isEmpty(oldPasd)) {
			UIUtil.toastShow(context, R.string.pleaseinputpassword);
			return 1;
		}
		this.oldPasd = oldPasd;
		if (StringUtil.isEmpty(newPasd1)) {
			UIUtil.toastShow(context, R.string.pleaseinputpassword);
			return 1;
		}
		if (StringUtil.isEmpty(newPasd2)) {
			UIUtil.toastShow(context, R.string.pleaseinputpassword);
			return 1;
		}
		if (!newPasd1.equals(newPasd2)) {
			UIUtil.toastShow(context, R.string.passwderror2);
			return 1;
		}
		this.newPasd = newPasd1;
		return 0;
	}

	public String getOldPasd() {
		return oldPasd;
	}

	public String getNewPasd() {
		return this.newPasd;
	}
	
	@Override
	public void show() {
		// The null checks cover the first show, when onCreate has not yet built the fields.
		if (etOldPasd != null)
			etOldPasd.setText("");
		if (etNewPasd1 != null)
			etNewPasd1.setText("");
		if (etNewPasd2 != null)
			etNewPasd2.setText("");
		super.show();
	}
}
