/*
 * Consumes no touch, so a swipe never turns the page; pages change only through setCurrentItem
 * from code.
 */
package com.valletor.simplifiediot.uiwidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that does not swipe: its page changes only through the tab buttons.
 */
public class TabViewPager extends ViewPager {

	public TabViewPager(Context context) {
		super(context);
	}

	public TabViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false here and in onTouchEvent passes touches on to the page's children.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
