/*
 * Drives a native media player through PlayerControl for live and on-demand streams: a config and
 * data source are set first, prepareAsync either asks the Schedule service for a play address or
 * uses the sn directly, and start opens the native player. Native messages arriving in onPlayerMsg
 * move a small integer state machine and are translated into OnLiveCloudCallback calls. For
 * on-demand playback a one-second Timer polls position and cache duration and can start adaptive
 * resolution switching, in which ResolutionMgr opens a second PlayerControl that is then swapped
 * in for the current one. Settings given before a native handle exists (mute, background, group,
 * cache path, play mode, half display) are held in fields and applied in setPlayerId. Fields are
 * shared between the caller's thread, mHandler's looper, the Timer thread and whatever thread
 * delivers PlayerCallback messages.
 */
package com.qihoo.livecloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.resolution.PlayMonitor;
import com.qihoo.livecloud.resolution.ResolutionMgr;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.utils.PlayerUtil;
import com.qihoo.videocloud.view.QHVCTextureView;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.model.MediaInformation;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with each PlayerControl it uses through setCallback, so native events reach
 * onPlayerMsg, onUpdateStatus, onMessage and the other PlayerCallback methods here.
 */
public class LiveCloudPlayer implements ILiveCloudPlayer, PlayerCallback {

    private static final String TAG = "LiveCloudPlayer";

    /**
     * The numeric order of these states matters: start refuses to open anything while
     * mCurrentState is at or below STATE_IDLE, so ERROR, UNINIT and IDLE all return early there.
     */
    private static final int STATE_ERROR        = -1;
    private static final int STATE_UNINIT       = 0;
    private static final int STATE_IDLE         = 1;   //setdatasource success
    private static final int STATE_PREPARING    = 2;
    private static final int STATE_PLAYING      = 3;
    private static final int STATE_PAUSED       = 4;
    private static final int STATE_STOP         = 5;
    private static final int STATE_COMPLETED    = 6;

    /**
     * Holds the application context taken in the constructor, so the player keeps no reference to
     * an activity.
     */
    private Context                         mContext            = null;
    /**
     * Read by the Timer thread and by native callbacks without a lock; setCurState is the usual
     * writer, though start and switchResolutionRun also assign it directly.
     */
    private int                             mCurrentState       = STATE_UNINIT;
    /**
     * When true, initPlayerControl acquires a screen-bright wake lock, and stop releases it and
     * clears this flag, so it must be set again before each playback.
     */
    private boolean                         mScreenOnWhilePlaying = false;
    private PowerManager.WakeLock           mWakeLock           = null;
    /**
     * The address actually opened: the sn itself when no scheduling is needed, or the main address
     * returned by the scheduling callback; after a resolution switch it becomes the new config's
     * sn.
     */
    private String                          mPlayUrl;
    /**
     * 2 means on-demand and 1 means live, as tested by isVod and isLive; any other value opens
     * nothing in start.
     */
    private int                             mPlayType;
    /**
     * True between a buffering-start report (ptr 1) and the matching buffering-end report (ptr 0)
     * in replayStatusUpdate; while true, further ptr 1 reports become progress updates.
     */
    private boolean                         mBufferingUpdate    = false;
    private volatile LiveCloudConfig        mLiveCloudConfig;
    /**
     * Volatile and also used as a lock object; it is created in initPlayerControl, replaced by the
     * second player during a resolution switch and set to null in release.
     */
    private volatile PlayerControl          mPlayerControl;
    /**
     * Every user callback goes through this reference and is skipped when it is null.
     */
    private OnLiveCloudCallback             mCallback;
    private ILiveCloudDisplay               mCurrentDisplay;
    /**
     * Every display ever passed to setDisplay, compared by identity in find; created lazily and
     * emptied and nulled in release.
     */
    private LinkedList<ILiveCloudDisplay>   mDisplayList        = null;
    /**
     * Set when a display arrived before a native handle existed (and again by stop and
     * resumePlay), so that the next setPlayerId hands the new handle to mCurrentDisplay once.
     */
    private boolean                         firstSetDisplay     = false;
    /**
     * Handle of the open native player; onPlayerMsg ignores messages from any other handle, and 0
     * means no player is open, which makes several setters defer their work.
     */
    private int                             mPlayerId           = 0;
    /**
     * Set once startRender has been called for the current playback, so later ready messages or
     * display changes do not start rendering twice; cleared by stop and resumePlay.
     */
    private boolean                         mFirstFrame         = false;
    private boolean                         mMute               = false;
    /**
     * Set when setMute ran without a native handle; the pending value is applied in setPlayerId or
     * on the first audio or video ready message, then cleared.
     */
    private boolean                         mUpdateMute         = false;
    /**
     * 11 makes setUseHw ask for hardware decoding priority; every other value, 10 by default, asks
     * for 0. setDecoderMode only stores a value other than 10 when cloud settings allow hardware
     * decoding.
     */
    private int                             mDecodeMode         = 10;
    /**
     * Passed to the scheduling call in doPrepare as its delay argument.
     */
    private int                             mDelaySecond        = 0;
    /**
     * Set when a format-not-supported error is reported, so that the init-failure message that can
     * follow it does not produce a second onError; cleared when that message arrives.
     */
    private boolean                         mFormatNotSupport   = false;
    /**
     * Base address given to Schedule.scheduleDoscheduling; doPrepare replaces it with a fixed
     * default unless test_setSchedulingUrl set it or the cid contains a certain substring.
     */
    private String mUrl          = "http://g2.live.example/";
    /**
     * Protocol code from the scheduling result; in start, 2 selects openLivePlayer, while other
     * values fall through to the on-demand or rtmpLive path. The no-scheduling path sets 8.
     */
    private int    mReturnProto  = 8;
    private int    mType         = 0;
    /**
     * Protocol passed to scheduling; test_setProto keeps it within 1..7 and falls back to 1.
     */
    private int    mProto        = 1;
    private PlayerSettings  mPlayerSettings = null;
    /**
     * When true, doPrepare keeps the address set through test_setSchedulingUrl instead of the
     * default one.
     */
    private boolean         mSetScheduleUrl = false;
    /**
     * Last value passed to setInBackground; it blocks adaptive switching in the timer and is
     * re-applied after a decoder fallback and after a resolution switch.
     */
    private boolean         mInBackground = false;
    /**
     * Pending flag for a background value that arrived while a control existed but no handle did;
     * setPlayerId applies it once.
     */
    private boolean         mSetInBackground = false;//init mPlayerControl suc after set inbackground true
    /**
     * 1 when the scheduling result said the stream is H.265; it selects the HEVC flag for
     * openLivePlayer and the onInfo(110, ...) reports, and it gates the rescheduling in
     * resumePlay.
     */
    private int             mIsHevc      = 0;
    /**
     * Set by resumePlay after an HEVC playback failure so that the next scheduling success calls
     * start(0) directly instead of onPrepared; cleared by stop.
     */
    private boolean         mFailedHevcplayback = false;
    /**
     * Pending group join for addToGroup calls made before any PlayerControl existed; setPlayerId
     * replays it with mGroup.
     */
    private boolean         mAddToGroup = false;
    private int             mGroup = 0;
    /**
     * Last requested start or seek position in milliseconds; it is recorded only and not read back
     * in this class.
     */
    private int             mSeekTo        = 0;
    /**
     * Set by seekTo and cleared when buffering ends in replayStatusUpdate, which then fires
     * onSeekComplete once; while true, adaptive switching is not started and a pending switch is
     * aborted.
     */
    private volatile boolean         mIsSeeking = false;
    /**
     * Display width after applying the sample aspect ratio, as reported to onSizeChanged;
     * mVideoHeight is the raw height.
     */
    private int           mVideoWidth = 0;
    private int           mVideoHeight = 0;
    /**
     * Posts completion, fallback and switch work; on the main looper or on a private looper thread
     * created by the constructor.
     */
    private Handler       mHandler    = null;
    /**
     * Pending cache-file settings for setCacheFilePath calls made without a native handle;
     * setPlayerId applies them once when mSetCacheFilePath is true.
     */
    private String        mFilePath = null;
    private long          mMaxCacheDuration = 0;
    private long          mMaxCacheFileSize = 0;
    private boolean       mSetCacheFilePath = false;
    /**
     * Play mode value; kept with mSetPlayMode for deferral, and also reused by
     * setPlayerControlConfig and switchResolutionRun.
     */
    private int           mMode         = 0;
    private boolean       mSetPlayMode  = false;
    /**
     * Mapped by cStreamType: "audio" to 0, "video" to 1 and anything else to 2.
     */
    private String        mStreamType   = "all";
    /**
     * Applied with setPreviewDuration to each newly opened player when greater than 0; stop resets
     * it to 0, so it has to be set again before each start.
     */
    private int           previewDuration = 0;

    /**
     * True after an audio-ready message with p1 0 and before the following video-ready message;
     * that video-ready message then only starts rendering.
     */
    private volatile boolean onlyAudioPlay = false;
    private volatile boolean videoReadyMsgReceive = false;
    private volatile boolean audioReadyMsgReceive = false;
    /**
     * Guards onCompletion so that the Timer and the native completion message report it only once
     * per playback; cleared by start and seekTo.
     */
    private volatile boolean isPlayComplete = false;

    /**
     * EGL helper used on the swap-surface path; it renders onto the caller's texture and can also
     * feed a recorder surface.
     */
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;
    /**
     * The Surface actually passed to JPlayer.setSurface; guarded by this object's monitor in stop,
     * setSurface and startRecorder.
     */
    private Surface mSurfaceRead = null;
    /**
     * Texture that mSurfaceRead was made for on the direct path, used to detect a changed texture.
     */
    private SurfaceTexture mSurfaceTextCache = null;
    /**
     * Last texture passed to setSurface; lets a repeated null call return early.
     */
    private SurfaceTexture mSurfaceTextureCheck = null;
    /**
     * Viewport kept by setSurfaceViewport so that an EGL surface created later can receive it.
     */
    private int mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight;
    /**
     * Once true it stays true until release, sending every later setSurface call through the EGL
     * path; set by hardware decoding or by hardware recording.
     */
    private boolean mUseSwapSurface = false;
    /**
     * Session id captured in setConfig and handed to ResolutionMgr when a switch begins; it is not
     * updated when resumePlay renames the config's sid.
     */
    private String mSessionId = "";

    //日志上报后缀
    public static final String SESSION_ID_SUFFIX_SWITCH = "__switch";
    /**
     * resumePlay appends this to the current sid, so each HEVC fallback yields a new session id
     * with one more suffix.
     */
    public static final String SESSION_ID_SUFFIX_HEVC_FAILED = "__hevc_failed";//h265不能解码用的

    /**
     * When true, the Timer may start a switch to the next source index on its own; manual
     * switchResolution sets it false.
     */
    private volatile boolean isResolutionAdapt = false;
    private volatile ILiveCloudPlayer.SwitchResolutionListener switchResolutionListener;
    /**
     * Optional rid for each entry of mSource, in the same order; switchResolutionRun uses it to
     * point LocalServerHelper at the new source.
     */
    private String[] mSourceRids;
    private String[] mSource;
    /**
     * Index into mSource of the stream now playing; mSourceIndexCache holds the target index until
     * switchResolutionRun commits it.
     */
    private volatile int mSourceIndex;
    private volatile int mSourceIndexCache;
    /**
     * True from the player swap in switchResolutionRun until the new player's video is ready;
     * while true getCurrentPosition returns the cached position and the Timer skips progress and
     * cache reports.
     */
    private volatile boolean mSwitchResolutionDoing = false;
    private volatile int mSwitchResolutionDoingCachePosition = 0;
    PlayMonitor mPlayMonitor;
    ResolutionMgr mResolutionMgr;
    /**
     * Created lazily, with double-checked locking on the class, by the rid variant of
     * setDataSource; when present the Timer takes the cache duration from it.
     */
    private volatile LocalServerHelper mLocalServerHelper;

    /**
     * Chooses between native recording and the QHVCRecorderSDK path; recomputed only when
     * startRecorder is called with format "mp4".
     */
    private boolean mUseHdRecord = false;

    QHVCRecorderSDK mRecorderSDK;
    private boolean isRecording;
    /**
     * Time of the last prepareAsync call; reportPlayStart logs the time elapsed since then until
     * the first frame.
     */
    private long mStatBeginTick;
    /**
     * Sample aspect ratio from the last -991 message; both must be positive for the width
     * correction in the size-change message to apply.
     */
    private int mSarNum = 0;
    private int mSarDen = 0;

