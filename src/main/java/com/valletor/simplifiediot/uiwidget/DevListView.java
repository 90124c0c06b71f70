/*
 * A ListView subclass whose only change is its touch handling.
 */
package com.valletor.simplifiediot.uiwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DevListView extends ListView {

	public DevListView(Context context) {
		super(context);

	}

	public DevListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public DevListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		// Logs the touch position and returns false without calling the ListView implementation,
		// so the list's own touch handling does not run here.
		System.out.println("onTouch------------------>x:" + ev.getX() + " y:" + ev.getY());
		return false;
	}

}
