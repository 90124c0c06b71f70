/*
 * Shows a title and an HTML text from string resources, both chosen by texts(), so a subclass
 * changes the screen by overriding that one method.
 */
package com.valletor.simplifiediot;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ht.laj.R;

/**
 * A title and a text in a web view; back closes it.
 */
public class AboutUsAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_about_us);
		int[] texts = texts();
		((TextView) findViewById(R.id.act_about_us_title)).setText(texts[0]);
		WebView webView = (WebView) findViewById(R.id.wv_about_us);
		// With a null base URL, relative links in the text have nothing to resolve against.
		webView.loadDataWithBaseURL(null, getString(texts[1]), "text/html", "utf-8", null);
		findViewById(R.id.iv_btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * The title and the text shown.
	 */
	protected int[] texts() {
		// Overrides must keep the order title then text and return at least two entries.
		return new int[] { R.string.guanyuwomen, R.string.aboutusdoc };
	}
}
