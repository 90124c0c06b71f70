// Stand-in for the WeChat SDK: no WeChat runs here. handleIntent answers the intent's
// "command_type" (5 pay, the default; 1 sign-in). Payment answers not paid (-1) unless a test
// calls setPayResult; sign-in is always denied (-4).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	public static final String EXTRA_COMMAND_TYPE = "command_type";
	private static int payResult = -1;

	public static void setPayResult(int errCode) {
		payResult = errCode;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				int type = intent == null ? 5 : intent.getIntExtra(EXTRA_COMMAND_TYPE, 5);
				handler.onResp(new BaseResp(type, type == 5 ? payResult : -4));
				return true;
			}
		};
	}
}
