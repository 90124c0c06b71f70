/*
 * Edits four device counts and sends them as a command when OK is pressed. initNum seeds the
 * counts before the first show, and onCreate copies them into the fields. The save checkbox state
 * is read from and written to shared preferences under is_save, which defaults to true. OK runs
 * checkNum, then sourceCtrl, which adds a save command when the box is checked. The dialog stays
 * open if validation fails.
 */
package com.valletor.simplifiediot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.ht.laj.R;
import com.valletor.simplifiediot.AndroidSharedPreferences;
import com.valletor.simplifiediot.CtrlDevAct;
import com.valletor.simplifiediot.WifiControlSimplifiedApplication;
import com.valletor.simplifiediot.util.CmdUtil;
import com.valletor.simplifiediot.util.StringUtil;
import com.valletor.simplifiediot.util.UIUtil;

public class SourceCtrlDialog extends Dialog implements View.OnClickListener {
	private EditText etOutNum;
	private EditText etInNum;
	private EditText etPwmNum;
	private EditText etRegNum;
	private Button btnOk;
	private Button btnCancel;
	private Context context;
	private int outNum;
	private int inNum;
	private int pwmNum;
	private int regNum;
	private boolean save;
	private CheckBox cbSave;

	public SourceCtrlDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_source_ctrl);
		etOutNum = (EditText) findViewById(R.id.et_source_ctrl_out_num);
		etInNum = (EditText) findViewById(R.id.et_source_ctrl_in_num);
		etPwmNum = (EditText) findViewById(R.id.et_source_ctrl_pwm);
		etRegNum = (EditText) findViewById(R.id.et_source_ctrl_reg_num);
		btnOk = (Button) findViewById(R.id.btn_source_ctrl_ok);
		btnCancel = (Button) findViewById(R.id.btn_source_ctrl_cancel);
		cbSave = (CheckBox) findViewById(R.id.cb_source_ctrl_save);
		// The fields are filled only here, so calls to initNum after the first show do not change
		// the displayed text.
		etOutNum.setText(String.valueOf(outNum));
		etInNum.setText(String.valueOf(inNum));
		etPwmNum.setText(String.valueOf(pwmNum));
		etRegNum.setText(String.valueOf(regNum));
		AndroidSharedPreferences.init(context);
		save = AndroidSharedPreferences.getBoolean("is_save", true);
		cbSave.setChecked(save);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		cbSave.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				AndroidSharedPreferences.putBoolean("is_save", isChecked);
				save = isChecked;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A failed check returns before dismiss so the user can correct the input; checkNum has
		// already shown the toast.
		if (v == btnOk) {
			if (checkNum() == 0) {
				return;
			}
			if (save) {
				sourceCtrl(1);
			} else {
				sourceCtrl(0);
			}
		}
		dismiss();

	}

	public void initNum(int out, int in, int pwm, int reg) {
		this.outNum = out;
		this.inNum = in;
		this.pwmNum = pwm;
		this.regNum = reg;
	}

	/**
	 * Returns 1 only when all four fields parse and pass. Each count is updated as it parses, so a
	 * failure part-way leaves the earlier counts changed. Example: out 20 and in 5 sum to 25 and
	 * are refused, while 12 and 12 sum to 24 and pass; PWM 3 is refused, and reg has no upper
	 * bound.
	 */
	private int checkNum() {
		String outStr = etOutNum.getText().toString();
		String inStr = etInNum.getText().toString();
		String pwmStr = etPwmNum.getText().toString();
		String regStr = etRegNum.getText().toString();
		if (!StringUtil.isEmpty(outStr)) {
			outNum = Integer.parseInt(outStr);
		} else {
			UIUtil.toastShow(context, R.string.input_out_num);
			return 0;
		}
		if (!StringUtil.isEmpty(inStr)) {
			inNum = Integer.parseInt(inStr);
		} else {
			UIUtil.toastShow(context, R.string.input_in_num);
			return 0;
		}

		if (outNum + inNum > 24) {
			UIUtil.toastShow(context, R.string.total_24);
			return 0;
		}

		if (!StringUtil.isEmpty(pwmStr)) {
			pwmNum = Integer.parseInt(pwmStr);
			if (pwmNum > 2) {
				UIUtil.toastShow(context, R.string.pwm_max_num);
				return 0;
			}
		} else {
			UIUtil.toastShow(context, R.string.input_PWM_num);
			return 0;
		}

		if (!StringUtil.isEmpty(regStr)) {
			regNum = Integer.parseInt(regStr);
		} else {
			UIUtil.toastShow(context, R.string.input_Reg_num);
			return 0;
		}

		return 1;
	}

	private void sourceCtrl(int option) {
		// Nothing is sent unless the dialog was created with a CtrlDevAct context, which supplies
		// the device MAC and the application object.
		if (context instanceof CtrlDevAct) {
			CtrlDevAct cdAct = (CtrlDevAct) context;
			WifiControlSimplifiedApplication application = cdAct
					.getWifiControlSimApplication();
			CmdUtil.sourceCtrl(cdAct.getMac(), application, outNum, inNum,
					pwmNum, regNum, 0);
			// The settings command is always sent first; option 1 then adds a separate save
			// command.
			if (option == 1) {
				CmdUtil.sourceCtrlSave(cdAct.getMac(), application);
			}
		}

	}
}
