/*
 * Stand-in for the SDK's report of native library failures to its error server; it logs them.
 */
package com.qihoo.livecloud.tools;

public class SoErrorReport {

    public static void report(String what, int code, boolean a, boolean b) {
        Logger.e("SoErrorReport", what + " " + code);
    }
}
