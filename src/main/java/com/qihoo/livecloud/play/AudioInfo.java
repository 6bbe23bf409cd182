/*
 * Holds channel, sample rate and bits per sample behind getters only; the class itself never sets
 * them, so they read 0 unless filled from outside it.
 */
package com.qihoo.livecloud.play;

/**
 * 音频格式，由播放引擎填写。
 */
public class AudioInfo {
    private int channel;
    private int sampleRate;
    private int bitsPerSample;

    public int getChannel() {
        return channel;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }
}
