package com.dalvavex.utils;

public class CacheLoadCallback {

    /**
     * level out of scale as a whole percentage; 0 when scale is not positive.
     */
    public static int calculatePercent(int level, int scale) {
        return scale <= 0 ? 0 : level * 100 / scale;
    }
}
