/*
 * Decides qy265 decoder support from the device ABIs alone.
 */
package com.qihoo.livecloud.utils;

import android.content.Context;
import android.os.Build;

public class PlayerUtil {

    /**
     * qy265 软解码器随 ARM 的原生播放插件提供，其他 ABI 不支持。
     */
    public static boolean supportQy265dec(Context context) {
        for (String abi : Build.SUPPORTED_ABIS) {
            // Any ABI starting with "arm" counts, such as "armeabi-v7a" or "arm64-v8a"; the
            // context is not used.
            if (abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }
}
