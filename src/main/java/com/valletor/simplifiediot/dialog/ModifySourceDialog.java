/*
 * Asks for a name and, for source type 2 only, a frequency, then reports both to a ConfirmListener
 * along with the type and position given to initData. initData must run before show, because
 * onCreate and show both read sourceType to decide whether the frequency field is visible. OK
 * validates the input and calls the listener without dismissing the dialog; Cancel dismisses it.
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

public class ModifySourceDialog extends Dialog {
	private int sourceType;
	private EditText etName;
	private EditText etFrequency;
	private Button btnOk;
	private Button btnCancel;

	private Context context;
	private ConfirmListener confirmListener;

	private int position;

	public ModifySourceDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_modify_source);
		etName = (EditText) findViewById(R.id.et_dialog_modify_name);
		etFrequency = (EditText) findViewById(R.id.et_dialog_modify_frequency);
		btnOk = (Button) findViewById(R.id.btn_dialog_ok);
		btnCancel = (Button) findViewById(R.id.btn_dialog_cancel);
		if (sourceType == 2) {
			etFrequency.setVisibility(View.VISIBLE);
		} else {
			etFrequency.setVisibility(View.GONE);
		}
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, OK does nothing, not even validation.
				if (confirmListener != null) {
					String name = etName.getText().toString();
					String frequency = etFrequency.getText().toString();
					if (StringUtil.isEmpty(name)) {
						UIUtil.toastShow(context, R.string.inpue_dev_name);
						return;
					}
					// Only type 2 checks the frequency. An empty value skips the range check and
					// is passed on as an empty string. Example: 700 and 65536 are refused with a
					// toast, while 715 and 65535 pass.
					if (sourceType == 2) {
						if (!StringUtil.isEmpty(frequency)) {
							int fre = Integer.parseInt(frequency);
							if (fre < 715 || fre > 65535) {
								UIUtil.toastShow(context,
										R.string.frequency_value);
								return;
							}
						}
					}
					confirmListener.onConfirm(sourceType, position, name,
							frequency);
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	@Override
	public void show() {
		// onCreate runs only once, so visibility is applied again here in case initData changed
		// the type since then; the name is cleared but the frequency text is kept.
		if (etFrequency != null) {
			if (sourceType == 2) {
				etFrequency.setVisibility(View.VISIBLE);
			} else {
				etFrequency.setVisibility(View.GONE);
			}
		}
		if (etName != null)
			etName.setText("");
		super.show();
	}

	public void initData(int type, int position) {
		System.out.println("type---->" + type + " position---->" + position);
		this.sourceType = type;
		this.position = position;
	}

	public void setConfirmListener(ConfirmListener confirmListener) {
		this.confirmListener = confirmListener;
	}

	public interface ConfirmListener {
		public void onConfirm(int type, int position, String name,
				String frequency);
	}
}
