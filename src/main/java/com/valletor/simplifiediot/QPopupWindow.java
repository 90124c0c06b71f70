/*
 * A PopupWindow that sets its own width from the parent view each time it is shown and can report
 * its content's natural height. The three showing methods set the width to 90% of the parent, to
 * 90% capped at 480, or to a given fraction capped at a given limit, and then call
 * PopupWindow.showAtLocation. getMyHeight measures the current content view with no size
 * constraint.
 */
package com.valletor.simplifiediot;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public class QPopupWindow extends PopupWindow {
	// -- 接收contentView--
	private View convertView;

	public QPopupWindow() {
		super();
	}

	public QPopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public QPopupWindow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QPopupWindow(Context context) {
		super(context);
	}

	public QPopupWindow(int width, int height) {
		super(width, height);
	}

	public QPopupWindow(View contentView, int width, int height,
			boolean focusable) {
		super(contentView, width, height, focusable);
		convertView = contentView;
	}

	public QPopupWindow(View contentView, int width, int height) {
		super(contentView, width, height);
		convertView = contentView;
	}

	public QPopupWindow(View contentView) {
		super(contentView);
		convertView = contentView;
	}

	/*
	 * 设置窗口宽度为父视图宽度的90%
	 */
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		// Cast truncates: a parent 1001 px wide gives 900.9, which becomes 900.
		this.setWidth((int) (parent.getWidth() * 0.9));
		super.showAtLocation(parent, gravity, x, y);
	}

	public void showAtLocations(View parent, int gravity, int x, int y) {
		int width = (int) (parent.getWidth() * 0.9);
		// Example: a parent 800 px wide gives 720, which is capped to 480.
		if (width > 480) {
			width = 480;
		}
		this.setWidth(width);
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * @param i
	 *            占父视图宽度的比例
	 * @param LIMIT
	 *            宽度上限
	 */
	public void showAtLocation(View parent, int gravity, int x, int y,
			double i, int LIMIT) {
		// Example: a fraction of 0.5 on a parent 1200 px wide gives 600; with a LIMIT of 500 the
		// width becomes 500.
		int width = (int) (parent.getWidth() * i);
		if (width > LIMIT) {
			width = LIMIT;
		}
		this.setWidth(width);
		super.showAtLocation(parent, gravity, x, y);
	}

	/**
	 * 返回内容视图的测量高度
	 * 
	 * @return 高度，无内容视图时为0
	 */
	public int getMyHeight() {
		convertView = getContentView(); // also a view set after construction
		if (null != this.convertView) {
			// UNSPECIFIED with size 0 lets the content take its natural size, so the height
			// returned does not depend on the popup's width.
			int w = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
			this.convertView.measure(w, h);
			return convertView.getMeasuredHeight();
		} else {
			return 0;
		}

	}

}
