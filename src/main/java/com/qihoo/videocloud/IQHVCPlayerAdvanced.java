/*
 * Extends the basic player with calls for finer control: several sources with a default index,
 * stop and seek modes, viewport and render switches, playback rate, grouping, snapshots,
 * recording, resolution switching and media details. Extra nested callbacks carry decoded audio
 * PCM with its format, network statistics, record completion and user-defined data.
 */
package com.qihoo.videocloud;

import com.qihoo.livecloud.play.RecordConfig;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;

/**
 * 视频云 播放器高级接口: 多码率、录制、截图、解码与渲染控制。
 */
public interface IQHVCPlayerAdvanced extends IQHVCPlayer {

    /** 点播 */
    int PLAYTYPE_VOD = 1;

    interface OnAudioPCMListener {
        void onAudioPCM(int handle, int type, ByteBuffer buffer, long pts, int channel, int sampleRate, int bitsPerSample);
    }

    interface OnPlayerNetStatsListener {
        void onPlayerNetStats(int handle, long dvbps, long dabps, long dvfps, long dafps, long fps,
                              long bitrate, long param1, long param2, long param3);
    }

    interface OnRecordListener {
        void onRecordSuccess();
    }

    interface OnUserDefinedDataListener {
        void onUserDefinedData(int handle, byte[] data);
    }

    /**
     * Takes several sources with a default index into them, which the index-based switchResolution
     * later chooses among.
     */
    void setDataSource(int playType, String[] sourceRids, String[] sources, int defaultIndex, String channelId,
                       String sign, Map<String, Object> options) throws IOException, IllegalArgumentException, IllegalStateException;

    void stop(int stopMode) throws IllegalStateException;

    void seekTo(int millis, boolean accurate) throws IllegalStateException;

    int setSurfaceViewport(int x, int y, int width, int height);

    int getDecoderMode();

    boolean isSystemMediaPlayer();

    void disableRender(boolean disable) throws IllegalStateException;

    void setPlayBackRate(float rate) throws IllegalStateException;

    int addToGroup(int groupId);

    boolean snapshot(String filePath);

    /**
     * Returns an int status at once; completion is reported later through the given
     * OnRecordListener.
     */
    int startRecorder(String filePath, String fmt, RecordConfig config, OnRecordListener listener);

    int stopRecorder();

    void switchResolution(int index, QHVCSwitchResolutionListener listener);

    int switchResolutionStop(String reason);

    /**
     * Resolution switches, manual or adaptive, report their stages through
     * QHVCSwitchResolutionListener.
     */
    int setResolutionAdapt(boolean isAdapt, QHVCSwitchResolutionListener listener);

    Map<String, Object> getMediaInformation();

    void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener);

    void setOnAudioPCMListener(OnAudioPCMListener listener);
}
