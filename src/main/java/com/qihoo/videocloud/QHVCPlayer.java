/*
 * Wraps a native PlayerControl in a media-player style state machine for live and on-demand video.
 * setDataSource stores the source and options and moves to IDLE. prepareAsync opens a stats
 * session and, for live streams that need it, resolves the play URL through Schedule before moving
 * to PREPARING and announcing prepared. start opens the native player and configures it in
 * setPlayerId. Native callbacks arrive on other threads, are filtered in onPlayerMsg and replayed
 * on the EventHandler looper, where onPlayerMsgHandle updates mCurrentState and reaches listeners
 * through ListenerInfo. For on-demand play, a Timer polls progress and buffering and can trigger
 * an adaptive resolution switch that swaps in a second PlayerControl prepared by
 * QHVCResolutionMgr.
 */
package com.qihoo.videocloud;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.AudioInfo;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.RecordConfig;
import com.qihoo.livecloud.play.callback.ILiveCloudDisplay;
import com.qihoo.livecloud.play.callback.IPlayerClose;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.recorder.hc.QHVCRecorderSDK;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.Version;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.livecloud.utils.PlayerUtil;
import com.qihoo.livecloud.view.elgcore.SurfaceTextureEGLSurface;
import com.qihoo.videocloud.model.MediaInformation;
import com.qihoo.livecloud.resolution.PlayMonitor;
import com.qihoo.videocloud.resolution.QHVCResolutionMgr;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频云 播放器实现类
 */
public class QHVCPlayer implements PlayerCallback, IQHVCPlayerAdvanced {

    private static final String TAG = "QHVCPlayer";         ///< log的TAG

    /**
     * Returned by getVersion and sent as the "m_ver" attribute each time a stats session starts,
     * in prepareAsync and resumePlay.
     */
    private static final String VERSION_2 = "2.0.1.18011802";   ///< 播放器版本

    /**
     * Substituted in setDataSource whenever the caller passes a null or empty channel id, so stats
     * and the native player always get a non-empty channel.
     */
    private static final String DEFAULT_CHANNEL_ID = "QHVCDefaultChannel";    ///< 播放器默认的频道ID
    private Context mContext;
    private QHVCSdkConfig mConfig;                  ///< SDK初始化配置
    /**
     * Created lazily by the first setDisplay call and only ever appended to. find compares entries
     * by identity. release clears it and sets it back to null, so the next setDisplay starts a
     * fresh list.
     */
    private LinkedList<ILiveCloudDisplay> mDisplayList = null;  ///< 保存设置进来的视频显示控件列表
    private ListenerInfo mListenerInfo;             ///< 监听器信息
    /**
     * The one display that gets the native handle and startRender calls. Any other display in
     * mDisplayList has been told to stopRender.
     */
    private ILiveCloudDisplay mCurrentDisplay;      ///< 当前的视频显示控件

    /**
     * Created on the first start by initPlayerControl and reused after that. A resolution switch
     * replaces it with the second player's control, and release drops it. start and stop
     * synchronize on it, so that opening and closing the native player do not overlap.
     */
    private PlayerControl mPlayerControl;           ///< 播放控制类
    private IPlayerClose mOnPlayerCloseListener;
    /**
     * Native player handle. 0 means no native player is open: stop resets it to 0, and setMute,
     * setVolume, disableRender and the recorder methods refuse to work while it is 0.
     */
    private int mPlayerId = 0;                      ///< 播放ID
    /**
     * Regenerated on every prepareAsync. A resolution switch replaces it with the second player's
     * session, and resumePlay replaces it with the initial value plus
     * SESSION_ID_SUFFIX_HEVC_FAILED. mSessionIdInitValue keeps the value from prepareAsync so that
     * these derived ids do not pile up suffixes.
     */
    private String mSessionId;                      ///< session
    private String mSessionIdInitValue;             ///< session初始值
    public static final String SESSION_ID_SUFFIX_SWITCH = "__switch";
    public static final String SESSION_ID_SUFFIX_HEVC_FAILED = "__hevc_failed";
    /**
     * Volatile because the Timer thread, native callback threads and the event looper all read it.
     * The numeric order of the STATE_ constants matters, because start() treats every value above
     * STATE_IDLE as already prepared.
     */
    @PlayerState private volatile int mCurrentState = STATE_UNINIT;  ///< 当前播放状态

    /**
     * 播放过程中播放状态
     */
    @IntDef({STATE_ERROR, STATE_UNINIT, STATE_IDLE, STATE_PREPARING, STATE_PLAYING, STATE_PAUSED,
            STATE_STOP, STATE_COMPLETED})
    @Retention(RetentionPolicy.SOURCE)
    @interface PlayerState {

    }

    /**
     * With ERROR = -1 and UNINIT = 0, the check "> STATE_IDLE" in start() only passes for
     * PREPARING, PLAYING, PAUSED, STOP and COMPLETED, and PAUSED is caught by the branch before
     * it. So calling start() in ERROR, UNINIT or IDLE does nothing.
     */
    private static final int STATE_ERROR = -1;      ///< 出错状态，比如源地址无法访问
    private static final int STATE_UNINIT = 0;      ///< 没有初始化(未调用setDataSource函数)
    private static final int STATE_IDLE = 1;        ///< 初始化状态(调用setDataSource之后) 可以进行的调用： setDisplay()  prepareAsync() release()
    private static final int STATE_PREPARING = 2;   ///< 准备状态(点播可以调用seekTo，直播不可以) 可以进行的调用：seekTo() start() getDuration() setVolume() getVolume() release() isPlaying() getCurrentPosition()
    private static final int STATE_PLAYING = 3;     ///< 播放状态 可以进行的调用  pause() stop()
    private static final int STATE_PAUSED = 4;      ///< 暂停状态(回到STATE_PLAYING状态) 可以进行的调用：seekTo() start() stop() release() isPlaying() getCurrentPosition() getDuration()
    private static final int STATE_STOP = 5;        ///< 停止状态(调用start时回到STATE_PREPARING状态)
    private static final int STATE_COMPLETED = 6;   ///< 播放完成状态


    private static final int DATA_SOURCE_TYPE_NONE = 0;
    private static final int DATA_SOURCE_TYPE_AUDIO = 1;
    private static final int DATA_SOURCE_TYPE_VIDEO = 2;
    /**
     * isVod() compares this with PLAYTYPE_VOD and isLive() compares it with 0. A value matching
     * neither makes start() open nothing unless the schedule returned proto 2.
     */
    private int mPlayType;                  ///< 播放类型
    private String mPlayUrl;                ///< 播放地址
    /**
     * The stream name from setDataSource. When no scheduling is needed, prepareAsync copies it
     * straight into mPlayUrl, so for on-demand play it must already be a playable URL.
     */
    private String mSn;                     ///< 播放源
    private String mSign;                   ///< 签名
    private String mChannelId;              ///< 频道ID

    /**
     * Default scheduling endpoint. The constructor replaces it with the SDK config's schedule URL
     * when that is non-empty, and the "scheduleUrl" option can replace it again per data source.
     */
    private String mScheduleUrl = "http://g2.live.example/";  ///< 调度地址的默认值
    /**
     * Set from the schedule result, or reset to 8 when no scheduling happens. A value of 2 makes
     * start() use relayPlay ahead of the on-demand and live branches.
     */
    private int mReturnProto = 8;                            ///< 返回的地址帧协议
    private PlayerSettings mPlayerSettings = null;           ///< 播放设置

    /**
     * Used both as the scheduling argument and, through cStreamType, as the native stream type.
     * "audio" maps to 0, "video" to 1 and anything else to 2.
     */
    private String mStreamType = "all";                      ///< 流类型

    /**
     * Only the requested mode 11 survives, and only when setDecoderMode finds both the cloud
     * setting and the global hardware H.264 flag enabled. Otherwise this stays at 10, and setUseHw
     * passes a hardware priority of 0.
     */
    private int mDecodeMode = 10;                 ///< 解码模式 默认为软解
    /**
     * Taken from the schedule result. It is passed to openLivePlayer, it triggers the 2007 info
     * callbacks, and resumePlay only reschedules when it is 1.
     */
    private int mIsHevc = 0;                                                    ///< 是否是Hevc编码
    /**
     * Set by resumePlay so that the next schedule success calls start() directly instead of
     * posting a second prepared event. stop clears it.
     */
    private boolean mFailedHevcplayback = false;  //hevc解码失败回退h.264解码
    private int mDelaySecond = 0; // 调度延迟
    private int mRenderMode = 0;    //显示模式
    private int mPlayMode = 0;      //播放模式
    /**
     * Accepted from the "previewDuration" option only when the play type is 0. After each open it
     * is sent to the native player, but only when positive.
     */
    private int previewDurationMillis = 0; // 预览时间   单位为毫秒
    private int previewLoopTimes = -1;  // 预览循环次数

    /**
     * Records an addToGroup call made before any PlayerControl existed. setPlayerId replays it
     * once and then clears the flag.
     */
    private boolean mAddToGroup = false;
    private int mGroup = 0;
    /// 当前视频格式初始化失败
    private boolean mFormatNotSupport = false;

    /**
     * True between a buffering start and stop seen in replayStatusUpdate. While it is set, further
     * cache == 1 updates are reported as buffering progress rather than new starts.
     */
    private boolean mBufferingUpdate = false;              ///< 是否处于缓冲中
    private boolean mMute = false;                         ///< 是否需要静音
    /**
     * Kept even while no player is open, so that setPlayerId and a resolution switch can reapply
     * the background state to the new native player.
     */
    private boolean mInBackground = false;                 ///< 是否在后台(禁用渲染)

    /**
     * Start position passed to openHls by replay. It is set by the "position" option, by every
     * seekTo, and by the hardware-decoder fallback. It is not reset after completion, so a restart
     * after COMPLETED reopens at the last seek target.
     */
    private int mSeekTo = 0;                               ///< 调用seek时的位置
    private boolean mInitSeekToAccurate = false;           ///< 在初始化设置seek时的位置是否是准确的

    /**
     * Raised by seekTo and cleared when the next buffering stop arrives, which is also when
     * onSeekComplete fires. While it is set, automatic switches are not started and a pending
     * switch is abandoned.
     */
    private boolean mIsSeek = false;                       ///< 是否正在seek
    /**
     * Direct buffer allocated once, on the first startRecordAAC, and reused after that. The native
     * side is given its address and size, and onMessage only forwards audio frames once it exists.
     */
    private ByteBuffer mAACByteBuffer = null;
    private final int AAC_BUFFER_SIZE = 40960;
    /**
     * Set when prepareAsync begins. The -994 para1 == 3 handler subtracts it to log first-frame
     * latency.
     */
    private long mStatBeginTick;

    /**
     * Raised when a display arrives before a handle exists, and again by stop and resumePlay. The
     * next setPlayerId then hands the new handle to mCurrentDisplay and clears the flag.
     */
    private boolean firstSetDisplay = false;       ///< 是否是第一次设置显示控件
    /**
     * Guards startRender so it runs at most once per open. stop and resumePlay clear it, and
     * setDisplay uses it to decide whether a newly chosen display should start rendering at once.
     */
    private boolean mFirstFrame = false;           ///< 判断是否已经显示过第一帧图片

    /**
     * Only read by initPlayerControl, which acquires the wake lock on start. stop releases the
     * lock and clears this flag, so it must be set again before each start.
     */
    private boolean mScreenOnWhilePlaying = false;      ///< 设置是否一直占用屏幕
    private PowerManager.WakeLock mWakeLock = null;     ///< 电源管理

    /**
     * Only created when neither the calling thread nor the main thread supplies a Looper. In that
     * case release and finalize quit its looper.
     */
    private HandlerThread mHandlerThread = null;
    /**
     * All listener callbacks except net stats, user data and audio PCM are delivered through this
     * handler. release sets it to null, after which native messages are logged and dropped.
     */
    private EventHandler mEventHandler = null;

    /**
     * Message codes handled by EventHandler.handleMessage. NOTIFY carries a PlayerMsg, while the
     * others carry their values in arg1 and arg2 or nothing at all.
     */
    private static final int MSG_PLAYER_NOTIFY = 100;
    private static final int MSG_PLAYER_PREPARE = 101;
    private static final int MSG_PLAYER_PROGRESS_CHANGE = 102;
    private static final int MSG_PLAYER_COMPLETE = 103;
    private static final int MSG_PLAYER_CACHE = 104;
    private static final int MSG_PLAYER_INFO = 105;
    private static final int MSG_PLAYER_ERROR = 106;

    /**
     * 仅有声音，没有图像
     */
    private volatile boolean onlyAudioPlay = false;

    private volatile boolean videoReadyMsgReceive = false;
    private volatile boolean audioReadyMsgReceive = false;
    /**
     * Makes sure completion is reported once per playthrough, whichever of the Timer check or the
     * -974 message sees it first. start and seekTo clear it.
     */
    private volatile boolean isPlayComplete = false;
    /**
     * EGL surface used on the swap-surface path. It is created in setSurface, and the
     * high-definition recorder also draws through it. stop releases it under the object lock.
     */
    private SurfaceTextureEGLSurface mSurfaceTextureEGLSurface;

    /**
     * mSurfaceRead is the Surface actually given to the native player. mSurfaceTextCache is the
     * last non-null texture it was built from. mSurfaceTextureCheck is the last argument to
     * setSurface, used to ignore repeated null calls.
     */
    private Surface mSurfaceRead = null;
    private SurfaceTexture mSurfaceTextCache = null;
    private SurfaceTexture mSurfaceTextureCheck = null;

    /**
     * Last viewport given to setSurfaceViewport. It is kept so that an EGL surface created later
     * can be given the same rectangle.
     */
    private int mSurfaceX;                      ///< 视频控件的坐标位置x
    private int mSurfaceY;                      ///< 视频控件的坐标位置y
    private int mSurfaceWidth;                  ///< 视频控件的宽度
    private int mSurfaceHeight;                 ///< 视频控件的高度

    /**
     * Once true, it stays true until release, so later setSurface calls keep going through the EGL
     * surface even if the decoder falls back to software.
     */
    private boolean mUseSwapSurface = false;

    /**
     * Exists only when a source id came with the data source. Creation is double-checked under the
     * class lock, and it supplies cache durations that take priority over the native ones.
     */
    private volatile LocalServerHelper mLocalServerHelper;

    private OnRecordListener mOnRecordListener;

    // 分辨率切换相关 start
    private volatile boolean isResolutionAdapt = false;
    /**
     * Listener for the current manual or adaptive switch. It is replaced by each switchResolution,
     * setResolutionAdapt and switchResolutionBegin call.
     */
    private volatile QHVCSwitchResolutionListener switchResolutionListener;
    /**
     * Parallel arrays from the multi-source setDataSource: an id and a URL per resolution index.
     * mSource stays null for single-source playback, which disables adaptive switching.
     */
    private String[] mSourceRids;
    private String[] mSource;
    /**
     * mSourceIndex is the index now playing. mSourceIndexCache holds the target of a switch in
     * progress and is copied into mSourceIndex only after switchResolutionRun has swapped players.
     */
    private volatile int mSourceIndex;
    private volatile int mSourceIndexCache;
    /**
     * True from the moment the players are swapped until the new player reports video ready, or
     * until a switch with result 0 completes. While it is set, getCurrentPosition returns
     * mSwitchResolutionDoingCachePosition and the Timer skips its progress and buffering checks.
     */
    private volatile boolean mSwitchResolutionDoing = false;
    private volatile int mSwitchResolutionDoingCachePosition = 0;
    /**
     * Collects playback statistics and decides, through needSwitchResolution, whether an adaptive
     * switch is due. mResolutionMgr opens and tracks the second player used for a switch.
     */
    PlayMonitor mPlayMonitor;
    QHVCResolutionMgr mResolutionMgr;
    // 分辨率切换相关 end

