/*
 * Prepares a muted backup player for a new stream URL so playback can switch to it, and reports
 * the outcome to an OnSwitchListener. switchResolution builds a derived config, opens the stream
 * and registers secondPlayerCallback. In force mode it reports openLiveTimeout at once; otherwise
 * it starts the player and arms a one-shot timer. From then on the backup player's VIDEO_IS_READY
 * message and the timer race to claim mRunFlag under a lock, and only the winner calls the
 * listener. mStatus records progress through SwitchStatus; resetValueWithClosePlayer and
 * resetValue return the manager to INVALID.
 */
package com.qihoo.livecloud.resolution;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.livecloud.LiveCloudPlayer;
import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.PlayerControl;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ResolutionMgr {

    private static final String TAG = "LiveCloudPlayer-ResolutionMgr";
    public static final int REAL_SWITCH_TIME_DIFF = 2000;
    public static final int HANCLE_SWITCH_DELAY = 5 * 1000;

    /**
     * Snapshot of the backup player built by getSecondPlayer; prepareStatus holds a PrepareStatus
     * value and position holds the paused position taken from VIDEO_IS_READY.
     */
    public static class SecondPlayerInfo {

        public int playerId;
        public PlayerControl control;
        public LiveCloudConfig config;
        public int position;
        public String url;
        public int prepareStatus;

        public SecondPlayerInfo(int playerId, PlayerControl control, LiveCloudConfig config,
                int position, String url, int status) {
            this.playerId = playerId;
            this.control = control;
            this.config = config;
            this.position = position;
            this.url = url;
            this.prepareStatus = status;
        }
    }

    /**
     * Stored in mPrepareStatus just before the matching listener call: NOT_OPEN on a force switch,
     * OPEN_LIVE_TIMEOUT from the timer, VIDEO_IS_READY from the callback.
     */
    public interface PrepareStatus {

        /**
         * 职责：
         * 未开播
         */
        int NOT_OPEN = 0;
        /**
         * 职责：
         * 开播超时
         */
        int OPEN_LIVE_TIMEOUT = 1;
        /**
         * 职责：
         * 拿到视频可播放回调
         */
        int VIDEO_IS_READY = 2;
    }

    /**
     * Every error raised by this class passes errorId -2, with a free-text description.
     */
    public interface OnSwitchListener {

        void onError(int errorId, String desc);

        /**
         * 职责：
         * 开播超时
         */
        void openLiveTimeout(int playerId, PlayerControl control, LiveCloudConfig config,
                String url);

        /**
         * 职责：
         * 拿到视频可播放回调
         */
        void onPlayerOpened(int playerId, PlayerControl control, LiveCloudConfig config,
                int position, String url);
    }

    /**
     * Each value is also the index of its label in STATUS_STR, so the two must keep the same
     * order.
     */
    public interface SwitchStatus {

        /**
         * 无效状态
         */
        int INVALID = 0x0;
        /**
         * 准备切换，起始状态
         */
        int PREPARE = 0x1;
        /**
         * 备份播放器创建完毕
         */
        int PLAYER_CREATED = 0x2;
        /**
         * 备份播放器openLive开始
         */
        int PLAYER_OPENING = 0x3;
        /**
         * 备份播放器openLive完毕
         */
        int PLAYER_OPENED = 0x4;
        /**
         * 等待切换
         */
        int WAITING_SWITCH = 0x5;

        /**
         * 切换中
         */
        int SWITCHING = 0x6;
        /**
         * 切换成功
         */
        int SWITCH_SUCCESS = 0x7;
        /**
         * 切换失败
         */
        int SWITCH_FAILED = 0x8;
        /**
         * 释放备份播放器
         */
        int RELEASE = 0x9;
    }

    private Context mContext;
    private OnSwitchListener mListener;

    /**
     * Also used as the monitor in resetValueWithClosePlayer; null whenever no backup player is
     * held.
     */
    private PlayerControl mSecondPlayerCtrl;
    /**
     * Handle returned by openHls; VIDEO_IS_READY messages are accepted only when their handle
     * equals this value.
     */
    private int mSecondPlayerId;
    private LiveCloudConfig mSecondPlayerConfig;
    private String mUrl;
    private int mSecondPausePosition;
    private int mSeekTo;
    /**
     * Volatile because it is written from the timer thread or the player callback and read by
     * getSecondPlayer on another thread.
     */
    private volatile int mPrepareStatus;
    /**
     * Buffering state for replayStatusUpdate only; resetValue does not clear it.
     */
    private boolean mBufferingUpdate = false;
    private long mBufferingStartTick = 0;

    /**
     * 自适应切换
     */
    private volatile boolean mIsResolutionAdapt = false;

    /**
     * Labels for updateStatus logging, indexed by SwitchStatus value 0 to 9.
     */
    private static final String[] STATUS_STR = {
            "switch-invalid",
            "switch-prepare",
            "switch-playerCreated",
            "switch-playerOpening",
            "switch-playerOpened",
            "switch-waitingSwitch",
            "switch-switching",
            "switch-switchSuccess",
            "switch-switchFailed",
            "switch-release"
    };

    private volatile int mStatus = SwitchStatus.INVALID;

    /**
     * Cleared by resetValue, so a force switch has to be requested again before each
     * switchResolution call.
     */
    private boolean mIsForce = false;

    /**
     * Synchronized on this, the same monitor as updateStatus and getSwitchStatus.
     */
    public synchronized void setForceSwitch(boolean value) {
        mIsForce = value;
        PlayerLogger.d(TAG, "set switch force: " + value);
    }

    public synchronized boolean isForceSwitch() {
        PlayerLogger.d(TAG, "get switch force: " + mIsForce);
        return mIsForce;
    }

    /**
     * 切换码率
     */
    public void switchResolution(Context context, LiveCloudPlayer liveCloudPlayer, LiveCloudConfig liveCloudConfig, String sidPrefix, PlayerSettings playerSettings,
            int stoptype, String newUrl, int seekTo, OnSwitchListener listener, boolean isResolutionAdapt, long totalSwitchTime) {
        if (Logger.LOG_ENABLE) {
            Logger.i(TAG,
                    "switch resolution. switch position: " + seekTo + " newUrl: " + newUrl + " " + Thread
                            .currentThread().getName());
        }
        // Status leaves INVALID before validation so that resetValueWithClosePlayer below does not
        // return early on bad input.
        updateStatus(SwitchStatus.PREPARE);

        if (context == null || liveCloudConfig == null || TextUtils.isEmpty(newUrl)) {
            PlayerLogger.e(TAG, "switch resolution input param invalid!");
            resetValueWithClosePlayer();
            if (listener != null) {
                listener.onError(-2, "input param invalid");
            }
            return;
        }

        // Stored for the callback and timer, which run later on other threads and read these
        // fields.
        mContext = context;
        mUrl = newUrl;
        mSeekTo = seekTo;
        mListener = listener;
        mIsResolutionAdapt = isResolutionAdapt;

        // create playerControl
        mSecondPlayerCtrl = new PlayerControl();
        PlayerLogger.d(TAG, "switch resolution. create player: " + mSecondPlayerCtrl);

        // 获取第二次请求的sid config
        mSecondPlayerConfig = getConfig(liveCloudConfig, sidPrefix, stoptype, newUrl);
        // The backup controller carries the derived config's ids, so its sid is the new one rather
        // than the main player's.
        mSecondPlayerCtrl.setUid(mSecondPlayerConfig.getUid());
        mSecondPlayerCtrl.setCid(mSecondPlayerConfig.getCid());
        mSecondPlayerCtrl.setSN(mSecondPlayerConfig.getSn());
        mSecondPlayerCtrl.setSid(mSecondPlayerConfig.getSid());
        try {
            Map<String, String> param = new HashMap<>();
            param.put("module", "player");
            param.put("m_ver", LiveCloudPlayer.getVersion());
            param.put("so_ver", LiveCloudPlayer.getNativeVersion());
            // Starts a stats session under the new sid, keeping the backup player's statistics
            // apart from the main session.
            Stats.sessionStart(mSecondPlayerConfig.getSid(), mSecondPlayerConfig.getUid(),
                    mSecondPlayerConfig.getCid(), mSecondPlayerConfig.getNet(),
                    mSecondPlayerConfig.getSn(), param);
            // A nonzero return is the new player's handle and a zero return is treated as failure.
            int ret = mSecondPlayerCtrl.openHls(newUrl, 1, mSeekTo, true, 0);
            if (ret != 0) {
                PlayerLogger.d(TAG, "open hls handle=" + ret + " seekto=" + mSeekTo);
                updateStatus(SwitchStatus.PLAYER_CREATED);
                // Registers the backup controller and its config with the main player under the
                // new handle.
                liveCloudPlayer.setPlayerControlConfig(mSecondPlayerCtrl, mSecondPlayerConfig, ret);
                mSecondPlayerId = ret;
                // 设置第二次播放器属性
                mSecondPlayerCtrl.playerSetting(playerSettings);
                //设置第二次回调
                mSecondPlayerCtrl.setCallback(secondPlayerCallback);
                //第二次startLive，进行播放器预热
                PlayerLogger.d(TAG, "second player startLive.");

                // Force path: startLive is not called and no timer is armed. Setting mRunFlag to
                // TIMER_RUN means any VIDEO_IS_READY is ignored, and the listener receives the
                // unstarted player through openLiveTimeout with prepare status NOT_OPEN.
                if (mIsForce) {
                    mRunFlag = RUN_FLAG_TIMER_RUN;
                    updateStatus(SwitchStatus.PLAYER_OPENING);
                    if (mListener != null) {
                        mPrepareStatus = PrepareStatus.NOT_OPEN;
                        PlayerLogger.e(TAG, "force switch. playerId: " + ret + " prepare status: " + mPrepareStatus + " url: " + newUrl);
                        mListener.openLiveTimeout(mSecondPlayerId, mSecondPlayerCtrl, mSecondPlayerConfig, mUrl);
                    }
                } else {
                    // Reset before startLive, so a VIDEO_IS_READY that comes before the timer is
                    // set up keeps its claim. From here the timer and VIDEO_IS_READY race, and
                    // whichever claims mRunFlag first wins.
                    mRunFlag = RUN_FLAG_INVALID;
                    updateStatus(SwitchStatus.PLAYER_OPENING);
                    mSecondPlayerCtrl.startLive();
                    // Armed after startLive; whichever of this timer or VIDEO_IS_READY claims
                    // mRunFlag first decides the outcome.
                    this.initTimer(totalSwitchTime);
                }
            } else {
                // openHls returned 0; the listener hears the error before the release, unlike the
                // catch block below.
                PlayerLogger.e(TAG, "openHls failed.");
                if (listener != null) {
                    listener.onError(-2, "openHls failed.");
                }
                resetValueWithClosePlayer();
            }
        } catch (Exception e) {
            // Any exception from config building, stats or the player calls ends the switch: error
            // first, then release.
            PlayerLogger.e(TAG, "exception: " + e.getMessage());
            if (listener != null) {
                listener.onError(-2, e == null ? "" : e.getMessage());
            }
            resetValueWithClosePlayer();
        }
    }

    /**
     * Returns early on INVALID or RELEASE, so a second call, such as an error message after a
     * timeout release, does nothing.
     */
    public void resetValueWithClosePlayer() {
        if (mStatus == SwitchStatus.INVALID || mStatus == SwitchStatus.RELEASE) {
            return;
        }
        PlayerLogger.d(TAG, "reset value with close player.");
        updateStatus(SwitchStatus.RELEASE);
        // Checked again inside the block because another thread may have closed and nulled the
        // controller in the meantime.
        if (mSecondPlayerCtrl != null) {
            synchronized (mSecondPlayerCtrl) {
                if (mSecondPlayerCtrl != null) {
                    PlayerLogger.d(TAG, "release resource. player close: " + mSecondPlayerCtrl);
                    mSecondPlayerCtrl.close(0);
                    mSecondPlayerCtrl = null;
                }
            }
        }

        // resetValue then clears the remaining references and timer and returns the status to
        // INVALID.
        resetValue();
    }

    /**
     * Drops references and cancels the timer without closing the controller. mUrl, mSeekTo,
     * mPrepareStatus, mIsResolutionAdapt and the buffering fields keep their last values, so
     * getSecondPlayer still reports the old url and prepare status.
     */
    public void resetValue() {
        PlayerLogger.d(TAG, "reset flag.");
        // Cancelling first stops a pending timeout from running against the cleared fields.
        unInitTimer();

        mListener = null;
        mSecondPlayerCtrl = null;
        mSecondPlayerConfig = null;
        mSecondPlayerId = 0;
        mIsReceiveVideoIsReady = false;
        mContext = null;
        mSecondPausePosition = 0;

        updateStatus(SwitchStatus.INVALID);
        // With mRunFlag back to INVALID, the next switch's timer and VIDEO_IS_READY can race
        // again.
        mRunFlag = RUN_FLAG_INVALID;
        mIsForce = false;
    }

    /**
     * Values outside 0 to 9 are logged as the bare number instead of a STATUS_STR label.
     */
    public synchronized void updateStatus(int status) {
        mStatus = status;
        PlayerLogger.d(TAG, mStatus >= 0 && mStatus < STATUS_STR.length ? STATUS_STR[status]
                : (status) + "");
    }

    public synchronized int getSwitchStatus() {
        return mStatus;
    }

    public synchronized boolean isUnStart() {
        return mStatus == SwitchStatus.INVALID;
    }

    /**
     * Not synchronized; after a reset the controller and config in the snapshot are null and the
     * id is 0.
     */
    public SecondPlayerInfo getSecondPlayer() {
        return new SecondPlayerInfo(mSecondPlayerId, mSecondPlayerCtrl, mSecondPlayerConfig,
                mSecondPausePosition, mUrl, mPrepareStatus);
    }

    /**
     * Callback registered only on the backup controller; only onPlayerMsg acts, and the other
     * callbacks do nothing.
     */
    private PlayerCallback secondPlayerCallback = new PlayerCallback() {
        @Override
        public void onUpdateGPPlayState(int handle, long arg0, long arg1, long arg2) {

        }

        @Override
        public void onUpdateStatus(int handle, int arg0, int arg1, int arg2, int arg3, int arg4,
                int arg5, int arg6, int arg7, int arg8) {

        }

        @Override
        public void onMessage(int handle, int arg0, int arg1, int arg2, int arg3, long arg4,
                long arg5) {

        }

        @Override
        public void onPlayerMsg(int handle, int command, long para1, long para2, int user) {
            PlayerLogger.v(TAG,
                    "[handle]: " + handle + " command=" + command + " para1=" + para1 + " para2="
                            + para2 + " user=" + user);
            // Only the commands listed below are handled; all others are logged and dropped.
            switch (command) {
                // error messages of the second player
                case -1001:
                case -1000:
                case -989:
                case -987:
                case -975:
                case -931:
                case -930:
                case -800:
                    PlayerLogger.d(TAG,
                            "[handle]: " + handle + " command: " + command + " para1: " + para1
                                    + " para2: " + para2 + " user: " + user);
                    // if second player prepare error, release.
                    if (mListener != null) {
                        // Any of these commands reports -2 with the full message text, then
                        // releases the backup player. Unlike VIDEO_IS_READY, the handle is not
                        // compared with mSecondPlayerId here.
                        mListener.onError(-2, "handle: " + handle + " command: " + command
                                + " para1: " + para1 + " para2: " + para2 + " user: " + user);
                    }

                    resetValueWithClosePlayer();
                    break;
                // JPLAYER_MSG_VIDEO_IS_READY
                case -999:
                    PlayerLogger.v(TAG,
                            "[handle]: " + handle + " JPLAYER_MSG_VIDEO_IS_READY. para1: " + para1);
                    // Messages from a player that is no longer the current backup player are ignored.
                    if (null == mSecondPlayerCtrl || handle != mSecondPlayerId) {
                        break;
                    }
                    // Only the first VIDEO_IS_READY of a switch is handled; the flag is cleared by
                    // resetValue.
                    if (!mIsReceiveVideoIsReady) {
                        mIsReceiveVideoIsReady = true;

                        // Double-checked claim: a cheap volatile read, then the lock, so only one
                        // of this callback and openPlayerTimeout moves mRunFlag off INVALID.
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

                        // Continues only if this callback won. If the timer already ran, or force
                        // mode set TIMER_RUN, the message is only logged.
                        if (RUN_FLAG_OTHER == mRunFlag) {
                            // The timeout task is cancelled so it cannot fire after the player is
                            // reported opened.
                            unInitTimer();
                            PlayerLogger.v(TAG, "JPLAYER_MSG_VIDEO_IS_READY run");
                            // para1 is kept as the paused position that the listener and
                            // SecondPlayerInfo receive.
                            mSecondPausePosition = (int) para1;
                            // pause设置静音
                            mSecondPlayerCtrl.setMute(true);
                            mSecondPlayerCtrl.pause(-1);
                            // The player is muted and paused before being reported, so it is held
                            // silent until the caller switches to it.
                            updateStatus(SwitchStatus.PLAYER_OPENED);
                            if (mListener != null) {
                                mPrepareStatus = PrepareStatus.VIDEO_IS_READY;
                                PlayerLogger.e(TAG, "second player opened. playerId: " + mSecondPlayerId + " prepare status: " + mPrepareStatus + " url: " + mUrl);
                                mListener.onPlayerOpened(mSecondPlayerId, mSecondPlayerCtrl,
                                        mSecondPlayerConfig, mSecondPausePosition, mUrl);
                            }
                        } else {
                            PlayerLogger.v(TAG, "JPLAYER_MSG_VIDEO_IS_READY not run");
                        }
                    }
                    break;
                // JPLAYER_MSG_AUDIO_IS_READY
                case -992:
                    PlayerLogger.v(TAG,
                            "[handle]: " + handle + " JPLAYER_MSG_AUDIO_IS_READY.");
                    // Muted as soon as audio is ready, so the preparing backup player stays silent
                    // alongside the main one.
                    if (mSecondPlayerCtrl != null) {
                        mSecondPlayerCtrl.setMute(true);
                    }

                    break;
                // buffering update
                case -996:
                    // Buffering updates are only logged and timed; they do not change the switch
                    // status.
                    replayStatusUpdate(handle, command, para1, para2, user);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onUserDefineData(int handle, byte[] data, int len) {
        }

        /**
         * 主要进行第二次播放器的BUFFERING 信息打点
         */
        private void replayStatusUpdate(int handle, int command, long para1, long para2, int user) {
            // 已在buffering中时，只根据para1,para2输出进度。
            if (user == 1 && mBufferingUpdate) {
                // Percentage as para1 * 100 / para2. For example, 30 and 120 give 25, and 150 and
                // 120 give 125, which is clamped to 100. A zero or negative value in either gives
                // 0.
                int buffering_pos = 0;
                if (para2 > 0 && para1 > 0) {
                    buffering_pos = (int) ((para1 * 100) / para2);
                }
                if (buffering_pos > 100) {
                    buffering_pos = 100;
                }
                PlayerLogger
                        .d(TAG, "[second player] buffering progress: " + buffering_pos);
                return;
            }

            // user = 1 bufferstart
            if (user == 1) {
                // user == 1 while not already buffering marks the start, and its time is recorded
                // for the stop message.
                mBufferingUpdate = true;
                PlayerLogger
                        .d(TAG, "[handle]: " + handle + " onBufferingUpdate Buffer.START");
                mBufferingStartTick = System.currentTimeMillis();
            }

            // user = 0 BUFFERING_END,记录buffering耗时
            if (user == 0 && mBufferingUpdate) {
                // Elapsed milliseconds since the start tick; for example, a start at 10000 and a
                // stop at 10450 logs 450.
                mBufferingUpdate = false;
                long bufferingUseTick = System.currentTimeMillis() - mBufferingStartTick;
                PlayerLogger
                        .d(TAG, "[handle]: " + handle + " onBufferingUpdate Buffer.STOP use tick: "
                                + bufferingUseTick);
            }
        }

    };

    private volatile boolean mIsReceiveVideoIsReady = false;

    /**
     * Per-instance count that is never reset, so successive switches get sids ending _1, _2, and
     * so on.
     */
    private int mSwitchCount = 0;

    /**
     * Builds a fresh config for the backup player by copying cid, uid, ver, bid, mid and net from
     * the current one, then setting a new sid, sn, sign and ts.
     */
    private LiveCloudConfig getConfig(LiveCloudConfig liveCloudConfig, String sidPrefix, int stoptype, String newUrl) {
        PlayerLogger.d(TAG, "getSecondPlayerConfig");
        LiveCloudConfig config = new LiveCloudConfig();
        config.setCid(liveCloudConfig.getCid());
        config.setUid(liveCloudConfig.getUid());
        config.setVer(liveCloudConfig.getVer());
        config.setBid(liveCloudConfig.getBid());

        String str = "";
        // With a source sid, the new sid is sidPrefix + "__switch_" + count, for example
        // "abc__switch_2". Otherwise it is an MD5 of the current millis and a random int, and the
        // counter is not incremented.
        if (liveCloudConfig.getSid() != null) {
            mSwitchCount++;
            str = sidPrefix + "__switch" + "_" + mSwitchCount;
        } else {
            str = MD5.encryptMD5(
                    String.valueOf(System.currentTimeMillis()) + String
                            .valueOf(new Random().nextInt()));
        }

        config.setSid(str);
        config.setMid(liveCloudConfig.getMid());
        config.setNet(liveCloudConfig.getNet());
        // sn is the new URL itself, so the sign below depends on the URL.
        config.setSn(newUrl);
        String sign = "";

        // The sign is an MD5 over the channel, sn and a fixed key string; which key constant is
        // used depends only on whether the source cid equals that one channel value.
        String cid = liveCloudConfig.getCid();
        if (cid != null && cid.equals("live_yingshi")) {
            sign = MD5.encryptMD5("channel__" + config.getCid() + "sn__" + config.getSn() + "key_"
                    + "SIGN_KEY_0_PLACEHOLDER");
        } else {
            sign = MD5.encryptMD5("channel__" + config.getCid() + "sn__" + config.getSn() + "key_"
                    + "SIGN_KEY_2_PLACEHOLDER");
        }

        config.setSign(sign);

        // Whole seconds with truncation: 12345678 ms becomes "12345".
        String ts = (System.currentTimeMillis() / 1000) + "";
        config.setTs(ts);

        return config;
    }

    /**
     * 定时器定义区
     */
    private Timer mTimer = null;
    private TimerTask mTimerTask = null;
    /**
     * Guards only the move of mRunFlag from INVALID to a claimed value.
     */
    private Lock lock = new ReentrantLock();
    /**
     * INVALID means unclaimed. TIMER_RUN means the timeout path (or force mode) owns the outcome.
     * OTHER means VIDEO_IS_READY owns it.
     */
    private static final int RUN_FLAG_INVALID = 0;
    private static final int RUN_FLAG_TIMER_RUN = 1;
    private static final int RUN_FLAG_OTHER = 2;
    private volatile int mRunFlag = RUN_FLAG_INVALID;

    /**
     * A task is scheduled only when none is pending, so repeated calls never queue two timeouts.
     * A timeout that finds mRunFlag already claimed by VIDEO_IS_READY does nothing.
     */
    private void initTimer(long totalSwitchTime) {
        // A new Timer is created when none is held; unInitTimer cancels and nulls it, and a
        // cancelled Timer cannot schedule again.
        if (mTimer == null) {
            PlayerLogger.d(TAG, "initTimer. for open player");
            mTimer = new Timer();
        }
        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    openPlayerTimeout();
                }
            };

            // Default 6000 ms. When totalSwitchTime is positive and under 7000, it is total minus
            // 1000, floored at 0. For example, 5000 gives 4000, 500 gives 0, and 7000, 0 or a
            // negative value keep 6000.
            long switchTimeout = 6000L;
            // 总切换时间不足时，超时取总切换时间减1秒
            if (totalSwitchTime > 0 && (totalSwitchTime - 6000L) < 1000) {
                switchTimeout = totalSwitchTime - 1000;
                if (switchTimeout < 0) {
                    switchTimeout = 0;
                }
            }
            Logger.i(TAG, "switch param delay: " + totalSwitchTime + " real delay: " + switchTimeout);
            // Runs once, after the delay, on the Timer's own background thread.
            mTimer.schedule(mTimerTask, switchTimeout);
        }
    }

    /**
     * Repeated calls do nothing, because both fields are nulled after they are cancelled.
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
        } catch (Exception ex) {
            PlayerLogger.e(TAG, ex.getMessage());
        }
    }

    /**
     * 打开播放器超时
     */
    private void openPlayerTimeout() {
        // Runs on the Timer thread, concurrently with player callbacks.
        PlayerLogger.d(TAG, "timer run. open player timeout! ");
        // Same double-checked claim as in VIDEO_IS_READY, so only one of the two paths reports.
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
            // Adaptive switching gives up by reporting an error and closing the backup player.
            // Otherwise the listener gets the still-open player through openLiveTimeout and
            // decides what to do with it.
            if (mIsResolutionAdapt) {
                // close release player
                if (mListener != null) {
                    mListener.onError(-2, "playerId: " + mSecondPlayerId + " open timeout!");
                }
                resetValueWithClosePlayer();
            } else {
                if (mListener != null) {
                    mPrepareStatus = PrepareStatus.OPEN_LIVE_TIMEOUT;
                    PlayerLogger.e(TAG, "open live timeout. playerId: " + mSecondPlayerId + " prepare status: " + mPrepareStatus + " url: " + mUrl);
                    mListener.openLiveTimeout(mSecondPlayerId, mSecondPlayerCtrl, mSecondPlayerConfig, mUrl);
                }
            }
        } else {
            // VIDEO_IS_READY claimed mRunFlag first, so the timeout does nothing.
            PlayerLogger.d(TAG, "not run");
        }
    }
}
