/*
 * Parses a response object into its status, info and data fields.
 */
package com.valletor.simplifiediot.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

	/**
	 * 解析json
	 * 
	 * @param json
	 * @return
	 */
	public static Object[] decodeJson(String json) {
		Object[] objects = null;

		// Returns null when the text is not a JSON object or lacks any of the three keys; data is
		// read as a string.
		try {
			JSONObject jo = new JSONObject(json);
			int status = jo.getInt("status");
			String info = jo.getString("info");
			String data = jo.getString("data");

			System.out.println("status----->" + status + "  info------->" + info);

			objects = new Object[] { status, info, data };

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return objects;
	}
}
