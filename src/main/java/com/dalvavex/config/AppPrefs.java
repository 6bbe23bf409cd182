/*
 * Static helpers that read and write single typed values in a named preferences file. Each call
 * takes the file name (prefKey) and an entry key. It fetches a SharedPreferences from
 * MultiprocessSharedPreferences, using the context held by AppContextHolder and MODE_PRIVATE, then
 * does one get, put or contains. No handle or value is kept between calls, so every call looks the
 * file up again. Writes go through EditorUtils.apply instead of calling commit or apply on the
 * editor directly. The constants name one preferences file and the entry keys used with these
 * helpers.
 */
package com.dalvavex.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalvavex.storager.MultiprocessSharedPreferences;
import com.dalvavex.utils.EditorUtils;
import com.dalvavex.utils.AppContextHolder;

public class AppPrefs {

    /**
     * Preferences file name that callers can pass as prefKey; the entry keys below are stored
     * under whichever file the caller passes.
     */
    public static final String PREFS_FILE_NAME = "app_globel_config_file";
    public static final String KEY_APP_BACKGROUND_TIME = "app_background_time";
    public static final String KEY_RESUME_ACTIVITY_COUNT = "resume_activity_count";
    public static final String KEY_ENTRY_ACTIVITY_COUNT = "entry_activity_count";
    public static final String KEY_ENTRY_ACTIVITY_TIME = "entry_activity_time";

    /**
     * Unlike the neighbouring keys, these are upper case, and the stored key is exactly the string
     * shown, so changing the case would orphan values already written.
     */
    public static final String KEY_GEAR_SHIFT_NOW ="GEAR_SHIFT_NOW";
    public static final String KEY_GEAR_SHIFT_DURATION ="GEAR_SHIFT_DURATION";
    public static final String KEY_GEAR_SHIFT_CLICK_MIN="GEAR_SHIFT_CLICK_MIN";
    public static final String KEY_GEAR_SHIFT_CLICK_MAX="GEAR_SHIFT_CLICK_MAX";


    public static final String KEY_HAS_SHOW_NO_DISMISS_FLOAT = "has_show_no_dismiss_float";
    public static final String KEY_HAS_CLICK_NO_DISMISS_FLOAT = "has_click_no_dismiss_float";
    public static final String KEY_CAN_SHOW_FLOAT = "can_show_float";
    public static final String KEY_CAN_SHOW_FLOAT_HAS_STAT = "can_show_float_has_stat";
    public static final String KEY_NO_SHOW_FLOAT_HAS_STAT = "no_show_float_has_stat";

    /**
     * Returns the stored value when the key exists in the file named by prefKey, and defaultValue
     * otherwise.
     */
    public static int getInt(String prefKey, String key, int defaultValue) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(
                AppContextHolder.getContext(), prefKey, Context.MODE_PRIVATE);
        return sp.getInt(key, defaultValue);
    }

    /**
     * Each put opens its own editor and writes one key, so setting several values means several
     * separate writes rather than one batched edit.
     */
    public static void putInt(String prefKey, String key, int value) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(
                AppContextHolder.getContext(), prefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        EditorUtils.apply(editor);
    }

    public static long getLong(String prefKey, String key, long defaultValue) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(
                AppContextHolder.getContext(), prefKey, Context.MODE_PRIVATE);
        return sp.getLong(key, defaultValue);
    }

    public static void putLong(String prefKey, String key, long value) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(
                AppContextHolder.getContext(), prefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        EditorUtils.apply(editor);
    }

    public static boolean getBoolean(String prefKey, String key, boolean defaultValue) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(
                AppContextHolder.getContext(), prefKey, Context.MODE_PRIVATE);
        return sp.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String prefKey, String key, boolean value) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(
                AppContextHolder.getContext(), prefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        EditorUtils.apply(editor);
    }

    /**
     * A null defaultValue is passed straight through, so an absent key yields null.
     */
    public static String getString(String prefKey, String key, String defaultValue) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(
                AppContextHolder.getContext(), prefKey, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static void putString(String prefKey, String key, String value) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(
                AppContextHolder.getContext(), prefKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        EditorUtils.apply(editor);
    }

    /**
     * Lets callers tell a missing key from a stored value that equals the default, which the
     * getters alone cannot do.
     */
    public static boolean hasKey(String prefKey, String key) {
        SharedPreferences sp = MultiprocessSharedPreferences.getSharedPreferences(
                AppContextHolder.getContext(), prefKey, Context.MODE_PRIVATE);
        return sp.contains(key);
    }
}
