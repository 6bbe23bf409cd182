/*
 * Wraps one native JPlayer handle per instance and forwards playback, seeking, volume, recording
 * and caching calls to it. An open method (live session, plain URL or HLS) stores the returned id
 * in mPlayerId, where 0 means no handle, and most other methods return early or give a sentinel
 * while it is 0. A static handleList, used only under the PlayerControl class lock, records open
 * ids across instances. JPlayer.init runs on an open when that list is null or empty, and
 * JPlayer.uninit runs when close leaves it empty. So an open call must come before the per-handle
 * calls, and close ends each instance's use.
 */
package com.qihoo.livecloud.play;

import android.content.Context;
import android.text.TextUtils;
import android.view.Surface;

import com.qihoo.livecloud.config.PlayerSettings;
import com.qihoo.livecloud.play.callback.PlayerCallback;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.qihoo.livecloud.utils.PlayerLogger;
import com.qihoo.videocloud.model.MediaInformation;

import java.util.Vector;

public class PlayerControl {

    private static final String TAG = "PlayerControl";

    private JPlayer mPlayer;
    private PlayerCallback mCallback;
    /**
     * Native handle id returned by an open call; 0 means no open handle, and close resets it to 0.
     */
    private int mPlayerId = 0;

    /**
     * Session identifiers sent with the live open; openLivePlayer refuses to open while SN, cid or
     * sid is empty, but uid may stay empty.
     */
    private String mSN = "";
    private String mCid = "";
    private String mUid = "";
    private String mSid = "";
    /**
     * Scheduling address passed with every live open or setSession call; the class only reads it.
     */
    private String mUri = "http://stream.example/streamschedule";

    // 多路播放相关
    private int deputyId = 0;

    public static String getNativeVersion() {
        String version = "0.0.0.0";
        try {
            version = JPlayer.getNativeVersion();
        } catch (Throwable e) {
            PlayerLogger.e(TAG, "PlayerControl, " + e.getMessage());
        }
        PlayerLogger.d(TAG, "player native version: " + version);
        return version;
    }

    public int getPlayerId() {
        return mPlayerId;
    }

    public void setPlayerId(int mPlayerId) {
        this.mPlayerId = mPlayerId;
    }

    public void setMute(boolean mute) {
        if (mPlayer == null) {
            return;
        }
        mPlayer.setMute(mPlayerId, mute);
    }

    public void playSound() {
        if (null != mPlayer) {
            mPlayer.playSound(mPlayerId);
        }
    }

    public PlayerControl() {
        mPlayer = new JPlayer();
    }

    /**
     * Stops and then closes the native handle, and under the class lock drops its id from
     * handleList and resets mPlayerId. When no tracked handles remain, the native layer is
     * uninitialised. This also happens when this instance had no handle (id 0) and the list is
     * null or empty.
     */
    public void close(int network) {
        if (mPlayer == null) {
            return;
        }
        PlayerLogger.d(TAG, "close handle : " + mPlayerId);
        mPlayer.stop(mPlayerId);
        mPlayer.close(mPlayerId, network);
        synchronized (PlayerControl.class) {
            if (handleList != null) {
                handleList.remove(String.valueOf(mPlayerId));
            }
            mPlayerId = 0;
            if (handleList == null || handleList.size() == 0) {
                PlayerLogger.d(TAG, "JPlayer.uninit()");
                JPlayer.uninit();
            }
        }
    }

    public int startLive() {
        // Without a handle returns 0; otherwise starts the live stream and returns the current
        // handle id as the result.
        if (mPlayer == null || mPlayerId == 0) {
            return 0;
        }
        mPlayer.startLive(mPlayerId);
        return mPlayerId;
    }

    /**
     * Upper bound for setPreviewDuration: 5*60*1000 = 300000; larger requests are clamped to it.
     */
    private static final int PREVIEW_DURATION_MAX = 5*60*1000;
    /**
     * Source type value passed unchanged to both open and setSession.
     */
    private static int SRC_TYPE = 1001;

