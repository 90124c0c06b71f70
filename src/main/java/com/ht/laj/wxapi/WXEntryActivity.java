/*
 * Declares no members, so its behavior comes wholly from AbsWXCallbackActivity.
 */
package com.ht.laj.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

public class WXEntryActivity extends AbsWXCallbackActivity {

}
