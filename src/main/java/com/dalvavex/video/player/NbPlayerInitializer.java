package com.dalvavex.video.player;

import android.content.Context;

import com.qihoo.videocloud.QHVCPlayerPlugin;

/**
 * Declares the native player plugin as shipped with the app, so players come from the native
 * engine instead of the system MediaPlayer.
 */
public class NbPlayerInitializer
{
    public static void init(Context context)
    {
        QHVCPlayerPlugin.getInstance().setDefaultPluginInstalled(true);
    }
}
