/*
 * Reads player flags from a JSON configuration string. fromJsonStr is the only way to build one:
 * it takes the "player" object and copies five integer keys into the fields, which then have
 * getters only. Any failure yields null rather than a partly filled object.
 */
package com.qihoo.livecloud.config;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 播放器的云控设置，取自云控配置的 "player" 节。
 */
public class PlayerSettings {

    private int use_qy265dec;
    private int use_hw_decode;
    private int gp_play_state_upload;
    private int use_hw_record;
    private int open_addgroup;

    /**
     * @return 配置为空或没有 "player" 节时返回 null
     */
    public static PlayerSettings fromJsonStr(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // optJSONObject gives null when "player" is missing or is not an object.
            JSONObject player = new JSONObject(json).optJSONObject("player");
            if (player == null) {
                return null;
            }
            PlayerSettings settings = new PlayerSettings();
            // optInt yields 0 for a missing key or a value that cannot be read as a number, and
            // converts a numeric string such as "1" to 1.
            settings.use_qy265dec = player.optInt("use_qy265dec");
            settings.use_hw_decode = player.optInt("use_hw_decode");
            settings.gp_play_state_upload = player.optInt("gp_play_state_upload");
            settings.use_hw_record = player.optInt("use_hw_record");
            settings.open_addgroup = player.optInt("open_addgroup");
            return settings;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Getter names keep the JSON keys as they are.
     */
    public int getUse_qy265dec() {
        return use_qy265dec;
    }

    public int getUse_hw_decode() {
        return use_hw_decode;
    }

    public int getGp_play_state_upload() {
        return gp_play_state_upload;
    }

    public int getUse_hw_record() {
        return use_hw_record;
    }

    public int getOpen_addgroup() {
        return open_addgroup;
    }

    @Override
    public String toString() {
        return "PlayerSettings{" +
                "use_qy265dec=" + use_qy265dec +
                ", use_hw_decode=" + use_hw_decode +
                ", gp_play_state_upload=" + gp_play_state_upload +
                ", use_hw_record=" + use_hw_record +
                ", open_addgroup=" + open_addgroup +
                '}';
    }
}
