/*
 * Holds an image path and an integer type, built by parser from a JSON array of objects with
 * "type" and "img" keys.
 */
package com.valletor.simplifiediot.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Icon implements Serializable {

	private String imgPath;
	private int type;

	public void setImgPath(String imgPath) {
		this.imgPath = imgPath;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getImgPath() {
		return imgPath;
	}

	public int getType() {
		return type;
	}

	/**
	 * If a JSONException is thrown, the icons parsed so far are returned: a failure at the third
	 * element gives two icons, and text that is not an array gives an empty list.
	 */
	public static List<Icon> parser(String json) {
		List<Icon> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				Icon icon = new Icon();
				JSONObject jo = array.getJSONObject(i);
				icon.setType(jo.getInt("type"));
				icon.setImgPath(jo.getString("img"));
				list.add(icon);
			}
			return list;

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

}
