/*
 * Exposes video size, frame rate and decoder, audio channels, sample rate and decoder, and bitrate
 * through getters only. There are no setters or constructor arguments, so any field not filled in
 * reads as 0 or null.
 */
package com.qihoo.videocloud.model;

/**
 * 媒体信息，由播放引擎填写。
 */
public class MediaInformation {
    private int videoWidth;
    private int videoHeight;
    private int videoFps;
    private String videoDecodeName;
    private int audioChannel;
    private int audioSampleRate;
    private String audioDecodeName;
    private int bitrate;

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getVideoFps() {
        return videoFps;
    }

    public String getVideoDecodeName() {
        return videoDecodeName;
    }

    public int getAudioChannel() {
        return audioChannel;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public String getAudioDecodeName() {
        return audioDecodeName;
    }

    public int getBitrate() {
        return bitrate;
    }
}
