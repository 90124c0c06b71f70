/*
 * Pay screen that stores itself in a static field when created, so other code can reach it and
 * close it.
 */
package com.ht.laj.wx;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ht.laj.R;

/**
 * The pay screen. WXPayEntryActivity closes it through wxActivity once WeChat reports the
 * payment.
 */
public class PayActivityWX extends Activity {

	/**
	 * Holds the most recently created instance; each onCreate replaces it.
	 */
	public static Activity wxActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_wx);
		wxActivity = this;
	}

	/**
	 * Shows the payment's result page in webView.
	 */
	public void getResult(WebView webView) {
		webView.loadDataWithBaseURL(null, webView.getContext().getString(R.string.pay_result_tip), "text/html",
				"utf-8", null);
	}
}
