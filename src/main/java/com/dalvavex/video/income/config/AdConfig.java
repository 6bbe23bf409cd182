package com.dalvavex.video.income.config;

import android.content.Context;

import com.dalvavex.video.api.SdkConfigLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * How a pre-movie ad is shown: which parts it offers and how long it runs, in milliseconds.
 */
public class AdConfig {
    private final boolean replayEnabled;
    private final boolean closeEnabled;
    private final boolean titleEnabled;
    private final boolean countdownEnabled;
    private final int duration;

    public AdConfig(boolean replayEnabled, boolean closeEnabled, boolean titleEnabled,
                    boolean countdownEnabled, int duration) {
        this.replayEnabled = replayEnabled;
        this.closeEnabled = closeEnabled;
        this.titleEnabled = titleEnabled;
        this.countdownEnabled = countdownEnabled;
        this.duration = duration;
    }

    /**
     * Read from the "ad_config" object of the sdk_user_key.json asset, under "afterplay" or
     * "beforplay" as the ad-space ids are: {"replay", "close", "title", "countdown", "duration"}.
     * A missing value keeps its default: replay only after play, no close, a title, a countdown,
     * 5000 ms.
     */
    public static AdConfig load(Context context, boolean afterPlay) {
        JSONObject config;
        try {
            config = new JSONObject(SdkConfigLoader.readAsset(context, "sdk_user_key.json"))
                    .getJSONObject("ad_config").getJSONObject(afterPlay ? "afterplay" : "beforplay");
        } catch (JSONException e) {
            config = new JSONObject();
        }
        return new AdConfig(config.optBoolean("replay", afterPlay), config.optBoolean("close", false),
                config.optBoolean("title", true), config.optBoolean("countdown", true), config.optInt("duration", 5000));
    }

    public boolean isReplayEnabled() {
        return replayEnabled;
    }

    public boolean isCloseEnabled() {
        return closeEnabled;
    }

    public boolean isTitleEnabled() {
        return titleEnabled;
    }

    public boolean isCountdownEnabled() {
        return countdownEnabled;
    }

    public int getDuration() {
        return duration;
    }
}
