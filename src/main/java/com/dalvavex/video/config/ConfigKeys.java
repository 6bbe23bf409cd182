/*
 * String keys for configuration entries and one int constant, defaultCount. These hold only
 * values, with no logic.
 */
package com.dalvavex.video.config;

public class ConfigKeys {

    public static final String cloudConfigFile = "cloud_config_file";
    public static final String listTag = "list_tag";
    public static final String danmuSwitcher = "danmu_switcher";
    public static final String autoPlaySwitcherDefault = "auto_play_switcher_default";
    public static final int defaultCount = 33;
    public static final String playedPercent = "played_percent";
    public static final String isEnabled = "is_enabled";


}