    /**
     * Opens a live session, or reuses the existing handle through setSession when mPlayerId is
     * already non-zero. index is kept as deputyId for multipleRegister. Returns the resulting
     * handle id, or 0 if a required session field is empty, in which case handleListInit is never
     * reached.
     */
    public int openLivePlayer(int index, int securityType, int secondParamMaskType) {
        if (mPlayer == null
                || TextUtils.isEmpty(mSN)
                || TextUtils.isEmpty(mCid)
                || TextUtils.isEmpty(mSid)) {
            // 无效句柄，提前返回
            mPlayerId = 0;
            return 0;
        }

        // Class lock makes init, open and the handleList update one step relative to other
        // instances' open and close calls.
        synchronized (PlayerControl.class) {
            handleListInit();

            this.deputyId = index;
            if (mPlayerId == 0) {
                mPlayerId = mPlayer.open(mSN, mCid, mUid, mUri, 1, SRC_TYPE, index, securityType, mSid, secondParamMaskType);
            } else {
                mPlayerId = mPlayer.setSession(mPlayerId, mSN, mCid, mUid, mUri, 1, SRC_TYPE, index, securityType);
            }

            // The contains check keeps a handle reused through setSession from being added twice.
            // Vector.remove drops only one entry, so a single close still empties the list.
            if (handleList != null && mPlayerId != 0 && !handleList.contains(String.valueOf(mPlayerId))){
                handleList.add(String.valueOf(mPlayerId));
            }
        }
        return mPlayerId;
    }

    /**
     * Opens a plain video URL with the current sid. The new id is added to handleList only when it
     * is non-zero, so a failed open leaves the list unchanged.
     */
    public int openVideoUrl(String videoUrl) {
        synchronized (PlayerControl.class) {
            handleListInit();

            if(mPlayer != null) {
                mPlayerId = mPlayer.openVideoUrl(videoUrl, mSid, 1);
            } else {
                mPlayerId = 0;
            }
            if (handleList != null && mPlayerId != 0){
                handleList.add(String.valueOf(mPlayerId));
            }
        }
        return mPlayerId;
    }

    /**
     * Logs all arguments, then opens an HLS stream. The boolean decode-callback flag reaches
     * native code as 1 or 0, and the id is tracked the same way as in openVideoUrl.
     */
    public int openHls(String url, int trustPts, int seekTo, boolean isCallBackDecode, int accurateSeekTo) {
        PlayerLogger.d(TAG, "url=" + url + " trustPts=" + trustPts +
                " seekto=" + seekTo + " isCallBackDecode=" + isCallBackDecode +
                " accurateSeekTo=" + accurateSeekTo);
        synchronized (PlayerControl.class) {
            handleListInit();
            if(mPlayer != null) {
                mPlayerId = mPlayer.openHls(url, trustPts, seekTo, isCallBackDecode ? 1 : 0, accurateSeekTo, mSid);
            } else {
                mPlayerId = 0;
            }
            if (handleList != null && mPlayerId != 0){
                handleList.add(String.valueOf(mPlayerId));
            }
        }
        return mPlayerId;
    }

    /**
     * Returns the native seek result, or -1 when no JPlayer exists; the call is made even if
     * mPlayerId is 0.
     */
    public int seekTo(int msec) {
        if (mPlayer != null) {
            return mPlayer.seekTo(mPlayerId, msec);
        } else {
            return -1;
        }
    }

    /**
     * With accurate true this uses seekToAccurate with flag 1; otherwise it behaves like
     * seekTo(msec).
     */
    public int seekTo(int msec, boolean accurate) {
        if (mPlayer != null) {
            if (accurate) {
                return mPlayer.seekToAccurate(mPlayerId, msec, 1);
            } else {
                return mPlayer.seekTo(mPlayerId, msec);
            }
        } else {
            return -1;
        }
    }

    /**
     * The int pause value is forwarded as-is; -1 means there is no JPlayer object.
     */
    public int pause(int pause) {
        if (mPlayer != null) {
            return mPlayer.pause(mPlayerId, pause);
        } else {
            return -1;
        }
    }

    /**
     * 获取播放器当前播放位置
     */
    public long getPosition() {
        if (mPlayer != null) {
            return mPlayer.position(mPlayerId);
        } else {
            return -1;
        }
    }

    /**
     * Like getPosition, returns -1 only when there is no JPlayer object; a zero handle is still
     * forwarded.
     */
    public long getCacheDuration() {
        if (mPlayer != null) {
            return mPlayer.getCacheDuration(mPlayerId);
        } else {
            return -1;
        }
    }

    public void setTrustPts(int trullyPts) {
        if (mPlayer != null) {
            mPlayer.trustPts(mPlayerId, trullyPts);
        }
    }

    public PlayerCallback getCallback() {
        return mCallback;
    }

    /**
     * Keeps the callback and registers it for the current mPlayerId, which is 0 if no open call
     * has run yet. Nothing is stored when mPlayer is null.
     */
    public void setCallback(PlayerCallback callback) {
        if (mPlayer == null) {
            return;
        }

        this.mCallback = callback;
        mPlayer.setPlayerCallback(mPlayerId, callback);
    }

