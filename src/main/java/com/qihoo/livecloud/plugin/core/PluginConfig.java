/*
 * Holds, for the whole process, the base URL for plugin config files and the Context given to
 * init.
 */
package com.qihoo.livecloud.plugin.core;

import android.content.Context;

public class PluginConfig {

    /** 插件配置文件的服务器地址，文件名接在后面 */
    public static String URL_PLUGIN_CONFIG = "http://plugin.livecloud.example/";

    /**
     * Null until init; until then PluginUpdateHelper reads and records nothing.
     */
    private static Context sAppContext;

    public static void init(Context context) {
        sAppContext = context;
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
