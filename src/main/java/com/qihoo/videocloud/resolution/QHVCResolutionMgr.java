/*
 * Runs a resolution switch by opening a second, muted PlayerControl on the new URL next to the
 * current player. It reports through OnSwitchListener when that backup stream is ready, has timed
 * out or has failed. switchResolution creates and opens the backup player and arms a Timer. The
 * player's callback and the timer then race, and mRunFlag decides whether onPlayerOpened or the
 * timeout path fires. mStatus moves through the SwitchStatus steps, and resetValueWithClosePlayer
 * closes the backup player and clears the shared fields, while getSecondPlayer hands out a
 * snapshot of the backup player's fields.
 */
package com.qihoo.videocloud.resolution;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.QHVCPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class QHVCResolutionMgr {
    private final static String TAG = "QHVCResolutionMgr";

    /**
     * 切时任务重新执行时延
     */
    public final static int HANCLE_SWITCH_DELAY = 5000;

    /**
     * 切时开播时间比主线程延后的时间差 默认2秒
     */
    public final static int REAL_SWITCH_TIME_DIFF = 2000;

    /**
     * 切换流程的状态定义
     */
    public interface SwitchStatus {
        /**
         * Values run from 0 to 9 in order because updateStatus uses them as indexes into
         * STATUS_STR, so a new state needs a matching string there.
         */
        int INVALID = 0;         // 切换流程未开启
        int PREPARE = 1;         // 准备阶段
        int PLAYER_CREATED = 2;  // 创建备用播流器
        int PLAYER_OPENING = 3;  // 备用播流器打开中
        int PLAYER_OPENED = 4;   // 备用播流器打开成功
        int WAITING_SWITCH = 5;  // 等待切换
        int SWITCHING = 6;       // 开始切换
        int SWITCH_SUCCESS = 7;  // 切换成功
        int SWITCH_FAILED = 8;   // 切换失败
        int RELEASE = 9;         // 切换资源释放
    }

    /**
     * Log names indexed by SwitchStatus value; for example, status 4 logs "switch-playerOpened".
     */
    private static final String[] STATUS_STR = new String[]{"switch-invalid", "switch-prepare", "switch-playerCreated", "switch-playerOpening",
            "switch-playerOpened", "switch-waitingSwitch", "switch-switching", "switch-switchSuccess", "switch-switchFailed", "switch-release"};

    /** 流程状态 */
    private volatile int mStatus = SwitchStatus.INVALID;

    /** 上下文 */
    private Context mContext;

    /**
     * Counts switches whose session id is derived from a non-empty root id. resetValue does not
     * clear it, so suffixes keep growing across switches on the same manager instance.
     */
    private int mSwitchCount = 0;

    /** 备用播流器 */
    private PlayerControl mSecondPlayerCtrl;

    /** 备用播流器ID */
    private int mSecondPlayerId;

    /** 备用播流器打开的url */
    private String mUrl;

    /** 备用播流器打开的session id */
    private String mNewSessionId;

    /** 流打开的成功标记 */
    private volatile boolean mIsReceiveVideoIsReady = false;

    /** seekto时间，毫秒 */
    private int mSeekTo;

    /** 切换流程状态回调 */
    private OnSwitchListener mListener;

    /** 音视频准备状态 */
    private volatile int mPrepareStatus;

    /** 音视频准备状态定义 */
    public interface PrepareStatus {
        int NOT_OPEN = 0;           // 未准备
        int OPEN_LIVE_TIMEOUT = 1;  // 超时未准备
        int VIDEO_IS_READY = 2;     // 准备完成
    }

    /**
     * 暂停的位置
     */
    private int mSecondPausePosition;

    /**
     * 缓冲标志
     */
    private boolean mBufferingUpdate = false;
    /**
     * 缓冲开始时间
     */
    private long mBufferingStartTick = 0;

    /**
     * 码率自适应切换
     */
    private volatile boolean mIsResolutionAdapt = false;

    /** 强制切换，延迟逻辑不被执行 */
    private boolean mIsForce = false;

    private QHVCSdkConfig mSdkConfig;

    /**
     * The flag is read only when switchResolution starts, so it must be set before that call.
     * resetValue puts it back to false, so it applies to one switch only.
     */
    public synchronized void setForceSwitch(boolean force) {
        mIsForce = force;
        PlayerLogger.d(TAG, "set switch force: " + force);
    }

    public synchronized boolean isForceSwitch() {
        PlayerLogger.d(TAG, "get switch force: " + mIsForce);
        return mIsForce;
    }

    /**
     * 执行多码率切换流程，不保证线程安全，在主线程调用
     *
     * @param context
     * @param player      播放器
     * @param sdkConfig   sdk配置
     * @param cId         根sn
     * @param sID         根session id
     * @param playerSetting 打开播流器配置参数
     * @param resId       候选码率池中索引条目res id
     * @param newUrl      候选码率池中索引条目url
     * @param seekTo      切换后seekto 时间，毫秒
     * @param listener    切换状态回调
     * @param isResolutionAdapt 码率自适应切换
     * @param delay 切换延时，单位毫秒；若不清楚，请给出0，由内部使用默认超时时间
     */
    public void switchResolution(Context context, QHVCPlayer player, QHVCSdkConfig sdkConfig, String cId, String sID, PlayerSettings playerSetting, int resId,
                                        String newUrl, int seekTo, OnSwitchListener listener, boolean isResolutionAdapt, long delay) {
        if (Logger.LOG_ENABLE) {
            Logger.i(TAG, "switch resolution. switch position: " + seekTo + " newUrl: " + newUrl + " " + Thread.currentThread().getName());
        }

        // PREPARE is set before validation so that the reset on invalid input below is not skipped
        // by the INVALID/RELEASE early return in resetValueWithClosePlayer; the status then ends
        // at INVALID.
        updateStatus(SwitchStatus.PREPARE);

        // cId and newUrl must be non-empty. sID may be empty, in which case a random session id is
        // made; player and playerSetting are not checked here.
        if (null == context || null == sdkConfig || TextUtils.isEmpty(cId) || TextUtils.isEmpty(newUrl)) {
            PlayerLogger.e(TAG, "switch resolution input param invalid!");
            resetValueWithClosePlayer();
            if (null != listener) {
                listener.onError(-2, "input param invalid");
            }
            return;
        }

        mContext = context;
        mUrl = newUrl;
        mSeekTo = seekTo;
        mListener = listener;
        mIsResolutionAdapt = isResolutionAdapt;

        mSdkConfig = sdkConfig;

        // 创建备用播放器
        mSecondPlayerCtrl = new PlayerControl();
        PlayerLogger.d(TAG, "switch resolution. create player: " + mSecondPlayerCtrl);
        mSecondPlayerCtrl.setUid(sdkConfig.getUserId());
        mSecondPlayerCtrl.setCid(cId);
        mSecondPlayerCtrl.setSN(newUrl);

        // For example, root sID "abc" on this manager's third suffixed switch gives
        // "abc__switch_3". The same id is used for the stats session and bound to the player.
        mNewSessionId = getResolutionNewSessionId(sID);

        mSecondPlayerCtrl.setSid(mNewSessionId);

        try {
            // 埋点
            Map<String, String> params = new HashMap<>();
            params.put("module", "player");
            params.put("m_ver", QHVCPlayer.getVersion());
            params.put("so_ver", QHVCPlayer.getNativeVersion());
            Stats.sessionStart(mNewSessionId, sdkConfig.getUserId(), cId, sdkConfig.getNetworkType(), newUrl, params);

            // 备用播流器打开直播
            int playerID = mSecondPlayerCtrl.openHls(newUrl, 1, mSeekTo, true, 1);
            // A returned handle of 0 means the open failed. Any other value becomes
            // mSecondPlayerId, which the -999 handler compares incoming messages against.
            if (playerID != 0) {
                PlayerLogger.d(TAG, "open hls handle=" + playerID + " seekto=" + mSeekTo);
                updateStatus(SwitchStatus.PLAYER_CREATED);

                // 绑定播放器ID和控制
                player.setPlayerControlConfig(mSecondPlayerCtrl, playerID, mNewSessionId);
                mSecondPlayerId = playerID;

                // 设置PlayerSettings
                mSecondPlayerCtrl.playerSetting(playerSetting);

                // mSecondPlayerId is already stored when the callback is attached, so ready
                // messages can be matched against it.
                mSecondPlayerCtrl.setCallback(secondPlayerCallback);

                PlayerLogger.d(TAG, "second player startLive.");
                // Force mode skips startLive and the timer. mRunFlag is set to TIMER_RUN so a
                // later video-ready message is ignored, and openLiveTimeout is called at once with
                // the backup player unstarted and its prepare status NOT_OPEN.
                if (mIsForce) {
                    // 强制切换，延迟逻辑不被执行
                    mRunFlag = RUN_FLAG_TIMER_RUN;
                    updateStatus(SwitchStatus.PLAYER_OPENING);
                    if (null != mListener) {
                        mPrepareStatus = PrepareStatus.NOT_OPEN;
                        PlayerLogger.e(TAG, "force switch. playerId: " + playerID + " prepare status: " + mPrepareStatus + " url: " + newUrl);
                        mListener.openLiveTimeout(mSecondPlayerId, mSecondPlayerCtrl, mUrl);
                    }
                } else {
                    // Normal mode starts the stream and arms the timeout; whichever of the -999
                    // message and the timer claims mRunFlag first decides the outcome.
                    mSecondPlayerCtrl.startLive();
                    updateStatus(SwitchStatus.PLAYER_OPENING);
                    initTimer(delay);
                }

            } else {
                PlayerLogger.e(TAG, "openHls failed.");
                // onError is reported before the reset, which clears mListener and closes the
                // backup player.
                if (null != listener) {
                    listener.onError(-2, "openHls failed.");
                }
                resetValueWithClosePlayer();
            }

        } catch (Exception e) {
            PlayerLogger.e(TAG, "exception: " + e.getMessage());
            if (null != listener) {
                // Any exception from stats, opening or binding is reported as onError -2, and the
                // partly built backup player is closed.
                listener.onError(-2, null == e ? "" : e.getMessage());
            }
            resetValueWithClosePlayer();
        }
    }

    /**
     * 切换流程子模块错误回调和流程结束时回调
     */
    public interface OnSwitchListener {
        /**
         * 切换流程子模块错误回调
         *
         * @param what 错误码
         * @param msg  错误消息
         */
        void onError(int what, String msg);

        /**
         * 切换流程结束播放器打开时回调
         *
         * @param playerID 备用播放器ID
         * @param control  播放器控制类
         * @param seekTo   播放位置
         * @param newUrl   播放器地址
         */
        void onPlayerOpened(int playerID, PlayerControl control, int seekTo, String newUrl);

        /**
         * 切换流程结束播放器打开超时回调
         *
         * @param playerID 备用播放器ID
         * @param control  播放器控制类
         * @param newUrl   播放器地址
         */
        void openLiveTimeout(int playerID, PlayerControl control, String newUrl);
    }

    /**
     * 关闭播放器和重置标志
     */
    public void resetValueWithClosePlayer() {
        // Returns at once when no switch is running or a release is under way, so later resets
        // from the error handler, the timeout or the caller do nothing after the first.
        if (mStatus == SwitchStatus.INVALID || mStatus == SwitchStatus.RELEASE) {
            return;
        }

        PlayerLogger.d(TAG, "reset value with close player.");

        // RELEASE is set before closing so that a later call returns early while this one is
        // closing the player.
        updateStatus(SwitchStatus.RELEASE);

        // 释放备用播流器
        if(null != mSecondPlayerCtrl) {
            // The inner null check repeats the outer one under the player's monitor, so close(0)
            // is called once before the field is cleared.
            synchronized (mSecondPlayerCtrl) {
                // 释放备用播流器
                if(null != mSecondPlayerCtrl) {
                    PlayerLogger.d(TAG, "release resource. player close: " + mSecondPlayerCtrl);
                    mSecondPlayerCtrl.close(0);
                    mSecondPlayerCtrl = null;
                }
            }
        }

        // resetValue finishes the job by cancelling the timer and returning the status to INVALID.
        resetValue();
    }

    /**
     * 设置或重置标志
     */
    public void resetValue() {
        // Clears state without closing the backup player, leaving its PlayerControl open for
        // whoever holds it. mUrl, mNewSessionId, mPrepareStatus and mSeekTo keep their values, so
        // getSecondPlayer afterwards returns id 0 and a null control alongside the last URL and
        // session id.
        PlayerLogger.d(TAG, "reset flag.");

        // 回收定时器
        unInitTimer();

        mListener = null;

        mSecondPlayerCtrl = null;
        mSecondPlayerId = 0;

        mIsReceiveVideoIsReady = false;

        mContext = null;

        // 暂停位置重置
        mSecondPausePosition = 0;

        updateStatus(SwitchStatus.INVALID);

        // Resetting mRunFlag lets the next switch's timer and ready message race afresh.
        mRunFlag = RUN_FLAG_INVALID;

        mIsForce = false;
    }

    /**
     * 更新状态
     * @param status 要更新的状态
     */
    public synchronized void updateStatus(int status) {
        mStatus = status;
        // Values outside STATUS_STR are logged as the bare number instead of indexing the array.
        if (mStatus >= 0 && mStatus < STATUS_STR.length) {
            PlayerLogger.d(TAG, STATUS_STR[status]);
        }else {
            PlayerLogger.d(TAG, status + "");
        }
    }
    /**
     * 获取状态
     * @return 当前状态
     */
    public synchronized int getSwitchStatus() {
        return mStatus;
    }

    /**
     * @return 是否未启动切换流程
     */
    public synchronized boolean isUnStart() {
        // True only in INVALID; RELEASE still counts as started until resetValue finishes.
        return (mStatus == SwitchStatus.INVALID);
    }

    /**
     * 备用播流器信息
     */
    public static class SecondPlayerInfo {
        /**
         * 备用播流器id
         */
        public int playerId;
        /**
         * 备用备用播流器控制器
         */
        public PlayerControl control;
        /**
         * 暂停位置
         */
        public int position;
        /**
         * 地址
         */
        public String url;
        /**
         * 播放器准备状态
         * @see QHVCResolutionMgr.PrepareStatus
         */
        public int prepareStatus;

        /**
         * session id
         */
        public String sessionId;

        /**
         * Plain holder whose public fields are set as given, without checks.
         */
        public SecondPlayerInfo(int playerId, PlayerControl control, int position, String url, int prepareStatus, String sessionId) {
            this.playerId = playerId;
            this.control = control;
            this.position = position;
            this.url = url;
            this.prepareStatus = prepareStatus;
            this.sessionId = sessionId;
        }
    }

    /**
     * 获取备用播流器信息
     * @return 备用播流器信息
     */
    public SecondPlayerInfo getSecondPlayer() {

        // Not synchronized; it reads the current fields, so during or after a reset it may carry
        // id 0 and a null control next to the last URL, prepare status and session id.
        return new SecondPlayerInfo(mSecondPlayerId, mSecondPlayerCtrl, mSecondPausePosition, mUrl, mPrepareStatus, mNewSessionId);
    }

    /**
     * 备用播流器消息回调
     */
    private PlayerCallback secondPlayerCallback = new PlayerCallback() {
        @Override
        public void onUpdateStatus(int playerID, int frameWidth, int frameHeight, int rotateDegree, int videoBitrate, int audioBitrate, int videoFps, int audioFps, int abuf, int vbuf) {
        }

        @Override
        public void onUpdateGPPlayState(int playerID, long state, long trycount, long connectcost) {

        }

        @Override
        public void onUserDefineData(int playerID, byte[] jjsonstr, int type) {

        }

        @Override
        public void onPlayerMsg(final int playerID, int command, long para1, long para2, int user) {
            // Only the listed error commands, -999, -992 and -996 are acted on; any other command
            // is only logged.
            PlayerLogger.v(TAG, "[handle]: " + playerID + " command=" + command + " para1=" + para1 + " para2=" + para2 + " user=" + user);

            switch(command) {
                // 错误消息
                case -1001:
                case -1000:
                case -989:
                case -987:
                case -975:
                case -931:
                case -930:
                case -800:
                    PlayerLogger.d(TAG, "[handle]: " + playerID + " command: " + command + " para1: " + para1 + " para2: " + para2 + " user: " + user);
                    // Each such message reports onError -2 with its raw values, not just the first
                    // one.
                    if (null != mListener) {
                        mListener.onError(-2, "handle: " + playerID + " command: " + command + " para1: " + para1 + " para2: " + para2 + " user: " + user );
                    }

                    // The reset is posted at the front of the main looper's queue so it runs on
                    // the main thread ahead of pending work. Once a reset has cleared mContext and
                    // mListener, later error messages neither report nor post anything.
                    if (null != mContext) {
                        Handler handler = new Handler(mContext.getMainLooper());
                        handler.postAtFrontOfQueue(new Runnable() {
                            @Override
                            public void run() {
                                PlayerLogger.d(TAG, "run. second player. reset value with close player.");
                                resetValueWithClosePlayer();
                            }
                        });
                    }
                    break;

                case -999: // JPLAYER_MSG_VIDEO_IS_READY
                    PlayerLogger.v(TAG, "[handle]: " + playerID + " JPLAYER_MSG_VIDEO_IS_READY. para1: " + para1);

                    // Messages from a player that is no longer the current backup player are ignored.
                    if (null == mSecondPlayerCtrl || playerID != mSecondPlayerId) {
                        break;
                    }

                    // 仅处理首次视频就绪消息
                    if (mIsReceiveVideoIsReady) {
                        break;
                    }

                    // Set before the race so that repeated ready messages are dropped even when
                    // the timer has already won.
                    mIsReceiveVideoIsReady = true;

                    // Check, lock, check: this handler and openPlayerTimeout each try to move
                    // mRunFlag from INVALID to their own value under the lock, so only one
                    // proceeds. In force mode the flag is already TIMER_RUN, so this path does
                    // nothing.
                    if (RUN_FLAG_INVALID == mRunFlag) {
                        lock.lock();
                        try {
                            if (RUN_FLAG_INVALID == mRunFlag) {
                                mRunFlag = RUN_FLAG_OTHER;
                            }
                        } finally {
                            lock.unlock();
                        }
                    }

                    if (RUN_FLAG_OTHER == mRunFlag) {
                        // The timer is cancelled first so that a timeout cannot follow the opened
                        // report.
                        unInitTimer();

                        PlayerLogger.v(TAG, "JPLAYER_MSG_VIDEO_IS_READY run");
                        // 暂停播放线程，位置记录
                        mSecondPausePosition = (int)para1;
                        mSecondPlayerCtrl.setMute(true);
                        mSecondPlayerCtrl.pause(-1);

                        updateStatus(SwitchStatus.PLAYER_OPENED);

                        if (null != mListener) {
                            // mPrepareStatus is only updated when a listener is set.
                            mPrepareStatus = PrepareStatus.VIDEO_IS_READY;
                            PlayerLogger.e(TAG, "video is ready. playerId: " + mSecondPlayerId + " prepare status: " + mPrepareStatus + " url: " + mUrl);
                            mListener.onPlayerOpened(mSecondPlayerId, mSecondPlayerCtrl, mSecondPausePosition, mUrl);
                        }
                    } else {
                        PlayerLogger.v(TAG, "JPLAYER_MSG_VIDEO_IS_READY not run");
                    }
                    break;
                case -992: // JPLAYER_MSG_AUDIO_IS_READY
                    // 备用播流器静音
                    PlayerLogger.v(TAG, "[handle]: " + playerID + " JPLAYER_MSG_AUDIO_IS_READY.");
                    // Audio-ready only mutes the backup player and leaves the switch state
                    // unchanged.
                    if (mSecondPlayerCtrl != null) {
                        mSecondPlayerCtrl.setMute(true);
                    }
                    break;
                case -996: // 缓冲状态更新
                    // Buffering messages only feed logging and do not change the switch state.
                    replayStatusUpdate(playerID, command,  para1,  para2,  user);
                    break;
            }
        }

        private void replayStatusUpdate(int playerID, int command, long para1, long para2, int user) {
            // With user 1 while already buffering, the message is a progress update: para1 over
            // para2 as a percentage, capped at 100. For example, para1 30 and para2 120 give 25,
            // which is only logged. Otherwise user 0 ends buffering and logs its duration, user 1
            // starts it, and other values are ignored.
            if(user == 1 && mBufferingUpdate == true) {
                int  progress = 0;
                // Both values must be positive, which also avoids dividing by zero; otherwise
                // progress stays 0.
                if(para2 > 0 && para1 > 0) {
                    progress = (int)((para1 * 100) / (para2));
                }
                if(progress > 100) {
                    progress = 100;
                }
                PlayerLogger.v(TAG, "[handle]: " + playerID + " progress: " + progress);
                return;
            }
            switch(user) {
                case 0:
                    if(mBufferingUpdate == true) {
                        mBufferingUpdate = false;
                        long tick = System.currentTimeMillis() - mBufferingStartTick;
                        PlayerLogger.d(TAG, "[handle]: " + playerID + " onBufferingUpdate Buffer.STOP use tick: " + tick);
                    }
                    break;
                case 1:
                    if(mBufferingUpdate == false) {
                        mBufferingUpdate = true;
                        PlayerLogger.d(TAG, "[handle]: " + playerID + " onBufferingUpdate Buffer.START");
                        mBufferingStartTick = System.currentTimeMillis();
                    }
                    break;
            }
        }

        @Override
        public void onMessage(int playerID, int videoID, int cam_id, int code_id,int level, long tm, long para2) {

        }
    };
    // 根据原session id添加后缀（"__switch_x"，x表示切换次数）生成新session id；原session id为空时随机生成
    private String getResolutionNewSessionId(String sessionId) {
        String ret;
        // An empty root id gets an MD5 of the current time plus a random int instead, and the
        // counter is not advanced.
        if (!TextUtils.isEmpty(sessionId)) {
            mSwitchCount ++;
            ret = sessionId + "__switch" + "_" + mSwitchCount;
        } else {
            ret = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
        }
        Logger.d(TAG, "new sid: " + ret);
        return ret;
    }

    /**
     * The timer and its task are created per switch by initTimer and dropped by unInitTimer.
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Guards only the move of mRunFlag out of RUN_FLAG_INVALID.
     */
    private Lock lock = new ReentrantLock();
    private final static int RUN_FLAG_INVALID = 0;
    private final static int RUN_FLAG_TIMER_RUN = 1;
    private final static int RUN_FLAG_OTHER = 2;
    /**
     * Settles the race between the open timeout and the first video-ready message. It is INVALID
     * while undecided, TIMER_RUN when the timeout or force mode wins, and OTHER when video-ready
     * wins.
     */
    private volatile int mRunFlag = RUN_FLAG_INVALID;

    private void initTimer(long delay) {
        // 0 is RUN_FLAG_INVALID, which reopens the race for this switch.
        mRunFlag = 0;
        if (mTimer == null) {
            PlayerLogger.d(TAG, "initTimer. for open player");
            mTimer = new Timer();
        }
        // A task is scheduled only when none is pending, so a second call before unInitTimer keeps
        // the first delay.
        if(mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    openPlayerTimeout();
                }
            };
            long defaultDelay = 6 * 1000;
            long realTime = defaultDelay;

            // Delays of 1 to 6999 ms are shortened by 1000 ms and floored at 0, while zero,
            // negative or larger delays use 6000 ms. For example, 0 gives 6000, 5000 gives 4000,
            // 500 gives 0 and 10000 gives 6000.
            if (delay > 0 && delay - defaultDelay < 1000) {
                realTime = delay - 1000;
                if (realTime < 0) {
                    realTime = 0;
                }
            }

            Logger.i(TAG, "switch param delay: " + delay + " real delay: " + realTime);

            mTimer.schedule(mTimerTask, realTime);
        }
    }

    /**
     * Cancels both the pending task and the Timer thread. A cancelled Timer cannot be reused, so
     * initTimer builds a new one; errors here are only logged.
     */
    private void unInitTimer() {
        try {
            if (mTimerTask != null) {
                mTimerTask.cancel();
                mTimerTask = null;
            }
            if (mTimer != null) {
                PlayerLogger.d(TAG, "unInitTimer. for open player");
                mTimer.cancel();
                mTimer = null;
            }
        } catch (Exception e) {
            PlayerLogger.d(TAG, "unInitTimer." + e.getMessage());
        }
    }

    /**
     * Runs on the Timer's thread after the delay, racing the -999 handler for mRunFlag.
     */
    private void openPlayerTimeout() {
        PlayerLogger.d(TAG, "timer run. open player timeout! ");

        if (RUN_FLAG_INVALID == mRunFlag) {
            lock.lock();
            try {
                if (RUN_FLAG_INVALID == mRunFlag) {
                    mRunFlag = RUN_FLAG_TIMER_RUN;
                }
            } finally {
                lock.unlock();
            }
        }

        if (RUN_FLAG_TIMER_RUN == mRunFlag) {
            PlayerLogger.d(TAG, "run");
            // Adaptive switches treat the timeout as a failure: onError -2 is sent and the backup
            // player is closed. Manual switches report openLiveTimeout instead and leave the
            // backup player open and started.
            if (mIsResolutionAdapt) {
                //码率自适应切换流程超时，走容错分支
                if (null != mListener) {
                    mListener.onError(-2, "playerId: " + mSecondPlayerId + " open timeout!");
                }

                resetValueWithClosePlayer();
            } else {
                //码切时开流超时监听
                if (null != mListener) {
                    mPrepareStatus = PrepareStatus.OPEN_LIVE_TIMEOUT;
                    PlayerLogger.e(TAG, "open live timeout. playerId: " + mSecondPlayerId + " prepare status: " + mPrepareStatus + " url: " + mUrl);
                    mListener.openLiveTimeout(mSecondPlayerId, mSecondPlayerCtrl, mUrl);
                }
            }
        } else {
            // Video-ready has already claimed mRunFlag, so the timeout does nothing.
            PlayerLogger.d(TAG, "not run");
        }
    }
}
