/*
 * Contract for a player from the live cloud library. Callers set a data source and optional
 * config, prepare asynchronously, then use start, pause, stop, reset and release. Output goes to a
 * display or a SurfaceTexture. Events come back through the OnLiveCloudCallback installed with
 * setOnLiveCloudCallback. Resolution changes report through a SwitchResolutionListener passed with
 * each request.
 */
package com.qihoo.livecloud;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.videocloud.model.MediaInformation;

import java.nio.ByteBuffer;

/**
 * 直播云 播放器接口。
 */
public interface ILiveCloudPlayer {

    /**
     * Event sink for a player; getOnLiveCloudCallback returns whichever one was last set.
     */
    interface OnLiveCloudCallback {
        void onError(int errorCode, long extra);

        void onPrepared();

        void onInfo(int what, long extra);

        void onCompletion();

        void onProgressChange(int total, int progress);

        void onDvRenderCb(int handle, long p1, long p2);

        void onBufferingUpdate(int percent, int extra);

        void onSizeChanged(int width, int height);

        void onSeekComplete();

        void onCacheDuration(long duration);

        void onUserDefineData(byte[] data);

        void onCapMsg(int msgId, int subId, int size1, int size2, ByteBuffer buffer, long pts);
    }

    /**
     * Passed to setResolutionAdapt and switchResolution; onSuccess reports an index and a url, and
     * onError reports a code and a message.
     */
    interface SwitchResolutionListener {
        void onPrepare();

        void onStart();

        void onSuccess(int index, String url);

        void onError(int errorCode, String errorMsg);
    }

    void setDataSource(String sn, int type);

    void setDataSource(String rid, String sn, int type);

    /**
     * The array forms take several sources together with a sourceIndex, the same kind of index
     * that switchResolution takes.
     */
    void setDataSource(String[] source, int sourceIndex, int type);

    void setDataSource(String[] rid, String[] source, int sourceIndex, int type);

    void setConfig(LiveCloudConfig config);

    void prepareAsync();

    /**
     * Both start overloads take a time in milliseconds, and the seekTo overloads mirror them with
     * the optional isExactTime flag.
     */
    void start(int seekTo, boolean isExactTime);

    void start(int timeMs);

    void pause();

    void stop(int mode);

    void reset();

    void release();

    void setDisplay(ILiveCloudDisplay display);

    void setScreenOnWhilePlaying(boolean screenOn);

    void setMute(boolean isMute);

    boolean isMute();

    void setOnLiveCloudCallback(OnLiveCloudCallback callback);

    OnLiveCloudCallback getOnLiveCloudCallback();

    int getVideoWidth();

    int getVideoHeight();

    boolean isPlaying();

    boolean isPaused();

    boolean isInitialized();

    boolean snapshot(String path);

    void seekTo(int timeMs);

    void seekTo(int timeMs, boolean isExactTime);

    int getDuration();

    int getCurrentPosition();

    void setDecoderMode(int mode);

    int getDecoderMode();

    void setPlayDelayTime(int second);

    void addToGroup(int groupId);

    void setInBackground(boolean isBackground);

    void setCacheFilePath(String cacheFilePath, long maxTempCacheDuration, long maxTempFileSize);

    void setPlayMode(int mode);

    void setPreviewDuration(int secs);

    /**
     * Fills the AudioInfo passed in and returns an int result; getMediaInformation likewise fills
     * the object passed to it.
     */
    int getAudioInfo(AudioInfo audioInfo);

    void getMediaInformation(MediaInformation mediaInformation);

    void setStreamType(String streamType);

    void setVolume(float value);

    float getVolume();

    void setSurface(String from, SurfaceTexture texture);

    void setSurfaceViewport(int x, int y, int width, int height);

    void setResolutionAdapt(boolean adapt, SwitchResolutionListener listener);

    void switchResolution(int sourceIndex, SwitchResolutionListener listener);

    void switchResolutionStop(String errorMsg);

    void setPlayBackRate(float playbackRate);

    /**
     * Recording start and stop report through int return values rather than callbacks.
     */
    int startRecorder(String path, String format, RecordConfig recordConfig);

    int stopRecorder();
}
