// Stand-in for Baidu's update SDK callback interface: only what the app uses.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {

	void onCheckComplete();
}
