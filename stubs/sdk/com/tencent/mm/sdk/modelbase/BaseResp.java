// Stand-in for the WeChat SDK's answer: a type (1 sign-in, 5 pay) and an error code
// (0 success, -1 failed, -2 cancelled, -4 denied).
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public int errCode;
	private final int type;

	public BaseResp(int type, int errCode) {
		this.type = type;
		this.errCode = errCode;
	}

	public int getType() {
		return type;
	}
}