    /**
     * Loads the native libraries, reads the cloud-controlled PlayerSettings and sets up mHandler;
     * a null PlayerSettings is allowed and makes every settings-dependent feature use its default.
     */
    public LiveCloudPlayer(Context context) {
        PlayerLogger.d(TAG, "LiveCloudPlayer init");
        Version.check(Version.V_2_0_1);

        mContext = context.getApplicationContext();

        setAppContext(mContext);

        Stats.coreOpenLuaLib("");
        Stats.coreOpenUdxLib("");

        mPlayerSettings = PlayerSettings.fromJsonStr(CloudControlManager.getInstance().getConfigJson());

        if (mPlayerSettings != null) {
            PlayerLogger.i(TAG, "LiveCloudPlayer " + mPlayerSettings.toString());
        }

        // Off the main thread, the handler gets its own looper thread; mHandler stays null until
        // that thread has run Looper.prepare, and release quits this looper later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            mHandler = new Handler(Looper.getMainLooper());
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Looper.prepare();
                    mHandler = new Handler(Looper.myLooper());
                    Looper.loop();
                }
            }).start();
        }

        // The monitor collects playback statistics that decide adaptive switching; the manager
        // runs the second player during a resolution switch.
        mPlayMonitor = new PlayMonitor();
        mResolutionMgr = new ResolutionMgr();
    }

    /**
     * Returns the build string held in VERSION_2, which prepareAsync and resumePlay also put into
     * session stats as m_ver.
     */
    public static String getVersion() {
        return VERSION_2;
    }

    public static String getNativeVersion() {
        String version = PlayerControl.getNativeVersion();

        return version;
    }


    /**
     * Requires setConfig first; without a config it reports onError(201, 1001) and changes
     * nothing. On success it stores the sn and play type and moves to IDLE, the only state
     * prepareAsync's direct path advances from.
     */
    @Override
    public void setDataSource(String sn, int type) {
        if (mLiveCloudConfig == null) {
            if (mCallback != null) {
                mCallback.onError(201, 1001L);
            }
            return;
        }

        mLiveCloudConfig.setSn(sn);
        mPlayType = type;

        setCurState(STATE_IDLE);
        PlayerLogger.i(TAG, "setDataSource sn=" + sn + " playType=" + playTypeStr(type));

        // With the helper present but no rid, the helper's getCacheDuration skips its lookup
        // because the rid is empty and falls back to the control's value.
        if (mLocalServerHelper != null) {
            mLocalServerHelper.setDataSource(null, sn);
        }
    }

    /**
     * Same as the two-argument form, but also makes sure LocalServerHelper exists and gives it the
     * rid so the Timer can ask it for cache duration.
     */
    @Override
    public void setDataSource(String rid, String sn, int type) {
        if (mLiveCloudConfig == null) {
            if (mCallback != null) {
                mCallback.onError(201, 1001L);
            }
            return;
        }

        setDataSource(sn, type);
        if (mLocalServerHelper == null) {
            synchronized (LocalServerHelper.class) {
                if (mLocalServerHelper == null) {
                    mLocalServerHelper = new LocalServerHelper();
                }
            }
        }
        mLocalServerHelper.setDataSource(rid, sn);
    }

    /**
     * Multi-source form used for resolution switching; it accepts only on-demand (type 2) with an
     * index inside the array, otherwise onError(201, 1003). For example 3 sources with index 3 are
     * rejected.
     */
    @Override
    public void setDataSource(String[] source, int sourceIndex, int type) {
        if (source != null && source.length > 0 && sourceIndex >= 0
                && sourceIndex < source.length && type == 2) {
            // Clears any earlier rids so a later switch does not point LocalServerHelper at a rid
            // from the old list.
            this.mSourceRids = null;
            this.mSource = source;
            this.mSourceIndex = sourceIndex;
            setDataSource(source[sourceIndex], type);

            if (mPlayMonitor != null) {
                mPlayMonitor.stat(2, sourceIndex, 0, source);
            }

        } else {
            if (mCallback != null) {
                mCallback.onError(201, 1003L);
            }
        }
    }

    @Override
    public void setDataSource(String[] rid, String[] source, int sourceIndex, int type) {
        // Like the previous form but also requires one rid per source; for example 3 sources with
        // 2 rids are rejected with onError(201, 1003).
        if (source != null && source.length > 0 && rid != null && rid.length == source.length
                && sourceIndex >= 0 && sourceIndex < source.length && type == 2) {
            this.mSourceRids = rid;
            this.mSource = source;
            this.mSourceIndex = sourceIndex;
            setDataSource(rid[sourceIndex], source[sourceIndex], type);

            if (mPlayMonitor != null) {
                mPlayMonitor.stat(2, sourceIndex, 0, source);
            }

        } else {
            if (mCallback != null) {
                mCallback.onError(201, 1003L);
            }
        }
    }

    /**
     * Accepts null, which makes later setDataSource and doPrepare calls fail through their error
     * callbacks; the sid is kept separately in mSessionId.
     */
    @Override
    public void setConfig(LiveCloudConfig config) {
        mLiveCloudConfig = config;

        if (mLiveCloudConfig != null) {
            mSessionId = config.getSid();
        }

        PlayerLogger.i("LiveCloudPlayer", "set config: " + mLiveCloudConfig);
    }

    public LiveCloudConfig getConfig() {
        PlayerLogger.d(TAG, "get config: " + mLiveCloudConfig);
        return mLiveCloudConfig;
    }

    /**
     * Starts a stats session for the config's sid, then either asks the scheduling service (live
     * streams that need it) or uses the sn as the play URL and reports onPrepared at once.
     */
    @Override
    public void prepareAsync() {
        PlayerLogger.i(TAG, "prepareAsync");

        mStatBeginTick = System.currentTimeMillis();

        if (mLiveCloudConfig != null) {
            Map<String, String> extras = new HashMap<>();
            extras.put("module", "player");
            extras.put("m_ver", LiveCloudPlayer.getVersion());
            extras.put("so_ver", LiveCloudPlayer.getNativeVersion());

            Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(), mLiveCloudConfig.getCid(),
                    mLiveCloudConfig.getNet(), mLiveCloudConfig.getSn(), extras);

        } else {
            Logger.w(TAG, "player config is null. not call session start function!");
        }

        // isNeedSchedule is false for on-demand, so on-demand always takes the direct path below.
        if (isNeedSchedule()) {
            doPrepare(0);
        } else {
            PlayerLogger.d(TAG, "isNeedSchedule not mCallback=" + mCallback);
            if (mLiveCloudConfig != null) {
                mPlayUrl = mLiveCloudConfig.getSn();
                mLiveCloudConfig.setUrl(mPlayUrl);
            }
            // State moves to PREPARING only when a callback is set; without one the state stays
            // IDLE and a later start returns without opening anything.
            if (mCallback != null) {
                mReturnProto = 8;
                setCurState(STATE_PREPARING);
                mCallback.onPrepared();
            }
        }
    }

    /**
     * Either resumes a paused on-demand player or opens a new native player, based on mReturnProto
     * and the play type; it does nothing while the state is IDLE or lower.
     */
    @Override
    public void start(int seekTo, boolean isExactTime) {
        PlayerLogger.i(TAG, "start seekto=" + seekTo + ", state=" + mCurrentState + ", vod=" + isVod());
        isPlayComplete = false;
        // From PAUSED only on-demand resumes, through pause(0); a paused live stream stays paused
        // and state is unchanged.
        if (mCurrentState == STATE_PAUSED) {
            if (isVod() && mPlayerControl != null) {
                PlayerLogger.d(TAG, "LiveCloudPlayer, play");
                mPlayerControl.pause(0);
                setCurState(STATE_PLAYING);
            }
        } else {
            mSeekTo = seekTo;
            setCurState(mCurrentState);
            // For example, start right after setDataSource (state IDLE) returns here; prepareAsync
            // or the scheduling callback must first move the state to PREPARING.
            if (mCurrentState <= STATE_IDLE) {
                return;
            }

            initPlayerControl(mPlayType);
            if (mPlayerControl != null) {
                synchronized (mPlayerControl) {
                    // A stopped or completed player is opened again as a fresh preparation, which
                    // is how start after stop or after completion replays.
                    if (mCurrentState == STATE_STOP || mCurrentState == STATE_COMPLETED) {
                        mCurrentState = STATE_PREPARING;
                    }
                    setCurState(mCurrentState);
                    if (mCurrentState == STATE_PREPARING){
                        // A handle of 0 from openLivePlayer means the native open failed; state
                        // becomes ERROR and onError(203, 1012) is reported, with no startLive.
                        if (mReturnProto == 2) {
                            if (mPlayerControl != null) {
                                PlayerLogger.i(TAG, "mIsHevc="+ mIsHevc);
                                int playerId = mPlayerControl.openLivePlayer(0, 0, mIsHevc);
                                if (playerId != 0) {
                                    if (mCallback != null) {
                                        mCallback.onInfo(112, 0L);
                                    }
                                    // setPlayerId must run before startLive so deferred settings
                                    // and the display handle are in place when native messages
                                    // start arriving.
                                    setPlayerId(playerId);
                                    mPlayerControl.setCallback(this);
                                    if (previewDuration > 0) {
                                        mPlayerControl.setPreviewDuration(playerId, previewDuration);
                                    }
                                    mPlayerControl.startLive();

                                } else {
                                    setCurState(STATE_ERROR);
                                    if (mCallback != null) {
                                        mCallback.onError(203, 1012L);
                                    }
                                }
                            }
                        } else {
                            // Types other than 1 and 2 reach neither branch, so nothing is opened
                            // although the state is PREPARING.
                            if (isVod()){
                                replay(seekTo, isExactTime);
                            } else if (isLive()){
                                rtmpLive();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Plain start uses a non-exact seek.
     */
    @Override
    public void start(int timeMs) {
        start(timeMs, false);
    }

    /**
     * Reads the app's package name (empty if the lookup fails) and passes the hardware flag and
     * name to the native player, after recording the choice as a "decodemd" stat when a config
     * exists.
     */
    private void setUseHw(PlayerControl player, LiveCloudConfig config) {

        String packageName = "";
        try {
            packageName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PlayerLogger.d(TAG, "packageName="+packageName);

        int useHwDecoder = 0;
        if (mDecodeMode == 11) {
            useHwDecoder = 1;
        }

        PlayerLogger.i(TAG, "LiveCloudPlayer, use decode: " + useHwDecoder);

        if (player != null) {
            if (config != null) {
                Stats.notifyCommonStat(config.getSid(), "decodemd",
                        402,
                        0, "b_hwdecode=" + useHwDecoder);
            }

            player.setUseHwDecoderPriority(useHwDecoder, packageName);
        }
    }

    /**
     * Only on-demand can pause; pause(-1) pauses and pause(0) in start resumes. Any pending
     * resolution switch is stopped because the switch logic expects a playing player.
     */
    @Override
    public void pause() {
        PlayerLogger.i(TAG, "pause");
        if (isVod() && mPlayerControl != null) {
            mPlayerControl.pause(-1);
            setCurState(STATE_PAUSED);
            switchResolutionStop("pause action");
        }
    }

    /**
     * Tears down one playback while keeping the PlayerControl object for reuse by the next start;
     * the mode is passed to close unchanged.
     */
    @Override
    public void stop(int mode) {
        PlayerLogger.i(TAG, "LiveCloudPlayer stop");
        mFailedHevcplayback = false;
        unInitTimer();
        // State becomes STOP before close so that setSurface calls racing with the teardown return
        // early.
        setCurState(STATE_STOP);

        if (mPlayerControl != null) {
            synchronized (mPlayerControl) {
                if (mPlayerControl != null) {
                    mPlayerControl.close(mode);
                }
            }
        }

        if (mScreenOnWhilePlaying) {
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mScreenOnWhilePlaying = false;
        }

        previewDuration = 0;
        onlyAudioPlay = false;
        audioReadyMsgReceive = false;
        videoReadyMsgReceive = false;
        // Set so the next setPlayerId hands the new handle to the current display.
        firstSetDisplay = true;
        mFirstFrame = false;
        mPlayerId = 0;

        // Uses the same monitor as the synchronized setSurface, so surfaces are not released while
        // setSurface is using them.
        synchronized (this) {
            if (mSurfaceRead != null) {
                mSurfaceRead.release();
                mSurfaceRead = null;
            }
            mSurfaceTextCache = null;
            mSurfaceTextureCheck = null;
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.release();
                mSurfaceTextureEGLSurface = null;
            }
        }

        PlayerLogger.d(TAG, "LiveCloudPlayer stop end");
        switchResolutionStop("stop action");
    }

    @Override
    public void reset() {
    }

    /**
     * Drops the PlayerControl reference without calling close (closing happens in stop), ends the
     * stats and scheduling sessions, clears displays and returns to UNINIT.
     */
    @Override
    public void release() {
        PlayerLogger.i(TAG, "release");
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            Looper looper = mHandler.getLooper();
            // The main looper belongs to the app and must not be quit; only the private looper
            // made in the constructor is stopped.
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }

        }

        if(mPlayerControl != null) {
            synchronized (mPlayerControl) {
                if(mPlayerControl != null) {
                    mPlayerControl = null;
                }
            }
        }

        if (mLiveCloudConfig != null) {
            Stats.sessionStop(mLiveCloudConfig.getSid());
            Stats.sessionDestroy(mLiveCloudConfig.getSid());
            Schedule.scheduleDestroy(mLiveCloudConfig.getSid());
        }
        setCurState(STATE_UNINIT);
        if (mLiveCloudConfig != null) {
            mLiveCloudConfig = null;
        }
        releaseDisplayList();
        mCurrentDisplay = null;

        mUseSwapSurface = false;
    }

    /**
     * Compares by reference, so an equal but distinct display object counts as not found.
     */
    private boolean find(ILiveCloudDisplay display) {
        boolean result = false;
        if (mDisplayList != null && mDisplayList.size() > 0) {
            synchronized (mDisplayList) {
                for (ILiveCloudDisplay item : mDisplayList) {
                    if (item == display) {
                        result = true;
                        break;
                    }
                }

            }

        }

        return result;
    }

    private void releaseDisplayList() {
        if (mDisplayList != null) {
            synchronized (mDisplayList) {
                if (mDisplayList != null) {
                    mDisplayList.clear();
                    mDisplayList = null;
                }
            }
        }
    }

    /**
     * Makes the given display current: a known display only swaps rendering, a new one is added,
     * gets the handle if one exists and starts rendering if a first frame was already shown.
     */
    @Override
    public void setDisplay(ILiveCloudDisplay display) {
        PlayerLogger.d(TAG, "setDisplay");

        if (display == null) {
            PlayerLogger.d(TAG, "display is null");
            return;
        }

        if (mDisplayList == null) {
            mDisplayList = new LinkedList<>();
        }

        // First display: it gets the handle now if a player is open, otherwise firstSetDisplay
        // makes setPlayerId hand it over later.
        if (mCurrentDisplay == null) {
            if (!find(display)) {
                mDisplayList.add(display);
            }

            mCurrentDisplay = display;
            if (mPlayerId != 0) {
                mCurrentDisplay.setHandle(mPlayerId);
            } else {
                firstSetDisplay = true;
            }

        } else if (mCurrentDisplay != null) {
            // Switching to a display already in the list calls no setHandle; setting the same
            // display again returns with no change.
            if (find(display)) {
                if (mCurrentDisplay != display) {
                    mCurrentDisplay.stopRender();
                    mCurrentDisplay = display;
                    if (mFirstFrame) {
                        mCurrentDisplay.startRender();
                    }
                } else {
                    return;
                }

            } else {
                mCurrentDisplay.stopRender();
                mDisplayList.add(display);
                mCurrentDisplay = display;
                if (mPlayerId != 0) {
                    mCurrentDisplay.setHandle(mPlayerId);
                }

                if (mFirstFrame) {
                    mCurrentDisplay.startRender();
                }
            }
        }
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
        PlayerLogger.d(TAG, "ScreenOnWhilePlaying="+screenOn);
        mScreenOnWhilePlaying = screenOn;
    }

    /**
     * Repeated calls with the same value do nothing. Without a native handle the value is only
     * kept and mUpdateMute makes setPlayerId or the first ready message apply it.
     */
    @Override
    public void setMute(boolean isMute) {
        PlayerLogger.d(TAG, "setMute mMute="+mMute +" mute="+isMute);
        if (mMute == isMute) {
            return;
        }

        mMute = isMute;
        if (mPlayerControl != null && mPlayerControl.getPlayerId() != 0) {
            PlayerLogger.d(TAG, "setMute handle=" + mPlayerControl.getPlayerId());
            mPlayerControl.setMute(mMute);
        } else {
            mUpdateMute = true;
            PlayerLogger.d(TAG, "setMute mUpdateMute="+mUpdateMute);
        }
    }

    private int           mHalfDisplayer = 0;
    /**
     * 0 is ignored, so a half-display value once set cannot be cleared through this method;
     * without a handle the value waits in mHalfDisplayer for setPlayerId.
     */
    public void           setHalfDisplay(int which) {
        if (which == 0) return;

        if (mPlayerControl != null && mPlayerControl.getPlayerId() != 0) {
            PlayerLogger.i(TAG, "setHalfDisplay half : " + which);
            mPlayerControl.setHalfDisplay(which);
        } else {
            mHalfDisplayer = which;
        }


    }

    @Override
    public void setOnLiveCloudCallback(OnLiveCloudCallback callback) {
        mCallback = callback;
    }

    @Override
    public int getVideoWidth() {
        return mVideoWidth;
    }

    @Override
    public int getVideoHeight() {
        return mVideoHeight;
    }

    /**
     * Calling setCurState with the current value only logs it; the result reflects the cached
     * state, not a query to the native player.
     */
    @Override
    public boolean isPlaying() {
        PlayerLogger.d(TAG, "isPlaying");
        setCurState(mCurrentState);
        return mCurrentState == STATE_PLAYING;
    }

    @Override
    public boolean isPaused() {
        PlayerLogger.d(TAG, "isPaused");
        setCurState(mCurrentState);
        return mCurrentState == STATE_PAUSED;
    }

    @Override
    public boolean snapshot(String url) {
        boolean result = false;
        if (mPlayerControl != null) {
            result = mPlayerControl.snapshot(url);
        }

        return result;
    }

    public static int generateThumbnail(String inputPath, String outputPath, int thumbWidth, int thumbHeight, long offsetMs) {
        return PlayerControl.generateThumbnail(inputPath, outputPath, thumbWidth, thumbHeight, offsetMs);
    }

    @Override
    public void seekTo(int timeMs) {
        seekTo(timeMs, false);
    }

    /**
     * Only on-demand with an open control seeks; mIsSeeking stays true until buffering ends so
     * onSeekComplete is reported after the seek has loaded, and a pending resolution switch is
     * cancelled.
     */
    @Override
    public void seekTo(int timeMs, boolean isExactTime) {
        PlayerLogger.i(TAG, "seekTo=" + timeMs + " accurate: " + isExactTime);
        if (isVod()) {
            if (mPlayerControl != null) {
                mSeekTo = timeMs;
                // Seeking after completion resumes playback, so the state goes back to PLAYING and
                // completion may be reported again.
                if (mCurrentState == STATE_COMPLETED) {
                    setCurState(STATE_PLAYING);
                }
                isPlayComplete = false;
                mIsSeeking = true;
                int ret = 0;
                ret = mPlayerControl.seekTo(timeMs, isExactTime);
                PlayerLogger.i(TAG, "seekReturn=" + ret);
                if (mPlayMonitor != null) {
                    mPlayMonitor.stat(6, 0, 0, null);
                }
                switchResolutionStop("seek action");
            }
        }
    }

    /**
     * Casting the packed long to int keeps its low 32 bits, the duration; for example position
     * 5000 and duration 60000 pack to (5000 << 32) | 60000 and yield 60000. Live streams return 0.
     */
    @Override
    public int getDuration() {
        PlayerLogger.d(TAG, "getDuration");
        int time = 0;
        if (isVod()) {
            if (mPlayerControl != null) {
                long result = mPlayerControl.getPosition();
                if (result !=0 ) time = (int)result;
            }
        }

        return time;
    }

    @Override
    public int getCurrentPosition() {
        PlayerLogger.d(TAG, "getCurrentPosition");
        int time = 0;
        if (isVod()) {
            if (mPlayerControl != null) {
                // For the packed value above, shifting right by 32 gives 5000 ms.
                long result = mPlayerControl.getPosition();
                if (result !=0 ) {
                    // high 32 bits hold the position, low 32 bits the duration
                    time = (int) ((result >> 32) & 0xffffffff);
                    // During a switch the new player's position is not yet meaningful, so the
                    // position saved just before the swap is returned.
                    if (!mSwitchResolutionDoing) {
                        return time;
                    } else {
                        PlayerLogger.d(TAG, "get current position. switch resolution doing cache position: " + mSwitchResolutionDoingCachePosition);
                        return mSwitchResolutionDoingCachePosition;
                    }
                }
            }
        }

        return time;
    }

    private String playTypeStr(int type) {
        String strType = "LIVE";
        if (type == 2) {
            strType = "VOD";
        }

        return strType;
    }

    /**
     * Creates the PlayerControl once and pushes the config's uid, cid, sn and sid to it on every
     * call; any exception is only printed, which leaves mPlayerControl possibly null for the
     * caller to check.
     */
    @SuppressLint("Wakelock")
    private void initPlayerControl(int type) {
        PlayerLogger.d(TAG, "initPlayerControl playType=" + playTypeStr(type));
        try {
            if (mPlayerControl == null) {
                mPlayerControl = new PlayerControl();
            }
            if (mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setUid(mLiveCloudConfig.getUid());
            }
            if (mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setCid(mLiveCloudConfig.getCid());
            }

            if (mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setSN(mLiveCloudConfig.getSn());
            }

            if (mPlayerControl != null && mLiveCloudConfig != null) {
                mPlayerControl.setSid(mLiveCloudConfig.getSid());
            }

            // A fresh wake lock is made only when none is held; stop releases it.
            if (mScreenOnWhilePlaying && (mWakeLock == null || !mWakeLock.isHeld())) {
                PowerManager pm = null;
                pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Play Lock");
                mWakeLock.acquire();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isVod() {
        return mPlayType == 2;
    }

    private boolean isLive() {
        return mPlayType == 1;
    }

    /**
     * On-demand never schedules; live schedules only when the config has a non-empty sn and
     * Schedule.scheduleIsNecessary agrees.
     */
    private boolean isNeedSchedule() {
        boolean result = false;
        if (isVod()) {
            return result;
        }

        if (mLiveCloudConfig != null && !TextUtils.isEmpty(mLiveCloudConfig.getSn())) {
            result = Schedule.scheduleIsNecessary(mLiveCloudConfig.getSn());
            PlayerLogger.d(TAG, "need schedule="+result);
        }

        return result;
    }

    /**
     * Opens the on-demand stream at seekTo (exact seek passed as 1, otherwise 0) and starts the
     * progress Timer first; an exception sets ERROR and reports onError(202, 1002).
     */
    private void replay(int seekTo, boolean isExactTime) {
        PlayerLogger.d(TAG, "replay="+seekTo);
        initTimer();
        try {
            int playerId = 0;
            if (mPlayerControl != null) {
                playerId = mPlayerControl.openHls(mPlayUrl, 1, seekTo, true, isExactTime ? 1 : 0);
                setPlayerId(playerId);

                if (mPlayerSettings != null) {
                    mPlayerControl.playerSetting(mPlayerSettings);
                }

                mPlayerControl.setCallback(this);

                // A 0 handle from openHls skips startLive; settings and callback have still been
                // applied.
                if (playerId != 0) {
                    if (previewDuration > 0) {
                        mPlayerControl.setPreviewDuration(playerId, previewDuration);
                    }
                    mPlayerControl.startLive();

                }

                PlayerLogger.d(TAG, "open hls handle=" + playerId + " seekto=" + seekTo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setCurState(STATE_ERROR);
            if (mCallback != null) {
                mCallback.onError(202, 1002L);
            }
        }
    }

    /**
     * Opens a live URL directly; onInfo(112, 0) is reported before the handle is checked, so it
     * also fires when openVideoUrl returns 0, which then skips startLive.
     */
    private void rtmpLive() {
        PlayerLogger.d(TAG, "rtmpLive");
        if (mPlayerControl != null) {
            int playerId = mPlayerControl.openVideoUrl(mPlayUrl);
            PlayerLogger.d(TAG, "openVideoUrl handle : " + playerId);
            if (mCallback != null) {
                mCallback.onInfo(112, 0L);
            }
            setPlayerId(playerId);
            if (mPlayerSettings != null) {
                mPlayerControl.playerSetting(mPlayerSettings);
            }
            mPlayerControl.setCallback(this);

            if (playerId != 0) {
                if (previewDuration > 0) {
                    mPlayerControl.setPreviewDuration(playerId, previewDuration);
                }
                mPlayerControl.startLive();
            }
        }
    }

    /**
     * Requests a play address from the scheduling service; the callback runs on the scheduler's
     * thread, moves the state to PREPARING on success (event 4 with addresses) and ERROR on event
     * 5, and ignores other events except for logging.
     */
    private void doPrepare(int cid) {
        if (mLiveCloudConfig == null) {
            if (mCallback != null) {
                mCallback.onError(202, 1002L);
            }
            return;
        }

        // Unless a test address was set or the cid contains this substring, the default scheduling
        // address is used.
        if ( mSetScheduleUrl == false && !mLiveCloudConfig.getCid().contains("huajiao") ){
            mUrl = "http://g.live.example/";
        }
        Schedule.scheduleDoscheduling(mLiveCloudConfig.getSid(), mUrl, mDelaySecond, "0", null, mType, mProto, null, null, mLiveCloudConfig.getSign(), "h265", "sd", mStreamType, new ScheduleCallBack() {
            @Override
            public void scheduleState(int event, int param, String sid, ServerAddrs addrs) {
                PlayerLogger.i(TAG, "enent=" + event + " sid=" + sid + " ServerAddrs: " + (addrs == null ? "" : addrs.toString()));
                if (event == 4 && addrs != null) {
                    PlayerLogger.d(TAG, addrs.toString());
                    mReturnProto = addrs.getProto();
                    mPlayUrl = addrs.getMainAddr();
                    mIsHevc = addrs.getIsH265();

                    setCurState(STATE_PREPARING);

                    if (mLiveCloudConfig != null) {
                        mLiveCloudConfig.setUrl(mPlayUrl);
                    }

                    // After an HEVC fallback the new address is played at once with start(0)
                    // instead of asking the app to start again.
                    if (mFailedHevcplayback) {
                        start(0);
                    } else {
                        if (mCallback != null) {
                            mCallback.onPrepared();
                        }
                    }
                } else if (event == 5) {
                    setCurState(STATE_ERROR);
                    if (mCallback != null) {
                        mCallback.onError(202, 1002L);
                    }
                }
            }
        });
    }

    /**
     * Translates native player messages into state changes and user callbacks; each case is keyed
     * by the message type, and p1 and p2 carry type-specific values.
     */
    @Override
    public void onPlayerMsg(int handle, int msgType, long p1, long p2, int ptr) {

        // Messages from a closed or swapped-out player carry an old handle and are dropped here;
        // test_hard_decoder_error sends handle 0, which passes only while no player is open.
        if (handle != mPlayerId) {
            PlayerLogger.d(TAG, "player id is diff! handle=" + handle +
                    " command=" + msgType + " para1=" + p1 + " para2=" + p2 + " user=" + ptr);
            return;
        }

        switch (msgType) {
            case 10: {
                PlayerLogger.i(TAG, "JPLAYER_MSG_START_SUCCESS");
            }
            break;
            // Connection failure: p1 0 maps to error extra 1013, p1 1 to 1030 and anything else to
            // 1000, all with what 203.
            case -975: {
                setCurState(STATE_ERROR);
                PlayerLogger.e(TAG, "JPLAYER_MSG_CONNECT_FAILED");
                if (p1 == 0) {
                    if (mCallback != null) {
                        mCallback.onError(203, 1013L);
                    }
                } else if (p1 == 1) {
                    if (mCallback != null) {
                        mCallback.onError(203, 1030L);
                    }
                } else {
                    if (mCallback != null) {
                        mCallback.onError(203, 1000L);
                    }
                }
            }
            break;

            case -899: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_BUSY");
            }
            break;

            case -974: {
                PlayerLogger.i(TAG, "JPLAYER_MSG_CONNECT_COMPLETE");
                // If completion arrives while playing on-demand, a final progress report with
                // position equal to duration is sent first.
                if (mCurrentState == STATE_PLAYING) {
                    if (isVod() && mCallback != null) {
                        int progress = getDuration();
                        mCallback.onProgressChange(progress, progress);
                    }
                }
                setCurState(STATE_COMPLETED);
                // Shares isPlayComplete with the Timer so onCompletion fires once; it is posted to
                // the front of the handler queue so it runs before pending posted work.
                if (!isPlayComplete) {
                    isPlayComplete = true;
                    if (mCallback != null && mHandler != null) {
                        mHandler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                if (mCallback != null) {
                                    mCallback.onCompletion();
                                }
                            }
                        });
                    }
                }

            }
            break;

            // Cache result: p1 1 is reported as onInfo(109, 1) and any other value as onInfo(109,
            // 0).
            case -929: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEOCACHE handle=" + handle +
                        " para1=" + p1);
                if (mCallback != null) {
                    if (p1 == 1) {
                        mCallback.onInfo(109, 1L);
                    } else {
                        PlayerLogger.e(TAG, "JPLAYER_MSG_VIDEOCACHE failed");
                        mCallback.onInfo(109, 0L);
                    }
                }
            }
            break;
            case -994: {
                if (mCallback != null) {
                    PlayerLogger.d(TAG, "JPLAYER_MSG_DVRENDER handle=" + handle
                            + " para1=" + p1 + " para2=" + p2);
                    mCallback.onDvRenderCb(handle, p1, p2);
                }
                break;
            }

            // Forwarded through the same render callback with p1 replaced by -700 so the app can
            // tell this message from the ordinary render message.
            case -700: {
                if (mCallback != null) {
                    PlayerLogger.d(TAG, "JPLAYER_MSG_DVRENDER_RESETSURFACE handle=" + handle
                            + " para1=" + p1 + " para2=" + p2);
                    mCallback.onDvRenderCb(handle, -700L, p2);
                }
                break;
            }

            // Video ready: completes a pending resolution switch, starts rendering, moves
            // PREPARING to PLAYING, starts sound, reports play start and applies any deferred
            // mute.
            case -999: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEO_IS_READY. para1: " + p1);
                if (mSwitchResolutionDoing) {
                    mSwitchResolutionDoing = false;
                    if (switchResolutionListener != null) {
                        switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);

                    }
                }
                // When audio-ready already moved the state to PLAYING, this message only starts
                // rendering and breaks before the deferred mute step, which the audio-ready case
                // has already handled.
                if (onlyAudioPlay) {
                    onlyAudioPlay = false;
                    if (isPlaying() && mCurrentDisplay != null) {
                        PlayerLogger.d(TAG, "startRender handle : " + mPlayerId);

                        if (!mFirstFrame) {
                            mCurrentDisplay.startRender();
                            mFirstFrame = true;
                        }
                    }
                    break;
                }

                // Only the first ready message of a preparation changes state; later video-ready
                // messages skip this block.
                if (mCurrentState == STATE_PREPARING) {
                    setCurState(STATE_PLAYING);

                    if (mCurrentDisplay != null) {
                        PlayerLogger.d(TAG, "startRender handle : " + mPlayerId);

                        if (!mFirstFrame) {
                            mCurrentDisplay.startRender();
                            mFirstFrame = true;
                        }
                    }

                    if (mPlayerControl != null) mPlayerControl.playSound();
                    reportPlayStart();
                    PlayerLogger.d(TAG, "mIsHevc=" + mIsHevc);
                    if (mIsHevc == 1) {
                        if (mCallback != null) {
                            mCallback.onInfo(110, 1L);
                        }
                    }

                }

                if (mUpdateMute && mPlayerControl != null) {
                    mPlayerControl.setMute(mMute);
                    mUpdateMute = false;
                }
            }
            break;
            // Audio ready: a non-zero p1 means video is still expected, so nothing else happens;
            // p1 0 starts an audio-only playback the same way video-ready would, but without
            // rendering.
            case -992: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_AUDIO_IS_READY para1: " + p1);
                audioReadyMsgReceive = true;
                if (0 != p1) {
                    onlyAudioPlay = false;
                    break;
                }

                onlyAudioPlay = true;
                if (mCurrentState == STATE_PREPARING) {
                    setCurState(STATE_PLAYING);

                    if (mPlayerControl != null) {
                        mPlayerControl.playSound();
                    }
                    reportPlayStart();
                    PlayerLogger.d(TAG, "mIsHevc=" + mIsHevc);
                    if (mIsHevc == 1) {
                        if (mCallback != null) {
                            mCallback.onInfo(110, 1L);
                        }
                    }
                }

                if (mUpdateMute && mPlayerControl != null) {
                    mPlayerControl.setMute(mMute);
                    mUpdateMute = false;
                }
            }
            break;


            // Buffering start is reported only while PLAYING, as onBufferingUpdate(0, 0); the stop
            // message below reports (1, 100).
            case -950: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_STARTBUFFERING");
                setCurState(mCurrentState);
                if (mCurrentState != STATE_PLAYING) {
                    break;
                }

                if (mCallback != null) {
                    mCallback.onBufferingUpdate(0, 0);
                }
            }
            break;
            case -949: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_STOPBUFFERING");
                setCurState(mCurrentState);
                if (mCurrentState != STATE_PLAYING) {
                    break;
                }

                if (mCallback != null) {
                    mCallback.onBufferingUpdate(1, 100);
                }
            }
            break;

            // File-not-open is reported as onError(206, p1) without changing state.
            case -931: {
                String string = "JPLAYER_MSG_ERROR_FILENOTOPEN handle=" + handle +
                          " command=" + msgType + " para1=" + p1 + " para2=" + p2 + " user=" + ptr;
                PlayerLogger.e(TAG, string);
                if (mCallback != null) {
                    mCallback.onError(206, p1);
                }
            }
            break;
            // Recording errors move the player to ERROR although playback itself may continue; the
            // extras 1040 and 1041 separate a generic failure from an invalid file.
            case -989: {
                PlayerLogger.e(TAG, "JPLAYER_MSG_RECORD_ERROR");
                setCurState(STATE_ERROR);
                if (mCallback != null) {
                    mCallback.onError(204, 1040L);
                }
                break;
            }

            case -500: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_RECORD_SUCCUSS handle=" + handle);
                if (mCallback != null) {
                    mCallback.onInfo(122, p1);
                }

                break;
            }

            case -977: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_RECORD_TIMER");
                if (mCallback != null) {
                    mCallback.onInfo(102, p1);
                }
                break;

            }

            case -987: {
                PlayerLogger.e(TAG, "JPLAYER_MSG_RECORD_INVALID_FILE");
                setCurState(STATE_ERROR);
                if (mCallback != null) {
                    mCallback.onError(204, 1041L);
                }

                break;
            }

            case -988: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_RECORD_ENDSTREAM");
                if (mCallback != null) {
                    mCallback.onInfo(103, 101L);
                }
                break;
            }

            case -998: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEO_RESOLUTION");
                break;
            }

            // The reported width is scaled by the sample aspect ratio from the last -991 message;
            // for example 720x576 with SAR 16/15 becomes 768x576.
            case -995: {
                mVideoWidth = (int) p1;
                mVideoHeight = (int) p2;
                final String info = "JPLAYER_MSG_VIDEO_SIZE_CHANGE videoWidth=" + mVideoWidth +" videoHeight=" + mVideoHeight;
                PlayerLogger.i(TAG, info);
                if (mSarNum > 0 && mSarDen > 0) {
                    // apply the sample aspect ratio to the width
                    mVideoWidth = mVideoWidth * mSarNum / mSarDen;
                }
                if (mCallback != null) {
                    mCallback.onSizeChanged(mVideoWidth, mVideoHeight);
                }
                break;
            }
            // Stores the sample aspect ratio for later size-change messages; nothing is reported
            // here.
            case -991: {
                mSarNum = (int) p1;
                mSarDen = (int) p2;
                String info = "JPLAYER_MSG_VIDEO_SAR mSarNum=" + mSarNum +" mSarDen=" + mSarDen;
                PlayerLogger.i(TAG, info);
                break;
            }
            case -973: {
                PlayerLogger.i(TAG, "JPLAYER_MSG_CONNECT_INBACKGOURND");
                if (mCallback != null) {
                    mCallback.onInfo(108, -973L);
                }
                break;
            }
            case -979: {
                PlayerLogger.i(TAG, "JPLAYER_MSG_SESSION_CLOSED");
                if (mCallback != null) {
                    mCallback.onInfo(107, -979L);
                }
                break;
            }
            case -978: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_SESSION_CONNECTED");
                break;
            }
            case -997: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_AUDIO_IS_SILENT");
                break;
            }
            // Sets mFormatNotSupport so the init-failure message that may follow does not report a
            // second error.
            case -930: {
                setCurState(STATE_ERROR);
                PlayerLogger.e(TAG, "JPLAYER_MSG_ERROR_FORMATNOTSUPPORT");
                mFormatNotSupport = true;
                if (mCallback != null) {
                    mCallback.onError(205, p1);
                }
                break;
            }
            // Reports onError(203, 1011) unless a format-not-supported error was just reported, in
            // which case it only clears that flag.
            case -1001: {
                PlayerLogger.e(TAG, "JPLAYER_MSG_NO_INIT_FAIL");
                if (mFormatNotSupport) {
                    mFormatNotSupport = false;
                    break;
                }
                setCurState(STATE_ERROR);
                if (mCallback != null) {
                    mCallback.onError(203, 1011L);
                }
                break;
            }

            case -1000: {
                PlayerLogger.e(TAG, "JPLAYER_MSG_SUBSCRIBE_FAILED");
                setCurState(STATE_ERROR);
                if (mCallback != null) {
                    mCallback.onError(203, 1014L);
                }
                break;
            }
            // Buffering status for on-demand playback: p1 and p2 carry progress and ptr is the
            // buffering flag.
            case -996: {
                // player status update
                replayStatusUpdate(p1, p2, ptr);
                break;
            }
            // HEVC playback failed: report onInfo(110, 0) if the stream was HEVC, stop on the
            // handler, then after 2500 ms call resumePlay, which reschedules under a suffixed
            // session id and plays the new address. Both posts use one handler, so stop runs
            // before resumePlay.
            case -920: {
                PlayerLogger.e(TAG, "JPLAYER_MSG_FAILED_HEVCPLAYBACK");

                if (mIsHevc == 1 && mCallback != null) {
                    mCallback.onInfo(110, 0L);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayerLogger.d(TAG, "stop play h265");
                        Stats.sessionStop(mLiveCloudConfig.getSid());
                        if (mCurrentDisplay != null) {
                            mCurrentDisplay.stopRender();
                        }
                        stop(0);
                    }
                });
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        resumePlay();
                    }
                }, 2500);
                break;
            }
            // Hardware decoding is unsupported: log a "hwdecodefail" stat with the URL-encoded
            // address and p2, then on the handler restart the same stream with decoder mode 10
            // from the current position.
            case -800: {
                PlayerLogger.e(TAG, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT");
                if (mCallback != null && mLiveCloudConfig != null) {
                    String encodeUrl = "";
                    try {
                        encodeUrl = URLEncoder.encode(mPlayUrl,"utf-8");
                    } catch (UnsupportedEncodingException e) {
                        encodeUrl = "";
                        PlayerLogger.d(TAG,e.getMessage());
                    }
                    if (!TextUtils.isEmpty(encodeUrl)) {
                        String s = "b_url="+encodeUrl
                                +"&b_ishevc="+mIsHevc;
                        Stats.notifyCommonStat(mLiveCloudConfig.getSid(), "hwdecodefail",
                                403, (int) p2, s);
                    }
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayerLogger.i(TAG,"JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT switch soft decode");
                        // Read before stop, which resets the player; for live streams it is 0.
                        int seekValue = getCurrentPosition();

                        LiveCloudPlayer.this.stop(0);

                        LiveCloudPlayer.this.setDecoderMode(10);
                        PlayerLogger.d(TAG, "LiveCloudPlayer setDecoderMode(ILiveCloudPlayer.DecoderMode.LIVECLOUD_SOFT_DECODE_MODE) seekValue = "+seekValue);

                        // After stop the handle is 0, so setInBackground only sets the pending
                        // flag and setPlayerId re-applies it on the new player.
                        if (mInBackground) {
                            LiveCloudPlayer.this.setInBackground(true);
                            PlayerLogger.d(TAG,"LiveCloudPlayer setInBackground(true)");
                        }

                        LiveCloudPlayer.this.start(seekValue);
                    }
                });
                break;
            }
            default: {
                PlayerLogger.d(TAG, "JPLAYER_MSG_OTHER handle=" + handle +
                        " command=" + msgType + " para1=" + p1 + " para2=" + p2 + " user=" + ptr);
                break;
            }
        }

    }

    /**
     * Turns status reports into buffering callbacks: ptr 1 starts buffering and later ptr 1
     * reports give progress p1 * 100 / p2, capped at 100; ptr 0 ends buffering and completes any
     * pending seek. For example p1 30 and p2 120 give 25.
     */
    private void replayStatusUpdate(long p1, long p2, int ptr) {
        if (ptr == 1 && mBufferingUpdate) {//正在缓冲中
            int progress = 0;
            if (p2 > 0 && p1 > 0) {
                progress = (int) (p1 * 100 / p2);
            }

            if (progress > 100) progress = 100;
            PlayerLogger.d(TAG,"onBufferingUpdate Buffer.PROGRESS. progress: " + progress);
            if (mCallback != null) {
                mCallback.onBufferingUpdate(2, progress);
            }
            return;
        }

        // First ptr 1 report of a buffering period: mark it and report onBufferingUpdate(0, 0).
        if (ptr == 1) {
            mBufferingUpdate = true;
            if (mCallback != null) {
                PlayerLogger.d(TAG,"onBufferingUpdate Buffer.START. ");
                if (mPlayMonitor != null) mPlayMonitor.stat(4, 0, 0, null);
                mCallback.onBufferingUpdate(0, 0);
            }
        }

        // ptr 0 ends buffering only if it had started, so a stray end report does not produce a
        // stop callback or an onSeekComplete.
        if (ptr == 0 && mBufferingUpdate) {
            mBufferingUpdate = false;
            if (mCallback != null ) {
                PlayerLogger.d(TAG,"onBufferingUpdate Buffer.STOP. position: " + getCurrentPosition());

                if (mPlayMonitor != null) mPlayMonitor.stat(4, 1, 0, null);

                mCallback.onBufferingUpdate(1, 100);

                // onSeekComplete is reported only when buffering ends, and only once for a seekTo.
                if (mIsSeeking) {
                    mIsSeeking = false;
                    mCallback.onSeekComplete();
                }
            }
        }
    }

    /**
     * Live only, while PLAYING: the sum of up and down flow is reported in units of 1024 as
     * onInfo(105, ...) and the delay as onInfo(106, ...). For example 3072 + 1024 gives 4; a sum
     * of 0 or less gives 0.
     */
    @Override
    public void onUpdateStatus(int playTime, int upFlow, int downFlow, int delay, int downSpeed, int totalNetSpeed, int disCardFrame, int repeatFrame, int width, int height) {
        if (mCallback != null && mCurrentState == STATE_PLAYING) {
            if (isLive() ) {
                PlayerLogger.d(TAG, "onLiveUpdateStatus");
                setCurState(mCurrentState);
                int onFlow = upFlow + downFlow;
                if (onFlow <= 0) onFlow = 0;
                else
                    onFlow = onFlow / 1024;
                mCallback.onInfo(105, onFlow);
                mCallback.onInfo(106, delay);
            }
        }
    }

    /**
     * Only logs, and only for live with settings that enable the play-state upload.
     */
    @Override
    public void onUpdateGPPlayState(int p1, long p2, long p3, long p4) {
        if (isLive() && mPlayerSettings != null && mPlayerSettings.getGp_play_state_upload() != 0) {
            PlayerLogger.d(TAG, "onUpdateGPPlayerState nt = " + p2 + ", bvt = " + p3 + ", bat = " + p4);
        }
    }

    /**
     * Applies decoder, HEVC decoder, stream type and play mode to a given control and handle; a
     * null control or a 0 handle leaves it unchanged.
     */
    public void setPlayerControlConfig(PlayerControl player, LiveCloudConfig config, int handle) {
        PlayerLogger.d(TAG, "set player control config.");
        if (player != null && handle != 0) {
            setUseHw(player, config);
            setUseQy265dec(player, handle, true);
            player.setStreamType(cStreamType());
            player.setPlayMode(mMode);
        }
    }

    private Timer              mTimer = null;
    private TimerTask          mTimerTask = null;

    /**
     * Creates one Timer and one task; the task runs every 1000 ms starting immediately, on the
     * Timer's own thread, so every callback it makes arrives on that thread. Repeated calls while
     * both exist add nothing.
     */
    private void initTimer() {
        if (mTimer == null) {
            PlayerLogger.d(TAG,"initTimer");
            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // An error state ends the polling from inside the task; unInitTimer cancels
                    // both the task and the Timer.
                    if (mCurrentState == STATE_ERROR) {
                        PlayerLogger.d(TAG, "drop run");
                        unInitTimer();
                        return;
                    }
                    // While paused, only cache duration is reported; position and progress are
                    // read only while PLAYING.
                    if ((mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED)
                            && isVod() && !mSwitchResolutionDoing) {
                        long result = 0;
                        if (mPlayerControl != null && mCurrentState == STATE_PLAYING) {
                            synchronized (mPlayerControl) {
                                if (mPlayerControl != null) {
                                    result = mPlayerControl.getPosition();
                                }
                            }

                            if (result != 0) {
                                // For example a packed value of (5000 << 32) | 60000 gives
                                // position 5000 and total 60000.
                                int position =  (int) ((result >> 32) & 0xffffffff);
                                int total = (int) (result & 0xffffffff);
                                if (mCallback != null && total != 0) {
                                    PlayerLogger.v(TAG, "onProgressChange total : " + total + " position : " + position);
                                    mCallback.onProgressChange(total, position);

                                    // Reaching the end reported by the native player counts as
                                    // completion; the shared isPlayComplete flag keeps the native
                                    // completion message from reporting it again.
                                    if (total == position && !isPlayComplete) {
                                        isPlayComplete = true;
                                        unInitTimer();
                                        setCurState(STATE_COMPLETED);
                                        PlayerLogger.d(TAG, "onCompletion");
                                        mCallback.onCompletion();
                                    }
                                }

                                if (mPlayMonitor != null) {
                                    mPlayMonitor.stat(1, total, position, null);
                                }
                            }

                        }

                        // Cache duration comes from LocalServerHelper when one exists, which
                        // itself falls back to the control; negative values are not reported.
                        if (mPlayerControl != null && mCallback != null) {
                            long cacheDur = 0;
                            synchronized (mPlayerControl) {
                                if (mPlayerControl != null) {
                                    cacheDur = mLocalServerHelper != null ? mLocalServerHelper.getCacheDuration() :
                                            mPlayerControl.getCacheDuration();
                                }
                            }

                            if (Logger.LOG_ENABLE) {
                                Logger.i(TAG, "cache duration: " + cacheDur);
                            }

                            if (cacheDur >= 0) {
                                if (mCallback != null) mCallback.onCacheDuration(cacheDur);
                                if (mPlayMonitor != null) mPlayMonitor.stat(0, (int) cacheDur, 0, null);
                            }
                        }
                    }


                    // 0: no resolution switch in progress
                    if (isPlaying()
                            && !mInBackground
                            && !isPlayComplete
                            && !mIsSeeking
                            && isResolutionAdapt
                            && ((mSourceIndex + 1) < mSource.length)
                            && mResolutionMgr != null
                            && (mResolutionMgr.getSwitchStatus() == ResolutionMgr.SwitchStatus.INVALID)
                            && mPlayMonitor != null && mPlayMonitor.needSwitchResolution(mContext, true)) {
                        PlayerLogger.d(TAG, "need switch resolution");
                        // The adaptive switch only moves one index up, to mSourceIndex + 1, and
                        // runs on the handler at the front of its queue so it is not delayed
                        // behind other posted work.
                        if (mHandler != null) {
                            mHandler.postAtFrontOfQueue(new Runnable() {
                                @Override
                                public void run() {
                                    switchResolutionImpl((mSourceIndex + 1),
                                            switchResolutionListener, true);
                                }
                            });
                        }

                    }
                }
            };

            // Period 1000 ms, first run at once.
            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
        }

    }

    /**
     * Cancels the task and then the Timer; it is also called from inside the task's own run, and
     * calling it with nothing scheduled does nothing.
     */
    private void unInitTimer() {
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            PlayerLogger.d(TAG,"unInitTimer");
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Stores the requested mode only when cloud settings enable hardware decoding and the hardware
     * H.264 setting is 1; otherwise the mode stays 10 whatever was asked.
     */
    @Override
    public void setDecoderMode(int mode) {
        mDecodeMode = 10;
        if (mPlayerSettings != null && mPlayerSettings.getUse_hw_decode() == 1
                && GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH264() == 1) {
            mDecodeMode = mode;
        }
    }

    /**
     * Once a control exists the answer comes from the native player (11 for hardware, 10
     * otherwise), not from the stored request.
     */
    @Override
    public int getDecoderMode() {
        int mode = mDecodeMode;
        if (mPlayerControl != null) {
            if (mPlayerControl.getUseHwDecoder() == 1) {
                mode = 11;
            } else {
                mode = 10;
            }
        }

        return mode;
    }

    /**
     * True only for PREPARING, PLAYING and PAUSED.
     */
    @Override
    public boolean isInitialized() {
        return mCurrentState == STATE_PREPARING ||
                mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED;
    }

    @Override
    public OnLiveCloudCallback getOnLiveCloudCallback() {
        return mCallback;
    }

    @Override
    public boolean isMute() {
        return mMute;
    }

    @Override
    public void setPlayDelayTime(int second) {
        PlayerLogger.d(TAG, "setPlayDelayTime second : " + second);
        mDelaySecond = second;
    }

    /**
     * Joins a group only when settings allow it (no settings counts as allowed); with no
     * PlayerControl yet the group is kept and setPlayerId joins it once.
     */
    @Override
    public void addToGroup(int groupid) {
        PlayerLogger.d(TAG, "addToGroup="+groupid);
        if (mPlayerControl != null) {
            int add = 1;
            if (mPlayerSettings != null) {
                add = mPlayerSettings.getOpen_addgroup();
            }

            if (add == 1) {
                mPlayerControl.addToGroup(groupid);
            }
        } else {
            mAddToGroup = true;
            mGroup = groupid;
        }
    }

    /**
     * Binds a new native handle and applies everything that was deferred while no handle existed.
     * Callers run it only after initPlayerControl created mPlayerControl, which the unguarded
     * calls below rely on.
     */
    private void setPlayerId(int playId) {
        PlayerLogger.d(TAG, "setPlayerId handle="+playId);

        if (mPlayerControl != null) {
            mPlayerControl.setPlayerId(playId);
            PlayerLogger.d(TAG, "setPlayerId mUpdateMute="+mUpdateMute +" mMute="+mMute);
            if (mUpdateMute) {
                mPlayerControl.setMute(mMute);
                mUpdateMute = false;
            }
        }
        setUseHw(mPlayerControl, mLiveCloudConfig);
        // Assigned before the deferred calls below because setInBackground defers again while
        // mPlayerId is 0.
        mPlayerId = playId;
        setUseQy265dec(mPlayerControl, mPlayerId, true);
        mPlayerControl.setStreamType(cStreamType());
        if (firstSetDisplay) {
            if (mCurrentDisplay != null) {
                mCurrentDisplay.setHandle(mPlayerId);
            }
            firstSetDisplay = false;
        }

        // Each pending flag is cleared before its setter runs so the setter applies the value
        // directly instead of deferring again.
        if (mSetInBackground) {
            mSetInBackground = false;
            setInBackground(mInBackground);
        }

        if (mHalfDisplayer != 0) {
            PlayerLogger.d(TAG, "setHalfDisplay mHalfDisplayer="+mHalfDisplayer);
            mPlayerControl.setHalfDisplay(mHalfDisplayer);
        }

        if (mAddToGroup) {
            mAddToGroup = false;
            addToGroup(mGroup);
        }

        if (mSetCacheFilePath) {
            mSetCacheFilePath = false;
            mPlayerControl.setCacheFilePath(mFilePath, mMaxCacheDuration, mMaxCacheFileSize);
        }

        if (mSetPlayMode) {
            mSetPlayMode = false;
            mPlayerControl.setPlayMode(mMode);
        }
    }

    /**
     * For example "audio" gives 0, "video" gives 1, and the default "all" gives 2.
     */
    private int cStreamType() {
        int cStreamType = 2;
        if (mStreamType.equals("audio")) {
            cStreamType = 0;
        } else if (mStreamType.equals("video")) {
            cStreamType = 1;
        } else {
            cStreamType = 2;
        }

        return cStreamType;
    }

    public int getPlayerId() {
        int ret = 0;
        if (mPlayerControl != null) {
            ret = mPlayerControl.getPlayerId();
        }

        return ret;
    }

    /**
     * Applies the value at once when a handle exists; with a control but no handle it sets
     * mSetInBackground for setPlayerId. With no control the value is only stored in mInBackground.
     */
    @Override
    public void setInBackground(boolean isBackground){
        PlayerLogger.i(TAG,"setInBackground="+isBackground);
        mInBackground = isBackground;
        if (mPlayerControl != null) {
           if (mPlayerId != 0) {
               mPlayerControl.setInBackground(mInBackground);

           } else {
               mSetInBackground = true;
           }
        }
    }

    /**
     * Without an open player the settings are kept and applied once by setPlayerId.
     */
    @Override
    public void setCacheFilePath(String cacheFilePath, long maxTempCacheDuration, long maxTempFileSize) {
        PlayerLogger.d(TAG, "setCacheFilePath filePath="+cacheFilePath);
        if (mPlayerId != 0 && mPlayerControl != null) {
            mPlayerControl.setCacheFilePath(cacheFilePath, maxTempCacheDuration, maxTempFileSize);
        } else {
            mSetCacheFilePath = true;
            mFilePath = cacheFilePath;
            mMaxCacheDuration = maxTempCacheDuration;
            mMaxCacheFileSize = maxTempFileSize;
        }
    }

    /**
     * Without an open player the mode is kept and applied once by setPlayerId.
     */
    @Override
    public void setPlayMode(int mode) {
        PlayerLogger.i(TAG, "setPlayMode mode="+mode);
        if (mPlayerId != 0 && mPlayerControl != null) {
            mPlayerControl.setPlayMode(mode);
        } else {
            mMode = mode;
            mSetPlayMode = true;
        }
    }

    /**
     * Assigns the state and logs its name; callers also pass the current state just to log it.
     */
    private void setCurState(int state) {
        mCurrentState = state;
        String stateStr = "UNINIT";
        switch (mCurrentState) {
            case STATE_ERROR:
                stateStr = "ERROR";
                break;

            case STATE_UNINIT:
                stateStr = "UNINIT";
                break;

            case STATE_IDLE:
                stateStr = "IDLE";
                break;

            case STATE_PREPARING:
                stateStr = "PREPARING";
                break;

            case STATE_PLAYING:
                stateStr = "PLAYING";
                break;

            case STATE_PAUSED:
                stateStr = "PAUSED";
                break;

            case STATE_STOP:
                stateStr = "STOP";
                break;

            case STATE_COMPLETED:
                stateStr = "COMPLETED";
                break;

            default:
                break;
        }

        PlayerLogger.d(TAG, "CurState="+stateStr);
    }

    public long getCurrentStreamTime() {
        PlayerLogger.d(TAG, "getCurrentStreamTime");
        long ret = 0L;
        if (mPlayerControl != null) {
            ret = mPlayerControl.getcurrentstreamtime();
        }

        return ret;
    }

    /**
     * Restarts after an HEVC failure: the sid gets SESSION_ID_SUFFIX_HEVC_FAILED, a new stats
     * session starts and the display flags are reset. Scheduling runs again only if the failed
     * stream was HEVC, and mFailedHevcplayback makes its success call start(0).
     */
    private void resumePlay() {
                if (mLiveCloudConfig == null) return;
                PlayerLogger.i(TAG, "resume play h264 mIsHevc="+mIsHevc);
                mLiveCloudConfig.setSid(mLiveCloudConfig.getSid() + SESSION_ID_SUFFIX_HEVC_FAILED);

                Map<String, String> extras = new HashMap<>();
                extras.put("module", "player");
                extras.put("m_ver", LiveCloudPlayer.getVersion());
                extras.put("so_ver", LiveCloudPlayer.getNativeVersion());

                Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(), mLiveCloudConfig.getCid(),
                mLiveCloudConfig.getNet(), mLiveCloudConfig.getSn(), extras);
                firstSetDisplay = true;
                mFirstFrame = false;
                mFailedHevcplayback = true;
                if (mIsHevc == 1) {
                    doPrepare(1);
                }

    }

    @Override
    public void onUserDefineData(int what, byte[] data, int size) {
        PlayerLogger.d(TAG, "onUserDefineData handle=" + what +" length="+size);
        if (mCallback != null) {
            mCallback.onUserDefineData(data);
        }
    }

    /**
     * Direct buffer of 40960 bytes the native player writes captured AAC data into; it is
     * allocated by startRecordAAC and then kept.
     */
    private ByteBuffer mAACByteBuffer = null;
    private int AAC_BUFFER_SIZE = 40960;
    AudioInfo mAudioInfo;
    /**
     * Capture message: the shared AAC buffer is passed to the app and, while an HD recording runs,
     * size2 bytes of it are written to the recorder with the channel, sample size and rate read
     * from the native player.
     */
    @Override
    public void onMessage(int handle, int msgId, int subId, int size1, int size2, long useless, long pts) {
        if (mAACByteBuffer != null && mCallback != null) {
            mCallback.onCapMsg(msgId, subId, size1, size2, mAACByteBuffer, pts);
            if (mRecorderSDK != null) {
                if (mAudioInfo == null) {
                    mAudioInfo = new AudioInfo();
                }
                mPlayerControl.getAudioInfo(handle, mAudioInfo);
                mRecorderSDK.writeAudioData(mAACByteBuffer, size2, pts, mAudioInfo.getChannel(), mAudioInfo.getBitsPerSample(), mAudioInfo.getSampleRate());
            }
        }
    }


    /**
     * The buffer is allocated even without an open player, but capture only starts when a handle
     * exists; exceptions are only printed.
     */
    public void startRecordAAC() {
        PlayerLogger.d(TAG, "startRecordAAC");
        try {
            if (mAACByteBuffer == null) {
                mAACByteBuffer = ByteBuffer.allocateDirect(AAC_BUFFER_SIZE);
            }
            if (mPlayerControl != null) {
                if (mPlayerId != 0) {
                    mPlayerControl.startRecordAAC(mAACByteBuffer, AAC_BUFFER_SIZE, System.currentTimeMillis());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopRecordAAC() {
        PlayerLogger.d(TAG, "stopRecordAAC");
        try {
            if (mPlayerControl != null) {
                if (mPlayerId != 0) {
                    mPlayerControl.stopRecordAAC();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored only; each later open applies it when it is positive, and stop clears it.
     */
    @Override
    public void setPreviewDuration(int secs) {
        previewDuration = secs;
    }

    /**
     * Returns -1 when no player is open, otherwise the native result.
     */
    @Override
    public int getAudioInfo(AudioInfo audioInfo) {
        int result = -1;
        if (mPlayerControl != null) {
            if ( mPlayerId != 0) {
                result = mPlayerControl.getAudioInfo(mPlayerId, audioInfo);
            }
        }
        return result;
    }

    @Override
    public void getMediaInformation(MediaInformation mediaInformation) {
        if (mPlayerControl != null && mPlayerId != 0) {
            mPlayerControl.getMediaInformation(mPlayerId, mediaInformation);
        }
    }

    private void setAppContext(Context context) {
        PlayerControl.setAppContext(context);
    }

    /**
     * A 0 handle or null control leaves the decoder setting unchanged.
     */
    private void setUseQy265dec(PlayerControl player, int handle, boolean useQy265dec) {
        if (handle != 0 && player != null) {
            int qy265dec = 0;
            if (useQy265dec) {
                if (mPlayerSettings != null) {
                    qy265dec = mPlayerSettings.getUse_qy265dec();
                }

                // This is enabled only when the cloud settings ask for it and the device supports
                // it. When useQy265dec is false the result is always 0.
                if (qy265dec != 0) {
                    qy265dec = PlayerUtil.supportQy265dec(mContext) ? 1 : 0;
                }
            }

            PlayerLogger.i(TAG, "setUseQy265dec playerId: " + handle + " flags: " + qy265dec);
            player.setUseQy265dec(handle, qy265dec);
        }
    }

    /**
     * Returns -1 when no player is open.
     */
    private int getUseQy265dec() {
        int qy265dec = -1;
        if (mPlayerId != 0 && mPlayerControl != null) {
            qy265dec = mPlayerControl.getUseQy265dec(mPlayerId);
        }

        return qy265dec;
    }

    @Override
    public void setStreamType(String streamType) {
        mStreamType = streamType;
    }


    @Override
    public void setVolume(float value) {
        if (mPlayerId != 0 && mPlayerControl != null) {
            mPlayerControl.setVolume(value);
        }
    }

    @Override
    public float getVolume() {
        if (mPlayerId != 0 && mPlayerControl != null) {
            return mPlayerControl.getVolume();
        }

        return -1.0f;
    }

    /**
     * Synchronized so it cannot overlap with the surface teardown in stop and startRecorder. With
     * hardware decoding or HD recording it renders through an EGL surface; otherwise it wraps the
     * texture in a Surface and hands it to the native player directly.
     */
    @Override
    public synchronized void setSurface(final String from, SurfaceTexture texture) {
        PlayerLogger.i(TAG, "LiveCloudPlayer synchronized void setSurface from = " + from + " texture = " + texture);
        // Surfaces that arrive during or after stop are ignored.
        if (mCurrentState == STATE_STOP) {
            PlayerLogger.i(TAG, "LiveCloudPlayer setSurface return mCurrentState == STATE_STOP");
            return;
        }
        // Only a null passed after a null returns early; a repeated non-null texture is processed
        // again, which re-applies the viewport.
        if (mSurfaceTextureCheck == texture && texture == null) {
            return;
        }
        mSurfaceTextureCheck = texture;
        // Once the swap path is chosen it stays chosen, because mUseSwapSurface is only reset in
        // release.
        if (getDecoderMode() == 11
                || mUseSwapSurface) {
            // render through an EGL surface that swaps frames onto the given texture
            mUseSwapSurface = true;
            if (mSurfaceTextureCheck != null) {
                mSurfaceTextCache = texture;
                // The EGL path's Surface already exists, so only the handle binding is renewed.
                if (mSurfaceRead != null) {
                    JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
                } else if (mSurfaceTextureEGLSurface == null) {
                    // The EGL surface is created asynchronously; its Surface reaches the native
                    // player in onSurfaceTextureCreated.
                    mSurfaceTextureEGLSurface = new SurfaceTextureEGLSurface();
                    mSurfaceTextureEGLSurface.init(new SurfaceTextureEGLSurface.SurfaceTextureListener() {
                        @Override
                        public void onSurfaceTextureCreated(SurfaceTexture surface) {
                            mSurfaceRead = new Surface(surface);
                            JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
                            PlayerLogger.d(TAG, "LiveCloudPlayer onSurfaceTextureCreated"+surface);
                        }

                        @Override
                        public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                            if (mSurfaceRead != null) {
                                mSurfaceRead.release();
                                mSurfaceRead = null;
                                if (mPlayerControl == null
                                        || mPlayerControl.getUseHwDecoder() != 1) {
                                    // 硬解不在这里置null
                                    JPlayer.setSurface(from, mPlayerId, null);
                                    PlayerLogger.d(TAG, "LiveCloudPlayer onSurfaceTextureDestroyed"+surfaceTexture);
                                }
                            }
                        }

                        @Override
                        public void onFirstFrameAvailable() {
                            PlayerLogger.d(TAG, "LiveCloudPlayer onFirstFrameAvailable");
                            // reportPlayStart waits for the first EGL frame, so a start report
                            // skipped at video-ready time is sent from here on the handler.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    reportPlayStart();
                                }
                            });
                        }
                    });
                }
                // Points the EGL output at the new texture and re-applies the stored viewport.
                if (mSurfaceTextureEGLSurface != null) {
                    mSurfaceTextureEGLSurface
                            .setSurface(mSurfaceTextureCheck);
                    mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX,
                            mSurfaceY, mSurfaceWidth, mSurfaceHeight);
                }
            } else {
                // A null texture on the swap path detaches the native surface only when not
                // hardware decoding, and stops EGL output either way.
                if (mPlayerControl == null
                        || mPlayerControl.getUseHwDecoder() != 1) {
                    // 硬解不在这里置null
                    JPlayer.setSurface(from, mPlayerId, null);
                    PlayerLogger.d(TAG, "LiveCloudPlayer mPlayerControl.setSurface null");
                }
                if (mSurfaceTextureEGLSurface != null) {
                    mSurfaceTextureEGLSurface.setSurface(null);
                }
            }
        } else {
            PlayerLogger.i(TAG, "LiveCloudPlayer not use swap surface");
            // The Surface is rebuilt only when the texture object changes, so repeated calls with
            // the same texture reuse it.
            if (texture != null) {
                if (texture != mSurfaceTextCache) {
                    // the texture changed, drop the surface made for the old one
                    mSurfaceTextCache = texture;
                    if (mSurfaceRead != null) {
                        mSurfaceRead.release();
                        mSurfaceRead = null;
                    }
                }
                if (mSurfaceRead == null) {
                    mSurfaceRead = new Surface(texture);
                }
                JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
            } else {
                JPlayer.setSurface(from, mPlayerId, null);
            }
        }
    }

    /**
     * Kept for later EGL surfaces and applied at once to the current one.
     */
    @Override
    public void setSurfaceViewport(int x, int y, int width, int height) {
        mSurfaceX = x;
        mSurfaceY = y;
        mSurfaceWidth = width;
        mSurfaceHeight = height;
        if (mSurfaceTextureEGLSurface != null) {
            mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
        }
    }

    /**
     * Reports onInfo(104, 101) for the first frame; with an EGL surface it waits until that
     * surface saw a frame, and onFirstFrameAvailable calls again.
     */
    private void reportPlayStart() {
        if (mSurfaceTextureEGLSurface != null) {
            if (!mSurfaceTextureEGLSurface.isFirstFrameAvailable()) {
                PlayerLogger.d(TAG, "LiveCloudPlayer reportPlayStart wait");
                return;
            }
        }
        PlayerLogger.i(TAG,"first frame render time="+(System.currentTimeMillis() - mStatBeginTick)
                + ", url=" + mPlayUrl);

        if (mCallback != null) {
            mCallback.onInfo(104, 101L);
        }
        PlayerLogger.d(TAG, "LiveCloudPlayer reportPlayStart mCallback.onInfo");

    }


    /**
     * Turns adaptive switching on or off and stores the listener; a switch already in progress is
     * stopped first, and the force-switch flag follows the adapt value.
     */
    @Override
    public void setResolutionAdapt(boolean adapt,
                                   ILiveCloudPlayer.SwitchResolutionListener listener) {
        PlayerLogger.i(TAG, "resolution adapt. isAdapt: " + adapt);
        if (mResolutionMgr != null) {
            if (!mResolutionMgr.isUnStart()) {
                switchResolutionStop("resolution adapt. stop last switch!");
            }
        }
        this.isResolutionAdapt = adapt;
        this.switchResolutionListener = listener;
        if (adapt && mResolutionMgr != null) {
            mResolutionMgr.setForceSwitch(true);
        } else mResolutionMgr.setForceSwitch(false);

        if (mPlayMonitor != null) {
            mPlayMonitor.stat(5, 0, 0, null);
        }
    }

    public ILiveCloudDisplay getmCurrentDisplay() {
        return mCurrentDisplay;
    }

    /**
     * Manual switch to a given source index; it turns adaptive switching off, and asking for the
     * current index reports onSuccess at once with that source or an empty string.
     */
    @Override
    public void switchResolution(int sourceIndex, ILiveCloudPlayer.SwitchResolutionListener listener) {
        PlayerLogger.i(TAG, "switch resolution.");
        isResolutionAdapt = false;
        if (mResolutionMgr != null) {
            if (!mResolutionMgr.isUnStart()) {
                switchResolutionStop("handle switch. stop last switch!");
            }
        }
        if (mSourceIndex == sourceIndex) {
            if (listener != null) {
                String source = "";
                if (mSource != null && sourceIndex < mSource.length) {
                    source = mSource[sourceIndex];
                }
                listener.onSuccess(sourceIndex, source);
            }
        } else {
            switchResolutionImpl(sourceIndex, listener, false);
        }
    }

    /**
     * Checks that a switch can start (playing, monitor agrees, none already running), then freezes
     * caching on the current player and picks the position and delay at which the second player
     * should take over.
     */
    private void switchResolutionImpl(int sourceIndex, final ILiveCloudPlayer.SwitchResolutionListener listener,
                                      final boolean isAdapt) {
        PlayerLogger.d(TAG, "switch resolution impl. index: " + sourceIndex + " isAdapt: " + isAdapt);
        if (!isPlaying()) {
            PlayerLogger.d(TAG, "failed. player not in playing...");
            if (listener != null) {
                listener.onError(-1, "player not in playing...");
            }

            return;
        }

        if (mPlayMonitor != null) {
            if (!mPlayMonitor.needSwitchResolution(mContext, isAdapt)) {
                if (listener != null)
                    listener.onError(-1, "");

                return;
            }

        }

        if (mResolutionMgr != null) {
            if (!mResolutionMgr.isUnStart()) {
                PlayerLogger.d(TAG, "failed. switch resolution doing...");
                if (listener != null) {
                    listener.onError(-1, "switch resolution doing...");
                }

                return;
            }
        }

        if (listener != null)
            listener.onPrepare();

        // Taken before stopCache so the switch timing below is measured against the position at
        // the start of the switch.
        int curVideoPosition = getCurrentPosition();

        long cacheDuration = 0;
        if (mPlayerControl != null) {
            cacheDuration = mPlayerControl.getCacheDuration();
        }

        // Manual switch with more than 5001 ms cached: take over 5000 ms ahead with a 5000 ms
        // delay; for example at 20000 ms with 8000 ms cached the switch point is 25000. With less
        // cache, switch at once at the current position with force set.
        int diffSwitchTime = 5000;
        int stopCacheTime = 5000;
        long pos[] = new long[1];
        // stopCache writes the timestamp where caching stopped into pos[0]; on the adaptive path
        // the delay is that minus the current position, floored at 0, so 26000 against 20000 gives
        // 6000 ms.
        int ret = mPlayerControl.stopCache(pos, 1);
        PlayerLogger.d(TAG, "stop cache. ret: " + ret + " timestamp: " + pos[0]);
        if (isAdapt) {
            if (0 == ret) {
                if (pos[0] >= 0) {
                    long switchDelayMillis = pos[0] - curVideoPosition;
                    if (switchDelayMillis < 0) switchDelayMillis = 0;
                    switchResolutionBegin(sourceIndex, listener, (int)pos[0], switchDelayMillis);
                } else {
                    if (mResolutionMgr != null) {
                        mResolutionMgr.setForceSwitch(true);
                    }

                    switchResolutionBegin(sourceIndex, listener, getCurrentPosition(), 0);
                }
            } else {
                if (listener != null) {
                    listener.onError(-2, "stop cache failed! " + ret);
                }

                if (mPlayMonitor != null) {
                    mPlayMonitor.resetStat();
                }
            }
        } else {
            if (cacheDuration > (stopCacheTime + 1)) {
                switchResolutionBegin(sourceIndex, listener, (curVideoPosition + stopCacheTime), diffSwitchTime);
            } else {
                if (mResolutionMgr != null) {
                    mResolutionMgr.setForceSwitch(true);
                }
                switchResolutionBegin(sourceIndex, listener, curVideoPosition, 0);
            }
        }
    }

    /**
     * Hands the target source and start position to ResolutionMgr, which opens the second player;
     * its callbacks schedule switchResolutionRunnable to do the real swap or end the switch with
     * an error.
     */
    private void switchResolutionBegin(int sourceIndex, ILiveCloudPlayer.SwitchResolutionListener listener,
                                       int switchPosition, final long switchDelayMillis) {
        mSourceIndexCache = sourceIndex;
        switchResolutionListener = listener;
        mResolutionMgr.switchResolution(mContext, this, mLiveCloudConfig, mSessionId,
                mPlayerSettings, mSourceIndexCache, mSource[mSourceIndexCache],
                switchPosition, new ResolutionMgr.OnSwitchListener() {
                    @Override
                    public void openLiveTimeout(int type, PlayerControl playerControl,
                                                LiveCloudConfig config, String url) {
                        if (mResolutionMgr != null) {
                            // 5: waiting for the switch
                            mResolutionMgr.updateStatus(ResolutionMgr.SwitchStatus.WAITING_SWITCH);
                        }

                        // The second player timed out while opening: a paused player stops the
                        // switch, a playing one swaps at once, and any other state fails it.
                        if (mHandler != null && mPlayerControl != null) {
                            if (isPaused()) {
                                switchResolutionStop("is paused");
                            } else if (isPlaying()) {
                                mHandler.postDelayed(switchResolutionRunnable,0);
                            } else {
                                switchResolutionRunError(-1, "");
                            }
                        } else {
                            switchResolutionRunError(-1, "");
                        }
                    }

                    @Override
                    public void onPlayerOpened(int playerId, PlayerControl cacheFirstPlayerCtrl,
                                               LiveCloudConfig liveCloudConfig, int cacheFirstPlayPos,
                                               String cacheFirstUrl) {
                        if (mResolutionMgr != null) {
                            mResolutionMgr.updateStatus(ResolutionMgr.SwitchStatus.WAITING_SWITCH);
                        }

                        if (mHandler != null && mPlayerControl != null) {
                            if (isPaused()) {
                                switchResolutionStop("is paused");
                            } else if (isPlaying()) {
                                // The swap waits until the main player reaches the second player's
                                // position; for example 25000 against 21000 waits 4000 ms, and a
                                // negative difference swaps at once.
                                long cur = getCurrentPosition();
                                long diff = cacheFirstPlayPos - cur;
                                PlayerLogger.d(TAG, "second player pos: " + cacheFirstPlayPos + " current pos: " + cur + " delay: " + diff);
                                if (diff > 0)
                                    mHandler.postDelayed(switchResolutionRunnable, diff);
                                else mHandler.postDelayed(switchResolutionRunnable,0);
                            } else {
                                switchResolutionRunError(-1,"");
                            }
                        } else {
                            switchResolutionRunError(-1,"");
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        switchResolutionRunError(errorCode, errorMsg);
                    }
                }, isResolutionAdapt, switchDelayMillis);
    }

    /**
     * Marks the switch successful and resets the manager. With VIDEO_IS_READY the listener gets
     * onStart and onSuccess now; with OPEN_LIVE_TIMEOUT or NOT_OPEN only onStart, and onSuccess
     * follows from the next video-ready message while mSwitchResolutionDoing stays true.
     */
    private void switchResolutionRunSuccess(int result, String curUrlCache) {
        PlayerLogger.d(TAG, "switch resolution suc. idx:" + mSourceIndex + " url: " + mSource[mSourceIndex]);
        // A URL that differs from the committed source is only logged.
        if (curUrlCache == null || !curUrlCache.equals(mSource[mSourceIndex])) {
            PlayerLogger.d(TAG, "switch resolution success. url not match!!!");
        }
        if (mResolutionMgr != null) {
            // 7: switch succeeded
            mResolutionMgr.updateStatus(ResolutionMgr.SwitchStatus.SWITCH_SUCCESS);
        }
        if (mResolutionMgr != null) {
            mResolutionMgr.resetValue();
        }

        if (SwitchResolutionRunRet.VIDEO_IS_READY == result) {
            mSwitchResolutionDoing = false;
            if (switchResolutionListener != null) {
                switchResolutionListener.onStart();
                switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);
            }
        } else if (SwitchResolutionRunRet.OPEN_LIVE_TIMEOUT == result
                || SwitchResolutionRunRet.NOT_OPEN == result) {
            if (switchResolutionListener != null) {
                switchResolutionListener.onStart();
            }
        }

        if (mPlayMonitor != null) {
            mPlayMonitor.stat(3, 0, 0, null);
        }
    }

    /**
     * Acts only while a switch is running, records a failed switch with the monitor and stops the
     * switch, which also notifies the listener.
     */
    private void switchResolutionRunError(int errorCode, String errorMsg) {
        PlayerLogger.d(TAG, "switch resolution failed. " + errorCode + " " + errorMsg);
        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
            if (mPlayMonitor != null) {
                mPlayMonitor.stat(3, -1,
                        0, null);
            }

            switchResolutionStop("errorCode: " + errorCode + " " + errorMsg);
        }
    }

    /**
     * Results of switchResolutionRun; any value other than FAILED counts as success.
     */
    interface SwitchResolutionRunRet {
        int FAILED = -1;
        int VIDEO_IS_READY = 0;
        int OPEN_LIVE_TIMEOUT = 1;
        int NOT_OPEN = 2;
    }

    /**
     * Swaps the second player in for the current one: mute and pause the old player, move the
     * control, handle, config and display to the new one, start it according to its prepare
     * status, then close the old player on a separate thread.
     */
    private int switchResolutionRun(int playerId, PlayerControl cacheFirstPlayerCtrl,
                                    LiveCloudConfig liveCloudConfig, int cacheFirstPlayPos,
                                    String cacheFirstUrl, int initPrepareRet) {
        Logger.i(TAG, "switch resolution run");
        int ret = SwitchResolutionRunRet.FAILED;
        if (mPlayerControl != null && playerId != 0
                && cacheFirstPlayerCtrl != null && liveCloudConfig != null
                && cacheFirstUrl != null) {

            // The swap is refused if the main player is no longer playing.
            if (!isPlaying()) {
                return ret;
            }

            //计算时间diff
            int cur = getCurrentPosition();
            Logger.e(TAG, "real switch. position: " + cur + " second player position: " + cacheFirstPlayPos
                    + " diff: " + (cacheFirstPlayPos - cur));
            // For an adaptive, non-forced switch the two positions must be within 2000 ms; for
            // example 25000 against 22500 differs by 2500 and fails.
            if (mResolutionMgr != null && !mResolutionMgr.isForceSwitch()
                    && isResolutionAdapt) {
                if ((Math.abs(cacheFirstPlayPos - cur)) > 2000)
                    return ret;
            }

            Logger.i(TAG, "switch resolution run. begin");

            // The old player is muted for the hand-over, and the user's mute value is restored on
            // the new player below.
            boolean muteCache = mMute;
            mPlayerControl.setMute(true);
            mPlayerControl.pause(-1);
            ILiveCloudDisplay dsplCache = mCurrentDisplay;
            if (dsplCache instanceof QHVCTextureView) {
                PlayerLogger.d(TAG,"TexturePlayView pause surface");
                ((QHVCTextureView)dsplCache).pauseSurface();
            }

            if (mLiveCloudConfig != null) {
                Stats.sessionStop(mLiveCloudConfig.getSid());
            }

            // The old control is kept so it can be closed after the swap; its later messages carry
            // the old handle and are dropped by onPlayerMsg.
            PlayerControl cacheFirstPlayerCtrlCache = mPlayerControl;
            // getCurrentPosition returns this value until the new player reports ready.
            mSwitchResolutionDoingCachePosition = cur;
            mSwitchResolutionDoing = true;
            mPlayerControl = cacheFirstPlayerCtrl;
            mPlayerControl.setCallback(null);
            mPlayerId = playerId;
            mPlayerControl.setCallback(this);
            mLiveCloudConfig = liveCloudConfig;

            dsplCache.setHandle(playerId);
            // mPlayerId is already the new handle, so the play mode goes straight to the new
            // player.
            setPlayMode(mMode);
            mPlayUrl = mLiveCloudConfig.getSn();
            mPlayerControl.setMute(muteCache);
            mMute = muteCache;
            mUpdateMute = false;

            PlayerLogger.e(TAG, "switch resolution. prepare status: " + initPrepareRet);
            // Prepare status 0 only needs startLive. Statuses 1 and 2 set PAUSED first so that
            // start(0) takes its resume branch (pause(0) for on-demand) instead of opening another
            // player.
            if (initPrepareRet == 0) {//preparing
                mPlayerControl.startLive();
                ret = SwitchResolutionRunRet.NOT_OPEN;
            } else if (initPrepareRet == 1) {//start timeout
                mCurrentState = STATE_PAUSED;
                start(0);
                ret = SwitchResolutionRunRet.OPEN_LIVE_TIMEOUT;

            } else if (initPrepareRet == 2) {//start suc
                mCurrentState = STATE_PAUSED;
                start(0);
                ret = SwitchResolutionRunRet.VIDEO_IS_READY;

            } else {
                PlayerLogger.e(TAG, "switch resolution. not support prepare status!");
            }

            if (dsplCache instanceof QHVCTextureView) {
                PlayerLogger.d(TAG,"TexturePlayView resume surface");
                ((QHVCTextureView)dsplCache).resumeSurface();
            }

            if (mInBackground) {
                mPlayerControl.setInBackground(mInBackground);
            }

            // The target index becomes current only after the swap, and LocalServerHelper follows
            // it when rids were given.
            mSourceIndex = mSourceIndexCache;
            if (mLocalServerHelper != null && mSourceRids != null
                    && mSourceIndex >= 0 && mSourceIndex < mSourceRids.length) {
                mLocalServerHelper.setDataSource(mSourceRids[mSourceIndex], mPlayUrl);
            }

            PlayerLogger.d(TAG, "second player playing...");

            // Closing the old player runs on a new thread, so the swap does not wait for close.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (cacheFirstPlayerCtrlCache != null) {
                        PlayerLogger.d(TAG, "release switch. first player close: " + cacheFirstPlayerCtrlCache);
                        cacheFirstPlayerCtrlCache.close(0);
                    }
                }
            }).start();


            Logger.i(TAG, "switch resolution run. end");
        }

        return ret;
    }

    /**
     * Runs on the handler: continues only in WAITING_SWITCH, removes other queued copies of the
     * runnable, marks SWITCHING and then swaps to the second player, or fails if its details are
     * incomplete or a seek is in progress.
     */
    private void switchResolutionRunWrap() {
        PlayerLogger.d(TAG, "multi resolution adapt check.");
        if (mPlayerControl == null || mResolutionMgr == null
                || mResolutionMgr.getSwitchStatus() != ResolutionMgr.SwitchStatus.WAITING_SWITCH) {
            Logger.e(TAG, "switch resolution run wrap. do nothing. not waiting switch status.");
            return;
        }

        if (mHandler != null) {
            PlayerLogger.d(TAG, "remove switch runable. ");
            mHandler.removeCallbacks(switchResolutionRunnable);
        }

        // 6: real switching
        mResolutionMgr.updateStatus(ResolutionMgr.SwitchStatus.SWITCHING);

        ResolutionMgr.SecondPlayerInfo secondPlayerInfo = mResolutionMgr.getSecondPlayer();
        if (secondPlayerInfo.playerId == 0 || secondPlayerInfo.control == null
                || secondPlayerInfo.config == null || secondPlayerInfo.url == null ||
                mIsSeeking) {
            int ret = -1;
            Logger.e(TAG, "is seeking: " + mIsSeeking + " is play complete: " + isPlayComplete);
            switchResolutionRunError(ret,"switch error. second info invalid.");
            return;
        }

        int ret = -1;
        // Start time for the log of how long the swap took.
        long b= System.currentTimeMillis();
        ret = switchResolutionRun(secondPlayerInfo.playerId, secondPlayerInfo.control,
                secondPlayerInfo.config, secondPlayerInfo.position,
                secondPlayerInfo.url, secondPlayerInfo.prepareStatus);
        if (SwitchResolutionRunRet.FAILED != ret) {
            switchResolutionRunSuccess(ret,secondPlayerInfo.url);
        }  else {
            switchResolutionRunError(ret,"real switch error");
        }

        Logger.w(TAG, "switch resolution use: " + (System.currentTimeMillis() - b));
    }

    /**
     * A single shared instance, so removeCallbacks can cancel a delayed swap posted by either
     * switch callback.
     */
    private Runnable switchResolutionRunnable = new Runnable() {
        @Override
        public void run() {
            switchResolutionRunWrap();
        }
    };

    /**
     * Cancels any pending or running switch: removes the queued swap, marks the manager stopped
     * and closes its player from the handler queue, clears monitor statistics, reports onError(-2,
     * ...) to the listener and resumes caching that stopCache froze. With no switch started it
     * returns at once.
     */
    @Override
    public void switchResolutionStop(String errorMsg) {
        PlayerLogger.d(TAG, "stop switch rsolution. reson: " + errorMsg);
        if (mResolutionMgr == null || mResolutionMgr.isUnStart()) {
            PlayerLogger.d(TAG, "stop switch rsolution. not run");
            return;
        }

        if (mHandler != null) {
            PlayerLogger.d(TAG, "remove switch runable. ");
            mHandler.removeCallbacks(switchResolutionRunnable);
            if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
                // 8: stopped
                mResolutionMgr.updateStatus(8);
                mHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        mResolutionMgr.resetValueWithClosePlayer();
                    }
                });

            }
        }

        if (mPlayMonitor != null) mPlayMonitor.resetStat();

        if (switchResolutionListener != null) {
            switchResolutionListener.onError(-2,"stop reason: " + errorMsg);
        }

        if (mPlayerControl != null) {
            int resume = mPlayerControl.resumeCache();
            PlayerLogger.d(TAG, "id: " + mPlayerControl.getPlayerId() + " resumme cache ret: " + resume);
        }
    }

    /**
     * Applied only to an open player; with no handle the rate is dropped, not deferred.
     */
    @Override
    public void setPlayBackRate(float playbackRate) {
        PlayerLogger.i(TAG, "setPlayBackRate rate=" + playbackRate);
        if (mPlayerControl != null && mPlayerId != 0) {
            mPlayerControl.setPlayBackRate(playbackRate);
        }
    }

    /**
     * Gets cache duration for the current rid and URL from an optional class found by name through
     * reflection; when that class or method is absent the lookup is skipped and the player's own
     * value is used.
     */
    private class LocalServerHelper {

        private String mRid, mUrl;
        private Method mGetFileAvailedSizeMethod;

        public LocalServerHelper() {
            try {
                // Any failure, including a missing class, leaves the method null.
                Class<?> clazz = Class.forName("net.renrira.videocloud.LocalServer");
                mGetFileAvailedSizeMethod = clazz.getMethod("getFileAvailedSize",
                        String.class, String.class, int.class, int.class);
            } catch (Throwable th) {

            }
        }

        public void setDataSource(String rid, String url) {
            mRid = rid;
            mUrl = url;
        }

        /**
         * Returns the optional lookup's result for the current position and duration, or the
         * player's own cache duration when that lookup is unavailable, fails or gives 0 or less;
         * -1 when neither source is available.
         */
        public long getCacheDuration() {
            long duration = -1;
            if (mGetFileAvailedSizeMethod != null && !TextUtils.isEmpty(mRid) && !TextUtils.isEmpty(mUrl)) {
                try {
                    // The duration argument comes from getDuration, the low 32 bits of the packed
                    // position value.
                    duration = (int) mGetFileAvailedSizeMethod.invoke(null, mRid, mUrl, getCurrentPosition(), getDuration());
                    PlayerLogger.v(TAG, "cache duration localserver: " + duration);
                } catch (Exception e) {

                }
            }

            if (duration <= 0 && mPlayerControl != null) {
                duration = mPlayerControl.getCacheDuration();
                PlayerLogger.v(TAG, "cache duration: " + duration);
            }

            return duration;
        }
    }

    private static final String VERSION_2 = "2.0.1.18011802";

    /**
     * HD recording needs cloud settings, the hardware H.264 encode setting equal to 1, at least
     * KitKat, and a frame of at least 360 by 640 in either orientation; for example 640x360 fits
     * but 480x480 does not.
     */
    public boolean isUseHdRedord(int inputVideoWidth, int inputVideoHeight) {
        if (mPlayerSettings == null) return false;

        int blackListSupport = GPWebrtcSettings.getInstance().getEnableLiveHwEncodeH264();
        int use_hw_record = mPlayerSettings.getUse_hw_record();

        boolean sizeFit = false;
        if ((inputVideoWidth >= 360 && inputVideoHeight >= 640)
                || (inputVideoHeight >= 360 && inputVideoWidth >= 640)) {
            sizeFit = true;
        }
        PlayerLogger.i(TAG, "use_hw_record=" + use_hw_record + " --blackListSupport: "
                + blackListSupport +"-- Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT
                + "--sizeFit:" +sizeFit+"--width:"+inputVideoWidth+"--heigth:"+inputVideoHeight);
        return use_hw_record != 0
                && blackListSupport == 1
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && sizeFit;
    }

    /**
     * Starts recording to path in mov, gif or mp4 (any other format returns -1). mp4 may choose
     * the HD path, which switches rendering to the EGL surface, records through QHVCRecorderSDK
     * and starts AAC capture; otherwise the native recorder is used.
     */
    @Override
    public int startRecorder(String path, String format, RecordConfig recordConfig) {
        PlayerLogger.i(TAG, "startRecorder filePath=" + path + " fmt: " + format
                + " config: " + (recordConfig != null ? recordConfig.toString() : ""));
        if ("mp4".equals(format)) {
            // Decided once per call with the current video size; other formats keep the last
            // decision.
            mUseHdRecord = isUseHdRedord(getVideoWidth(), getVideoHeight());   // 检测一次
            PlayerLogger.i(TAG,"startRecorder（）---isUseHdRedord ："+ mUseHdRecord
                    +"--getVideoWidth():"+getVideoWidth()+"--getVideoHeight:"+getVideoHeight());
            PlayerLogger.i(TAG,"ILiveCloudPlayer.RECORDER_FORMAT_MP4.equals(fmt):mUseHdRecord"+mUseHdRecord);
        }

        // Detaches the current surface, then marks the swap path and drops the direct Surface
        // under the same lock as setSurface, so the next setSurface builds the EGL surface the
        // recorder draws from.
        if (!mUseSwapSurface && mUseHdRecord) {
            setSurface("recored", null);
            synchronized (this) {
                mUseSwapSurface = true;
                mSurfaceTextureCheck = null;
                mSurfaceTextCache = null;
                if (mSurfaceRead != null) {
                    mSurfaceRead.release();
                    mSurfaceRead = null;
                }
            }
        }

        int result = -1;

        if (mPlayerControl != null && mPlayerId != 0
                && !TextUtils.isEmpty(path)
                && (TextUtils.equals(format, "mov")
                || TextUtils.equals(format, "gif") ||
                TextUtils.equals(format, "mp4"))) {

            if (!mUseHdRecord) {
                result = mPlayerControl.initRecorder(path, format, recordConfig);
                if (result == 0) {
                    result = mPlayerControl.startRecorder();
                }
            } else {
                mRecorderSDK = QHVCRecorderSDK.getInstance();
                mRecorderSDK.setSurfaceTextureListener(new QHVCRecorderSDK.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                        PlayerLogger.d(TAG, "QHVCRecorderSDK onSurfaceTextureCreated");
                        // Waits in 50 ms steps until setSurface has created the EGL surface, since
                        // the recorder surface has to be attached to it.
                        while (mSurfaceTextureEGLSurface == null) {
                            try{
                                Thread.sleep(50);
                            }catch (InterruptedException e){
                                e.printStackTrace();
                            }
                        }

                        mSurfaceTextureEGLSurface.setRecordSurface(surfaceTexture);
                    }

                    @Override
                    public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                        PlayerLogger.d(TAG, "QHVCRecorderSDK onSurfaceTextureDestroyed ");
                    }

                    @Override
                    public void onFrameAvailable() {
                        PlayerLogger.d(TAG, "QHVCRecorderSDK onFrameAvailable ");
                    }
                });
                File file = new File(path);
                MediaInformation information = new MediaInformation();
                getMediaInformation(information);
                // Writes into the file's parent folder with its name, at the current video size,
                // with the media bitrate scaled by 8000 and 30 as frame rate.
                mRecorderSDK.startRecord(mContext, file.getParent()+"/", file.getName(),
                        getVideoWidth(), getVideoHeight(),
                        information.getBitrate() * 1000 * 8, 30,
                        2);
                result = 0;
                startRecordAAC();
            }
        }

        if (result == 0) {
            isRecording = true;
        }

        return result;
    }

    /**
     * Stops whichever recorder path startRecorder chose: the native recorder, whose result is
     * returned, or the HD recorder and AAC capture, which always return 0.
     */
    @Override
    public int stopRecorder() {
        PlayerLogger.i(TAG, "stopRecorder");

        // This branch must match how startRecorder began, so mUseHdRecord is read again here.
        if (!mUseHdRecord) {
            if (mPlayerControl != null && mPlayerId != 0) {
                isRecording = false;
                return mPlayerControl.stopRecorder();
            } else {
                return -1;
            }
        } else {
            if (mRecorderSDK != null) {
                mRecorderSDK.stopRecording();
                mRecorderSDK = null;
                stopRecordAAC();
            }
            if (mSurfaceTextureEGLSurface != null) {
                mSurfaceTextureEGLSurface.setRecordSurface(null);
            }

            isRecording = false;
            return 0;
        }
    }

    /**
     * Overrides the scheduling address for later doPrepare calls and keeps doPrepare from
     * replacing it.
     */
    public void test_setSchedulingUrl(String s){
        PlayerLogger.d(TAG, "test_setSchedulingUrl=" + s );
        mUrl = s;
        mSetScheduleUrl = true;
    }

    /**
     * Out-of-range values fall back to 1; for example 9 becomes 1.
     */
    public void test_setProto(int proto){
        PlayerLogger.d(TAG, "test_setProto=" + proto );
        if (proto >= 1 && proto <= 7) {
            mProto = proto;
        } else {
            mProto = 1;
        }
    }

    /**
     * Simulates the hardware-decoder-unsupported message with handle 0, which onPlayerMsg handles
     * only while no player is open.
     */
    public void test_hard_decoder_error() {
        PlayerLogger.d(TAG, "LiveCloudPlayer test_hard_decoder_error" );
        onPlayerMsg(0,-800, 0, 0,0);
    }

    /**
     * True after a successful startRecorder and false after stopRecorder.
     */
    public boolean getRecordingState(){
        return isRecording;
    }
}
