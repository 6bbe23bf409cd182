/*
 * Receives the stages of one plugin install or update job, which ends with onComplete or onCancel.
 */
package com.qihoo.livecloud.plugin;

import android.content.Context;

public interface LiveCloudPluginCallback {
    void onStart(Context context, String plugin);
    void onProgress(Context context, String plugin, int progress);
    void onComplete(Context context, String plugin, boolean background, int result);
    void onCancel(Context context, String plugin);
}
