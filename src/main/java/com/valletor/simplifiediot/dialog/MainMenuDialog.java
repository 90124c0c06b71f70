/*
 * Builds a two-row drop-down menu inside a popup window anchored under a given view. The
 * constructor inflates the layout, gives both rows the same caller listener and creates the popup
 * once, and showDialog and dismiss then reuse that one window. Callers tell the rows apart by
 * comparing the clicked view with the public addDevLy and smartLinkLy fields.
 */
package com.valletor.simplifiediot.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ht.laj.R;
import com.valletor.simplifiediot.QPopupWindow;

public class MainMenuDialog {
	LinearLayout lout;

	public LinearLayout addDevLy;
	public LinearLayout smartLinkLy;

	public QPopupWindow popWindow;

	public MainMenuDialog(Context context, View.OnClickListener onClickListener) {
		lout = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.dialog_main_menu, null);
		addDevLy = (LinearLayout) lout
				.findViewById(R.id.ly_dialog_add_a_dev);
		smartLinkLy = (LinearLayout) lout
				.findViewById(R.id.ly_dialog_smart_link);
		addDevLy.setOnClickListener(onClickListener);
		smartLinkLy.setOnClickListener(onClickListener);
		// Wrap-content sizing on both the layout and the popup makes the window only as large as
		// its rows.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lout.setLayoutParams(lp);
		popWindow = new QPopupWindow(lout,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		popWindow.setOutsideTouchable(true);
		popWindow.setTouchable(true);
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.update();
	}

	@SuppressLint("ResourceAsColor")
	public void showDialog(View parent) {
		popWindow.showAsDropDown(parent);
	}

	public void dismiss() {
		if (popWindow != null) {
			popWindow.dismiss();
		}
	}

}
