/*
 * Builds the log directory <files>/LiveCloud/Log/ under the app's internal files directory, with
 * an optional subfolder per type. It creates the folders on demand and returns the path with a
 * trailing separator.
 */
package com.qihoo.livecloud.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class DirUtil {
    private static final String TAG = "DirUtil";

    private static final String ROOT = "LiveCloud";

    private static String getRoot(Context context) {
        return new File(context.getFilesDir(), ROOT).getAbsolutePath();
    }

    public static String getLogDir(Context context, String type) {
        // A null context returns "" instead of a path, so callers must check for it.
        if (context != null) {
            File dir = new File(getRoot(context), "Log" + File.separator);
            if (!TextUtils.isEmpty(type)) {
                dir = new File(dir, type + File.separator);
            }

            if (!dir.exists()) {
                // The mkdirs result is only logged; the path is returned even if creation failed.
                boolean isCreated = dir.mkdirs();
                Logger.d(TAG, "log dir: " + dir.getAbsolutePath() + " isCreated: " + isCreated);
            }
            return dir.getAbsolutePath() + File.separator;
        }

        return "";
    }
}
