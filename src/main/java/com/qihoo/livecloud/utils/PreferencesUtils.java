/*
 * Reads and writes strings in one app-private SharedPreferences file.
 */
package com.qihoo.livecloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 一个私有 SharedPreferences 文件的字符串读写。
 */
public class PreferencesUtils {

    private final SharedPreferences mPreferences;

    public PreferencesUtils(Context context, String name) {
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background; a null value removes
        // the key.
        mPreferences.edit().putString(key, value).apply();
    }

    /**
     * @return 没有时为 null
     */
    public String getString(String key) {
        return mPreferences.getString(key, null);
    }
}
