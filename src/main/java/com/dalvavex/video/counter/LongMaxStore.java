/*
 * Keeps one long per non-empty key in a map held by a single shared instance. updateMax only ever
 * raises the stored value, and increase first raises it to a floor and then adds a delta. Every
 * method ignores a null or empty key.
 */
package com.dalvavex.video.counter;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Keeps the largest value seen per key.
 */
public class LongMaxStore {
    protected static final LongMaxStore instance = new LongMaxStore();

    public static LongMaxStore getInstance() {
        return instance;
    }

    protected HashMap<String, Long> values = new HashMap<String, Long>();

    public void increase(String key, long def, int delta) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // Example: with 5 stored, def 3 and delta 2 keep 5 and then store 7. With nothing stored,
        // 3 is stored first and then replaced by 5.
        long maxVal = updateMax(key, def);
        store(key, maxVal + delta);
    }

    public long updateMax(String key, long newVal) {
        if (TextUtils.isEmpty(key)) {
            return newVal;
        }
        Long oldVal = values.get(key);
        long nMax;
        if (null == oldVal) {
            nMax = newVal;
            store(key, nMax);
        } else {
            nMax = Math.max(oldVal, newVal);
            // The map is written only when the new value is larger.
            if (nMax != oldVal) {
                store(key, nMax);
            }
        }
        return nMax;
    }

    protected void store(String key, long value){
        if (TextUtils.isEmpty(key)) {
            return ;
        }
        values.put(key, value);
    }

}