    /**
     * False when there is no JPlayer; otherwise the native snapshot result for the current handle
     * and output path.
     */
    public boolean snapshot(String outFile) {
        if (mPlayer == null) {
            return false;
        }

        return mPlayer.snapshot(mPlayerId, outFile);
    }

    /**
     * Needs no instance or handle and forwards straight to JPlayer.genthumb.
     */
    public static int generateThumbnail(String inputPath, String outputPath, int width, int height, long duration_ms) {
        return JPlayer.genthumb(inputPath, outputPath, width, height, duration_ms);
    }

    @Deprecated
    public void setLogPrint(int enable, int sdPath, String dumpFilePath) {
        if (mPlayer == null) {
            return;
        }
        // Global logging settings; no handle id is passed.
        mPlayer.setLogPrint(enable, sdPath, dumpFilePath);
    }

    @Deprecated
    public void setTransportLog(String schedUrl) {
        if (mPlayer == null) {
            return;
        }
        mPlayer.setTransportLog(schedUrl);
    }

    public void setSN(String sn) {
        mSN = sn;
    }

    public void setCid(String cid) {
        mCid = cid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public void setSid(String sid) {
        mSid = sid;
    }

    public void setUseHwDecoderPriority(int priority, String decoderName) {
        if (mPlayer == null) {
            return;
        }

        mPlayer.setUseHwDecoderPriority(mPlayerId, priority, decoderName);
    }

    @SuppressWarnings("unused")
    public int getUseHwDecoder() {
        if (mPlayer == null) {
            return 0;
        }

        return mPlayer.getUseHwDecoder(mPlayerId);
    }

    /**
     * Registers this handle together with its deputy index. Type 1 needs both ids non-zero and
     * returns 0 otherwise, while other types are forwarded even with zero ids. Example: after
     * openLivePlayer(2, ...) yields id 7, multipleRegister(1) passes (7, 2, 1).
     */
    public int multipleRegister(int type) {
        if (mPlayer == null || (type == 1 && (mPlayerId == 0 || deputyId == 0))) {
            return 0;
        }
        return JPlayer.multipleRegister(mPlayerId,deputyId, type);
    }

    /**
     * Returns without action when the settings object is null; unlike most setters here, it does
     * not check for a zero handle.
     */
    public void playerSetting(PlayerSettings playerSettings) {
        if (null == mPlayer || null == playerSettings) {
            return;
        }
        JPlayer.playerSetting(mPlayerId,playerSettings);
    }

    public void setInBackground(boolean inBackground) {

        // Skipped until a handle is open.
        if (null == mPlayer || mPlayerId == 0){
            return;
        }

        JPlayer.inBackground(mPlayerId,inBackground);
    }


    public void setHalfDisplay(int halfViewFlag) {
        if (null == mPlayer) {
            return;
        }

        // Forwarded even when mPlayerId is still 0.
        JPlayer.halfDisplay(mPlayerId,halfViewFlag);
    }


    /**
     * Starts AAC recording only with an open handle and a non-null target object; compressFormat
     * and data pass through unchanged.
     */
    public void startRecordAAC(Object obj, int compressFormat, long data) {
        if (null == mPlayer || mPlayerId == 0 || obj == null) {
            return;
        }

        JPlayer.startRecordAAC(mPlayerId, obj, compressFormat, data);
    }

    public void stopRecordAAC() {
        if (null == mPlayer || mPlayerId == 0) {
            return;
        }

        JPlayer.stopRecordAAC(mPlayerId);
    }

    /**
     * Returns 0, not -1, when no handle is open.
     */
    public long getcurrentstreamtime() {
        if (null == mPlayer || mPlayerId == 0) {
            return 0;
        }

        return JPlayer.getcurrentstreamtime(mPlayerId);
    }

    /**
     * Adds the given player id to a group with this handle; nothing happens before this instance
     * has opened.
     */
    public void addToGroup(int playerID) {
        if (null == mPlayer || mPlayerId == 0) {
            return;
        }
        JPlayer.addtogroup(mPlayerId, playerID);
    }

    /**
     * Size and duration limits pass through to native code unchecked.
     */
    public void setCacheFilePath(String filePath, long cacheFileSize, long cacheFileDuration) {
        if (null == mPlayer || mPlayerId == 0) {
            return;
        }
        JPlayer.setCacheFilePath(mPlayerId, filePath, cacheFileSize, cacheFileDuration);
    }

    public void setPlayMode(int playMode) {
        if (null == mPlayer || mPlayerId == 0) {
            return;
        }
        JPlayer.setPlayMode(mPlayerId, playMode);
    }

    /**
     * Does not use this instance's handle and does not check mPlayer.
     */
    public void setSurface(String display, int sourceStart, Surface surface) {
        JPlayer.setSurface(display, sourceStart, surface);
    }

    /**
     * Shared across all instances: string ids of handles opened and not yet closed. It is read and
     * written only under the PlayerControl class lock.
     */
    private static volatile Vector<String> handleList = null;
    /**
     * Called from each open method inside the class lock; being static synchronized, it takes the
     * same lock re-entrantly. JPlayer.init runs when the list is first created and again whenever
     * it is empty, such as after close uninitialised the native layer or after an open that added
     * nothing.
     */
    private static synchronized void handleListInit(){
        if (handleList == null) {
            handleList = new Vector<String>();
            JPlayer.init();
        } else if (handleList.size() <= 0) {
            JPlayer.init();
        }
    }

    public void setPreviewDuration(int startTs, int duration) {
        if (null == mPlayer || mPlayerId == 0) {
            return;
        }

        // Non-positive durations are ignored.
        if (duration <= 0) {
            return;
        }

        // Example: 400000 becomes 300000, while 120000 passes unchanged. startTs is not checked,
        // and the native call takes no handle id.
        if (PREVIEW_DURATION_MAX < duration) {
            duration = PREVIEW_DURATION_MAX;
        }
        PlayerLogger.d(TAG, "setPreviewDuration: " + startTs + " , " + duration);
        JPlayer.setPreviewDuration(startTs, duration);
    }

    /**
     * Uses the handle given by the caller rather than mPlayerId, hands the caller's AudioInfo
     * object to the native call and returns its status.
     */
    public int getAudioInfo(int handle, AudioInfo result) {
        return JPlayer.getAudioInfo(handle, result);
    }

    public void getMediaInformation(int handle, MediaInformation mediaInfo) {
        JPlayer.getMediaInformation(handle, mediaInfo);
    }

    /**
     * Static and independent of any handle.
     */
    public static void setAppContext(Context context) {
        JPlayer.setAppContext(context);
    }

    public void setStreamType(int streamType) {
        if (mPlayer == null || mPlayerId == 0) {
            return;
        }
        PlayerLogger.d(TAG, "set stream type : " + streamType);
        JPlayer.setStreamType(mPlayerId,streamType);
    }

    /**
     * Requires an open handle, though the handle id itself is not passed on.
     */
    public void setUseQy265dec(int type, int preferxQ265){
        if (mPlayer == null || mPlayerId == 0) {
            return;
        }
        mPlayer.setUseQy265dec(type, preferxQ265);
    }

    /**
     * -1 when no handle is open.
     */
    public int getUseQy265dec(int type){
        if (mPlayer == null || mPlayerId == 0) {
            return -1;
        }
        return mPlayer.getUseQy265dec(type);
    }

    public void setVolume(float volume){
         if (mPlayer == null || mPlayerId == 0) {
             return;
         }
         JPlayer.setAudioVolume(mPlayerId, volume);
    }

    /**
     * -1.0f marks no open handle; otherwise returns the native volume for this handle.
     */
    public float getVolume() {
        if (mPlayer == null || mPlayerId == 0) {
            return -1.0f;
        }
        return JPlayer.getAudioVolume(mPlayerId);
    }
    public void setPlayBackRate(float rate) {
        if (mPlayer == null || mPlayerId == 0) {
            return;
        }
        mPlayer.setPlayBackRate(mPlayerId,rate);
    }

    /**
     * Passes posSize with its size count straight to native code; -1 without a handle.
     */
    public int stopCache(long[] posSize, int size) {
        if (mPlayer == null || mPlayerId == 0) {
            return -1;
        }
        return JPlayer.stopCache(mPlayerId, posSize, size);
    }

    public int resumeCache() {
        if (mPlayer == null || mPlayerId == 0) {
            return -1;
        }
        return JPlayer.resumeCache(mPlayerId);
    }

    /**
     * Sets up recording for this handle, and config may be any RecordConfig, such as
     * GifRecordConfig. This method, startRecorder and stopRecorder return -1 without a handle and
     * otherwise the native result.
     */
    public int initRecorder(String filename, String filelistPath, RecordConfig config) {
        if (mPlayer == null || mPlayerId == 0) {
            return -1;
        }
        return mPlayer.initRecorder(mPlayerId, filename, filelistPath, config);
    }

    public int startRecorder() {
        if (mPlayer == null || mPlayerId == 0) {
            return -1;
        }
        return mPlayer.startRecorder(mPlayerId);
    }

    public int stopRecorder() {
        if (mPlayer == null || mPlayerId == 0) {
            return -1;
        }
        return mPlayer.stopRecorder(mPlayerId);
    }
}
