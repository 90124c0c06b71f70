/*
 * Fetches an image by relative path over HTTP, with 5-second connect and read limits, and returns
 * all its bytes or null.
 */
package com.valletor.simplifiediot.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetTool {

	/**
	 * The bytes of an image under UrlUtil.URL_IMG_PREFIX, or null when it can't be had.
	 */
	public static byte[] getImageByteArray(String path) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(UrlUtil.URL_IMG_PREFIX + path).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Any final status other than 200 gives null.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			is.close();
			return bos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
