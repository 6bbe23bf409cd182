/*
 * Stand-in for the native player engine (the JNI player of the video-cloud SDK). The engine
 * library is not available here, so no handle is ever opened: open calls return 0 (no handle),
 * queries return -1/0/false/null and the rest do nothing. No frames or callbacks are produced.
 */
package com.qihoo.livecloud.play.jni;

import android.content.Context;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.videocloud.model.MediaInformation;

public class JPlayer {

    private static final int NO_HANDLE = 0;

    /**
     * A fixed version string in this stub, which asks no engine; the JNI player's own call reports
     * the version of its loaded native library.
     */
    public static String getNativeVersion() {
        return "0.0.0.0";
    }

    public static void init() {
    }

    public static void uninit() {
    }

    public static void setAppContext(Context context) {
    }

    public static int genthumb(String inputPath, String outputPath, int width, int height, long durationMs) {
        return -1;
    }

    public static int multipleRegister(int playerId, int deputyId, int type) {
        return -1;
    }

    public static void playerSetting(int playerId, PlayerSettings settings) {
    }

    public static void inBackground(int playerId, boolean inBackground) {
    }

    public static void halfDisplay(int playerId, int halfViewFlag) {
    }

    public static void startRecordAAC(int playerId, Object obj, int compressFormat, long data) {
    }

    public static void stopRecordAAC(int playerId) {
    }

    public static long getcurrentstreamtime(int playerId) {
        return 0;
    }

    public static void addtogroup(int playerId, int groupId) {
    }

    public static void setCacheFilePath(int playerId, String path, long cacheFileSize, long cacheFileDuration) {
    }

    public static void setPlayMode(int playerId, int playMode) {
    }

    public static void setSurface(String display, int playerId, Surface surface) {
    }

    public static void setPreviewDuration(int startTs, int duration) {
    }

    public static int getAudioInfo(int playerId, AudioInfo audioInfo) {
        return -1;
    }

    public static void getMediaInformation(int playerId, MediaInformation mediaInformation) {
    }

    public static void setStreamType(int playerId, int streamType) {
    }

    public static void setAudioVolume(int playerId, float volume) {
    }

    public static float getAudioVolume(int playerId) {
        return -1.0f;
    }

    public static int stopCache(int playerId, long[] posSize, int size) {
        return -1;
    }

    public static int resumeCache(int playerId) {
        return -1;
    }

    public int open(String sn, String cid, String uid, String uri, int a, int srcType, int index,
                    int securityType, String sid, int mask) {
        return NO_HANDLE;
    }

    public int setSession(int playerId, String sn, String cid, String uid, String uri, int a, int srcType,
                          int index, int securityType) {
        return NO_HANDLE;
    }

    public int openVideoUrl(String url, String sid, int a) {
        return NO_HANDLE;
    }

    public int openHls(String url, int trustPts, int seekTo, int callbackDecode, int accurateSeekTo, String sid) {
        return NO_HANDLE;
    }

    public void startLive(int playerId) {
    }

    public void stop(int playerId) {
    }

    public void close(int playerId, int network) {
    }

    public void setMute(int playerId, boolean mute) {
    }

    public void playSound(int playerId) {
    }

    public void trustPts(int playerId, int trustPts) {
    }

    public void setPlayerCallback(int playerId, PlayerCallback callback) {
    }

    public void setLogPrint(int enable, int sdPath, String dumpFilePath) {
    }

    public void setTransportLog(String scheduleUrl) {
    }

    public void setUseHwDecoderPriority(int playerId, int priority, String decoderName) {
    }

    public void setUseQy265dec(int type, int preferQy265) {
    }

    public void setPlayBackRate(int playerId, float rate) {
    }

    public int seekTo(int playerId, int msec) {
        return -1;
    }

    public int seekToAccurate(int playerId, int msec, int flag) {
        return -1;
    }

    public int pause(int playerId, int pause) {
        return -1;
    }

    public int getUseHwDecoder(int playerId) {
        return 0;
    }

    public int getUseQy265dec(int type) {
        return -1;
    }

    public int initRecorder(int playerId, String filename, String fileListPath, RecordConfig config) {
        return -1;
    }

    public int startRecorder(int playerId) {
        return -1;
    }

    public int stopRecorder(int playerId) {
        return -1;
    }

    public long position(int playerId) {
        return 0;
    }

    public long getCacheDuration(int playerId) {
        return 0;
    }

    public boolean snapshot(int playerId, String outFile) {
        return false;
    }
}
