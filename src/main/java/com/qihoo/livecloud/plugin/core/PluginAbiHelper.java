/*
 * Reports ABI information: a fixed ABI string that selects which plugin build to use, the ABIs the
 * device supports read from Build fields with fallbacks for older releases, and the set of ABI
 * folder names found under lib/ inside the app's own APK.
 */
package com.qihoo.livecloud.plugin.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.livecloud.tools.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PluginAbiHelper {

    private static String CURRENT_ABI = null;

    /**
     * 获取插件使用的ABI，当前固定使用armeabi-v7a的插件.
     */
    static String getCurrentAbi(Context context) {
        // The value is the same on every device; PluginDownloadHelper uses it both as a folder
        // name in the plugin path and as the key into the update config's data object.
        return "armeabi-v7a";
    }

    public static String[] getSystemSupportAbis() {
        // SUPPORTED_ABIS exists only from Lollipop on; before that CPU_ABI and CPU_ABI2 are used,
        // and an empty CPU_ABI2 is dropped so the array has one element.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && Build.SUPPORTED_ABIS.length > 0) {
            return Build.SUPPORTED_ABIS;
        }

        if (!TextUtils.isEmpty(Build.CPU_ABI2)) {
            return new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        }

        return new String[]{Build.CPU_ABI};
    }

    /**
     * Opens the installed APK at sourceDir read-only and collects the first folder name under lib/
     * for each entry; returns null when the entry enumeration is null or anything throws.
     */
    private static Set<String> getApkSupportAbis(Context context) {
        ZipFile zipFile = null;
        try {
            ApplicationInfo pkgInfo = context.getApplicationInfo();
            zipFile = new ZipFile(new File(pkgInfo.sourceDir), ZipFile.OPEN_READ);
            Enumeration<?> enumeration = zipFile.entries();

            if (enumeration == null) {
                Logger.e("LiveCloudPlugin", "FATAL! Couldn't open application apk!");
                return null;
            }

            Set<String> supportedAbis = new HashSet<>();

            while (enumeration.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) enumeration.nextElement();
                if (zipEntry != null && zipEntry.getName().startsWith("lib/")) {
                    // Example: "lib/arm64-v8a/libfoo.so" becomes "arm64-v8a/libfoo.so" after the
                    // prefix is cut, then "arm64-v8a" at the first slash; the set collapses the
                    // many .so entries of one ABI into a single name.
                    String abi = zipEntry.getName().substring(4);
                    int position = abi.indexOf("/");
                    if (position > 0) {
                        abi = abi.substring(0, position);
                    }
                    supportedAbis.add(abi);
                }
            }

            for (String abi : supportedAbis) {
                Logger.d("LiveCloudPlugin", "Apk support abi: " + abi);
            }

            return supportedAbis;
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Runs on both the return and the exception path so the zip is always closed; a
            // failing close is ignored.
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException ignored) {
                // do nothing
            }
        }

        Logger.e("LiveCloudPlugin", "FATAL! Couldn't find any abi!");
        return null;
    }
}
