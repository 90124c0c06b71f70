/*
 * Receives results that the WeChat SDK delivers to this app, both in the launching intent and in
 * later intents. onCreate shows the result layout, creates the IWXAPI and passes the intent to
 * handleIntent, which calls back onReq or onResp with this activity as handler. onResp acts only
 * on responses of type 5 and shows a dialog for error codes -1, 0 and -2; for 0 it first hands the
 * layout's WebView to PayActivityWX.getResult. Each dialog's button finishes both this activity
 * and the one held in PayActivityWX.wxActivity.
 */
package com.ht.laj.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.ht.laj.R;
import com.ht.laj.wx.PayActivityWX;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
	
    private IWXAPI api;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_wx_result);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest result, not the one
		// that created the activity.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

			// 5: pay-by-WeChat response
			if (resp.getType() == 5) {
				// Codes other than -1, 0 and -2 show no dialog, so nothing finishes this activity
				// in that case.
				if (resp.errCode == -1) {
					AlertDialog alertDialog = new AlertDialog.Builder(this)
							.setTitle("结果")
							.setMessage("支付失败")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									// Depends on the static PayActivityWX.wxActivity having been
									// set; if it is null this throws NullPointerException after
									// this activity has already begun finishing.
									PayActivityWX.wxActivity.finish();
								}
							})
							.create();
					alertDialog.show();
				} else if (resp.errCode == 0) {

					// getResult runs on a freshly constructed PayActivityWX, not on the instance
					// in wxActivity, and receives the WebView from this activity's pay_wx_result
					// layout.
					PayActivityWX wxPay = new PayActivityWX();
					wxPay.getResult((WebView) findViewById(R.id.webview_wx));

					AlertDialog alertDialog = new AlertDialog.Builder(this)
							.setTitle("结果")
							.setMessage("支付成功")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									PayActivityWX.wxActivity.finish();
								}
							})
							.create();
					alertDialog.show();

				} else if (resp.errCode == -2) {
					AlertDialog alertDialog = new AlertDialog.Builder(this)
							.setMessage("已取消支付")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
									PayActivityWX.wxActivity.finish();
								}
							})
							.create();
					alertDialog.show();
				}
			}

	}
	
}
