/*
 * Reads typed extras from an Intent and catches any exception the lookup throws, such as one
 * raised while unparcelling. The boolean, int and Parcelable readers return the supplied default
 * when the intent is null, the key is empty or the read fails. The string reader returns an empty
 * string for a null intent or an empty name, and returns defaultValue only when the read throws.
 */
package com.dalvavex.utils;

import android.content.Intent;
import android.os.Parcelable;
import android.text.TextUtils;

public class IntentExtras {

	public static String getStringExtra(Intent intent, String name,
			String defaultValue) {
		if (intent == null || TextUtils.isEmpty(name))
			return "";
		try {
			return intent.getStringExtra(name);
		} catch (Exception ex) {
		}

		return defaultValue;
	}

	public static boolean getBooleanExtra(Intent intent, String name,
			Boolean defaultValue) {
		if (intent == null || TextUtils.isEmpty(name))
			return defaultValue;
		try {
			return intent.getBooleanExtra(name, defaultValue);
		} catch (Exception ex) {
		}

		return defaultValue;
	}

	public static <T extends Parcelable> T getParcelableExtra(Intent intent,
			String key, T defaultValue) {
		if (intent == null || TextUtils.isEmpty(key))
			return defaultValue;
		try {
			return intent.getParcelableExtra(key);
		} catch (Exception ex) {
		}

		return defaultValue;
	}

	public static int getIntExtra(Intent intent, String key, int defaultValue) {
		if (intent == null || TextUtils.isEmpty(key))
			return defaultValue;
		try {
			return intent.getIntExtra(key, defaultValue);
		} catch (Exception ex) {
		}

		return defaultValue;
	}
}
