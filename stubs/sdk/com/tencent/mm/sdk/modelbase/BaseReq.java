// Stand-in for the WeChat SDK's request base class: only what the app uses.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
