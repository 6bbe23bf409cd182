package com.dalvavex.video;

import android.app.Application;

import com.dalvavex.video.sdk.VideoOption;

/**
 * Process start: runs VideoHelper.Init once, with the settings read from the sdk_user_key.json asset.
 */
public class VideoApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        VideoHelper.get().Init(this, null, new VideoOption());
    }
}
