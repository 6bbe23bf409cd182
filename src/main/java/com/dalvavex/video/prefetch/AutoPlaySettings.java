/*
 * Reads and writes the details page autoplay switch in SharedPrefs. A key that was never written
 * reads as enabled.
 */
package com.dalvavex.video.prefetch;

import com.dalvavex.utils.SharedPrefs;

/**
 * 详情页自动连播开关, 保存在 SharedPrefs.VIDEO_DETAIL_AUTO_PLAY, 默认打开
 */
public class AutoPlaySettings {

    public static boolean isEnabled() {
        return SharedPrefs.getBoolean(SharedPrefs.VIDEO_DETAIL_AUTO_PLAY, true);
    }

    public static void setEnabled(boolean enabled) {
        SharedPrefs.putBoolean(SharedPrefs.VIDEO_DETAIL_AUTO_PLAY, enabled);
    }
}
