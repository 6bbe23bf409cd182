package com.dalvavex.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /**
     * The installed versionCode of the package, or 0 when it isn't installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
