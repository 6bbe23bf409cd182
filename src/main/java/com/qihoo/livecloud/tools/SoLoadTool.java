/*
 * Answers whether the native library is loaded by asking Stats.
 */
package com.qihoo.livecloud.tools;

public class SoLoadTool {

    /**
     * transcore 是否已加载。
     */
    public static boolean isSoLoaded() {
        return Stats.isSoLoaded();
    }
}
