/*
 * Eager singleton wrapper around a native crash-dump library. Class initialisation loads the
 * library with System.loadLibrary. initBreakpad loads it again through a context-aware loader
 * found by reflection, then hands the project id, version, watermark, dump path and URL to the
 * native init. Load and init failures are printed or logged, never thrown.
 */
package com.zenvoria.bp;

import android.content.Context;
import android.support.annotation.NonNull;

import com.qihoo.livecloud.tools.Logger;

import java.lang.reflect.Method;

public final class GPBreakPad {
    private static final String TAG = "GPBreakPad";
    private static GPBreakPad instance;
    static {
        // Runs before the instance is created so the native method can link; a null context takes
        // the plain System.loadLibrary path.
        loadNativeLibrary(null);
        instance = new GPBreakPad();
    }

    private static void loadNativeLibrary(Context context) {
        final String libraryName = "GPBreakpad";
        if (context == null) {
            try {
                System.loadLibrary(libraryName);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        else {
            try {
                // Looked up by name at run time, so there is no compile-time dependency on that
                // class. Any failure (class or method missing, or the invocation throwing) falls
                // back to System.loadLibrary.
                Class<?> c = Class.forName("com.qihoo.livecloud.tools.SDKUtils");
                Method m = c.getMethod("loadLibrary", new Class[] {Context.class, String.class});
                m.invoke(null, context, libraryName);
            }
            catch (Throwable e) {
                try {
                    System.loadLibrary(libraryName);
                } catch (Throwable e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    private GPBreakPad() {
    }

    public static GPBreakPad getInstance() {
        return instance;
    }

    public void initBreakpad(@NonNull Context context,
                             @NonNull String projectId,
                             @NonNull String version,
                             @NonNull String watermark,
                             @NonNull String dumpPath,
                             @NonNull String url) {
        loadNativeLibrary(context);
        try {
            // Throwables from the native call, including UnsatisfiedLinkError when no load
            // succeeded, are logged with their message only.
            init(projectId, version, watermark, dumpPath, url);
        }
        catch (Throwable e) {
            Logger.e(TAG, e.getMessage());
        }
    }

    /**
     * Package-private native entry point; it binds to the library loaded above.
     */
    native void init(String projectId, String version, String watermark, String dumpPath, String url);
}
