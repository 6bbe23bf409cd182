package com.qihoo.quickvideo.report.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The report client's settings, in one preferences file per app key.
 */
public class Prefs {
	private static SharedPreferences prefs;

	private static synchronized SharedPreferences get(Context context) {
		if( prefs == null ) {
			String key	= Logger2.getAppKey();
			prefs	= context.getApplicationContext().getSharedPreferences(
					TextUtils.isEmpty(key) ? "qhstat" : "qhstat_" + key, Context.MODE_PRIVATE);
		}
		return prefs;
	}

	/**
	 * Drops the open file, so the next call opens the one of the current app key.
	 */
	public static synchronized void reload() {
		prefs	= null;
	}

	public static void putString(Context context, String key, String value) {
		get(context).edit().putString(key, value).apply();
	}

	public static String getString(Context context, String key, String defValue) {
		return get(context).getString(key, defValue);
	}

	public static void putLong(Context context, String key, long value) {
		get(context).edit().putLong(key, value).apply();
	}

	public static long getLong(Context context, String key, long defValue) {
		return get(context).getLong(key, defValue);
	}

	public static void remove(Context context, String key) {
		get(context).edit().remove(key).apply();
	}
}
