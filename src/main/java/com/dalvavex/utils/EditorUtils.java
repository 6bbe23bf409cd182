/*
 * Reads and writes SharedPreferences values, choosing the getter or setter by the runtime type of
 * the default or the value. It works on a named private file or on the app's default file. Every
 * write goes through apply, so it is committed in the background and the call returns before the
 * value reaches disk. The keyboard helpers ask the input method service to show or hide the soft
 * keyboard for an EditText.
 */
package com.dalvavex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Typed access to SharedPreferences by the type of the value or default (Boolean, Integer, Long,
 * Float, else String), plus the soft keyboard helpers.
 */
public class EditorUtils {

    /**
     * apply returns at once; a write that must be on disk before the code continues needs commit
     * instead.
     */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }

    public static Object getValue(String prefName, Context context, String key, Object defaultValue) {
        return read(context.getSharedPreferences(prefName, Context.MODE_PRIVATE), key, defaultValue);
    }

    public static void putValue(String prefName, Context context, String key, Object value) {
        write(context.getSharedPreferences(prefName, Context.MODE_PRIVATE), key, value);
    }

    /** The app's default preferences file. */
    public static Object getValue(Context context, String key, Object defaultValue) {
        return read(PreferenceManager.getDefaultSharedPreferences(context), key, defaultValue);
    }

    public static void putValue(Context context, String key, Object value) {
        write(PreferenceManager.getDefaultSharedPreferences(context), key, value);
    }

    public static Object get(String prefName, Context context, String key, Object defaultValue) {
        return getValue(prefName, context, key, defaultValue);
    }

    public static void put(String prefName, Context context, String key, Object value) {
        putValue(prefName, context, key, value);
    }

    public static void remove(String prefName, Context context, String key) {
        apply(context.getSharedPreferences(prefName, Context.MODE_PRIVATE).edit().remove(key));
    }

    public static void removeSetting(Context context, String prefName, String key) {
        remove(prefName, context, key);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(Context context, EditText editText) {
        // Focus is requested first, because the input method shows the keyboard for the focused
        // view.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private static Object read(SharedPreferences sp, String key, Object defaultValue) {
        // The default's type picks the getter: getValue(ctx, "count", 0) reads an int. A stored
        // value of another type makes the getter throw ClassCastException. A default of any other
        // type, or null, reads a String, using the default's toString.
        if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    private static void write(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        // Booleans, Integers, Longs and Floats keep their type. Anything else, such as a Double
        // 1.5, is stored as the string "1.5", and a null value stores a null string, which removes
        // the key.
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        apply(editor);
    }
}
