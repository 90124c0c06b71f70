/*
 * Holds the service base URL, two action paths, an image prefix and an update package address as
 * public static strings that can be reassigned.
 */
package com.valletor.simplifiediot.net;

public class UrlUtil {
	public static String URL_HOME = "http://www.devicecloud.example/api.php/";
	public static String ACTION_ACTIVE = "Device/active"; // 激活设备
	public static String URL_IMG_PREFIX = "http://www.devicecloud.example/Public/Device/";
	public static String ACTION_DOWNLOAD_ICONS = "Index/getdeviceicons"; // 获取设备icon
	public static String URL_UPDATE = "http://www.devicecloud.example/Public/Update/update.apk"; // 更新包

}
