/*
 * Starts the app's shared libraries once: the image manager first, then the SDK singleton
 * configured with the app version and player user id, then the video init manager on a background
 * executor. The initialized flag makes later calls return at once, but it is set only after every
 * step has been started.
 */
package com.dalvavex.video.base;

import android.content.Context;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.video.image.FrescoManager;
import com.dalvavex.video.player.LocalServerManager;
import com.dalvavex.video.video.bean.PlayerOptions;
import com.dalvavex.video.video.init.VideoInitManager;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;

public class SdkInitializer {
    private static final String TAG = "ProcessManager";

    private static boolean initialized = false;

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        FrescoManager.initialize(context);

        QHVCSdkConfig.Builder sdkConfigBuilder = new QHVCSdkConfig.Builder(AppContextHolder.getContext())
                .setBusinessId("YOUR_BUSINESS_ID")
                .setAppVersion(LocalServerManager.APP_VERSION)
                .setUserId(PlayerOptions.getUserId());
        // The SDK config is built from AppContextHolder's context, not from the context argument
        // passed to init.
        QHVCSdk.getInstance().init(sdkConfigBuilder.build());

        // This init runs on a background thread and may still be running when init returns.
        BackgroundExecutors.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                VideoInitManager.getInstance().init();
            }
        });
        initialized = true;
    }

}