    private int videoWidth;
    /**
     * Set by the -995 size message, with the width already scaled by the aspect ratio.
     * startRecorder uses these values for the high-definition decision and the recording size.
     */
    private int videoHeight;

    // 高清录制相关 start
    private boolean mUseHdRecord = false;
    /**
     * Non-null only between a high-definition startRecorder and stopRecorder. While it is set,
     * onMessage also writes every audio frame into it.
     */
    QHVCRecorderSDK mRecorderSDK;
    private boolean isRecording;
    AudioInfo mAudioInfo;
    // 高清录制相关 end

    private int mSarNum = 0;
    /**
     * Sample aspect ratio from the -991 message. Size changes only apply it when both parts are
     * positive.
     */
    private int mSarDen = 0;


    public static String getVersion() {
        return VERSION_2;
    }

    /**
     * 获得播放器so版本
     *
     * @return 播放器so版本
     */
    public static String getNativeVersion() {
        return PlayerControl.getNativeVersion();
    }

    /**
     * Read by ListenerInfo at dispatch time. Most callbacks are therefore dropped if the player
     * has been stopped (handle 0) by the time the message is handled.
     */
    private int getHandle() {
        return mPlayerId;
    }

    /**
     * 构造函数
     *
     * @param context 上下文
     */
    public QHVCPlayer(@NonNull Context context) {

        PlayerLogger.d(TAG, "QHVCPlayer construction");

        Version.check(Version.V_2_0_1);       /// 检查版本

        // Keeps only the application context, so the player does not hold a reference to an
        // Activity that was passed in.
        mContext = context.getApplicationContext();

        setAppContext(mContext);

        // The SDK must be initialised before any player is built. A missing config throws
        // IllegalArgumentException instead of failing later in prepareAsync.
        mConfig = QHVCSdk.getInstance().getConfig();

        if (mConfig == null) {
            throw new IllegalArgumentException("global config not init!");
        }

        /// 设置调度地址
        String scheduleUrl = mConfig.getScheduleUrl();
        if (!TextUtils.isEmpty(scheduleUrl)) {
            mScheduleUrl = scheduleUrl;
            PlayerLogger.i(TAG, "schedule url: " + mScheduleUrl);
        }

        // Cloud-control settings. If they cannot be parsed, mPlayerSettings stays null, which
        // turns off hardware decoding, qy265dec, high-definition recording and the GP play-state
        // log.
        PlayerSettings playerSettings = PlayerSettings.fromJsonStr(CloudControlManager.getInstance().getConfigJson());
        if (playerSettings != null) {
            mPlayerSettings = playerSettings;
            PlayerLogger.i(TAG, mPlayerSettings.toString());
        }

        // Events go to the constructing thread's looper if it has one, otherwise to the main
        // looper. Listener callbacks therefore run on that thread, not on native threads.
        Looper evtLooper = Looper.myLooper();
        if (evtLooper == null) {
            evtLooper = Looper.getMainLooper();
        }

        if (evtLooper == null) {
            mHandlerThread = new HandlerThread("QHVCPlayerEventThread", -2);
            mHandlerThread.start();
            evtLooper = mHandlerThread.getLooper();
        }

        // ListenerInfo keeps a back-reference to this player so it can read the current handle
        // when each callback is dispatched.
        mEventHandler = new EventHandler(evtLooper);

        mListenerInfo = new ListenerInfo(this);



        mPlayMonitor = new PlayMonitor();
        mResolutionMgr = new QHVCResolutionMgr();

    }

    /**
     * 退出前需要释放消息处理的事件
     */
    @Override
    protected void finalize() {
        // Does the same handler teardown as release, for players that were never released. Only a
        // looper other than the main one is quit.
        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);

