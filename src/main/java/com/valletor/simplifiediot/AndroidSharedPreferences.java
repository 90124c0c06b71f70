/*
 * Static wrapper over the private "setting" SharedPreferences file. init must run before any put
 * or get, because until then both static fields are null; later init calls are ignored, so the
 * first Context wins. Each put goes through the one shared editor and commits at once, and each
 * get returns the given default when the key is absent.
 */
package com.valletor.simplifiediot;

import android.content.Context;
import android.content.SharedPreferences;

public class AndroidSharedPreferences {
	
	private static SharedPreferences sharePreference;

	private static SharedPreferences.Editor editor;

	private static boolean isInit = false;

	public static final String PREF_NAME = "setting";
	
	public static void init(Context context) {
		if (!isInit) {
			sharePreference = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			editor = sharePreference.edit();
			isInit = true;
		}
	}

	public static void putBoolean(String key, boolean data) {
		editor.putBoolean(key, data);
		// commit writes to storage synchronously on the calling thread, and its success flag is
		// discarded.
		editor.commit();
	}

	public static void putString(String key, String value) {
		editor.putString(key, value);
		editor.commit();
	}

	public static void putLong(String key,long value) {
		editor.putLong(key, value);
		editor.commit();
	}

	public static void putInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public static boolean getBoolean(String key, boolean defData) {
		return sharePreference.getBoolean(key, defData);
	}

	public static String getString(String key, String defValue) {
		return sharePreference.getString(key, defValue);
	}

	public static int getInt(String key, int defValue){
		return sharePreference.getInt(key, defValue);
	}

	public static long getLong(String key, long defValue){
		return sharePreference.getLong(key, defValue);
	}
	
}
