/*
 * Adapts the Android MediaPlayer to the IQHVCPlayerAdvanced interface, for VOD playback only. It
 * keeps its own copy of the MediaPlayer state machine in mPlayerState, read and written under a
 * lock on this. Each control method checks that state, then either calls the player and moves to
 * the next state, or logs and does nothing. The expected call order is setDataSource (IDLE to
 * INITIALIZED), then prepareAsync (to PREPARING, which also installs the native callbacks), then
 * the onPrepared callback (to PREPARED, applying any pending seek and mute), then start (to
 * STARTED, which starts a one-second Timer). The Timer posts progress, and below API 17 a
 * simulated first-frame event, through a main-looper Handler. release tears down the player,
 * timer, handler and surface, and resets the fields. Advanced features the platform player lacks
 * log and return -1, false or null, or throw IllegalStateException.
 */
package com.qihoo.videocloud;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.FloatRange;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

final class MediaPlayerWrapper implements
        IQHVCPlayerAdvanced {
    private static final String TAG = "MediaPlayerWrapper";
    private MediaPlayer mMediaPlayer;
    /**
     * Set true only after prepareAsync succeeds and cleared in onPrepared; its one reader is the
     * buffering callback, which drops a 100 percent update while it is true.
     */
    private boolean mPreparing = false; //being in preparing state or not
    /**
     * Mirror of the MediaPlayer state, accessed through getPlayerState and setPlayerState under a
     * lock on this; every control method checks it before it touches mMediaPlayer.
     */
    @MediaPlayerState
    private int mPlayerState;
    /**
     * Label kept in step with mPlayerState by setPlayerState; the "do not ..." log lines read it
     * without the lock.
     */
    private String mPlayerStateStr;
    private boolean mMute;
    private float mVolume;
    private int mPlayerId;
    /**
     * Start position in milliseconds, taken from the "position" option and applied in onPrepared
     * only when greater than 0; release resets it to 0.
     */
    private int mSeekToInitValue;
    /**
     * Set by a successful start and read by isPaused, so a player that has never started never
     * reports itself as paused.
     */
    private boolean mPlayedAtLeastOnce;
    /**
     * Accepts only 0 to 2 from the "renderMode" option; getRenderMode is its only reader here.
     */
    private int mRenderMode = 0;
    //texture views
    private SurfaceTexture mSurfaceTextCache = null;
    private Surface mSurface = null;
    // for simulate MediaPlayer message
    private EventHandler mHandler;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * True once position polling has been started, so simulateMediaPlayerMsg starts the poller at
     * most once until release clears it.
     */
    private boolean mQueryPlayingPosition = false;
    /**
     * Polling interval in milliseconds for MSG_QUERY_PLAYING_POSITION.
     */
    private static final int CONSTANT_MSG_QUERY_PLAYING_POSITION_DELAY = 200;
    /**
     * True once a simulated rendering-start has been scheduled; both the timer path and the poller
     * stop trying after that.
     */
    private boolean mNotifyVideoRenderingMsg = false;
    /**
     * Shared by the real onInfo callback and the simulated handler path, so the pair of
     * first-frame codes reaches the info listener at most once per release cycle.
     */
    private volatile boolean mReceiveRenderMsg = false;
    // player state
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_PLAYBACK_COMPLETED = 7;
    private static final int STATE_END = 8;
    private static final int STATE_ERROR = 9;
    private static final String[] PLAYER_STATES = {"IDLE", "INITIALIZED", "PREPARING", "PREPARED", "STARTED", "PAUSED", "STOPPED", "PLAYBACK_COMPLETED", "END", "ERROR"};
    //handler
    private static final int MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START = 1000;
    private static final int MSG_QUERY_PLAYING_POSITION = 1001;
    private static final int MSG_PROGRESS_CHANGE = 1002;
    //listener
    private IQHVCPlayer.OnPreparedListener mOnPreparedListener;
    private IQHVCPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IQHVCPlayer.OnErrorListener mOnErrorListener;
    private IQHVCPlayer.OnCompletionListener mOnCompletionListener;
    private IQHVCPlayer.OnInfoListener mOnInfoListener;
    private IQHVCPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private IQHVCPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IQHVCPlayer.onProgressChangeListener mOnProgressChangeListener;
    private IQHVCPlayer.OnBufferingEventListener mOnBufferingEventListener;
    private IQHVCPlayerAdvanced.OnAudioPCMListener mOnAudioPCMListener;
    private IQHVCPlayerAdvanced.OnPlayerNetStatsListener mOnPlayerNetStatsListener;

    /**
     * The player is created here, in IDLE; its native callbacks are not attached until
     * prepareAsync.
     */
    public MediaPlayerWrapper() {
        mPlayerState = STATE_IDLE;
        mPlayerStateStr = PLAYER_STATES[mPlayerState];
        mMute = false;
        mVolume = (float) 1.0;
        mPlayerId = 0;
        mSeekToInitValue = 0;
        mPlayedAtLeastOnce = false;
        PlayerLogger.i(TAG, "MediaPlayerWrapper construction");
        mMediaPlayer = new MediaPlayer();
    }

    @MediaPlayerState
    private int getPlayerState() {
        synchronized (this) {
            return mPlayerState;
        }
    }

    /**
     * The label is updated inside the same lock as the state, so a reader holding the lock never
     * sees them out of step.
     */
    private void setPlayerState(@MediaPlayerState int state) {
        synchronized (this) {
            mPlayerState = state;
            mPlayerStateStr = getPlayerStateStr(state);
            PlayerLogger.i(TAG, "setPlayerState: " + mPlayerStateStr);
        }
    }

    /**
     * get player state of string type.
     *
     * @param state current player state index
     * @return player state of string type
     */
    private String getPlayerStateStr(int state) {
        // An index outside the table, such as 10, yields an empty label instead of throwing.
        if (state >= 0 && state < PLAYER_STATES.length)
            return PLAYER_STATES[state];
        return "";
    }

    /**
     * play type of string type.
     *
     * @param playType play type (1 is VOD, anything else LIVE)
     * @return play type of string type
     */
    private String playTypeStr(int playType) {
        return playType == PLAYTYPE_VOD ? "VOD" : "LIVE";
    }

    /**
     * Source-retention IntDef that lets lint check every value passed as a player state.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_IDLE,
            STATE_INITIALIZED,
            STATE_PREPARING,
            STATE_PREPARED,
            STATE_STARTED,
            STATE_PAUSED,
            STATE_STOPPED,
            STATE_PLAYBACK_COMPLETED,
            STATE_END,
            STATE_ERROR
    })

    @interface MediaPlayerState{
    }

    /**
     * Group play is unsupported; this logs and returns -1 without touching any state.
     */
    @Override
    public int addToGroup(int groupId) {
        PlayerLogger.w(TAG, "addToGroup not support.");
        return -1;
    }

    @Override
    public void setDisplay(ILiveCloudDisplay display) {
        PlayerLogger.d(TAG, "setDisplay.");
        // Only a QHVCTextureView whose texture is available is wired up; any other display, or a
        // view not yet available, is just logged, so no surface is attached until setSurface is
        // called directly.
        if (display != null && (display instanceof QHVCTextureView)) {
            QHVCTextureView textureView = (QHVCTextureView) display;
            if (textureView.isAvailable()) {
                setSurface("setDisplay", textureView.getSurfaceTexture());
            } else {
                PlayerLogger.w(TAG, "textureView not isAvailable.");
            }
        } else {
            PlayerLogger.w(TAG, "display: " + (display == null ? "" : display.toString()));
        }
    }

    @Override
    public void setDataSource(int playType, @NonNull String sn, @NonNull String rid)
            throws IOException, IllegalArgumentException, IllegalStateException {
        // Delegates with a null fingerPrint and null options.
        setDataSource(playType, sn, rid, null, null);
    }

    @Override
    public void setOnPlayerNetStatsListener(IQHVCPlayerAdvanced.OnPlayerNetStatsListener listener) {
        PlayerLogger.w(TAG, "setOnPlayerNetStatsListener not support.");
        this.mOnPlayerNetStatsListener = listener;
    }

    @Override
    public void setDataSource(int playType, @NonNull String sn, @NonNull String rid, @Nullable Map<String, Object> options)
            throws IOException, IllegalArgumentException, IllegalStateException {
        // Delegates with a null fingerPrint.
        setDataSource(playType, sn, rid, null, options);
    }

    @Override
    public void setOnAudioPCMListener(IQHVCPlayerAdvanced.OnAudioPCMListener listener) {
        PlayerLogger.w(TAG, "setOnAudioPCMListener not support.");
        this.mOnAudioPCMListener = listener;
    }

    @Override
    public void setDataSource(int playType, @NonNull String[] rids,
                              @NonNull String[] sns, int defaultIndex, @NonNull String channelId,
                              @NonNull String fingerPrint, @Nullable Map<String, Object> options)
            throws IOException, IllegalArgumentException, IllegalStateException {
        // Rejects mismatched arrays and out-of-range indexes; for example three sns with
        // defaultIndex 3 fails the third check.
        if (rids == null || sns == null) {
            throw new IllegalArgumentException("rid or sn is null");
        }
        if (rids.length != sns.length) {
            throw new IllegalArgumentException("rid.length != sn.length");
        }
        if (defaultIndex < 0 || defaultIndex >= sns.length) {
            throw new IllegalArgumentException("defaultIndex < 0 || defaultIndex >= sources.length");
        }

        // Only the selected sn reaches the player, with channelId in the rid slot; for example sns
        // {a, b, c} with defaultIndex 1 plays b.
        setDataSource(playType, sns[defaultIndex], channelId, fingerPrint, options);
    }

    @Override
    public void setSurface(String tag, SurfaceTexture surfaceTexture) {
        PlayerLogger.d(TAG, "setSurface. " + tag + " " + surfaceTexture);
        // Calls are ignored after release, because release nulls mMediaPlayer.
        if (mMediaPlayer != null) {
            if (surfaceTexture != null) {
                // A different texture releases the old Surface before a new one is wrapped, so at
                // most one Surface is held at a time.
                if (surfaceTexture != mSurfaceTextCache) {
                    mSurfaceTextCache = surfaceTexture;
                    if (mSurface != null) {
                        mSurface.release();
                        mSurface = null;
                    }
                }
                // Passing the same texture again reuses the existing Surface instead of creating
                // another.
                if (mSurface == null) {
                    mSurface = new Surface(surfaceTexture);
                }
                mMediaPlayer.setSurface(mSurface);
            } else {
                // A null texture only detaches the output; the cached Surface is kept and reused
                // if the same texture comes back.
                mMediaPlayer.setSurface(null);
            }
        }
    }

    @Override
    public int setSurfaceViewport(int x, int y, int w, int h) {
        PlayerLogger.w(TAG, "setSurfaceViewport not support. " + x + " " + y + " " + w + " " + h);
        return -1;
    }

    @Override
    public boolean snapshot(String path) {
        PlayerLogger.w(TAG, "snapshot not support.");
        return false;
    }

    @Override
    public int getDecoderMode() {
        PlayerLogger.w(TAG, "getDecoderMode");
        return 11;
    }

    @Override
    public int getRenderMode() {
        return mRenderMode;
    }

    @Override
    public void disableRender(boolean disable) throws IllegalStateException {
        PlayerLogger.w(TAG, "disableRender not support. " + disable);
        throw new IllegalStateException("disableRender not support. " + disable);
    }

    @Override
    public void seekTo(int msec, boolean accurate) throws IllegalStateException {
        // The accurate flag is only logged; the call behaves like plain seekTo.
        PlayerLogger.w(TAG, "seekTo(not support accurate). " + msec + " " + accurate);
        seekTo(msec);
    }

    @Override
    public void setPlayBackRate(float rate) throws IllegalStateException {
        PlayerLogger.w(TAG, "setPlayBackRate not support.");
        throw new IllegalStateException("setPlayBackRate not support. " + rate);
    }

    @Override
    public void stop(int flags) throws IllegalStateException {
        PlayerLogger.d(TAG, "stop. " + flags);
        // Allowed from PREPARED, STARTED, PAUSED, STOPPED and PLAYBACK_COMPLETED; END cannot pass
        // because release has already nulled the player. A rejected state only logs, while a
        // player exception is logged and rethrown with the state left unchanged.
        @MediaPlayerState int state = getPlayerState();
        if (mMediaPlayer != null &&
                state != STATE_IDLE &&
                state != STATE_INITIALIZED &&
                state != STATE_PREPARING &&
                state != STATE_ERROR) {
            try {
                mMediaPlayer.stop();
                setPlayerState(MediaPlayerWrapper.STATE_STOPPED);
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e != null ? e.getMessage() : "");
                throw e;
            }
        } else {
            PlayerLogger.w(TAG, "do not stop. state: " + mPlayerStateStr);
        }
    }

    @Override
    public boolean isSystemMediaPlayer() {
        return true;
    }

    /**
     * Translates each native MediaPlayer callback into the matching IQHVCPlayer callback, tagging
     * it with getPlayerId. It is called from prepareAsync after preparation begins, and each call
     * replaces the previous set.
     */
    private void initListener() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    PlayerLogger.d(TAG, "onPrepared");
                    // The state must become PREPARED before the pending seek and mute are applied,
                    // because seekTo and setMute refuse PREPARING. For example, a position option
                    // of 30000 is sought to before the prepared listener fires.
                    setPlayerState(MediaPlayerWrapper.STATE_PREPARED);
                    mPreparing = false;
                    if (mSeekToInitValue > 0) {
                        seekTo(mSeekToInitValue);
                    }
                    // Only a pending mute needs applying here, since an unmuted player already
                    // plays at its current volume.
                    if (mMute) {
                        setMute(mMute);
                    }
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared();
                    }
                }
            });

            mMediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(MediaPlayer mp) {
                    PlayerLogger.d(TAG, "onSeekComplete");
                    if (mOnSeekCompleteListener != null) {
                        mOnSeekCompleteListener.onSeekComplete(getPlayerId());
                    }
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    PlayerLogger.d(TAG, "onCompletion");
                    // MediaPlayer calls its completion listener after an error whose onError
                    // returned false; this guard keeps the state at ERROR and suppresses that
                    // completion.
                    if (getPlayerState() != STATE_ERROR) {
                        setPlayerState(MediaPlayerWrapper.STATE_PLAYBACK_COMPLETED);
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(getPlayerId());
                        }
                    } else {
                        PlayerLogger.w(TAG, "in error state receive complete msg, do nothing.");
                    }
                }
            });

            mMediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    PlayerLogger.d(TAG, "onInfo. what: " + what + " extra: " + extra);
                    switch (what) {
                        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            // On the first real rendering-start, two fixed codes are sent with the
                            // same extra; later rendering-starts and the simulated path are
                            // suppressed by mReceiveRenderMsg.
                            if (!mReceiveRenderMsg) {
                                mReceiveRenderMsg = true;
                                if (mOnInfoListener != null) {
                                    PlayerLogger.i(TAG, "live first start.");
                                    mOnInfoListener.onInfo(getPlayerId(), 2001, 20001);
                                    PlayerLogger.i(TAG, "device render first frame.");
                                    mOnInfoListener.onInfo(getPlayerId(), 2011, 20001);
                                }
                            }
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                            if (mOnBufferingEventListener != null) {
                                mOnBufferingEventListener.onBufferingStart(getPlayerId());
                            }
                            break;
                        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                            if (mOnBufferingEventListener != null) {
                                mOnBufferingEventListener.onBufferingStop(getPlayerId());
                            }
                            break;
                        // Any other info code is forwarded unchanged.
                        default:
                            if (mOnInfoListener != null) {
                                mOnInfoListener.onInfo(getPlayerId(), what, extra);
                            }
                            break;
                    }
                    // Every info event is reported as handled.
                    return true;
                }
            });

            mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    PlayerLogger.w(TAG, "onError. what: " + what + " extra: " + extra);
                    // The state turns to ERROR before the listener runs, so during and after it
                    // isPlaying returns false and getCurrentPosition and getDuration return 0.
                    // With no listener, false is returned and the following completion is ignored
                    // by the guard in onCompletion.
                    setPlayerState(MediaPlayerWrapper.STATE_ERROR);
                    boolean handled = false;
                    if (mOnErrorListener != null) {
                        handled = mOnErrorListener.onError(getPlayerId(), what, extra);
                    }
                    return handled;
                }
            });

            mMediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                    PlayerLogger.d(TAG, "onVideoSizeChanged. width: " + width + " height: " + height);
                    if (mOnVideoSizeChangedListener != null) {
                        mOnVideoSizeChangedListener.onVideoSizeChanged(getPlayerId(), width, height);
                    }
                }
            });

            mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent) {
                    PlayerLogger.d(TAG, "onBufferingUpdate. percent: " + percent);
                    if (mOnBufferingUpdateListener != null) {
                        // Clamps to 0..100, so 120 becomes 100 and -3 becomes 0.
                        if (percent < 0) {
                            percent = 0;
                        } else if (percent > 100) {
                            percent = 100;
                        }

                        // A 100 percent report is dropped while preparation is in progress; other
                        // values pass.
                        if (mPreparing && percent == 100) {
                            PlayerLogger.w(TAG, "onBufferingUpdate(100) invoked while in preparing state - ignoring");
                        } else {
                            mOnBufferingUpdateListener.onBufferingUpdate(getPlayerId(), percent);
                        }
                    }
                }
            });
        }
    }

    /**
     * Bound to the main looper by startTimer, so messages posted from the Timer thread, and those
     * it posts to itself, run on the main thread.
     */
    private class EventHandler extends Handler {
        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START:
                    PlayerLogger.i(TAG, "receive MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START.");
                    // Same once-only guard as the real onInfo path, so only one of the two paths
                    // delivers the first-frame codes.
                    if (!mReceiveRenderMsg) {
                        mReceiveRenderMsg = true;
                        if (mOnInfoListener != null) {
                            PlayerLogger.i(TAG, "[simulate] live first start.");
                            mOnInfoListener.onInfo(getPlayerId(), 2001, 20001);
                            PlayerLogger.i(TAG, "[simulate] device render first frame.");
                            mOnInfoListener.onInfo(getPlayerId(), 2011, 20001);
                        }
                    }
                    break;
                case MSG_QUERY_PLAYING_POSITION:
                    PlayerLogger.i(TAG, "query playing position.(for notify MEDIA_INFO_VIDEO_RENDERING_START)");
                    // Polls every 200 ms while playing until both duration and position exceed 0.
                    // For example, position 0 re-posts the query, while position 180 sets the flag
                    // and sends the simulated rendering-start.
                    if (!mNotifyVideoRenderingMsg) {
                        if (isPlaying()) {
                            int duration = getDuration();
                            int position = getCurrentPosition();
                            if (duration > 0 && position > 0) {
                                mNotifyVideoRenderingMsg = true;
                                if (mHandler != null) {
                                    PlayerLogger.i(TAG, "duration: " + duration + " position: " + position);
                                    mHandler.sendEmptyMessage(MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START);
                                }
                            } else {
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessageDelayed(MSG_QUERY_PLAYING_POSITION, CONSTANT_MSG_QUERY_PLAYING_POSITION_DELAY);
                                }
                            }
                        } else {
                            // When playback is not running the pending query is dropped and
                            // polling ends; mQueryPlayingPosition stays true, so only a later tick
                            // with position above 0 can still send the event.
                            if (mHandler != null) {
                                mHandler.removeMessages(MSG_QUERY_PLAYING_POSITION);
                            }
                        }
                    }
                    break;
                case MSG_PROGRESS_CHANGE:
                    // arg1 carries the duration and arg2 the position, as packed by the timer
                    // task.
                    PlayerLogger.d(TAG, "onProgressChange. state: " + mPlayerStateStr + " duration : " + msg.arg1 + " position : " + msg.arg2);
                    if (mOnProgressChangeListener != null) {
                        mOnProgressChangeListener.onProgressChange(getPlayerId(), msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the Timer thread on each tick, only below API 17, where MediaPlayer lacks
     * MEDIA_INFO_VIDEO_RENDERING_START. A position above 0 posts the rendering-start once; a
     * position of 0 starts the poller once.
     */
    private void simulateMediaPlayerMsg(int duration, int position) {
        if (Build.VERSION.SDK_INT < 17) {
            // simulate MEDIA_INFO_VIDEO_RENDERING_START
            if (position > 0) {
                if (!mNotifyVideoRenderingMsg) {
                    // The flag is set even when no info listener exists, so a listener added later
                    // receives no simulated event until release clears it.
                    mNotifyVideoRenderingMsg = true;
                    if (mOnInfoListener != null) {
                        PlayerLogger.i(TAG, "query video rending status start. position: " + position);
                        mHandler.obtainMessage(MSG_SIMULATE__MEDIA_INFO_VIDEO_RENDERING_START).sendToTarget();
                    }
                }
            } else {
                if (!mNotifyVideoRenderingMsg && !mQueryPlayingPosition) {
                    mQueryPlayingPosition = true;
                    PlayerLogger.i(TAG, "query playing position start.");
                    mHandler.sendEmptyMessageDelayed(MSG_QUERY_PLAYING_POSITION, CONSTANT_MSG_QUERY_PLAYING_POSITION_DELAY);
                }
            }
        }
    }

    /**
     * Returns early while a timer exists, so repeated start calls, such as resuming after pause or
     * the restart inside seekTo, share one timer and one handler.
     */
    private void startTimer() {
        if (mTimer != null && mTimerTask != null) {
            return;
        }

        // The handler is created before the task is scheduled, because the first tick runs at
        // delay 0.
        mHandler = new EventHandler(Looper.getMainLooper());
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // release() may run on the main thread during a tick; the player or handler can
                // then be released or null, so this tick is skipped.
                try {
                    if (mHandler != null &&
                            mMediaPlayer != null &&
                            isPlaying()) {
                        int duration = getDuration();
                        int currentPos = getCurrentPosition();
                        // Skips ticks where duration is 0 (state rejected) or position is -1
                        // (getCurrentPosition failed).
                        if (duration > 0 && currentPos >= 0) {
                            simulateMediaPlayerMsg(duration, currentPos);
                            if (mOnProgressChangeListener != null) {
                                mHandler.obtainMessage(MSG_PROGRESS_CHANGE, duration, currentPos).sendToTarget();
                            }
                        }
                    }
                } catch (IllegalStateException | NullPointerException e) {
                    PlayerLogger.w(TAG, "timer tick skipped: " + e.getMessage());
                }
            }
        };
        // Ticks every 1000 ms at a fixed rate, starting at once; pausing does not cancel it, and
        // ticks while paused do nothing because isPlaying is false.
        mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
    }

    /**
     * Called only from release; it cancels both the Timer and its task so startTimer can build
     * fresh ones.
     */
    private void stopTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    @Override
    public void setDataSource(int playType, @NonNull String sn, @NonNull String rid, @NonNull String fingerPrint, @Nullable Map<String, Object> options) throws
            IOException, IllegalArgumentException, IllegalStateException {
        PlayerLogger.i(TAG, "setDataSource sn=" + sn + " playType=" + playTypeStr(playType));
        // Live play types are rejected outright; only PLAYTYPE_VOD is accepted.
        if (playType != PLAYTYPE_VOD) {
            throw new IllegalArgumentException("playType != IQHVCPlayerAdvanced.PLAYTYPE_VOD");
        }

        if (TextUtils.isEmpty(sn)) {
            throw new IllegalArgumentException("sn is empty!!!");
        }

        // After release the player is null, so this throws; a released wrapper cannot be given a
        // new source.
        if (mMediaPlayer == null) {
            throw new IllegalStateException("mMediaPlayer == null");
        }

        // Options are read before the state check below, so their values are kept even when the
        // source itself is skipped.
        if (options != null && !options.isEmpty()) {
            PlayerLogger.i(TAG, options.toString());
            // for play config
            Object tmpPosition = options.get("position");
            // Only an Integer value counts; a Long position, for example, is silently ignored.
            if (tmpPosition != null && tmpPosition instanceof Integer) {
                if (playType == PLAYTYPE_VOD) {
                    mSeekToInitValue = (int) tmpPosition;
                } else {
                    PlayerLogger.e(TAG, "set data source. option position invalid!");
                }
            }

            Object tmpPositionAccurate = options.get("positionAccurate");
            if (tmpPositionAccurate != null && tmpPositionAccurate instanceof Boolean) {
                PlayerLogger.w(TAG, "seekTo accurate not support!");
            }

            Object tmpScheduleUrl = options.get("scheduleUrl");
            if (tmpScheduleUrl != null && tmpScheduleUrl instanceof String) {
                PlayerLogger.w(TAG, "schedule not support!");
            }

            Object tmpRenderMode = options.get("renderMode");
            if (tmpRenderMode != null && tmpRenderMode instanceof Integer) {
                int arg = (int) tmpRenderMode;
                // Values outside 0 to 2, such as 3, leave the previous render mode in place.
                if (arg >= 0 && arg <= 2) {
                    mRenderMode = arg;
                }
            }

            Object tmpPlayMode = options.get("playMode");
            if (tmpPlayMode != null && tmpPlayMode instanceof Integer) {
                PlayerLogger.w(TAG, "play mode not support!");
            }

            Object tmpMute = options.get("mute");
            if (tmpMute != null && tmpMute instanceof Boolean) {
                // Stored now and applied in onPrepared, since setMute refuses the PREPARING state.
                mMute = (boolean) tmpMute;
            }

            Object tmpStreamType = options.get("streamType");
            if (tmpStreamType != null && tmpStreamType instanceof String) {
                PlayerLogger.w(TAG, "stream type not support!");
            }

            Object tmpPreviewDuration = options.get("previewDuration");
            if (tmpPreviewDuration != null && tmpPreviewDuration instanceof Integer) {
                PlayerLogger.w(TAG, "preview duration not support!");
            }

            Object tmpDecodeMode = options.get("decodeMode");
            if (tmpDecodeMode != null && tmpDecodeMode instanceof Integer) {
                PlayerLogger.w(TAG, "decode mode not support!");
            }
        }

        @MediaPlayerWrapper.MediaPlayerState int state = getPlayerState();
        try {
            // Only IDLE accepts a source; a second call after INITIALIZED just logs without
            // throwing. sn goes to MediaPlayer.setDataSource(String) as a path or URL.
            if (mMediaPlayer != null && state == MediaPlayerWrapper.STATE_IDLE) {
                mMediaPlayer.setDataSource(sn);
                setPlayerState(STATE_INITIALIZED);
            } else {
                PlayerLogger.w(TAG, "do not setDataSource. state: " + mPlayerStateStr);
            }
        } catch (IllegalStateException e) {
            PlayerLogger.w(TAG, e != null ? e.getMessage() : "");
            throw e;
        }
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        PlayerLogger.d(TAG, "prepareAsync.");
        @MediaPlayerWrapper.MediaPlayerState int state = getPlayerState();
        // Passes only from INITIALIZED or STOPPED, since END is reached only through release,
        // which nulls the player.
        if (mMediaPlayer != null &&
                state != STATE_IDLE &&
                state != STATE_PREPARING &&
                state != STATE_PREPARED &&
                state != STATE_STARTED &&
                state != STATE_PAUSED &&
                state != STATE_PLAYBACK_COMPLETED &&
                state != STATE_ERROR) {
            try {
                mMediaPlayer.prepareAsync();
                setPlayerState(MediaPlayerWrapper.STATE_PREPARING);
                mPreparing = true;
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e != null ? e.getMessage() : "");
                throw e;
            }
            // Callbacks are installed after prepareAsync returns; a re-prepare after stop installs
            // a fresh set.
            initListener();
        } else {
            PlayerLogger.w(TAG, "do not prepareAsync. state: " + mPlayerStateStr);
        }
    }

    @Override
    public void start() throws IllegalStateException {
        PlayerLogger.d(TAG, "start.");
        @MediaPlayerWrapper.MediaPlayerState int state = getPlayerState();
        // Allowed from PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED.
        if (mMediaPlayer != null &&
                state != STATE_IDLE &&
                state != STATE_INITIALIZED &&
                state != STATE_PREPARING &&
                state != STATE_STOPPED &&
                state != STATE_ERROR) {
            try {
                mMediaPlayer.start();
                setPlayerState(MediaPlayerWrapper.STATE_STARTED);
                mPlayedAtLeastOnce = true;
                // Progress ticks begin only once playback has really started; a later start reuses
                // the running timer.
                startTimer();
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e != null ? e.getMessage() : "");
                throw e;
            }
        } else {
            PlayerLogger.w(TAG, "do not start. state: " + mPlayerStateStr);
        }
    }

    @Override
    public boolean isPlaying() {
        @MediaPlayerWrapper.MediaPlayerState int state = getPlayerState();
        // IDLE and INITIALIZED still query the player; PREPARING and ERROR return false without
        // asking, and a player exception also yields false.
        if (mMediaPlayer != null &&
                state != STATE_PREPARING &&
                state != STATE_ERROR) {
            try {
                return mMediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e.getMessage());
                return false;
            }
        } else {
            PlayerLogger.w(TAG, "do not isPlaying. state: " + mPlayerStateStr);
            return false;
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        PlayerLogger.d(TAG, "pause.");
        @MediaPlayerWrapper.MediaPlayerState int state = getPlayerState();
        // Allowed only from STARTED, PAUSED and PLAYBACK_COMPLETED.
        if (mMediaPlayer != null &&
                state != STATE_IDLE &&
                state != STATE_INITIALIZED &&
                state != STATE_PREPARING &&
                state != STATE_PREPARED &&
                state != STATE_STOPPED &&
                state != STATE_ERROR) {
            try {
                mMediaPlayer.pause();
                setPlayerState(MediaPlayerWrapper.STATE_PAUSED);
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e != null ? e.getMessage() : "");
                throw e;
            }
        } else {
            PlayerLogger.w(TAG, "do not pause. state: " + mPlayerStateStr);
        }
    }

    @Override
    public boolean isPaused() {
        PlayerLogger.d(TAG, "isPaused.");
        // Derived rather than read from the state. For example, after start and a pause at 5000 ms
        // it returns true, while a fresh player, or one whose position query fails with -1,
        // returns false.
        if (!isPlaying()
                && getCurrentPosition() > 1
                && mPlayedAtLeastOnce) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void seekTo(int position) throws IllegalStateException {
        PlayerLogger.d(TAG, "seekTo. " + position);
        @MediaPlayerWrapper.MediaPlayerState int state = getPlayerState();
        // Allowed from PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED; other states log and
        // return.
        if (mMediaPlayer != null &&
                state != STATE_IDLE &&
                state != STATE_INITIALIZED &&
                state != STATE_PREPARING &&
                state != STATE_STOPPED &&
                state != STATE_ERROR) {
            try {
                PlayerLogger.d(TAG, "do seekTo.");
                mMediaPlayer.seekTo(position);
                // A seek after playback has finished restarts play, so seeking to 10000 at the end
                // resumes from there.
                if (getPlayerState() == MediaPlayerWrapper.STATE_PLAYBACK_COMPLETED) {
                    start();
                }
            } catch (IllegalStateException e) {
                PlayerLogger.w(TAG, e != null ? e.getMessage() : "");
                throw e;
            }
        } else {
            PlayerLogger.w(TAG, "do not seekTo. state: " + mPlayerStateStr);
        }
    }

    @Override
    public int getCurrentPosition() {
        @MediaPlayerWrapper.MediaPlayerState int state = getPlayerState();
        // Returns 0 when the state rejects the query and -1 when the player throws; the timer task
        // relies on -1 to skip a tick.
        if (mMediaPlayer != null &&
                state != STATE_PREPARING &&
                state != STATE_ERROR) {
            try {
                return mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
                PlayerLogger.e(TAG, e.getMessage());
                return -1;
            }
        } else {
            PlayerLogger.w(TAG, "do not getCurrentPosition. state: " + mPlayerStateStr);
            return 0;
        }
    }

    @Override
    public int startRecorder(String localFileSavePath, String name, RecordConfig recordConfig, OnRecordListener listener) {
        PlayerLogger.w(TAG, "startRecorder not support.");
        return -1;
    }

    @Override
    public int getDuration() {
        @MediaPlayerWrapper.MediaPlayerState int state = getPlayerState();
        // Duration is read only after preparation has completed and outside ERROR; otherwise 0.
        if (mMediaPlayer != null &&
                state != STATE_IDLE &&
                state != STATE_INITIALIZED &&
                state != STATE_PREPARING &&
                state != STATE_ERROR) {
            return mMediaPlayer.getDuration();
        } else {
            PlayerLogger.w(TAG, "do not getDuration. state: " + mPlayerStateStr);
            return 0;
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        // Plain stop is stop with flags 0; the flags value is only logged.
        stop(0);
    }

    @Override
    public int stopRecorder() {
        PlayerLogger.w(TAG, "stopRecorder not support.");
        return -1;
    }

    @Override
    public void release() {
        PlayerLogger.d(TAG, "release.");
        // The player is released and nulled first, so every later call becomes a no-op or, for
        // setDataSource, throws; the timer task's own guard handles a tick that races with this.
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        setPlayerState(MediaPlayerWrapper.STATE_END);
        stopTimer();
        // Drops pending progress, polling and simulated messages so none reach listeners after
        // release.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Restores constructor defaults and clears the first-frame flags; the registered listeners
        // are left in place.
        mMute = false;
        mVolume = (float) 1.0;
        mPlayerId = 0;
        mSeekToInitValue = 0;
        mPlayedAtLeastOnce = false;
        mNotifyVideoRenderingMsg = false;
        mQueryPlayingPosition = false;
        mReceiveRenderMsg = false;
        mRenderMode = 0;
        // Surface teardown takes the same lock as the state accessors.
        synchronized (this) {
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            mSurfaceTextCache = null;
        }
    }

    @Override
    public void setMute(boolean mute) throws IllegalStateException {
        PlayerLogger.d(TAG, "setMute. " + mute);
        @MediaPlayerWrapper.MediaPlayerState int state = getPlayerState();
        // Rejected in PREPARING and ERROR without storing the flag. Unmute restores the stored
        // volume, so setVolume(0.4), mute and then unmute plays at 0.4.
        if (mMediaPlayer != null &&
                state != STATE_PREPARING &&
                state != STATE_ERROR) {
            mMute = mute;
            if (mute) {
                mMediaPlayer.setVolume(0, 0);
            } else {
                mMediaPlayer.setVolume(mVolume, mVolume);
            }
        } else {
            PlayerLogger.w(TAG, "do not setMute. state: " + mPlayerStateStr);
        }
    }

    @Override
    public void switchResolution(int resolution, QHVCSwitchResolutionListener listener) {
        PlayerLogger.w(TAG, "switchResolution not support.");
    }

    @Override
    public boolean isMute() {
        PlayerLogger.d(TAG, "isMute.");
        // Returns the stored flag, not a value read back from the player.
        return mMute;
    }

    @Override
    public void setVolume(@FloatRange(from = 0.0, to = 1.0) float volume) throws IllegalStateException {
        PlayerLogger.d(TAG, "setVolume. " + volume);
        @MediaPlayerWrapper.MediaPlayerState int state = getPlayerState();
        // Rejected only in ERROR; the value is kept so unmuting can restore it.
        if (mMediaPlayer != null && state != STATE_ERROR) {
            mVolume = volume;
            mMediaPlayer.setVolume(volume, volume);
        } else {
            PlayerLogger.w(TAG, "do not setVolume. state: " + mPlayerStateStr);
        }
    }

    @Override
    public int switchResolutionStop(String stopName) {
        PlayerLogger.w(TAG, "switchResolutionStop not support.");
        return -1;
    }

    @Override
    public int setResolutionAdapt(boolean autoAdjust, QHVCSwitchResolutionListener listener) {
        PlayerLogger.w(TAG, "setResolutionAdapt not support.");
        return -1;
    }

    @Override
    public float getVolume() throws IllegalStateException {
        PlayerLogger.d(TAG, "getVolume. ");
        // Returns the stored volume rather than querying the player, and 0 once release has nulled
        // the player.
        if (mMediaPlayer != null) {
            return mVolume;
        } else {
            return 0.0f;
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        PlayerLogger.d(TAG, "setScreenOnWhilePlaying. " + screenOn);
        if (mMediaPlayer != null) {
            mMediaPlayer.setScreenOnWhilePlaying(screenOn);
        }
    }

    @Override
    public int getPlayerId() {
        // Lazily set from the player's hashCode with a double check under the lock; after release
        // both fields are cleared, so it returns 0.
        if (mMediaPlayer != null && mPlayerId == 0) {
            synchronized (this) {
                if (mMediaPlayer != null && mPlayerId == 0) {
                    mPlayerId = mMediaPlayer.hashCode();
                    PlayerLogger.d(TAG, "getPlayerId. " + mPlayerId);
                }
            }
        }
        return mPlayerId;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        PlayerLogger.w(TAG, "getMediaInformation not support.");
        // Callers receive null here and must handle it.
        return null;
    }

    /**
     * Each callback reads its listener field when it fires, so a replacement takes effect at once
     * and null silences that event.
     */
    @Override
    public void setOnPreparedListener(IQHVCPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(IQHVCPlayer.OnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(IQHVCPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnCompletionListener(IQHVCPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnInfoListener(IQHVCPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(IQHVCPlayer.OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(IQHVCPlayer.OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnBufferingEventListener(IQHVCPlayer.OnBufferingEventListener listener) {
        mOnBufferingEventListener = listener;
    }

    @Override
    public void setOnProgressChangeListener(IQHVCPlayer.onProgressChangeListener listener) {
        mOnProgressChangeListener = listener;
    }
}