            Looper looper = mEventHandler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }

            mEventHandler = null;
        }
    }

    private void setAppContext(Context ctx) {
        PlayerControl.setAppContext(ctx);
    }

    /**
     * 设置是否使用qy的h265软件解码
     *
     * @param playerCtrl  播放控制
     * @param playerId    播放ID
     * @param useQy265dec 是否使用qy的h265软件解码
     */
    private void setUseQy265dec(PlayerControl playerCtrl, int playerId, boolean useQy265dec) {
        // Example: with useQy265dec true, settings use_qy265dec = 1 and a supporting device, the
        // flag sent is 1. On an unsupporting device, or with null settings, it is 0. Nothing is
        // sent when there is no handle yet.
        if (playerId != 0 && playerCtrl != null) {
            int useCustomSoftDecoderH265 = 0;

            if (useQy265dec) {
                if (mPlayerSettings != null) {
                    useCustomSoftDecoderH265 = mPlayerSettings.getUse_qy265dec();
                }

                if (useCustomSoftDecoderH265 != 0) {
                    useCustomSoftDecoderH265 = PlayerUtil.supportQy265dec(mContext) ? 1 : 0;
                }
            }

            PlayerLogger.i(TAG, "setUseQy265dec playerId: " + playerId + " flags: " + useCustomSoftDecoderH265);
            playerCtrl.setUseQy265dec(playerId, useCustomSoftDecoderH265);
        }
    }

    /**
     * Returns -1 when no native player is open. Otherwise it returns the native player's current
     * flag.
     */
    private int getUseQy265dec() {
        if (mPlayerId != 0 && mPlayerControl != null) {
            return mPlayerControl.getUseQy265dec(mPlayerId);
        }
        return -1;
    }

    /**
     * 设置解码模式
     *
     * @param mode 10软解，11硬解
     */
    private void setDecoderMode(int mode) {
        // Always resets to 10 first. Example: requesting 11 with use_hw_decode = 1 and the global
        // hardware H.264 flag = 1 gives 11; if either is off, or settings are null, the mode stays
        // 10.
        mDecodeMode = 10;
        if (mPlayerSettings != null && mPlayerSettings.getUse_hw_decode() == 1
                && GPWebrtcSettings.getInstance().getEnableLiveHwDecodeH264() == 1) {
            mDecodeMode = mode;
        }
    }

    @Override
    public int getDecoderMode() {

        // Once a PlayerControl exists, this reports what the native layer actually chose, as 11 or
        // 10, rather than the requested mDecodeMode. setSurface relies on this to choose the EGL
        // path.
        if (mPlayerControl != null) {
            if (mPlayerControl.getUseHwDecoder() == 1) {
                return 11;
            } else {
                return 10;
            }
        } else {
            return mDecodeMode;
        }
    }

    @Override
    public boolean isSystemMediaPlayer() {
        return false;
    }

    /**
     * Requires an open native player. Otherwise the IllegalStateException propagates out of
     * setPlayerId and switchResolutionRun.
     */
    private void setPlayMode(int mode) throws IllegalStateException {
        PlayerLogger.i(TAG, "setPlayMode mode=" + mode);

        if (mPlayerId != 0 && mPlayerControl != null) {
            mPlayerControl.setPlayMode(mPlayMode);
        } else {
            throw new IllegalStateException("player not init.");
        }
    }

    @Override
    public void disableRender(boolean value) throws IllegalStateException {
        // Throws while no player is open. setPlayerId calls it on every open with the stored
        // mInBackground. Background and foreground stats are only sent once a session id exists.
        PlayerLogger.i(TAG, "disableRender=" + value);

        if (mPlayerControl != null && mPlayerId != 0) {
            mInBackground = value;
            mPlayerControl.setInBackground(value);

            if (!TextUtils.isEmpty(mSessionId)) {
                if (value) {
                    Stats.userBackground(mSessionId);
                } else {
                    Stats.userForeground(mSessionId);
                }
            }
        } else {
            throw new IllegalStateException("player not init.");
        }
    }

    private void setPreviewDurationMillis(int millis) {
        previewDurationMillis = millis;
    }

    /**
     * 开始播放
     */
    @Override
    public void start() throws IllegalStateException {
        PlayerLogger.i(TAG, "play start");
        isPlayComplete = false;

        // Resuming from PAUSED only applies to on-demand play. pause(0) is the resume call and
        // pause(-1) is the one pause() uses. For live play, or without a control, start() does
        // nothing in this state.
        if (mCurrentState == STATE_PAUSED) {
            if (isVod() && mPlayerControl != null) {
                PlayerLogger.d(TAG, "play");
                mPlayerControl.pause(0);
                setCurState(STATE_PLAYING);
            }
        } else if (mCurrentState > STATE_IDLE) {
            // Refreshes the user, channel, stream and session ids on the reused PlayerControl,
            // because prepareAsync and resumePlay create a new session id each time.
            initPlayerControl(mPlayType);

            if (mPlayerControl != null) {
                // Locks the control so that a concurrent stop cannot close the native player while
                // a new one is being opened on it.
                synchronized (mPlayerControl) {
                    // STOP and COMPLETED fall back to PREPARING so the same open path runs again.
                    // A start() while PLAYING reaches no open call.
                    if (mCurrentState == STATE_STOP || mCurrentState == STATE_COMPLETED) {
                        setCurState(STATE_PREPARING);
                    }
                    if (mCurrentState == STATE_PREPARING) {
                        // The proto check comes first, so a schedule result with proto 2 uses the
                        // relay path whatever mPlayType is.
                        if (mReturnProto == 2) {
                            relayPlay();
                        } else if (isVod()) {
                            replay(mSeekTo);
                        } else if (isLive()) {
                            rtmpLive();
                        }
                    }
                }
            }
        }
    }

    /**
     * Applies every setting that can only be sent once a native player exists. Mute goes first,
     * then the hardware priority, then the handle is stored, then qy265dec and the stream type,
     * then a pending display handle, the background flag, a deferred group and finally the play
     * mode.
     */
    private void setPlayerId(int id) {

        PlayerLogger.i(TAG, "setPlayerId handle=" + id);

        if (mPlayerControl != null) {
            mPlayerControl.setPlayerId(id);
            PlayerLogger.i(TAG, "setPlayerId mMute= " + mMute);
            mPlayerControl.setMute(mMute);

        }
        // Runs before mPlayerId is updated, but it uses the control and session passed in rather
        // than the stored handle.
        setUseHw(mPlayerControl, mSessionId);
        mPlayerId = id;


        setUseQy265dec(mPlayerControl, mPlayerId, true);

        mPlayerControl.setStreamType(cStreamType());

        /// 如果在调用start函数之前设置了视频显示控件，这就需要给它设置播放ID
        if (firstSetDisplay) {
            if (mCurrentDisplay != null) {
                mCurrentDisplay.setHandle(mPlayerId);
            }
            firstSetDisplay = false;
        }

        /// 如果在调用start函数之前调用disableRender函数，这就需要在打开直播的时候调用一次disableRender
        disableRender(mInBackground);

        /// 如果在调用start函数之前调用addToGroup函数，这就需要在打开直播的时候调用一次addToGroup函数
        if (mAddToGroup) {
            mAddToGroup = false;
            addToGroup(mGroup);
        }

        setPlayMode(mPlayMode);
    }

    /**
     * Looks up the app's own package name and passes it with the hardware priority. If the lookup
     * throws NameNotFoundException, an empty name is passed. The priority is 1 only when
     * mDecodeMode is 11.
     */
    private void setUseHw(PlayerControl playerCtrl, String sessionId) {
        int use_hwdecoder = 0;

        String packageName = "";

        try {
            PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);

            packageName = pInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        PlayerLogger.d(TAG, "packageName=" + packageName);

        if (mDecodeMode == 11) {
            use_hwdecoder = 1;
        }

        PlayerLogger.i(TAG, "QHVCPlayer, use decode: " + use_hwdecoder);

        if (playerCtrl != null) {

            if (!TextUtils.isEmpty(sessionId)) {
                // The decode-mode stat is only sent when a session exists, which means after
                // prepareAsync.
                Stats.notifyCommonStat(sessionId, "decodemd", 402, 0, "b_hwdecode=" + use_hwdecoder);
            }

            playerCtrl.setUseHwDecoderPriority(use_hwdecoder, packageName);
        }
    }

    /**
     * Opens the relay/live native player with the HEVC flag from scheduling. On success it
     * registers callbacks and starts. If the handle is 0, it moves to ERROR and posts error what =
     * 1002, extra = 10005.
     */
    private void relayPlay() {

        if (mPlayerControl != null) {
            PlayerLogger.d(TAG, "mIsHevc=" + mIsHevc);

            int playerId = mPlayerControl.openLivePlayer(0, 0, mIsHevc);

            if (playerId != 0) {
                if (mEventHandler != null) {
                    // The info message is posted before setPlayerId stores the handle.
                    // ListenerInfo reads the handle when the message is dispatched, not when it is
                    // posted, and drops the info if the handle is still 0.
                    mEventHandler.obtainMessage(MSG_PLAYER_INFO, 2000, 20001).sendToTarget();
                }
                setPlayerId(playerId);
                mPlayerControl.setCallback(this);

                if (previewDurationMillis > 0) {
                    mPlayerControl.setPreviewDuration(playerId, previewDurationMillis);
                }

                mPlayerControl.startLive();
            } else {
                setCurState(STATE_ERROR);
                if (mEventHandler != null) {
                    mEventHandler.obtainMessage(MSG_PLAYER_ERROR, 1002, 10005).sendToTarget();
                }
            }
        }
    }

    /**
     * On-demand open. It starts the polling Timer first, then opens mPlayUrl at seekTo with the
     * accurate-seek flag from options. Any exception during open or setup moves to ERROR and posts
     * error 1002/10005.
     */
    private void replay(int seekTo) {
        PlayerLogger.d(TAG, "replay=" + seekTo);

        initTimer();
        try {
            if (mPlayerControl != null) {
                int playerId = mPlayerControl.openHls(mPlayUrl, 1, seekTo, true, mInitSeekToAccurate ? 1 : 0);  /// 点播
    
                setPlayerId(playerId);
                
                if (mPlayerSettings != null) {
                    mPlayerControl.playerSetting(mPlayerSettings);
                }

                mPlayerControl.setCallback(this);

                // A handle of 0 still goes through setPlayerId and setCallback above, but the
                // preview duration and startLive are skipped.
                if (playerId != 0) {
                    if (previewDurationMillis > 0) {
                        mPlayerControl.setPreviewDuration(playerId, previewDurationMillis);
                    }

                    mPlayerControl.startLive();
                }
    
                PlayerLogger.d(TAG, "open hls handle=" + playerId + " seekto=" + seekTo);
            }
        } catch (Exception e) {
            e.printStackTrace();
            setCurState(STATE_ERROR);
            if (mEventHandler != null) {
                mEventHandler.obtainMessage(MSG_PLAYER_ERROR, 1002, 10005).sendToTarget();
            }
        }
    }

    /**
     * One Timer and one task at a time. initTimer creates each only when it is null, and
     * unInitTimer cancels both and sets them to null.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;

    /**
     * 点播时负责播放进度、缓冲进度和分辨率自适应切换等事件的检测
     */
    private void initTimer() {
        /// 设置播放检测的时间间隔为1秒
        final int MonitorCheckInterval = 1000;

        // Created only when null, so calling replay again while the task is alive does not
        // schedule a second polling loop.
        if (mTimer == null) {
            PlayerLogger.d(TAG, "initTimer");

            mTimer = new Timer();
        }

        if (mTimerTask == null) {
            // The task runs on the Timer's own background thread, not on the event looper. That is
            // why the state and switch fields it reads are volatile, and why listener events are
            // posted to mEventHandler instead of called directly.
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    // Once an error is recorded, the task cancels its own Timer on the next tick,
                    // so polling stops without any outside call.
                    if (mCurrentState == STATE_ERROR) {
                        PlayerLogger.d(TAG, "drop run");
                        unInitTimer();
                    } else {
                        // Progress and buffering are only polled for on-demand play in PLAYING or
                        // PAUSED, and never while a switch is swapping players.
                        if ((mCurrentState == STATE_PLAYING || mCurrentState == STATE_PAUSED) && isVod() && !mSwitchResolutionDoing) {

                            //progress
                            if (mPlayerControl != null && mCurrentState == STATE_PLAYING) {
                                // getPosition packs the progress into the high 32 bits and the
                                // total into the low 32 bits. Example: (5000 << 32) | 60000 gives
                                // pro 5000 and total 60000. A result of 0 means no position yet
                                // and is skipped.
                                long ret = mPlayerControl.getPosition();
                                if (ret != 0) {
                                    int pro = (int) (ret >> 32);
                                    int total = (int) (ret);
                                    if (total != 0) {
                                        PlayerLogger.d(TAG, "[" + Thread.currentThread().getName() + "] onProgressChange duration : " + total + " progress : " + pro);
                                        if (mEventHandler != null) {
                                            mEventHandler.obtainMessage(MSG_PLAYER_PROGRESS_CHANGE, total, pro).sendToTarget();
                                        }

                                        // When the progress reaches the total, completion is
                                        // reported once: isPlayComplete blocks a repeat from this
                                        // path and from the -974 message. The Timer is cancelled,
                                        // because nothing is left to poll.
                                        if (total == pro && !isPlayComplete) {
                                            isPlayComplete = true;
                                            unInitTimer();
                                            setCurState(STATE_COMPLETED);

                                            PlayerLogger.d(TAG, "onCompletion");
                                            if (mEventHandler != null) {
                                                mEventHandler.obtainMessage(MSG_PLAYER_COMPLETE).sendToTarget();
                                            }
                                        }

                                        if (mPlayMonitor != null) {
                                            /// 这里是统计整体的播放到哪里了，以毫秒为单位
                                            mPlayMonitor.stat(1, total, pro, null);
                                        }
                                    }
                                }
                            }

                            //buffering
                            if (mPlayerControl != null) {
                                long cacheDuration = -1;

                                // Uses the same packed position source as the progress block, via
                                // the public getters, so during a switch the cached position is
                                // used.
                                int duration = getDuration();
                                int currentPosition = getCurrentPosition();

                                // The local-server helper is preferred because its
                                // getCacheDuration already falls back to the native value when it
                                // has no answer.
                                if (mLocalServerHelper != null) {
                                    cacheDuration = mLocalServerHelper.getCacheDuration();
                                } else if (mPlayerControl != null) {
                                    cacheDuration = mPlayerControl.getCacheDuration();
                                }

                                // Buffered percentage = (position + cache) * 100 / duration,
                                // capped at 100. Example: 10000 + 20000 over 60000 gives 50. A
                                // zero position, zero duration or non-positive cache skips the
                                // report.
                                if (duration != 0 && currentPosition != 0 && cacheDuration > 0) {
                                    PlayerLogger.d(TAG, "duration: " + duration + " current position: " + currentPosition + " cacheDuration: " + cacheDuration);
                                    int progress = (currentPosition + (int) cacheDuration) * 100 / duration;
                                    if (progress > 100) {
                                        progress = 100;
                                    }

                                    if (mEventHandler != null) {
                                        mEventHandler.obtainMessage(MSG_PLAYER_CACHE, progress, 0).sendToTarget();
                                    }

                                    if (mPlayMonitor != null) {
                                        mPlayMonitor.stat(0, (int) cacheDuration, 0, null);
                                    }
                                }
                            }

                        }

                        // 分辨率切换
                        if (isPlaying() && !mInBackground && !isPlayComplete && !mIsSeek
                                && isResolutionAdapt && mSource != null && mSourceIndex + 1 < mSource.length
                                && mResolutionMgr != null
                                && mResolutionMgr.getSwitchStatus() == QHVCResolutionMgr.SwitchStatus.INVALID
                                && mPlayMonitor != null
                                && mPlayMonitor.needSwitchResolution(mContext, true)) {
                            // An automatic switch only moves to the next index (mSourceIndex + 1),
                            // so it never moves past the last source. It needs adaptive mode, a
                            // foreground player that is playing and not seeking, an idle manager
                            // (status INVALID) and the monitor's approval.
                            PlayerLogger.d(TAG, "need switch resolution");
                            if (mEventHandler != null) {
                                // Posted to the front of the event queue, so the switch runs on
                                // the looper thread ahead of pending callbacks, not on the Timer
                                // thread.
                                mEventHandler.postAtFrontOfQueue(new Runnable() {
                                    @Override
                                    public void run() {
                                        switchResolutionImpl(mSourceIndex + 1, switchResolutionListener, true);
                                    }
                                });
                            }
                        }
                    }
                }
            };
            mTimer.scheduleAtFixedRate(mTimerTask, 0, MonitorCheckInterval);
        }
    }

    /**
     * Can be called repeatedly, and from the Timer thread itself. Both references are set to null
     * so that the next replay builds a fresh Timer, because a cancelled Timer cannot be
     * rescheduled.
     */
    private void unInitTimer() {
        if (mTimer != null) {
            PlayerLogger.d(TAG, "unInitTimer");
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Live open through openVideoUrl. Like replay, it applies the handle and settings before
     * checking for 0, and only a non-zero handle gets a preview duration and startLive.
     */
    private void rtmpLive() {
        PlayerLogger.d(TAG, "rtmpLive");
        if (mPlayerControl != null) {
            int playerId = mPlayerControl.openVideoUrl(mPlayUrl);

            PlayerLogger.d(TAG, "openVideoUrl handle : " + playerId);

            if (mEventHandler != null) {
                mEventHandler.obtainMessage(MSG_PLAYER_INFO, 2000, 20001).sendToTarget();
            }

            setPlayerId(playerId);

            if (mPlayerSettings != null) {
                mPlayerControl.playerSetting(mPlayerSettings);
            }

            mPlayerControl.setCallback(this);

            if (playerId != 0) {
                if (previewDurationMillis > 0) {
                    mPlayerControl.setPreviewDuration(playerId, previewDurationMillis);
                }

                mPlayerControl.startLive();
            }
        }
    }

    /**
     * Example: "audio" gives 0, "video" gives 1, and "all" or any other string gives 2.
     */
    private int cStreamType() {
        int type = 2;
        if (mStreamType.equals("audio")) {
            type = 0;
        } else if (mStreamType.equals("video")) {
            type = 1;
        } else {
            type = 2;
        }

        return type;
    }

    @SuppressLint("Wakelock")
    private void initPlayerControl(int playType) {

        PlayerLogger.d(TAG, "initPlayerControl playType=" + playTypeStr(playType));

        try {
            if (mPlayerControl == null) {
                mPlayerControl = new PlayerControl();
            }

            mPlayerControl.setUid(mConfig.getUserId());
            mPlayerControl.setCid(mChannelId);
            mPlayerControl.setSN(mSn);
            mPlayerControl.setSid(mSessionId);

            // A new lock is only taken when none is held, so a restart after stop, which released
            // the old one, acquires a new one.
            if (mScreenOnWhilePlaying && (mWakeLock == null || !mWakeLock.isHeld())) {
                PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
                mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Play Lock");
                mWakeLock.acquire();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used only for logging. Any type other than PLAYTYPE_VOD prints as LIVE.
     */
    private String playTypeStr(int type) {
        String str = "LIVE";

        if (type == PLAYTYPE_VOD) {
            str = "VOD";
        }

        return str;
    }

    /**
     * 结束播放，最后调用release函数来释放资源
     */
    @Override
    public void stop(int stopMode) throws IllegalStateException {
        PlayerLogger.i(TAG, "QHVCPlayer stop");

        mFailedHevcplayback = false;

        // The Timer is cancelled first so the polling thread stops querying the native player
        // before it is closed.
        unInitTimer();

        // STOP is set before the native close, so callbacks arriving during the close are
        // filtered: -999 no longer matches PREPARING, and buffering events require PLAYING.
        setCurState(STATE_STOP);

        if (mPlayerControl != null) {
            synchronized (mPlayerControl) {
                if (mPlayerControl != null) {
                    mPlayerControl.close(stopMode);
                }
            }
        }

        // The wake lock is only released when the screen-on flag was set, and the flag is cleared
        // here too, so the next start does not take a lock unless setScreenOnWhilePlaying(true) is
        // called again.
        if (mScreenOnWhilePlaying) {
            if (mWakeLock != null) {
                mWakeLock.release();
            }
            mScreenOnWhilePlaying = false;
        }

        onlyAudioPlay = false;
        audioReadyMsgReceive = false;
        videoReadyMsgReceive = false;
        // firstSetDisplay is raised so the next setPlayerId hands the new handle to the current
        // display. mPlayerId = 0 makes the handle-checking methods throw or return early until the
        // next open.
        firstSetDisplay = true;
        mFirstFrame = false;
        mPlayerId = 0;

        // Uses the same lock as the synchronized setSurface, so a surface cannot be installed
        // while these are being released.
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

        // A switch in progress would otherwise keep a second player and pending runnables alive
        // after the main one has closed.
        switchResolutionStop("stop action");

        PlayerLogger.d(TAG, "QHVCPlayer stop end");
    }

    /**
     * 释放资源
     */
    @Override
    public void release() {
        PlayerLogger.i(TAG, "release");

        // Pending messages are removed first, so no queued callback reaches a listener after
        // release. Later native callbacks find a null handler and are logged and dropped.
        if (mEventHandler != null) {
            mEventHandler.removeCallbacksAndMessages(null);

            Looper looper = mEventHandler.getLooper();
            if (looper != Looper.getMainLooper()) {
                looper.quit();
            }

            mEventHandler = null;
        }

        if (mPlayerControl != null) {
            synchronized (mPlayerControl) {
                if (mPlayerControl != null) {
                    mPlayerControl = null;
                }
            }
        }

        // Scheduling and stats sessions are only torn down if prepareAsync ever created a session
        // id.
        if (!android.text.TextUtils.isEmpty(mSessionId)) {
            Schedule.scheduleDestroy(mSessionId);
            Stats.sessionStop(mSessionId);
            Stats.sessionDestroy(mSessionId);
        }

        setCurState(STATE_UNINIT);

        releaseDisplayList();

        mCurrentDisplay = null;
        mUseSwapSurface = false;
        mOnRecordListener = null;

    }

    /**
     * Double-checked under the list's own monitor, the same one find uses while iterating.
     */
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
     * 组ID
     *
     * @param groupId 组ID
     * @return 返回默认为0
     */
    @Override
    public int addToGroup(int groupId) {
        // Always returns 0. Without a control the group is stored and applied by the next
        // setPlayerId; with one, it is sent at once even if no handle is open yet.
        PlayerLogger.i(TAG, "addToGroup=" + groupId);

        if (mPlayerControl != null) {
            mPlayerControl.addToGroup(groupId);
        } else {
            mAddToGroup = true;
            mGroup = groupId;
        }

        return 0;
    }

    @Override
    public void setDisplay(ILiveCloudDisplay display) {
        PlayerLogger.d(TAG, "setDisplay");
        if (display == null) {
            PlayerLogger.d(TAG, "display is null");
            return;
        }

        if (mDisplayList == null) {
            mDisplayList = new LinkedList<ILiveCloudDisplay>();
        }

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
            // A display that is already in the list is assumed to hold the handle, so only render
            // state changes. A new display also gets setHandle, but only while a handle exists.
            if (find(display)) {
                if (mCurrentDisplay == display) {
                    return;
                }

                mCurrentDisplay.stopRender();
                mCurrentDisplay = display;

                if (mFirstFrame) {
                    mCurrentDisplay.startRender();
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

    /**
     * Compares by identity, not equals, so two equal but distinct display objects count as
     * different entries.
     */
    private boolean find(ILiveCloudDisplay display) {

        boolean exits = false;

        if (mDisplayList != null && mDisplayList.size() > 0) {
            synchronized (mDisplayList) {
                if (mDisplayList != null) {
                    for (ILiveCloudDisplay t : mDisplayList) {
                        if (t == display) {
                            exits = true;
                            break;
                        }
                    }
                }
            }
        }

        return exits;
    }

    @Override
    public boolean snapshot(String filePath) {
        // Returns false without a control. Otherwise it returns the native result unchanged.
        if (mPlayerControl != null) {
            return mPlayerControl.snapshot(filePath);
        }

        return false;
    }

    @Override
    public void setOnPlayerNetStatsListener(OnPlayerNetStatsListener listener) {
        // Only onUpdateStatus uses this listener, and it calls it directly on the native callback
        // thread, not on the event looper.
        mListenerInfo.onPlayerNetStatsListener = listener;
    }


    /**
     * 准备播放
     */
    @Override
    public void prepareAsync() throws IllegalStateException {

        PlayerLogger.i(TAG, "prepareAsync");

        // Start of the first-frame latency logged by the -994 para1 == 3 handler.
        mStatBeginTick = System.currentTimeMillis();

        // The session id is an MD5 of the current time in ms joined with a random int, so each
        // prepareAsync gets a new stats session.
        mSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
        mSessionIdInitValue = mSessionId;

        Map<String, String> attr = new HashMap<>();
        attr.put("module", "player");
        attr.put("m_ver", getVersion());
        attr.put("so_ver", getNativeVersion());

        Stats.sessionStart(mSessionId, mConfig.getUserId(), mChannelId, mConfig.getNetworkType(), mSn, attr);

        // Live streams that need scheduling resolve asynchronously through doPrepare. Otherwise
        // mSn is played as is, with proto 8, and prepared is posted to the looper at once.
        if (isNeedSchedule()) {
            doPrepare(0);
        } else {
            PlayerLogger.d(TAG, "isNeedSchedule not mCallback");
            mPlayUrl = mSn;
            mReturnProto = 8;
            setCurState(STATE_PREPARING);

            if (mEventHandler != null) {
                mEventHandler.obtainMessage(MSG_PLAYER_PREPARE).sendToTarget();
            }
        }
    }

    /**
     * Asks Schedule for a server address. Event 4 with a non-null address stores the proto, URL
     * and HEVC flag and moves to PREPARING. Event 5 moves to ERROR and posts 1001/10002. Other
     * events are ignored.
     */
    private void doPrepare(int retryCnt) {

        Schedule.scheduleDoscheduling(mSessionId, mScheduleUrl, mDelaySecond,
                "0", null, 0, 1, null, null,
                mSign, "h265", "sd", mStreamType, new ScheduleCallBack() {
                    @Override
                    public void scheduleState(int event, int errCode, String sid, ServerAddrs serverAddress) {

                        PlayerLogger.i(TAG, "enent=" + event + " sid=" + sid + " serverAddress: " + (serverAddress != null ? serverAddress.toString() : " null"));

                        if (event == 4 && serverAddress != null) {
                            PlayerLogger.d(TAG, serverAddress.toString());
                            mReturnProto = serverAddress.getProto();
                            mPlayUrl = serverAddress.getMainAddr();
                            mIsHevc = serverAddress.getIsH265();

                            setCurState(STATE_PREPARING);

                            // In the HEVC fallback, start() runs directly on whatever thread
                            // delivers the schedule callback, instead of waiting for the app to
                            // call start() after onPrepared.
                            if (mFailedHevcplayback) {
                                start();
                            } else {
                                if (mEventHandler != null) {
                                    mEventHandler.obtainMessage(MSG_PLAYER_PREPARE).sendToTarget();
                                }
                            }


                        } else if (5 == event) {
                            setCurState(STATE_ERROR);

                            if (mEventHandler != null) {
                                mEventHandler.obtainMessage(MSG_PLAYER_ERROR, 1001, 10002).sendToTarget();
                            }
                        }
                    }
                });
    }

    /**
     * On-demand sources are never scheduled. Live sources are scheduled only when mSn is non-empty
     * and Schedule.scheduleIsNecessary says so.
     */
    private boolean isNeedSchedule() {
        boolean ret = false;

        if (isVod()) {
            return ret;
        } else {
            if (!android.text.TextUtils.isEmpty(mSn)) {
                ret = Schedule.scheduleIsNecessary(mSn);
                PlayerLogger.d(TAG, "need schedule=" + ret);
            }
        }

        return ret;
    }

    private boolean isVod() {
        return mPlayType == PLAYTYPE_VOD;
    }

    private boolean isLive() {
        return mPlayType == 0;
    }

    @Override
    public boolean isPlaying() {
        // Also used internally by the Timer and the switch code, so this debug log runs on every
        // poll tick.
        PlayerLogger.d(TAG, "isPlaying");

        return mCurrentState == STATE_PLAYING;
    }

    /**
     * 点播暂停播放
     */
    @Override
    public void pause() throws IllegalStateException {
        PlayerLogger.i(TAG, "pause");

        // Live playback cannot pause: the exception is thrown before any state check.
        if (isLive()) {
            throw new IllegalStateException("live not support 'pause()'");
        }

        // PLAYING, PAUSED and COMPLETED get through. Pausing from COMPLETED still sends pause(-1)
        // and moves the state to PAUSED.
        if (mCurrentState == STATE_ERROR
                || mCurrentState == STATE_PREPARING
                || mCurrentState == STATE_UNINIT
                || mCurrentState == STATE_IDLE
                || mCurrentState == STATE_STOP) {
            throw new IllegalStateException();
        }

        if (mPlayerControl != null) {
            mPlayerControl.pause(-1);
            setCurState(STATE_PAUSED);

            // A paused player cannot finish a seamless swap, so any switch in progress is
            // cancelled.
            switchResolutionStop("pause action");
        }
    }

    @Override
    public boolean isPaused() {
        PlayerLogger.d(TAG, "isPaused");

        return mCurrentState == STATE_PAUSED;
    }

    /**
     * 点播
     *
     * @param millis 播放时间戳
     */
    @Override
    public void seekTo(int millis) throws IllegalStateException {
        seekTo(millis, false);
    }

    /**
     * 点播
     *
     * @param millis 播放时间戳
     */
    @Override
    public void seekTo(int millis, boolean accurate) throws IllegalStateException {
        PlayerLogger.i(TAG, "seekTo=" + millis + " accurate: " + accurate);

        if (isLive()) {
            throw new IllegalStateException("live not support 'seekTo(int millis)'");
        }

        // Unlike pause(), seeking is allowed in PREPARING. The position is also stored in mSeekTo,
        // so a later reopen starts there.
        if (mCurrentState == STATE_ERROR ||
                mCurrentState == STATE_UNINIT ||
                mCurrentState == STATE_IDLE ||
                mCurrentState == STATE_STOP) {
            throw new IllegalStateException();
        }

        if (mPlayerControl != null) {
            int seekret;
            mSeekTo = millis;
            mIsSeek = true;

            // Seeking after completion returns the state to PLAYING, so isPlaying() and the
            // Timer's PLAYING checks pass again.
            if (mCurrentState == STATE_COMPLETED) {
                setCurState(STATE_PLAYING);
            }

            /// seek时消除播放完成的标记
            isPlayComplete = false;

            // Seek completion is not reported here. mIsSeek stays set until replayStatusUpdate
            // sees the next buffering stop and fires onSeekComplete.
            seekret = mPlayerControl.seekTo(millis, accurate);
            PlayerLogger.i(TAG, "seekReturn=" + seekret);

            if (mPlayMonitor != null) {
                mPlayMonitor.stat(6, 0, 0, null);
            }

            // The second player was prepared for the old position, so any switch in progress is
            // cancelled.
            switchResolutionStop("seek action");
        }
    }

    /**
     * 设置播放的倍速
     *
     * @param rate 倍速
     */
    @Override
    public void setPlayBackRate(float rate) throws IllegalStateException {
        PlayerLogger.i(TAG, "setPlayBackRate rate=" + rate);

        // Silently ignored while no native player is open.
        if (mPlayerControl != null && mPlayerId != 0) {
            mPlayerControl.setPlayBackRate(rate);
        }
    }

    /**
     * 获取点播播放的位置
     *
     * @return 当前播放时间戳
     */
    @Override
    public int getCurrentPosition() {

        // Returns the high 32 bits of the packed position for on-demand play, for example 5000
        // from (5000 << 32) | 60000. Live play, a missing control or a zero result give 0. While a
        // switch is swapping players, the position saved at the swap is returned instead.
        PlayerLogger.d(TAG, "getCurrentPosition");

        int ret = 0;
        if (isVod()) {
            if (mPlayerControl != null) {
                long result = mPlayerControl.getPosition();

                ret = (int) (result >> 32);

                if (result != 0) {
                    if (!mSwitchResolutionDoing) {
                        return ret;
                    } else {
                        PlayerLogger.d(TAG, "get current position. switch resolution doing cache position: " + mSwitchResolutionDoingCachePosition);
                        return mSwitchResolutionDoingCachePosition;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * 获取点播视频的总时长
     *
     * @return 总时长
     */
    @Override
    public int getDuration() {
        // Returns the low 32 bits of the same packed value, for example 60000 from (5000 << 32) |
        // 60000, or 0 for live play or before a position is known.
        PlayerLogger.d(TAG, "getDuration");

        if (isVod()) {
            if (mPlayerControl != null) {
                long result = mPlayerControl.getPosition();
                if (result != 0) {
                    return (int) result;
                }
            }
        }
        return 0;
    }

    /**
     * 等同于stop(0)
     */
    @Override
    public void stop() throws IllegalStateException {
        stop(0);
    }

    /**
     * 设置静音播放
     *
     * @param mute true静音播放，false正常播放
     */
    @Override
    public void setMute(boolean mute) throws IllegalStateException {

        PlayerLogger.i(TAG, "setMute mMute=" + mMute + " mute=" + mute);

        // Returns early without touching the native player when the value is unchanged, even if no
        // player is open.
        if (mMute == mute)
            return;

        // Stored before the player check, so even when the call then throws because no player is
        // open, the new value is applied by setPlayerId on the next open.
        mMute = mute;

        if (mPlayerControl != null && mPlayerControl.getPlayerId() != 0) {
            PlayerLogger.d(TAG, "setMute handle=" + mPlayerControl.getPlayerId());
            mPlayerControl.setMute(mute);
        } else {
            throw new IllegalStateException("play not init.");
        }
    }

    @Override
    public void setOnAudioPCMListener(OnAudioPCMListener onAudioPCMListener) {
        if (onAudioPCMListener == null) {
            if (mListenerInfo.onAudioPCMListener != null) {
                stopRecordAAC();
                mListenerInfo.onAudioPCMListener = onAudioPCMListener;
            }
        } else {
            mListenerInfo.onAudioPCMListener = onAudioPCMListener;
            startRecordAAC();
        }
    }

    /**
     * Allocates the 40960-byte direct buffer once and tells the native player to write audio
     * frames into it, starting from the current wall-clock time. Errors are printed and ignored.
     */
    private void startRecordAAC() {
        PlayerLogger.d(TAG, "startRecordAAC");

        try {
            if (mAACByteBuffer == null) {
                mAACByteBuffer = ByteBuffer.allocateDirect(AAC_BUFFER_SIZE);
            }

            if (mPlayerControl != null && mPlayerId != 0) {
                mPlayerControl.startRecordAAC(mAACByteBuffer, AAC_BUFFER_SIZE, System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopRecordAAC() {
        PlayerLogger.d(TAG, "stopRecordAAC");

        try {
            if (mPlayerControl != null && mPlayerId != 0) {
                mPlayerControl.stopRecordAAC();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isMute() {
        return mMute;
    }

    /**
     * 设置一直保持显示屏常亮
     *
     * @param v true保持常亮
     */
    @Override
    public void setScreenOnWhilePlaying(boolean v) {
        // Read only by initPlayerControl, so it must be set before start() to take effect.
        PlayerLogger.d(TAG, "ScreenOnWhilePlaying=" + v);

        mScreenOnWhilePlaying = v;
    }

    @Override
    public void setDataSource(int playType, @NonNull String sn, @NonNull String channelId, @NonNull String sign, @Nullable Map<String, Object> options) throws IOException, IllegalArgumentException, IllegalStateException {
        setDataSource(playType, null, sn, channelId, sign, options);
    }

    @Override
    public void setDataSource(int playType, @NonNull String sn, @NonNull String channelId, @Nullable Map<String, Object> options) throws IOException, IllegalArgumentException, IllegalStateException {
        setDataSource(playType, sn, channelId, "", options);
    }

    @Override
    public void setDataSource(int playType, @NonNull String sn, @NonNull String channelId) throws IOException, IllegalArgumentException, IllegalStateException {
        setDataSource(playType, sn, channelId, null);
    }

    @Override
    public void setDataSource(int playType, @Nullable String[] sourceRids, @NonNull String[] sources, int defaultIndex, @NonNull String channelId, @NonNull String sign, @Nullable Map<String, Object> options) throws IOException, IllegalArgumentException, IllegalStateException {
        if (playType != PLAYTYPE_VOD) {
            throw new IllegalArgumentException("playType != IQHVCPlayerAdvanced.PLAYTYPE_VOD");
        }

        if (sourceRids == null || sources == null) {
            throw new IllegalArgumentException("rid or sn is null");
        }

        if (sourceRids.length != sources.length) {
            throw new IllegalArgumentException("rid.length != sn.length");
        }

        if (defaultIndex < 0 || defaultIndex >= sources.length) {
            throw new IllegalArgumentException("defaultIndex < 0 || defaultIndex >= sources.length");
        }

        mSourceRids = sourceRids;
        mSource = sources;
        mSourceIndex = defaultIndex;

        setDataSource(playType, sourceRids[defaultIndex], sources[defaultIndex], channelId, sign, options);

        if (mPlayMonitor != null) {
            mPlayMonitor.stat(2, defaultIndex, 0, sources);
        }
    }

    private void setDataSource(int playType, @Nullable String localUrl, @NonNull String sn, @NonNull String channelId, @NonNull String sign, @Nullable Map<String, Object> options) throws IOException, IllegalArgumentException, IllegalStateException {

        // Resets the source fields and applies the options. Each option key is only used when its
        // value has the expected Java type, and wrong types are skipped without an error.
        PlayerLogger.i(TAG, "[setDataSource] sn=" + sn + " playType=" + playTypeStr(playType));

        if (TextUtils.isEmpty(sn)) {
            throw new IllegalArgumentException("sn is empty!!!");
        }

        mPlayType = playType;
        mSn = sn;
        mChannelId = channelId;
        if (TextUtils.isEmpty(mChannelId)) {
            mChannelId = DEFAULT_CHANNEL_ID;
        }
        mSign = sign;

        // A non-empty source id (the localUrl argument) creates the local-server helper once and
        // points it at that id and the stream name, for cache-duration queries.
        if (!TextUtils.isEmpty(localUrl)) {
            if (mLocalServerHelper == null) {
                synchronized (LocalServerHelper.class) {
                    if (mLocalServerHelper == null) {
                        mLocalServerHelper = new LocalServerHelper();
                    }
                }
            }

            mLocalServerHelper.setDataSource(localUrl, sn);
        }

        if (options != null && !options.isEmpty()) {

            PlayerLogger.i(TAG, options.toString());

            // "position" is honoured only for on-demand play and becomes the start position of the
            // first open.
            Object objPosition = options.get("position");
            if (objPosition != null && objPosition instanceof Integer) {
                if (mPlayType == PLAYTYPE_VOD) {
                    mSeekTo = ((Integer) objPosition);
                } else {
                    PlayerLogger.e(TAG, "set data source. option position invalid!");
                }
            }

            Object objPositionAccurate = options.get("positionAccurate");
            if (objPositionAccurate != null && objPositionAccurate instanceof Boolean) {
                mInitSeekToAccurate = ((Boolean) objPositionAccurate);
            }

            Object objScheduleUrl = options.get("scheduleUrl");
            if (objScheduleUrl != null && objScheduleUrl instanceof String) {
                mScheduleUrl = (String) objScheduleUrl;
            }

            Object objRenderMode = options.get("renderMode");
            if (objRenderMode != null && objRenderMode instanceof Integer) {
                int tempRenderMode = ((Integer) objRenderMode);

                // Out-of-range values leave the previous render or play mode: renderMode must be 0
                // to 2, and playMode 0 or 1.
                if (tempRenderMode >= 0 && tempRenderMode <= 2) {
                    mRenderMode = tempRenderMode;
                }
            }

            Object objPlayMode = options.get("playMode");
            if (objPlayMode != null && objPlayMode instanceof Integer) {
                int tempPlayMode = ((Integer) objPlayMode);

                if (tempPlayMode == 0 || tempPlayMode == 1) {
                    mPlayMode = tempPlayMode;
                }
            }

            Object objMute = options.get("mute");
            if (objMute != null && objMute instanceof Boolean) {
                // Only sets the stored flag. setPlayerId sends it to the native player on open.
                mMute = (Boolean) objMute;
            }

            Object objStreamType = options.get("streamType");
            if (objStreamType != null && objStreamType instanceof String) {
                mStreamType = (String) objStreamType;
            }

            Object objPreviewDurationMillis = options.get("previewDuration");
            if (objPreviewDurationMillis != null && objPreviewDurationMillis instanceof Integer) {
                if (mPlayType == 0) {
                    previewDurationMillis = ((Integer) objPreviewDurationMillis);
                } else {
                    PlayerLogger.e(TAG, "set data source. option preview duration invalid!");
                }
            }

            // 10 requests software decoding. Any other integer requests 11, which setDecoderMode
            // may still turn down.
            Object objDecodeMode = options.get("decodeMode");
            if (objDecodeMode != null && objDecodeMode instanceof Integer) {

                if ((Integer) objDecodeMode == 10) {
                    setDecoderMode(10);
                } else {
                    setDecoderMode(11);
                }
            }
        }

        // Moves to IDLE from any earlier state, with no check of where it came from.
        setCurState(STATE_IDLE);
    }

    /**
     * Writes the volatile state and logs its name. No transition is validated, so callers are
     * responsible for valid state order.
     */
    private void setCurState(@PlayerState int state) {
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

        }

        PlayerLogger.i(TAG, "CurState=" + stateStr);
    }

    @Override
    public int getPlayerId() {
        return mPlayerId;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mListenerInfo.onPreparedListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        mListenerInfo.onSeekCompleteListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mListenerInfo.onErrorListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mListenerInfo.onCompletionListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mListenerInfo.onInfoListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mListenerInfo.onVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnProgressChangeListener(IQHVCPlayer.onProgressChangeListener listener) {
        mListenerInfo.onProgressChangeListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mListenerInfo.onBufferingUpdateListener = listener;
    }

    @Override
    public void setOnBufferingEventListener(OnBufferingEventListener listener) {
        mListenerInfo.onBufferingEventListener = listener;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        // Returns an empty map while no native player is open. Otherwise it returns the eight
        // named fields filled by the native layer.
        Map<String, Object> info = new HashMap<>();

        if (mPlayerControl != null && mPlayerId != 0) {
            MediaInformation mediaInformation = new MediaInformation();

            mPlayerControl.getMediaInformation(mPlayerId, mediaInformation);

            info.put("video_width", mediaInformation.getVideoWidth());
            info.put("video_height", mediaInformation.getVideoHeight());
            info.put("video_fps", mediaInformation.getVideoFps());
            info.put("video_format", mediaInformation.getVideoDecodeName());
            info.put("audio_format", mediaInformation.getAudioDecodeName());
            info.put("audio_channel", mediaInformation.getAudioChannel());
            info.put("audio_sample_rate", mediaInformation.getAudioSampleRate());
            info.put("bitrate", mediaInformation.getBitrate());
        }

        return info;
    }

    @Override
    public int getRenderMode() {
        return mRenderMode;
    }



    /**
     * Holds every listener. Each SafeCall method skips a null listener, and most also drop the
     * event when getHandle() returns 0; only onPreparedSafeCall and onErrorSafeCall deliver
     * without a handle. Net stats, user data and audio PCM are called on native threads; the rest
     * are called on the event looper.
     */
    static class ListenerInfo {
        private OnPreparedListener onPreparedListener;
        private OnSeekCompleteListener onSeekCompleteListener;
        private OnErrorListener onErrorListener;
        private OnCompletionListener onCompletionListener;
        private OnInfoListener onInfoListener;
        private OnVideoSizeChangedListener onVideoSizeChangedListener;
        private OnBufferingUpdateListener onBufferingUpdateListener;
        private OnBufferingEventListener onBufferingEventListener;
        private IQHVCPlayer.onProgressChangeListener onProgressChangeListener;
        private OnPlayerNetStatsListener onPlayerNetStatsListener;
        private OnUserDefinedDataListener onUserDefinedDataListener;
        private OnAudioPCMListener onAudioPCMListener;

        private QHVCPlayer qhvcPlayer;
        private AudioInfo audioInfo;

        public ListenerInfo(QHVCPlayer qhvcPlayer) {
            this.qhvcPlayer = qhvcPlayer;
        }

        private int getHandle() {

            if (qhvcPlayer != null) {
                return qhvcPlayer.getHandle();
            } else {
                return 0;
            }
        }

        private void onPreparedSafeCall() {
            if (onPreparedListener != null) {
                onPreparedListener.onPrepared();
            }
        }

        private void onSeekCompleteSafeCall() {
            if (onSeekCompleteListener != null) {
                final int handle = getHandle();
                if (handle != 0) {
                    onSeekCompleteListener.onSeekComplete(handle);
                }
            }
        }

        /**
         * Returns the listener's boolean, or false with no listener, but no caller in this class
         * uses the result.
         */
        private boolean onErrorSafeCall(final int what, final int errorCode) {
            if (onErrorListener != null) {
                return onErrorListener.onError(getHandle(), what, errorCode);
            }
            return false;
        }

        private void onCompletionSafeCall() {
            if (onCompletionListener != null) {
                final int handle = getHandle();
                if (handle != 0) {
                    onCompletionListener.onCompletion(handle);
                }
            }
        }

        private void onInfoSafeCall(final int what, final int extra) {
            if (onInfoListener != null) {
                final int handle = getHandle();
                if (handle != 0) {
                    onInfoListener.onInfo(handle, what, extra);
                }
            }
        }

        private void onVideoSizeChangedSafeCall(final int width, final int height) {
            if (onVideoSizeChangedListener != null) {
                final int handle = getHandle();
                if (handle != 0) {
                    onVideoSizeChangedListener.onVideoSizeChanged(handle, width, height);
                }
            }
        }

        private void onBufferingUpdateSafeCall(final int percent) {
            if (onBufferingUpdateListener != null) {
                final int handle = getHandle();
                if (handle != 0) {
                    onBufferingUpdateListener.onBufferingUpdate(handle, percent);
                }
            }
        }

        private void onBufferingEventProgressSafeCall(int percent) {
            if (onBufferingEventListener != null) {
                final int handle = getHandle();
                if (handle != 0) {
                    onBufferingEventListener.onBufferingProgress(handle, percent);
                }
            }
        }

        private void onBufferingEventStartSafeCall() {
            if (onBufferingEventListener != null) {
                final int handle = getHandle();
                if (handle != 0) {
                    onBufferingEventListener.onBufferingStart(handle);
                }
            }
        }

        private void onBufferingEventStopSafeCall() {
            if (onBufferingEventListener != null) {
                final int handle = getHandle();
                if (handle != 0) {
                    onBufferingEventListener.onBufferingStop(handle);
                }
            }
        }

        private void setOnProgressChangeSafeCall(final int total, final int pro) {
            if (onProgressChangeListener != null) {
                final int handle = getHandle();
                if (handle != 0) {
                    onProgressChangeListener.onProgressChange(handle, total, pro);
                }
            }
        }

        /**
         * Audio format info is fetched on the first frame and cached. If the fetch fails, the
         * cache stays null and the fetch is retried on the next frame. The buffer is reset to
         * position 0 and a limit of length, so the listener sees exactly this frame's bytes.
         */
        private void onAudioFrameDataSafeCall(final int type, final int timetype, final int length, final ByteBuffer buffer, final long pts) {
            if (onAudioPCMListener != null) {
                final int handle = getHandle();
                if (handle != 0) {
                    if (audioInfo == null) {
                        audioInfo = new AudioInfo();
                        int ret = qhvcPlayer.getAudioInfo(audioInfo);

                        if (ret != 0 || audioInfo == null) {
                            audioInfo = null;
                            PlayerLogger.d(TAG, "get audio info failed.");
                        }
                    }

                    if (audioInfo != null) {
                        buffer.position(0);
                        buffer.limit(length);

                        int channel = audioInfo.getChannel();
                        int sampleRate = audioInfo.getSampleRate();
                        int bitPreSample = audioInfo.getBitsPerSample();

                        onAudioPCMListener.onAudioPCM(handle, type, buffer, pts, channel, sampleRate, bitPreSample);
                    }
                }
            }
        }

        private void onUserDefinedDataSafeCall(final byte[] data) {
            if (onUserDefinedDataListener != null) {
                final int handle = getHandle();

                if (handle != 0) {
                    onUserDefinedDataListener.onUserDefinedData(handle, data);
                }
            }
        }

        private void onPlayerNetStatsSafeCall(final long tm, final long audio_codec_id, final long video_codec_id, final long audio_video_time_diff, final long audio_video_conv_times, final long video_fps, final long video_width, final long video_height, final long speed) {
            if (onPlayerNetStatsListener != null) {
                final int handle = getHandle();
                if (handle != 0) {
                    onPlayerNetStatsListener.onPlayerNetStats(handle, tm, audio_codec_id, video_codec_id, audio_video_time_diff, audio_video_conv_times, video_fps, video_width, video_height, speed);
                }
            }
        }
    }

    @Override
    public void onUpdateStatus(int handle, int tm, int audio_codec_id, int video_codec_id, int audio_video_time_diff, int audio_video_conv_times, int video_fps, int video_width, int video_height, int speed) {
        if (mCurrentState == STATE_PLAYING) {
            PlayerLogger.d(TAG, "onLiveUpdateStatus");
            mListenerInfo.onPlayerNetStatsSafeCall(tm, audio_codec_id, video_codec_id, audio_video_time_diff, audio_video_conv_times, video_fps, video_width, video_height, speed);
        }
    }

    @Override
    public void onUpdateGPPlayState(int handle, long nt, long bvt, long bat) {
        if (!isLive() || mPlayerSettings == null || mPlayerSettings.getGp_play_state_upload() == 0) {
            return;
        }
        PlayerLogger.d(TAG, "onUpdateGPPlayerState nt = " + nt + ", bvt = " + bvt + ", bat = " + bat);
    }

    @Override
    public void onUserDefineData(int handle, byte[] data, int len) {
        PlayerLogger.d(TAG, "onUserDefineData handle=" + handle + " length=" + len);
        mListenerInfo.onUserDefinedDataSafeCall(data);
    }

    @Override
    public void onMessage(int handle, int type, int msgType, int timetype, int length, long time_ms, long pts) {
        if (1 == msgType && mAACByteBuffer != null) {
            mListenerInfo.onAudioFrameDataSafeCall(type, timetype, length, mAACByteBuffer, pts);

            if (mRecorderSDK != null) {

                if (mAudioInfo == null) {
                    mAudioInfo = new AudioInfo();
                }

                mPlayerControl.getAudioInfo(handle, mAudioInfo);

                mRecorderSDK.writeAudioData(mAACByteBuffer, length, pts,
                        mAudioInfo.getChannel(), mAudioInfo.getBitsPerSample(), mAudioInfo.getSampleRate());
            }
        }
    }

    private int getAudioInfo(AudioInfo audioInfo) {
        if (mPlayerControl != null && mPlayerId != 0) {
            return mPlayerControl.getAudioInfo(mPlayerId, audioInfo);
        }
        return -1;
    }

    /**
     * Carries the native callback arguments across to the event looper in one object.
     */
    private static class PlayerMsg {
        public int handle;
        public int command;
        public long para1;
        public long para2;
        public int user;

        public PlayerMsg(int handle, int command, long para1, long para2, int user) {
            this.handle = handle;
            this.command = command;
            this.para1 = para1;
            this.para2 = para2;
            this.user = user;
        }
    }

    @Override
    public void onPlayerMsg(int handle, int command, long para1, long para2, int user) {

        // Video ready while a swap is pending completes that switch here, on the callback thread,
        // before any filtering, so it is reported even when the state check below drops the
        // message.
        if (command == -999) {

            /// 分辨率切换中收到视频就绪，视为切换成功
            if (mSwitchResolutionDoing) {
                mSwitchResolutionDoing = false;

                if (switchResolutionListener != null) {
                    switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);
                }

                if (mPlayMonitor != null) {
                    mPlayMonitor.resetStat();
                }
            }
        }

        boolean needSync = true;

        // Video ready only matters when it can change state (PREPARING) or start rendering after
        // audio-only play, so in any other state it is not posted at all.
        if (command == -999 && mCurrentState != STATE_PREPARING && !onlyAudioPlay) {
            /// 视频就绪消息只在STATE_PREPARING状态或仅有声音时处理
            needSync = false;
        }

        /// 播放结束后忽略状态更新消息，防止误执行replayStatusUpdate函数
        if (command == -996 && mCurrentState == STATE_COMPLETED) {
            needSync = false;
        }

        if (needSync) {
            if (mEventHandler != null) {
                mEventHandler.obtainMessage(MSG_PLAYER_NOTIFY, new PlayerMsg(handle, command, para1, para2, user)).sendToTarget();
            } else {
                PlayerLogger.d(TAG, "event handler is null. filter msg. handle=" + handle + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
            }
        }
    }

    /**
     * Handles one native message on the event looper, or on the caller's thread when
     * test_hard_decoder_error is used. It updates mCurrentState, render state and the stats, and
     * turns native codes into listener info and error codes.
     */
    public void onPlayerMsgHandle(int handle, int command, long para1, long para2, int user) {

        switch (command) {
            case -999:
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEO_IS_READY. para1: " + para1);

                /// 之前仅有声音，现在视频也已就绪
                if (onlyAudioPlay) {
                    onlyAudioPlay = false;

                    /// 开始渲染
                    if (isPlaying() && mCurrentDisplay != null) {
                        PlayerLogger.d(TAG, "startRender handle : " + mPlayerId);

                        if (!mFirstFrame) {
                            mCurrentDisplay.startRender();
                            mFirstFrame = true;
                        }
                    }

                } else {
                    // Normal first video frame: PREPARING moves to PLAYING, rendering starts once,
                    // sound is enabled and the play-start info is reported, possibly deferred by
                    // reportPlayStart until the EGL surface has a frame.
                    if (mCurrentState == STATE_PREPARING) {
                        setCurState(STATE_PLAYING);

                        /// 开始渲染
                        if (mCurrentDisplay != null) {
                            PlayerLogger.i(TAG, "startRender handle : " + mPlayerId);

                            if (!mFirstFrame) {
                                mCurrentDisplay.startRender();
                                mFirstFrame = true;
                            }
                        }

                        if (mPlayerControl != null) {
                            mPlayerControl.playSound();
                        }

                        reportPlayStart();

                        PlayerLogger.d(TAG, "mIsHevc=" + mIsHevc);
                        if (mIsHevc == 1) {
                            mListenerInfo.onInfoSafeCall(2007, 20004);

                        }
                    }
                }
                break;
            case -998:
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEO_RESOLUTION");
                break;
            case -995:
                // Example: a 720x480 frame with SAR 4/3 is reported as 960x480. If the SAR has not
                // arrived or is 0, the width is passed on unchanged.
                videoWidth = (int) para1;
                videoHeight = (int) para2;
                PlayerLogger.i(TAG, "JPLAYER_MSG_VIDEO_SIZE_CHANGE videoWidth=" + videoWidth + " videoHeight=" + videoHeight);

                if (mSarNum > 0 && mSarDen > 0) {
                    videoWidth = videoWidth * mSarNum / mSarDen;
                }

                mListenerInfo.onVideoSizeChangedSafeCall(videoWidth, videoHeight);
                break;
            case -992:
                PlayerLogger.d(TAG, "JPLAYER_MSG_AUDIO_IS_READY para1: " + para1);

                // para1 == 0 puts the player in audio-only mode. If the state is still PREPARING,
                // it moves to PLAYING here, without any render call, and a later -999 starts
                // rendering.
                audioReadyMsgReceive = true;

                if (0 == para1) {
                    onlyAudioPlay = true;
                    if (mCurrentState == STATE_PREPARING) {
                        setCurState(STATE_PLAYING);

                        if (mPlayerControl != null) {
                            mPlayerControl.playSound();
                        }

                        reportPlayStart();

                        PlayerLogger.d(TAG, "mIsHevc=" + mIsHevc);
                        if (mIsHevc == 1) {
                            mListenerInfo.onInfoSafeCall(2007, 20004);
                        }
                    }
                } else {
                    onlyAudioPlay = false;
                }

                break;
            case -997:
                PlayerLogger.d(TAG, "JPLAYER_MSG_AUDIO_IS_SILENT");
                break;
            case -978:
                PlayerLogger.e(TAG, "JPLAYER_MSG_SESSION_CONNECTED");
                break;
            case -975:
                // Connection failure is final: the state becomes ERROR and para1 0, 1 or anything
                // else select extra codes 10006, 10009 or 10000 under what = 1002.
                setCurState(STATE_ERROR);

                PlayerLogger.e(TAG, "JPLAYER_MSG_CONNECT_FAILED");

                if (para1 == 0) {
                    mListenerInfo.onErrorSafeCall(1002, 10006);
                } else if (para1 == 1) {
                    mListenerInfo.onErrorSafeCall(1002, 10009);
                } else {
                    mListenerInfo.onErrorSafeCall(1002, 10000);
                }
                break;
            case -979:
                PlayerLogger.i(TAG, "JPLAYER_MSG_SESSION_CLOSED");
                // Only reported as info; the state does not change when the session closes.
                mListenerInfo.onInfoSafeCall(2004, 20001);
                break;
            case -974:
                PlayerLogger.i(TAG, "JPLAYER_MSG_CONNECT_COMPLETE");

                /// 点播播放完成时将进度刷新到100%
                if (mCurrentState == STATE_PLAYING) {
                    if (isVod()) {
                        long result = mPlayerControl.getPosition();
                        if (result != 0) {
                            PlayerLogger.d(TAG, "msg complete. onProgressChange total : " + (int) (result) + " pro : " + (int) (result >> 32));

                        }
                        PlayerLogger.d(TAG, "msg complete. vod. handle progress 100%");
                        int duration = getDuration();

                        mListenerInfo.setOnProgressChangeSafeCall(duration, duration);
                    }
                }

                // The state becomes COMPLETED unconditionally. Completion reaches the listener
                // only if the Timer path has not already reported it.
                setCurState(STATE_COMPLETED);

                if (!isPlayComplete) {
                    isPlayComplete = true;
                    mListenerInfo.onCompletionSafeCall();
                }

                break;
            case -899:
                PlayerLogger.d(TAG, "JPLAYER_MSG_BUSY");
                break;
            case -973:
                PlayerLogger.i(TAG, "JPLAYER_MSG_CONNECT_INBACKGOURND");
                mListenerInfo.onInfoSafeCall(2005, 20001);
                break;
            case -1001:
                PlayerLogger.e(TAG, "JPLAYER_MSG_NO_INIT_FAIL");

                // The -930 handler already set ERROR and reported the format error, so the first
                // -1001 after it is dropped and the flag is cleared.
                if (mFormatNotSupport) {
                    mFormatNotSupport = false;
                    return;
                }

                setCurState(STATE_ERROR);

                mListenerInfo.onErrorSafeCall(1002, 10004);
                break;
            case -1000:
                PlayerLogger.e(TAG, "JPLAYER_MSG_SUBSCRIBE_FAILED");

                setCurState(STATE_ERROR);

                mListenerInfo.onErrorSafeCall(1002, 10007);
                break;
            case -800:
                PlayerLogger.e(TAG, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT");
                // The URL is URL-encoded for the stats extra. If the encoding fails, the string
                // stays empty and the stat is skipped.
                String strUrl = "";
                try {
                    strUrl = URLEncoder.encode(mPlayUrl, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    strUrl = "";
                    PlayerLogger.e(TAG, e.getMessage());
                }

                if (!TextUtils.isEmpty(strUrl) && !TextUtils.isEmpty(mChannelId)) {
                    String ext = "b_url=" + strUrl + "&b_ishevc=" + mIsHevc;
                    Stats.notifyCommonStat(mSessionId, "hwdecodefail", 403, (int) para2, ext);
                }

                // Posted rather than run inline, so the stop and restart happen after this message
                // handler returns. The on-demand position is captured before stop, and start()
                // then reopens at it with software decoding forced.
                mEventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        PlayerLogger.d(TAG, "JPLAYER_MSG_HW_DECODER_IS_NOT_SUPPORT stop");
                        int seekValue = getCurrentPosition();
                        Stats.sessionStop(mSessionId);
                        stop(0);
                        setDecoderMode(10);

                        PlayerLogger.d(TAG, "QHVCPlayer setDecoderMode(LIVECLOUD_SOFT_DECODE_MODE) seekValue = " + seekValue);
                        if (mInBackground) {
                            disableRender(true);
                            PlayerLogger.d(TAG, "QHVCPlayer setInBackground(true)");
                        }
                        mSeekTo = seekValue;

                        start();
                    }
                });
                break;
            case -920:
                PlayerLogger.e(TAG, "JPLAYER_MSG_FAILED_HEVCPLAYBACK");


                // HEVC playback failed. The 2007/20005 info is sent only when the scheduled stream
                // was HEVC. The player is then stopped, and resumePlay runs 2500 ms later.
                if (mIsHevc == 1) {
                    mListenerInfo.onInfoSafeCall(2007, 20005);
                }

                if (mEventHandler != null) {

                    final QHVCPlayer playerTmp = this;

                    mEventHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            PlayerLogger.d(TAG, "stop play h265");

                            Stats.sessionStop(mSessionId);
                            if (mCurrentDisplay != null) {
                                mCurrentDisplay.stopRender();
                            }
                            playerTmp.stop(0);
                        }
                    });

                    mEventHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            playerTmp.resumePlay();
                        }
                    }, 2500);

                }

                break;
            case -929:
                PlayerLogger.d(TAG, "JPLAYER_MSG_VIDEOCACHE handle=" + handle + " para1=" + para1);

                // Video cache result: para1 == 1 is reported as info 2006/20002, and any other
                // value as 2006/20003.
                if (para1 == 1) {
                    mListenerInfo.onInfoSafeCall(2006, 20002);
                } else {
                    PlayerLogger.e(TAG, "JPLAYER_MSG_VIDEOCACHE FAILED");
                    mListenerInfo.onInfoSafeCall(2006, 20003);
                }

                break;
            case -996:
                PlayerLogger.v(TAG, "JPLAYER_MSG_STATUS_UPDATE=" + handle + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
                // para1 and para2 go in as nRemainTime and nTotalTime, and user as the cache flag,
                // which drives buffering start, progress and stop.
                replayStatusUpdate(para1, para2, user);
                break;
            case -931:
                PlayerLogger.e(TAG, "JPLAYER_MSG_ERROR_FILENOTOPEN handle=" + handle + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
                // File-open failures report the native para1 as the extra code but, unlike -930,
                // leave mCurrentState unchanged.
                mListenerInfo.onErrorSafeCall(1004, (int) para1);
                break;
            case -930:
                setCurState(STATE_ERROR);
                PlayerLogger.e(TAG, "JPLAYER_MSG_ERROR_FORMATNOTSUPPORT");
                mFormatNotSupport = true;
                mListenerInfo.onErrorSafeCall(1003, (int) para1);
                break;
            case 10:
                PlayerLogger.i(TAG, "JPLAYER_MSG_START_SUCCESS");
                break;

            case -950:
                PlayerLogger.d(TAG, "JPLAYER_MSG_STARTBUFFERING");
                // Buffering start and stop from these messages are only passed on while PLAYING,
                // so buffering during preparation is not reported.
                if (mCurrentState != STATE_PLAYING) {
                    return;
                }
                mListenerInfo.onBufferingEventStartSafeCall();
                break;
            case -949:
                PlayerLogger.d(TAG, "JPLAYER_MSG_STOPBUFFERING");
                if (mCurrentState != STATE_PLAYING) {
                    return;
                }

                mListenerInfo.onBufferingEventStopSafeCall();
                break;
            case -991:
                // Stored only. The next -995 size message applies it.
                mSarNum = (int) para1;
                mSarDen = (int) para2;
                PlayerLogger.i(TAG, "JPLAYER_MSG_VIDEO_SAR mSarNum=" + mSarNum + " mSarDen=" + mSarDen);
                break;
            case -994:

                PlayerLogger.d(TAG, "JPLAYER_MSG_DVRENDER handle=" + handle + " para1=" + para1 + " para2=" + para2);

                // para1 values 1 to 4 are passed on as info what = 2009 to 2012, all with extra
                // 20001. Other values are dropped.
                if (para1 == 1) {
                    mListenerInfo.onInfoSafeCall(2009, 20001);

                } else if (para1 == 2) {

                    mListenerInfo.onInfoSafeCall(2010, 20001);
                } else if (para1 == 3) {

                    // Logs the time from prepareAsync to the first rendered frame.
                    PlayerLogger.i(TAG, "first frame render time=" + (System.currentTimeMillis() - mStatBeginTick) + ", url=" + mPlayUrl);
                    mListenerInfo.onInfoSafeCall(2011, 20001);

                } else if (para1 == 4) {
                    mListenerInfo.onInfoSafeCall(2012, 20001);
                }
                break;

            case -700:
                PlayerLogger.d(TAG, "JPLAYER_MSG_DVRENDER_RESETSURFACE handle=" + handle + " para1=" + para1 + " para2=" + para2);
                mListenerInfo.onInfoSafeCall(2013, 20001);
                break;

            case -500:
                PlayerLogger.d(TAG, "JPLAYER_MSG_RECORD_SUCCUSS handle=" + handle);

                // Only the high-definition recorder's success is reported through the native path.
                // The listener is whatever startRecorder last stored, and release clears it.
                if (mOnRecordListener != null) {
                    mOnRecordListener.onRecordSuccess();
                }

                break;
            default:
                PlayerLogger.d(TAG, "JPLAYER_MSG_OTHER handle=" + handle + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);
                break;
        }
    }

    /**
     * Starts a new stats session whose id is the original one plus SESSION_ID_SUFFIX_HEVC_FAILED.
     * It resets first-frame state, raises mFailedHevcplayback and schedules again only if the
     * stream was HEVC. The schedule callback then calls start() directly.
     */
    private void resumePlay() {
        PlayerLogger.i(TAG, "resume play h264 mIsHevc=" + mIsHevc);

        mSessionId = mSessionIdInitValue + SESSION_ID_SUFFIX_HEVC_FAILED;

        Map<String, String> attr = new HashMap<>();
        attr.put("module", "player");
        attr.put("m_ver", getVersion());
        attr.put("so_ver", getNativeVersion());

        Stats.sessionStart(mSessionId, mConfig.getUserId(), mChannelId, mConfig.getNetworkType(), mSn, attr);

        firstSetDisplay = true;
        mFirstFrame = false;

        mFailedHevcplayback = true;

        if (mIsHevc == 1) {
            doPrepare(1);
        }
    }

    private void replayStatusUpdate(long nRemainTime, long nTotalTime, int cache) {
        // While already buffering, each cache == 1 update is a progress report: nRemainTime * 100
        // / nTotalTime, capped at 100. Example: 3000 and 6000 give 50; non-positive inputs give 0.
        if (cache == 1 && mBufferingUpdate) {
            int percent = 0;
            if (nTotalTime > 0 && nRemainTime > 0) {
                percent = (int) (nRemainTime * 100 / nTotalTime);
            }


            if (percent > 100)
                percent = 100;

            PlayerLogger.v(TAG, "buffering event. progress: " + percent);
            mListenerInfo.onBufferingEventProgressSafeCall(percent);
            return;
        }

        /// 当处于缓冲状态时候执行，回调
        if (cache == 1) {
            mBufferingUpdate = true;

            PlayerLogger.d(TAG, "buffering event. START");

            if (mPlayMonitor != null) {
                mPlayMonitor.stat(4, 0, 0, null);
            }

            mListenerInfo.onBufferingEventStartSafeCall();
        }

        /// 当从缓冲状态结束时执行，回调
        if (cache == 0 && mBufferingUpdate) {
            mBufferingUpdate = false;

            PlayerLogger.d(TAG, "buffering event. STOP");

            if (mPlayMonitor != null) {
                mPlayMonitor.stat(4, 1, 0, null);
            }

            mListenerInfo.onBufferingEventStopSafeCall();

            if (mIsSeek) {
                mIsSeek = false;
                mListenerInfo.onSeekCompleteSafeCall();
            }
        }
    }

    /**
     * Runs on the looper chosen in the constructor. It replays native messages through
     * onPlayerMsgHandle and passes the arg1/arg2 values of the other codes to the matching
     * ListenerInfo call.
     */
    private class EventHandler extends Handler {

        public EventHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_PLAYER_NOTIFY:
                    if (msg.obj != null && msg.obj instanceof PlayerMsg) {
                        PlayerMsg playerMsg = (PlayerMsg) msg.obj;
                        onPlayerMsgHandle(playerMsg.handle, playerMsg.command, playerMsg.para1, playerMsg.para2, playerMsg.user);
                    }
                    break;

                case MSG_PLAYER_PREPARE:
                    mListenerInfo.onPreparedSafeCall();
                    break;

                case MSG_PLAYER_COMPLETE:
                    mListenerInfo.onCompletionSafeCall();
                    break;

                case MSG_PLAYER_PROGRESS_CHANGE:
                    mListenerInfo.setOnProgressChangeSafeCall(msg.arg1, msg.arg2);
                    break;

                case MSG_PLAYER_CACHE:
                    mListenerInfo.onBufferingUpdateSafeCall(msg.arg1);
                    break;

                case MSG_PLAYER_INFO:
                    mListenerInfo.onInfoSafeCall(msg.arg1, msg.arg2);
                    break;

                case MSG_PLAYER_ERROR:
                    mListenerInfo.onErrorSafeCall(msg.arg1, msg.arg2);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 点播对处理fragment切换，activity切换等情况，用户对播放surface处理的参考接口
     *
     * @param from           调用设置的地方，用来打印LOG，定位问题
     * @param surfaceTexture 显示控件的句柄
     */
    @Override
    public synchronized void setSurface(String from, SurfaceTexture surfaceTexture) {
        PlayerLogger.d(TAG, "QHVCPlayer synchronized void setSurface from = " + from + " texture = " + surfaceTexture);

        if (mCurrentState == STATE_STOP) {
            PlayerLogger.i(TAG, "QHVCPlayer setSurface return mCurrentState == STATE_STOP");
            return;
        }

        if (mSurfaceTextureCheck == surfaceTexture && surfaceTexture == null) {
            PlayerLogger.i(TAG, "mSurfaceTextureCheck == texture && texture == null. return???");
            return;
        }

        mSurfaceTextureCheck = surfaceTexture;

        /// 硬解码或已使用交换surface时，通过EGL surface中转
        int decoderMode = getDecoderMode();

        // Once taken, the swap path sticks: mUseSwapSurface stays true for later calls even if
        // decoding falls back to software.
        if (decoderMode == 11 || mUseSwapSurface) {
            mUseSwapSurface = true;

            if (surfaceTexture != null) {
                mSurfaceTextCache = surfaceTexture;

                // An existing Surface is given to the native player again, for example after the
                // handle changed, without rebuilding the EGL surface.
                if (mSurfaceRead != null) {
                    /// 已有surface时重新设置给底层
                    JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
                } else {
                    // The EGL surface is created once. Its listener builds mSurfaceRead when its
                    // own texture appears and sends it to the native player with the handle
                    // current at that moment.
                    if (mSurfaceTextureEGLSurface == null) {

                        mSurfaceTextureEGLSurface = new SurfaceTextureEGLSurface();
                        mSurfaceTextureEGLSurface.init(new SurfaceTextureEGLSurface.SurfaceTextureListener() {
                            @Override
                            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                                mSurfaceRead = new Surface(surfaceTexture);

                                /// 这里通过JPlayer.setSurface来设置surface给底层，不需要通过mPlayerControl实例来处理
                                JPlayer.setSurface(from, mPlayerId, mSurfaceRead);

                                PlayerLogger.d(TAG, "QHVCPlayer onSurfaceTextureCreated" + surfaceTexture);
                            }

                            @Override
                            public void onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                                if (mSurfaceRead != null) {
                                    mSurfaceRead.release();
                                    mSurfaceRead = null;

                                    /// 硬解码时不需要设置null给底层
                                    if (mPlayerControl == null || mPlayerControl.getUseHwDecoder() != 1) {
                                        /// 这里通过JPlayer.setSurface来设置surface给底层，不需要通过mPlayerControl实例来处理
                                        JPlayer.setSurface(from, mPlayerId, null);
                                        PlayerLogger.d(TAG, "QHVCPlayer onSurfaceTextureDestroyed" + surfaceTexture);
                                    }
                                }
                            }

                            @Override
                            public void onFirstFrameAvailable() {
                                PlayerLogger.d(TAG, "QHVCPlayer onFirstFrameAvailable");

                                // The first drawn frame is what lets reportPlayStart fire, so the
                                // deferred play-start info is reported again from the looper.
                                mEventHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        reportPlayStart();
                                    }
                                });
                            }
                        });
                    }
                }

                if (mSurfaceTextureEGLSurface != null) {
                    /// 将设置进来的surfacetexture绑定到EGL surface上并更新视口
                    mSurfaceTextureEGLSurface.setSurface(surfaceTexture);
                    mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
                }

            } else { /// surface == null
                // On the swap path with hardware decoding active, the native surface is left alone
                // when the view goes away, and only the EGL output target is cleared.
                if (mPlayerControl == null || mPlayerControl.getUseHwDecoder() != 1) {
                    JPlayer.setSurface(from, mPlayerId, null);
                    PlayerLogger.d(TAG, "QHVCPlayer mPlayerControl.setSurface null");
                }

                if (mSurfaceTextureEGLSurface != null) {
                    mSurfaceTextureEGLSurface.setSurface(null);
                }
            }

        } else {
            PlayerLogger.i(TAG, "QHVCPlayer not use swap surface");

            // Direct path: a different texture releases the old Surface and builds a new one,
            // while the same texture reuses the existing Surface.
            if (surfaceTexture != null) {
                if (surfaceTexture != mSurfaceTextCache) {
                    /// surface不一致的时候，需要释放老的surface
                    mSurfaceTextCache = surfaceTexture;

                    if (mSurfaceRead != null) {
                        mSurfaceRead.release();
                        mSurfaceRead = null;
                    }
                }

                if (mSurfaceRead == null) {
                    mSurfaceRead = new Surface(surfaceTexture);
                }
                JPlayer.setSurface(from, mPlayerId, mSurfaceRead);
            } else {
                JPlayer.setSurface(from, mPlayerId, null);
            }
        }
    }

    /**
     * 对视频控件的位置坐标处理
     */
    @Override
    public int setSurfaceViewport(int x, int y, int width, int height) {
        mSurfaceX = x;
        mSurfaceY = y;
        mSurfaceWidth = width;
        mSurfaceHeight = height;

        if (mSurfaceTextureEGLSurface != null) {
            mSurfaceTextureEGLSurface.setSurfaceViewport(mSurfaceX, mSurfaceY, mSurfaceWidth, mSurfaceHeight);
        }

        return 0;
    }

    /**
     * When an EGL surface exists but has not drawn a frame yet, the 2001 info is held back.
     * onFirstFrameAvailable calls this again once the frame is drawn.
     */
    private void reportPlayStart() {

        if (mSurfaceTextureEGLSurface != null && !mSurfaceTextureEGLSurface.isFirstFrameAvailable()) {
            PlayerLogger.d(TAG, "QHVCPlayer reportPlayStart wait");
            return;
        }

        mListenerInfo.onInfoSafeCall(2001, 20001);
        PlayerLogger.d(TAG, "QHVCPlayer reportPlayStart mCallback.onInfo");
    }

    /**
     * Both volume methods throw IllegalStateException with an empty message while no native player
     * is open.
     */
    @Override
    public void setVolume(float vol) throws IllegalStateException {
        if (mPlayerId != 0 && mPlayerControl != null) {
            mPlayerControl.setVolume(vol);
        } else {
            throw new IllegalStateException("");
        }
    }

    @Override
    public float getVolume() throws IllegalStateException {
        if (mPlayerId != 0 && mPlayerControl != null) {
            return mPlayerControl.getVolume();
        } else {
            throw new IllegalStateException("");
        }
    }

    /**
     * Looks up getFileAvailedSize(String, String, int, int) by reflection. Any failure leaves the
     * method null, and getCacheDuration then falls back to the native cache duration.
     */
    private class LocalServerHelper {
        private String mRid;
        private String mUrl;
        private Method mGetFileAvailedSizeMethod;

        public LocalServerHelper() {
            try {
                mGetFileAvailedSizeMethod = Class.forName("net.renrira.videocloud.LocalServer")
                        .getMethod("getFileAvailedSize", new Class<?>[]{
                                String.class, // rid
                                String.class,
                                int.class,
                                int.class});

            } catch (Throwable e) {
            }
        }

        public void setDataSource(String rid, String url) {
            mRid = rid;
            mUrl = url;
        }

        /**
         * Passes the source id, stream, current position and duration to the reflected method. A
         * missing method, an exception or a result of 0 or less falls back to the native value,
         * and -1 is returned if there is no control either.
         */
        public long getCacheDuration() {
            long cacheDuration = -1;

            if (mGetFileAvailedSizeMethod != null) {
                if (!TextUtils.isEmpty(mRid) && !TextUtils.isEmpty(mUrl)) {
                    try {
                        cacheDuration = (Integer) mGetFileAvailedSizeMethod.invoke(null, new Object[]{
                                mRid,
                                mUrl,
                                getCurrentPosition(),
                                getDuration()
                        });

                        PlayerLogger.v(TAG, "cache duration localserver: " + cacheDuration);
                    } catch (Exception e) {
                    }
                }
            }

            if (cacheDuration <= 0) {
                if (mPlayerControl != null) {
                    cacheDuration = mPlayerControl.getCacheDuration();
                    PlayerLogger.v(TAG, "cache duration: " + cacheDuration);
                }
            }

            return cacheDuration;
        }
    }

    /**
     * 判断是否使用高清录制
     *
     * @param width  录制的目标宽
     * @param height 录制的目标高
     * @return 是否使用高清录制
     */
    public boolean isUseHdRedord(int width, int height) {
        // Needs cloud settings, use_hw_record not 0, the global hardware encode flag at 1, KitKat
        // or later, and a size of at least 360x640 in either orientation. Example: 720x1280 and
        // 640x360 pass, 480x480 fails.
        boolean ret = false;
        if (mPlayerSettings == null) {
            return false;
        }
        int decoder_support = GPWebrtcSettings.getInstance().getEnableLiveHwEncodeH264();
        int hd_record = mPlayerSettings.getUse_hw_record();

        boolean screenStandarJudge = false;
        if ((width >= 360 && height >= 640) || (height >= 360 && width >= 640)) {
            screenStandarJudge = true;
        }
        PlayerLogger.i(TAG, "use_hw_record=" + hd_record + " --blackListSupport: " + decoder_support + "-- Build.VERSION.SDK_INT: " + Build.VERSION.SDK_INT + "--sizeFit:" + screenStandarJudge + "--width:" + width + "--heigth:" + height);
        if (hd_record != 0 && decoder_support == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && screenStandarJudge) {
            ret = true;
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public int startRecorder(final String filePath, String fmt, RecordConfig config, final OnRecordListener listener) {

        PlayerLogger.i(TAG, "startRecorder filePath=" + filePath + " fmt: " + fmt + " config: " + (config != null ? config.toString() : ""));
        // The previous record listener is dropped first, so an unsupported format or a missing
        // player leaves no listener behind.
        mOnRecordListener = null;

        // Only an mp4 request recomputes mUseHdRecord. Other formats use the value left by the
        // previous call.
        if ("mp4".equals(fmt)) {
            mUseHdRecord = isUseHdRedord(videoWidth, videoHeight);
            PlayerLogger.i(TAG, "startRecorder（）---isUseHdRedord ：" + mUseHdRecord + "--getVideoWidth():" + videoWidth + "--getVideoHeight:" + videoHeight);
            PlayerLogger.i(TAG, "ILiveCloudPlayer.RECORDER_FORMAT_MP4.equals(fmt):mUseHdRecord" + mUseHdRecord);
        }

        if (!mUseSwapSurface) {
            // To record in high definition, the frames must pass through the EGL surface. The
            // native surface is detached, the swap flag is forced and the caches are cleared, so
            // the view's next setSurface builds the EGL path.
            if (mUseHdRecord) {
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
        }

        if (mPlayerControl != null && mPlayerId != 0) {
            if (filePath != null && !TextUtils.isEmpty(filePath)) {
                // Only mov, gif and mp4 are accepted. Anything else, an empty path or no open
                // player returns -1.
                if (TextUtils.equals(fmt, "mov")
                        || TextUtils.equals(fmt, "gif")
                        || TextUtils.equals(fmt, "mp4")) {
                    mOnRecordListener = listener;
                    int ret = -1;

                    if (!mUseHdRecord) {
                        // Native recording starts only if initRecorder returns 0. isRecording
                        // becomes true only when both steps return 0.
                        ret = mPlayerControl.initRecorder(filePath, fmt, config);
                        if (ret == 0) {
                            ret = mPlayerControl.startRecorder();
                        }
                    } else {

                        mRecorderSDK = QHVCRecorderSDK.getInstance();

                        mRecorderSDK.setSurfaceTextureListener(new QHVCRecorderSDK.SurfaceTextureListener() {
                            @Override
                            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                                PlayerLogger.d(TAG, "QHVCRecorderSDK onSurfaceTextureCreated");

                                // Polls every 50 ms until setSurface has created the EGL surface,
                                // then attaches the recorder's texture as a second output target.
                                while (mSurfaceTextureEGLSurface == null) {
                                    try {
                                        Thread.sleep(50);
                                    } catch (InterruptedException e) {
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


                        File file = new File(filePath);

                        // The video bitrate is the media "bitrate" value * 1000 * 8. Example: 1000
                        // gives 8,000,000. Frames are written at the decoded video size.
                        int vbr = (Integer) getMediaInformation().get("bitrate") * 1000 * 8;
                        mRecorderSDK.startRecord(mContext, file.getParent() + "/", file.getName(), videoWidth, videoHeight, vbr, 30, 2);

                        // AAC capture is started so that onMessage can write audio into the
                        // recorder alongside the video.
                        startRecordAAC();

                        ret = 0;
                    }

                    if (ret == 0) {
                        isRecording = true;
                    }

                    return ret;
                }
            }
        }

        return -1;
    }

    @Override
    public int stopRecorder() {
        PlayerLogger.i(TAG, "stopRecorder");

        // The path is chosen by mUseHdRecord as startRecorder left it, so it must not change
        // between start and stop.
        if (!mUseHdRecord) {
            // The native path needs an open player, otherwise it returns -1. The native result is
            // returned as is.
            if (mPlayerControl != null && mPlayerId != 0) {
                isRecording = false;
                return mPlayerControl.stopRecorder();
            }
            return -1;
        } else {
            // The high-definition path stops the recorder, stops AAC capture, detaches the record
            // surface and returns 0 even if no recorder was active.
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
     * 为指定的播放控制设置解码、码流类型和播放模式
     *
     * @param object     播放控制
     * @param playerId   播放ID
     * @param sessionId2 统计用的session
     */
    public void setPlayerControlConfig(PlayerControl object, int playerId, String sessionId2) {

        // Applies the same hardware priority, qy265dec flag, stream type and play mode that
        // setPlayerId uses, but to whichever control and handle are passed in. A null control or a
        // 0 handle does nothing.
        PlayerLogger.d(TAG, "set player control config.");

        if (object != null && playerId != 0) {
            setUseHw(object, sessionId2);
            setUseQy265dec(object, playerId, true);
            object.setStreamType(cStreamType());
            object.setPlayMode(mPlayMode);
        }
    }

    /*
     * 切换分辨率播放
     */
    @Override
    public void switchResolution(int index, QHVCSwitchResolutionListener listener) {
        PlayerLogger.i(TAG, "switch resolution.");

        isResolutionAdapt = false;

        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
            switchResolutionStop("handle switch. stop last switch!");
        }

        if (mSourceIndex == index) {
            if (listener != null) {
                String uri = "";
                if (mSource != null && index < mSource.length) {
                    uri = mSource[index];
                }

                listener.onSuccess(index, uri);
            }
        } else {
            switchResolutionImpl(index, listener, false);
        }
    }

    /**
     * Checks that the player is playing, that the monitor allows the switch and that no switch is
     * running. It then stops the native cache and picks the position and delay at which the second
     * player should join.
     */
    private void switchResolutionImpl(int index, QHVCSwitchResolutionListener listener, boolean isAutoSwith) {
        PlayerLogger.d(TAG, "switch resolution impl. index: " + index + " isAdapt: " + isAutoSwith);

        //
        // 1. 判断当前播放状态的合法性
        //
        if (!isPlaying()) {
            PlayerLogger.d(TAG, "failed. player not in playing...");
            if (listener != null) {
                listener.onError(-1, "player not in playing...");
            }
            return;
        }

        //
        // 2. 判断当前统计信息是否允许分辨率
        //
        if (mPlayMonitor != null && !mPlayMonitor.needSwitchResolution(mContext, isAutoSwith)) {
            if (listener != null) {
                listener.onError(-1, "");
            }
            return;
        }

        //
        // 3. 判断当前是否处于切换流程
        //
        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
            PlayerLogger.d(TAG, "failed. switch resolution doing...");
            if (listener != null) {
                listener.onError(-1, "switch resolution doing...");
            }
            return;
        }

        //
        // 4. 切换分辨率
        //

        if (listener != null) {
            listener.onPrepare();
        }

        int currentPosi = getCurrentPosition();
        long bufferLength = 0;
        if (mPlayerControl != null) {
            bufferLength = mPlayerControl.getCacheDuration();
        }
        long[] timestamp = new long[1];
        // stopCache also reports, in timestamp[0], how far the cache reached, and the automatic
        // path aligns the second player there.
        int ret = mPlayerControl.stopCache(timestamp, 1);
        PlayerLogger.d(TAG, "stop cache. ret: " + ret + " timestamp: " + timestamp[0]);

        if (isAutoSwith) {
            // 自动切流程
            if (0 == ret) {
                // Automatic example: cache stopped at 42000 ms with the position at 40000 gives an
                // open at 42000 with a delay of 2000. A negative timestamp forces a switch at the
                // current position.
                if (timestamp[0] >= 0) {
                    long diff = timestamp[0] - currentPosi;
                    if (diff < 0) {
                        diff = 0;
                    }

                    switchResolutionBegin(index, listener, (int) timestamp[0], diff);
                }
                else {
                    if (mResolutionMgr != null) {
                        mResolutionMgr.setForceSwitch(true);
                    }

                    switchResolutionBegin(index, listener, getCurrentPosition(), 0);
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
            // 主动切流程
            if (bufferLength > 5001) {
                switchResolutionBegin(index, listener, currentPosi + 5000, 5000);
            }
            else {
                if (mResolutionMgr != null) {
                    mResolutionMgr.setForceSwitch(true);
                }

                switchResolutionBegin(index, listener, currentPosi, 0);
            }
        }
    }

    /**
     * Records the target index and listener, then has the manager open the second player. On open
     * or timeout the manager moves to WAITING_SWITCH, and switchResolutionRunnable is posted so
     * the swap happens on the event looper.
     */
    private void switchResolutionBegin(int index, QHVCSwitchResolutionListener listener, int openPosi, long delay) {
        mSourceIndexCache = index;
        switchResolutionListener = listener;

        mResolutionMgr.switchResolution(mContext, this, mConfig, mChannelId, mSessionIdInitValue, mPlayerSettings, index, mSource[index], openPosi, new QHVCResolutionMgr.OnSwitchListener() {
            @Override
            public void openLiveTimeout(int errorCode, PlayerControl object, String playUrl) {
                if (mResolutionMgr != null) {
                    mResolutionMgr.updateStatus(QHVCResolutionMgr.SwitchStatus.WAITING_SWITCH);
                }

                if (mEventHandler != null && mPlayerControl != null) {
                    if (isPaused()) {
                        switchResolutionStop("is paused");
                    } else if (isPlaying()) {
                        mEventHandler.postDelayed(switchResolutionRunnable, 0);
                    } else {
                        switchResolutionRunError(-1, "");
                    }
                } else {
                    switchResolutionRunError(-1, "");
                }
            }

            @Override
            public void onPlayerOpened(int handle, PlayerControl object, int seekPosi, String playUrl) {
                if (mResolutionMgr != null) {
                    mResolutionMgr.updateStatus(QHVCResolutionMgr.SwitchStatus.WAITING_SWITCH);
                }

                if (mEventHandler != null && mPlayerControl != null) {
                    if (isPaused()) {
                        switchResolutionStop("is paused");
                    } else if (isPlaying()) {
                        // Delays the swap until playback reaches the second player's start.
                        // Example: second player at 45000 with the position at 43500 posts after
                        // 1500 ms; a second player behind the position swaps at once.
                        long currentPosi = getCurrentPosition();
                        long diff = seekPosi - currentPosi;
                        PlayerLogger.d(TAG, "second player pos: " + seekPosi + " current pos: " + currentPosi + " delay: " + diff);

                        if (diff > 0)
                            mEventHandler.postDelayed(switchResolutionRunnable, diff);
                        else
                            mEventHandler.postDelayed(switchResolutionRunnable, 0);
                    } else {
                        switchResolutionRunError(-1, "");
                    }
                } else {
                    switchResolutionRunError(-1, "");
                }
            }

            @Override
            public void onError(int errorCode, String err) {
                switchResolutionRunError(errorCode, err);
            }
        }, isResolutionAdapt, delay);
    }

    /**
     * Marks the manager successful and resets it. Result 0 completes the switch immediately.
     * Results 1 and 2 only signal onStart, and onPlayerMsg reports the success once the new
     * player's video is ready.
     */
    private void switchResolutionRunSuccess(int ret, String url) {
        PlayerLogger.d(TAG, "switch resolution suc. idx:" + mSourceIndex + " url: " + mSource[mSourceIndex]);

        if (url == null || !url.equals(mSource[mSourceIndex])) {
            PlayerLogger.d(TAG, "switch resolution success. url not match!!!");
        }

        if (mResolutionMgr != null) {
            mResolutionMgr.updateStatus(QHVCResolutionMgr.SwitchStatus.SWITCH_SUCCESS);
        }

        if (mResolutionMgr != null) {
            mResolutionMgr.resetValue();
        }

        if (0 == ret) {
            mSwitchResolutionDoing = false;

            if (switchResolutionListener != null) {
                switchResolutionListener.onStart();
                switchResolutionListener.onSuccess(mSourceIndex, mSource[mSourceIndex]);
            }
        } else if (2 == ret || 1 == ret) {

            if (switchResolutionListener != null) {
                switchResolutionListener.onStart();
            }
        }

        if (mPlayMonitor != null) {
            // 切换成功状态 0
            mPlayMonitor.stat(3, 0, 0, null);
        }
    }

    /**
     * Does nothing unless a switch is actually running. Otherwise it records a failed switch with
     * the monitor and cancels through switchResolutionStop.
     */
    private void switchResolutionRunError(int ret, String info) {
        PlayerLogger.d(TAG, "switch resolution failed. " + ret + " " + info);

        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {

            if (mPlayMonitor != null) {
                // 切换失败状态 -1
                mPlayMonitor.stat(3, -1, 0, null);
            }

            switchResolutionStop("errorCode: " + ret + " " + info);
        }
    }

    /**
     * Swaps the second PlayerControl in for the current one. It returns -1 when it refuses, 2 when
     * prepare status 0 needed startLive, 1 for prepare status 1 and 0 for prepare status 2. The
     * old control is closed on a separate thread afterwards.
     */
    private int switchResolutionRun(int playerId, PlayerControl object, int seekPosi, String playUrl, int ret, String sessionId) {
        int runRet = -1;

        Logger.i(TAG, "switch resolution run");

        if (mPlayerControl == null || playerId == 0 || object == null || playUrl == null) {
            return runRet;
        }

        if (!isPlaying()) {
            return runRet;
        }

        int currentPosi = getCurrentPosition();
        Logger.e(TAG, "real switch. position: " + currentPosi
                + " second player position: " + (seekPosi)
                + " diff: " + (seekPosi - currentPosi));
        // 自适应切换时位置差距过大则放弃
        if (mResolutionMgr != null && (!mResolutionMgr.isForceSwitch()) && isResolutionAdapt) {
            // In adaptive mode without forced switching, the swap is dropped if the two positions
            // differ by more than 2000 ms. Example: second player at 45000 with playback at 42500
            // differs by 2500 and is dropped.
            if (Math.abs(seekPosi - currentPosi) > 2 * 1000) {
                return runRet;
            }
        }

        Logger.i(TAG, "switch resolution run. begin");

        boolean mute = mMute;

        // The old player is muted and paused first, so both players are never heard together. The
        // caller's mute choice is saved and put back on the new player.
        mPlayerControl.setMute(true);
        // 暂停第一个分辨率
        mPlayerControl.pause(-1);

        ILiveCloudDisplay display = mCurrentDisplay;
        if (display instanceof QHVCTextureView) {
            PlayerLogger.d(TAG, "QHVCTextureView pause surface");
            ((QHVCTextureView) display).pauseSurface();
        }

        if (!android.text.TextUtils.isEmpty(mSessionId)) {
            Stats.userStop(mSessionId);
        }

        // 缓存原播放控制，切换后在新线程中关闭
        final PlayerControl cacheFirstPlayerCtrl = mPlayerControl;

        // From here on, position queries return this saved value until the new player reports
        // video ready.
        mSwitchResolutionDoingCachePosition = currentPosi;
        mSwitchResolutionDoing = true;

        mPlayerControl = object;

        mPlayerControl.setCallback(null);

        mPlayerId = playerId;

        mPlayerControl.setCallback(this);

        mSessionId = sessionId;

        display.setHandle(mPlayerId);
        // 设置播放模式
        setPlayMode(mPlayMode);

        mPlayUrl = playUrl;
        mPlayerControl.setMute(mute);
        mMute = mute;

        PlayerLogger.e(TAG, "switch resolution. prepare status: " + ret);

        if (ret == 0) {

            mPlayerControl.startLive();

            runRet = 2;
        } else if (ret == 1) {
            // Forcing PAUSED makes start() take its resume branch, pause(0) on the new control,
            // which also moves the state to PLAYING.
            mCurrentState = STATE_PAUSED;
            start();

            runRet = 1;
        } else if (ret == 2) {
            mCurrentState = STATE_PAUSED;
            start();
            runRet = 0;
        } else {
            PlayerLogger.e(TAG, "switch resolution. not support prepare status!");
        }

        // 注意放到start后面，保证先设置好值再去释放原画面
        if (display instanceof QHVCTextureView) {
            PlayerLogger.d(TAG, "QHVCTextureView resume surface");
            ((QHVCTextureView) display).resumeSurface();
        }

        if (mInBackground) {
            mPlayerControl.setInBackground(mInBackground);
        }

        // The new index is only committed once the swap has happened, and the local-server helper
        // is pointed at the matching source id.
        mSourceIndex = mSourceIndexCache;

        if (mLocalServerHelper != null && mSourceRids != null && mSourceIndex >= 0 && mSourceIndex < mSourceRids.length) {
            mLocalServerHelper.setDataSource(mSourceRids[mSourceIndex], mPlayUrl);
        }

        PlayerLogger.d(TAG, "second player playing...");

        // The old native player is closed on a new thread, so this method, which runs on the event
        // looper, does not wait for the close.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (cacheFirstPlayerCtrl != null) {
                    PlayerLogger.d(TAG, "release switch. first player close: " + cacheFirstPlayerCtrl);
                    cacheFirstPlayerCtrl.close(0);
                }
            }
        }).start();

        Logger.i(TAG, "switch resolution run. end");

        return runRet;
    }

    /**
     * Runs on the event looper. It only acts in WAITING_SWITCH, cancels any other queued copy of
     * the runnable, marks SWITCHING and swaps players unless a seek is in progress or the second
     * player's details are incomplete.
     */
    private void switchResolutionRunWrap() {
        PlayerLogger.d(TAG, "multi resolution adapt check.");

        if (mPlayerControl != null
                && mResolutionMgr != null
                && mResolutionMgr.getSwitchStatus() == QHVCResolutionMgr.SwitchStatus.WAITING_SWITCH) {

            if (mEventHandler != null) {
                PlayerLogger.d(TAG, "remove switch runable. ");
                mEventHandler.removeCallbacks(switchResolutionRunnable);
            }

            mResolutionMgr.updateStatus(QHVCResolutionMgr.SwitchStatus.SWITCHING);

            QHVCResolutionMgr.SecondPlayerInfo secondPlayerInfo = mResolutionMgr.getSecondPlayer();

            int playerId = secondPlayerInfo.playerId;
            PlayerControl ctrl = secondPlayerInfo.control;
            int seekPosi = secondPlayerInfo.position;
            String playUrl = secondPlayerInfo.url;
            int ret = secondPlayerInfo.prepareStatus;
            String sessionId = secondPlayerInfo.sessionId;

            if (playerId != 0 && ctrl != null && playUrl != null) {
                if (!mIsSeek) {
                    long beginMillisRun = System.currentTimeMillis();

                    int runRet = switchResolutionRun(playerId, ctrl, seekPosi, playUrl, ret, sessionId);

                    if (0 != runRet && 2 != runRet && 1 != runRet) {
                        switchResolutionRunError(-1, "real switch error");
                    }
                    else {
                        switchResolutionRunSuccess(runRet, playUrl);
                    }

                    Logger.w(TAG, "switch resolution use: " + (System.currentTimeMillis() - beginMillisRun));
                } else {
                    Logger.e(TAG, "is seeking: " + mIsSeek + " is play complete: " + isPlayComplete);
                    switchResolutionRunError(-1, "switch error. second info invalid.");
                }
            } else {
                Logger.e(TAG, "is seeking: " + mIsSeek + " is play complete: " + isPlayComplete);
                switchResolutionRunError(-1, "switch error. second info invalid.");
            }
        } else {
            Logger.e(TAG, "switch resolution run wrap. do nothing. not waiting switch status.");
        }
    }

    /**
     * One shared instance, so that removeCallbacks in the wrap and stop paths can cancel every
     * pending post of it.
     */
    private Runnable switchResolutionRunnable = new Runnable() {
        @Override
        public void run() {
            switchResolutionRunWrap();
        }
    };

    /*
     * 停止切换
     */
    @Override
    public int switchResolutionStop(String reason) {
        PlayerLogger.d(TAG, "stop switch rsolution. reson: " + reason);

        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {

            if (mEventHandler != null) {
                PlayerLogger.d(TAG, "remove switch runable. ");
                mEventHandler.removeCallbacks(switchResolutionRunnable);

                if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
                    mResolutionMgr.updateStatus(8);

                    // Runs at the front of the queue so the second player is closed before any
                    // other pending work on the looper.
                    mEventHandler.postAtFrontOfQueue(new Runnable() {
                        @Override
                        public void run() {
                            mResolutionMgr.resetValueWithClosePlayer();
                        }
                    });
                }
            }

            if (mPlayMonitor != null) {
                mPlayMonitor.resetStat();
            }

            if (switchResolutionListener != null) {
                switchResolutionListener.onError(-2, "stop reason: " + reason);
            }

            if (mPlayerControl != null) {
                int ret = mPlayerControl.resumeCache();
                PlayerLogger.d(TAG, "id: " + mPlayerControl.getPlayerId() + " resumme cache ret: " + ret);
            }
        }
        else {
            PlayerLogger.d(TAG, "stop switch rsolution. not run");
        }

        return 0;
    }

    /*
     * 设置分辨率是否自适应切换
     */
    @Override
    public int setResolutionAdapt(boolean isAdapt, QHVCSwitchResolutionListener listener) {
        // Cancels a running switch before changing mode. Enabling adaptive mode sets force-switch
        // on the manager and disabling it clears it, and the listener is kept for later switches.
        PlayerLogger.i(TAG, "resolution adapt. isAdapt: " + isAdapt);

        if (mResolutionMgr != null && !mResolutionMgr.isUnStart()) {
            switchResolutionStop("resolution adapt. stop last switch!");
        }

        isResolutionAdapt = isAdapt;
        switchResolutionListener = listener;

        if (isAdapt && mResolutionMgr != null) {
            // 记录自切状态
            mResolutionMgr.setForceSwitch(true);
        }
        else {
            // 记录手切状态
            mResolutionMgr.setForceSwitch(false);
        }

        if (mPlayMonitor != null) {
            mPlayMonitor.stat(5, 0, 0, null);
        }

        return 0;
    }

    /**
     * Runs the -800 hardware-decoder fallback immediately on the caller's thread with the current
     * handle, as if the native player had reported it.
     */
    public void test_hard_decoder_error() {
        PlayerLogger.d(TAG, "QHVCPlayer test_hard_decoder_error");
        onPlayerMsgHandle(getHandle(), -800, 0, 0, 0);
    }

    /**
     * True between a successful startRecorder and stopRecorder.
     */
    public boolean getRecordingState() {

        return isRecording;
    }

    interface QHVCSwitchResolutionRunRet {
        int FAILED = -1;
        int VIDEO_IS_READY = 0;
        int OPEN_LIVE_TIMEOUT = 1;
        int NOT_OPEN = 2;
    }
}
