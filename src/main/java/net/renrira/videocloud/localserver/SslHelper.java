/*
 * Builds the on-disk folder for plugin files inside the app's private files directory, with a
 * fixed ABI segment and a last segment chosen by whether the default plugin is installed, and
 * creates the folder if it is missing.
 */
package net.renrira.videocloud.localserver;

import android.content.Context;
import android.os.Build;

import java.io.File;

import net.renrira.videocloud.LocalServerPlugin;

public class SslHelper {

    /**
     * Returns a path that ends in a separator, such as files/plugin/armeabi-v7a/ssl/, so callers
     * can append a file name directly; mkdirs failures are not reported.
     */
    public static String getPluginDir(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append(context.getFilesDir().getAbsolutePath()).append(File.separator)
                .append("plugin").append(File.separator)
                .append(getCurrentAbi()).append(File.separator)
                .append(getPluginTag()).append(File.separator);
        String path = sb.toString();
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return path;
    }

    private static String getCurrentAbi() {
        return "armeabi-v7a";
    }

    private static String getPluginTag() {
        if (LocalServerPlugin.getInstance().isDefaultPluginInstalled()) {
            return "ssl";
        } else {
            return "localserver";
        }
    }

    public static boolean isX86() {
        String abi = Build.CPU_ABI;
        return abi != null && abi.toLowerCase().contains("x86");
    }

}
