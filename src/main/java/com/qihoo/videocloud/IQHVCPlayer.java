/*
 * Declares the player contract of the video cloud client. A caller gives it a data source and a
 * display or SurfaceTexture, then drives playback and reads position, duration, mute and volume.
 * Preparation, seek completion, errors, completion, info, video size, buffering and progress reach
 * the caller through the nested listener interfaces, each registered by its own setter. Calls that
 * declare IllegalStateException may reject the request rather than act on it.
 */
package com.qihoo.videocloud;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;

import java.io.IOException;
import java.util.Map;

/**
 * 视频云 播放器接口。所有回调的第一个参数是播放器句柄。
 */
public interface IQHVCPlayer {

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(int handle);
    }

    interface OnErrorListener {
        /**
         * Unlike the other callbacks, this one returns a boolean to the player; what and extra
         * carry the codes the player reports.
         */
        boolean onError(int handle, int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(int handle);
    }

    interface OnInfoListener {
        void onInfo(int handle, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int handle, int width, int height);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int handle, int percent);
    }

    interface onProgressChangeListener {
        void onProgressChange(int handle, int total, int progress);
    }

    /**
     * Groups the start, progress and stop of a buffering period in one listener, alongside the
     * plain percent updates of OnBufferingUpdateListener.
     */
    interface OnBufferingEventListener {
        void onBufferingStart(int handle);

        void onBufferingProgress(int handle, int progress);

        void onBufferingStop(int handle);
    }

    /**
     * Three overloads that build up: the shorter ones pass no options, and only the longest takes
     * a sign; playType selects the kind of source, as PLAYTYPE_VOD in IQHVCPlayerAdvanced does.
     */
    void setDataSource(int playType, String sn, String channelId) throws IOException, IllegalArgumentException, IllegalStateException;

    void setDataSource(int playType, String sn, String channelId, Map<String, Object> options) throws IOException, IllegalArgumentException, IllegalStateException;

    void setDataSource(int playType, String sn, String channelId, String sign, Map<String, Object> options) throws IOException, IllegalArgumentException, IllegalStateException;

    /**
     * Two ways to give the player somewhere to draw: a display object, or a SurfaceTexture
     * registered under a caller-chosen tag.
     */
    void setDisplay(ILiveCloudDisplay display);

    void setSurface(String tag, SurfaceTexture surfaceTexture);

    void prepareAsync() throws IllegalStateException;

    void start() throws IllegalStateException;

    void pause() throws IllegalStateException;

    void stop() throws IllegalStateException;

    void release();

    void seekTo(int millis) throws IllegalStateException;

    boolean isPlaying();

    boolean isPaused();

    int getCurrentPosition();

    int getDuration();

    void setMute(boolean mute) throws IllegalStateException;

    boolean isMute();

    void setVolume(float volume) throws IllegalStateException;

    float getVolume() throws IllegalStateException;

    int getRenderMode();

    int getPlayerId();

    void setScreenOnWhilePlaying(boolean screenOn);

    void setOnPreparedListener(OnPreparedListener listener);

    void setOnSeekCompleteListener(OnSeekCompleteListener listener);

    void setOnErrorListener(OnErrorListener listener);

    void setOnCompletionListener(OnCompletionListener listener);

    void setOnInfoListener(OnInfoListener listener);

    void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener);

    void setOnBufferingUpdateListener(OnBufferingUpdateListener listener);

    void setOnBufferingEventListener(OnBufferingEventListener listener);

    void setOnProgressChangeListener(onProgressChangeListener listener);
}
