/*
 * Checks that the version reported by Stats.getVersion meets a minimum given by the caller.
 * getPubLibVersion cuts any suffix after the first underscore. check skips versions beginning
 * "0.0.0" and otherwise throws when compare, which works numerically part by part, puts the
 * current version below the minimum.
 */
package com.qihoo.livecloud.tools;

import android.text.TextUtils;

public class Version {

    private final static String TAG = "Version";

    public static final String V_2_0_0 = "2.0.0.0";
    public static final String V_2_0_1 = "2.0.1.0";

    public static String getPubLibVersion() {
        String pubVersion = "0.0.0.0";
        try {
            pubVersion = Stats.getVersion();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

        int index = pubVersion.indexOf("_");
        if (index > 0) {
            pubVersion = pubVersion.substring(0, index);
        }
        return pubVersion;
    }

    public static void check(String minVersion) {
        if (TextUtils.isEmpty(minVersion)) {
            throw  new IllegalArgumentException("must set min version");
        }

        String curVersion = getPubLibVersion();
        Logger.d(TAG, "min_version: " + minVersion + ", now_version: " + curVersion);

        // A version beginning "0.0.0", the default when no version could be read, passes the check
        // without any comparison.
        if (curVersion != null && curVersion.startsWith("0.0.0")) {
            return;
        }

        int ret = compare(curVersion, minVersion);
        if (ret < 0) {
            throw  new RuntimeException("version too low, please update public library sdk version to " + minVersion);
        }
    }

    private static int compare(String curVersion, String minVersion) {
        if (TextUtils.isEmpty(curVersion) && TextUtils.isEmpty(minVersion)) {
            return 0;
        } else if (TextUtils.isEmpty(curVersion)) {
            return -1;
        } else if (TextUtils.isEmpty(minVersion)) {
            return 1;
        }

        // Each dot-separated part must parse as an int, or Integer.parseInt throws
        // NumberFormatException.
        String[] curArray = curVersion.split("\\.");
        String[] minArray = minVersion.split("\\.");
        for (int i = 0; i < curArray.length && i < minArray.length; i++) {
            int c = Integer.parseInt(curArray[i]);
            int m = Integer.parseInt(minArray[i]);

            int diff = c - m;
            if (diff != 0) {
                return diff;
            }
        }

        // When all shared parts are equal, the longer string counts as higher: "2.0" against
        // "2.0.0" returns -1.
        if (curArray.length != minArray.length) {
            return curArray.length - minArray.length;
        }

        return 0;
    }
}
