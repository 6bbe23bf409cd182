/*
 * Wraps a texture-backed player proxy in a RelativeLayout that owns the whole playback UI: overlay
 * panels, seek and thin progress bars, swipe gestures, orientation and full-screen switching,
 * mobile-data prompts, mute, play-rate cycling, screenshots and short screen recordings. Callers
 * drive it through play, pause, resume and the Activity lifecycle hooks. Engine events arrive on
 * the PlayerEventAdapter installed in initVideo, are mostly reposted to the main thread, and
 * funnel into statusChange, which keeps the status field and the visible panels in step. One
 * main-looper Handler owns every UI timer (progress refresh, auto fade-out, load timeout, delayed
 * seek, record limits), so most UI changes cancel or reschedule its messages. Resume positions,
 * the play rate, the global mute flag and the data-confirmation flag are static and shared by
 * every instance, and results go back to the host through OnPlayListener, PlayControlListener and
 * OnExtraCtrlListener.
 */
package tv.danmaku.ijk.media;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.log.DebugLog;
import com.dalvavex.net.NetUtils;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtil;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.FormatUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.SharedPrefs;
import com.dalvavex.utils.StringUtils;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.player.PlayerEventAdapter;
import com.dalvavex.video.player.PlayerViewProxy;
import com.qihoo.videocloud.view.QHVCTextureView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.renrira.videocloud.LocalServer;

import tv.danmaku.ijk.media.support.ExportMethod;
import tv.danmaku.ijk.media.support.GestureListener;
import tv.danmaku.ijk.media.support.NetMonitor;
import tv.danmaku.ijk.media.support.PlayerController;
import tv.danmaku.ijk.media.support.ScreenHelper;
import tv.danmaku.ijk.media.support.view.ViewFinder;
import tv.danmaku.ijk.media.support.view.ViewHelper;
import tv.danmaku.ijk.media.support.view.ViewInject;

/**
 * 视频播放器封装类{@link PlayerView}
 */
public class PlayerView extends RelativeLayout {

    private static final String TAG = "PlayerView";

    /**
     * Tags searched with findViewWithTag in this view's grandparent or in the activity content
     * view to reach control overlays that live outside this layout; resetControllerImp sets the
     * matched panel's visibility, then makes its end child invisible and its idle child visible.
     */
    public static final String PLAYER_CONTROL_TAG = "player_control_view_tag";
    public static final String PLAYER_FULL_CONTROL_TAG = "player_control_full_view_tag";
    public static final String PLAYER_CONTROL_END_TAG = "player_control_end_view_tag";
    public static final String PLAYER_CONTROL_IDLE_TAG = "player_control_idle_view_tag";
    public static final String FLOAT_SEEKBAR_CONTAINER_TAG = "float_seekbar_container_tag";

    /**
     * Handler message codes, all dispatched in handler.handleMessage; start, onDestroy and
     * restorePlayerCtrlLayout call removeCallbacksAndMessages(null), which drops every pending one
     * of them at once.
     */
    private static final int MESSAGE_SHOW_PROGRESS = 1;
    private static final int MESSAGE_SEEK_NEW_POSITION = 2;
    private static final int MESSAGE_HIDE_GESTURE_BOX = 3;
    private static final int MESSAGE_FADE_OUT = 4;
    private static final int MESSAGE_RESTART_PLAY = 5;
    private static final int MESSAGE_LOAD_TIMEOUT = 6;
    private static final int MESSAGE_HIDE_EXTRA_VIEW = 7;
    private static final int MESSAGE_HIDE_PLAY_RATE = 8;
    private static final int MESSAGE_RECORD_ERROR = 9;
    private static final int MESSAGE_RECORD_DISABLE = 10;
    private static final int MESSAGE_RECORD_STOP_ENABLE = 11;
    private static final int MESSAGE_RECORD_TIME_OUT = 12;
    private static final int MESSAGE_SHOT_ERROR = 13;

    //播放样式：正常、批量缓存样式、PGC详情样式、UGC详情样式、我的创作样式、专题列表样式、列表样式、专题页面样式
    public static final int UI_STYLE_NORMAL = 0;
    /**
     * The style decides which top buttons showTopBox reveals and the label getLabel reports;
     * BATCH, UGC_DETAIL and MY_PRODUCT never get the full-screen button or sensor rotation (see
     * updateFullScreenButton and updateOrientation).
     */
    public static final int UI_STYLE_BATCH = 1;
    public static final int UI_STYLE_PGC_DETAIL = 2;
    public static final int UI_STYLE_UGC_DETAIL = 3;
    public static final int UI_STYLE_MY_PRODUCT = 4;
    public static final int UI_STYLE_SUBJECT_LIST = 5;
    public static final int UI_STYLE_LIST = 6;
    public static final int UI_STYLE_TOPIC = 7;

    //播放速度
    public static final float PLAY_RATE_NORMAL = 1.0f;
    /**
     * The faster steps that changePlayBackRate cycles through after normal. Every comparison
     * against PLAY_RATE uses exact float equality, so PLAY_RATE must only ever hold one of these
     * three constants for the cycle and the spin-speed choice to match.
     */
    public static final float PLAY_RATE_TWO_TIME = 1.8f;
    public static final float PLAY_RATE_FOUR_TIME = 3.8f;
    //当前播放速度
    public static float PLAY_RATE = 1.0f;

    //前后一个视频
    public static final int PRE = -1;
    /**
     * Passed to OnPlayListener.onPlay so the host switches to the following (NEXT) or preceding
     * (PRE) video; this view never switches on its own.
     */
    public static final int NEXT = 1;
    /**
     * Set through setStyle; the default 0 is UI_STYLE_NORMAL.
     */
    private int uiStyle;

    private Context context;

    //是否可以播放 前一个视频或者后一个视频
    private boolean enablePre;
    /**
     * Remembered because statusChange hides both buttons while buffering, and updateCenterIcon
     * restores them from these flags in BATCH and PGC_DETAIL styles.
     */
    private boolean enableNext;

    //暴露给上层activity或者调用者的接口
    private OnPlayListener onPlayListener;
    //音频管理类
    private AudioManager audioManager;
    //最大音量
    private int mMaxVolume;
    //主要播放器内核
    @ViewInject("video_view")
    private QHVCTextureView videoView;
    /**
     * Built in init, called from the constructor, before any public method can run, so the uses in
     * startVideo, show and the mute click that skip a null check always see a proxy.
     */
    private PlayerViewProxy mPlayerViewProxy;

    /**
     * Created lazily by fullViewChanged and added hidden to the activity content view; its
     * onConfigurationChanged and doHandleConfigurationChanged decide whether this view resizes
     * itself.
     */
    private FullEmbedView fullEmbedView;
    //全屏播放控制面板界面
    private View fullCtrlView;
    /**
     * Set by setFullCtrlView when a different full-screen control view replaces an existing one;
     * the next fullViewChanged clears it and swaps the view inside contentParent.
     */
    private boolean fullCtrlChange;
    /**
     * Touch target for gestures: initGesture attaches the GestureDetector and the end-of-gesture
     * runnable to it.
     */
    @ViewInject("app_video_box")
    private PlayerController videoBox;
    //进度条
    @ViewInject(value = "app_video_seekBar")
    private SeekBar seekBar;
    /**
     * Thin bar shown while the full overlay is hidden; it shares the 0..1000 scale of seekBar and
     * is filled by syncBottomProgress.
     */
    @ViewInject(value = "bottom_progress")
    private ProgressBar bottomProgress;
    //视频播放当前时间
    @ViewInject("app_video_currentTime")
    private TextView videoCurrentTime;
    //视频播放总时长
    @ViewInject("app_video_endTime")
    private TextView videoEndTime;
    /**
     * Holds the central play button, previous/next buttons and loading spinner; showCenterBox
     * makes it visible and hide makes it invisible rather than gone.
     */
    @ViewInject("app_video_center_box")
    private View videoCenterBox;
    //播放控制视图
    @ViewInject("app_video_ctrl_box")
    private View videoCtrlBox;
    //播放视图底部面板
    @ViewInject("app_video_bottom_box")
    private View videoBottomBox;
    //播放视图顶部面板
    @ViewInject("app_video_top_box")
    private View videoTopBox;
    /**
     * Transient banner for the mobile-data and Wi-Fi notices written by netCheck;
     * dismissTipsRunnable hides it 3 seconds after the latest notice.
     */
    @ViewInject("tips_info")
    private TextView tipsInfo;
    /**
     * Shown only in landscape and only when the setting UseShareLayout is true; updateCenterIcon
     * and updateFullScreenButton both apply that rule.
     */
    @ViewInject("app_video_top_share")
    private View videoShare;        //分享按钮1
    @ViewInject("app_video_top_share_video")
    private View videoShareVideo;   //分享按钮2
    @ViewInject("app_video_top_record")
    private View videoRecord;       //录屏分享

    /**
     * Shown by showErrorWight only when coverUrl is set and the first frame has not rendered yet;
     * onFirstFrame hides it.
     */
    @ViewInject("view_jky_player_cover")
    private SimpleDraweeView coverView;

    //静音
    @ViewInject("app_video_mute")
    private ImageView muteImg;
    //点击静音的浮动中间view
    @ViewInject("app_video_mute_outer")
    private ImageView muteImgOuter;

    //弹幕开关
    @ViewInject("video_danmu_switcher")
    private ImageView danmuSwitcher;

    //倍速入口
    @ViewInject("change_play_rate")
    private ImageView changePlayRate;
    /**
     * Tapping it cycles the play rate. It is GONE for the system player, auto-hidden after
     * DEFAULT_TIMEOUT at normal rate, and dimmed to 0.5 by pause and to 0.7 by showPlayRate while
     * paused or by hide at a faster rate.
     */
    @ViewInject("change_play_rate_layout")
    private RelativeLayout changePlayRateLayout;

    //倍速提示文案
    @ViewInject("change_play_rate_tip")
    private TextView changePlayRateTipTv;

    //录屏 计时器
    @ViewInject("video_record")
    private View recordView;
    /**
     * Stop-recording button; beginRecord disables it at alpha 0.5 and MESSAGE_RECORD_STOP_ENABLE
     * re-enables it one second later.
     */
    @ViewInject("finish_record_image")
    private ImageView finishRecordImage;
    /**
     * Record-share entry whose alpha enableRecord sets to 1 on resume and 0.5 on pause from the
     * center button.
     */
    @ViewInject("video_player_share_lvping")
    private View lvpingView;

    /**
     * Final URL handed to the player, possibly rewritten by getUrl; reused by retry, Wi-Fi
     * recovery, data-continue and MESSAGE_RESTART_PLAY.
     */
    private String url;
    //来源页
    private String refer;
    //来源页2
    private String refer2;
    //播放开始的时间戳
    private long playTimeStamp;

    //记录播放时的videoId
    private String playTimeVideoId;
    //缓冲时长
    private long bufferingTime;

    //缓冲时记录此时的videoId
    private String bufferingTimeVideoId;

    /**
     * Becomes true in onStart, so only stalls after playback has begun are timed through onStat(3)
     * and onStat(4), and errors are tagged playload instead of loadvideo; stopPlay clears it.
     */
    private boolean beginRecordBuffer;
    /**
     * True from onBufferingStart until onBufferingEnd or onStart; while it is set, realResume only
     * shows the buffering state and leaves the proxy alone.
     */
    private boolean beginBuffer;
    //总时长
    private long duration;
    /**
     * True while the user holds the seek bar thumb; syncProgress stops rescheduling and skips the
     * seek bar, and handleFadeOut keeps postponing until release.
     */
    private boolean isDragging;
    /**
     * Whether the overlay counts as shown: show sets it, hide clears it, operatorPanel toggles it,
     * and while true syncProgress keeps refreshing even when paused.
     */
    private boolean isShowControlPanel;
    /**
     * Pending seek target in ms from a progress swipe, -1 meaning none; hideVBS sends
     * MESSAGE_SEEK_NEW_POSITION when it is set, and the handler resets it to -1 after seeking.
     */
    private long newPosition = -1;
    /**
     * Position saved by pauseOperation and on error; onResume seeks back to it (when above 0)
     * before resuming a pausing player.
     */
    private int currentPosition;
    /**
     * Half-screen (true) versus full-screen layout. Apart from this initial value it is assigned
     * only in setPortrait, so mControlListener hears every change.
     */
    private boolean portrait = true;
    /**
     * Window brightness captured at the start of a swipe; endGesture sets -1 so the next swipe
     * rereads the window value.
     */
    private float brightness;
    /**
     * Stream volume captured at the start of a swipe or key press; -1 makes onVolumeSlide read it
     * again.
     */
    private int volume = -1;
    /**
     * One of the STATUS_* values; lastStatus is the state updateCenterIcon last drew, and a change
     * away from playing or pausing is what triggers the animated icon.
     */
    private int status = 0;
    private int lastStatus = 0;
    /**
     * Set once playback really runs (onStart, realResume) and cleared by showErrorWight;
     * statusChange redraws for STATUS_PAUSING only when it is true, and continuePlay cancels the
     * fade-out while it is false.
     */
    private boolean prepare;
    private boolean supportGesture;
    //外部设置的宽度和高度
    private int initWidth = 0, initHeight = 0;
    //设备方向监听
    private OrientationEventListener orientationEventListener;
    //记录各视频播放位置
    private final static Map<String, Integer> urlHolder = new HashMap<>();
    //NetMonitor类的实例
    private NetMonitor mNetMonitor = new NetMonitor();
    private String uid;
    //主线程Handler
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    //错误提示按钮的tag
    private static final int TAG_RETRY = 0;//重试
    /**
     * Stored as the tip button's tag by showError; the click handler reads it back to choose
     * between replaying the current video and accepting mobile-data playback.
     */
    private static final int TAG_CONTINUE = 1;//继续
    //浮层封面图
    private String coverUrl;
    private String videoId;
    //全局静音
    private static volatile boolean muteGlobal;

    /**
     * Static and synchronized, so the flag is shared by every PlayerView; checkGlobalMute applies
     * it before each start.
     */
    public static synchronized void setGlobalMute(boolean muteGlobal) {
        PlayerView.muteGlobal = muteGlobal;
    }

    //设置debugModel
    private static boolean mDebugmodel = false;

    /**
     * When on, start shows an S or C badge telling whether the proxy picked the system player.
     */
    public static void SetDebugModel(boolean bDebug){
        mDebugmodel = bDebug;
    }

    //音量增大时取消静音
    private class VolumeChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Compares the new and previous volume extras, with missing extras read as 0, so only
            // a rise unmutes the player and hides the floating mute icon; lowering the volume
            // keeps the mute.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                if (intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_VALUE", 0)
                        > intent.getIntExtra("android.media.EXTRA_PREV_VOLUME_STREAM_VALUE", 0)) {
                    setMute(false);
                    visibleGlobalMute(false);

                }
            }
        }
    }

    /**
     * Registered on the application context by playInner and unregistered by stopPlay; playInner
     * calls stopPlay first, so at most one registration is live for this receiver.
     */
    private VolumeChangeReceiver mVolumeChangeReceiver = new VolumeChangeReceiver();

    /**
     * The try/catch keeps registration failures from breaking playback start.
     */
    private void registerVolumeChangeReceiver(){
        try {
            final IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            context.getApplicationContext().registerReceiver(mVolumeChangeReceiver, filter);
        } catch (Exception ignored) {
        }
    }

    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which
     * happens when stopPlay runs before any playInner; the catch absorbs it.
     */
    private void unRegisterVolumeChangeReceiver(){
        try {
            context.getApplicationContext().unregisterReceiver(mVolumeChangeReceiver);
        } catch (Exception ignored) {
        }
    }

    /**
     * Teardown order: cancel overlay animations, drop every queued handler message, stop
     * orientation tracking and lock rotation, detach and unregister the network monitor, drop the
     * extra listener, stop playback (which still reports to onPlayListener and mControlListener),
     * then forget the per-video prompt counts.
     */
    public void onDestroy() {
        cancelAnim();
        handler.removeCallbacksAndMessages(null);
        disableOrientation();
        mNetMonitor.setNetChangeListener(null);
        mNetMonitor.unregisterNetReceiver();
        onExtraCtrlListener = null;
        stopPlay();
        popTimes.clear();
    }

    /**
     * Only a different id, compared ignoring case, resets totalDur and maxProgress, so replaying
     * the same video keeps its furthest-progress statistic.
     */
    public void setVideoId(String videoId) {
        if (this.videoId == null || !this.videoId.equalsIgnoreCase(videoId)) {
            totalDur = 0L;
            maxProgress = 0L;
        }
        this.videoId = videoId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setSupportGesture(boolean supportGesture) {
        this.supportGesture = supportGesture;
    }

    public boolean isSupportGesture() {
        return supportGesture;
    }

    public boolean isPortrait() {
        return portrait;
    }

    public void stopPlayVideo(){
        this.stopPlay();
    }

    /**
     * Pauses the proxy and notifies listeners but leaves status unchanged; callers such as
     * continuePlay, pauseOperation and onMobileCheck set STATUS_PAUSING themselves. onStat(2)
     * closes the play-time interval and any recording is finished.
     */
    public void pause() {
        if (mPlayerViewProxy != null){
            mPlayerViewProxy.pause();
        }
        if (null != onPlayListener){
            onPlayListener.onPauseCalled();
        }
        stopPlayRateAnim();
        changePlayRateLayout.setAlpha(0.5f);
        onStat(2);
        finishRecord();

        if (null != mControlListener)
            mControlListener.OnPause(videoId);
    }

    /**
     * On mobile data the resume goes through netCheck, which may show a confirm panel and return
     * false, leaving playback paused; the rate indicator is re-enabled in either case.
     */
    public void resume() {
        if (mNetMonitor.isInDataNet()) {
            if (netCheck(FLAG_NET_CHECK_PLAYING, false)) {
                realResume();
            }
        } else {
            realResume();
        }
        showPlayRateAnim();
        changePlayRateLayout.setAlpha(1f);
    }


    /**
     * While the engine is still buffering only the buffering UI is shown; onBufferingEnd later
     * decides what to do from lastStatus. Otherwise audio focus is requested before resuming, a
     * play-time interval starts and status becomes playing. OnResume is sent in both cases.
     */
    private void realResume(){
        if (beginBuffer) {
            statusChange(STATUS_BUFFERING);
        } else {
            requestMediaFocus();
            if (mPlayerViewProxy != null){
                mPlayerViewProxy.resume();
            }
            if (onPlayListener != null){
                onPlayListener.onResumeCalled();
            }
            onStat(1);
            statusChange(STATUS_PLAYING);
            prepare = true;
        }
        if (null != mControlListener)
            mControlListener.OnResume(videoId);

    }

    /**
     * Returns the saved position in ms, or -1 when none is stored; empty and null ids are never
     * stored by setPosition, so they always yield -1.
     */
    public static synchronized int getPosition(String videoId) {
        if (urlHolder.containsKey(videoId)) {
            return urlHolder.get(videoId);
        }
        return -1;
    }
    /**
     * Called on every progress event, after each seek, and with 0 on completion so a finished
     * video starts over next time.
     */
    public static synchronized void setPosition(String videoId, int position) {
        if (!TextUtils.isEmpty(videoId)) {
            urlHolder.put(videoId, position);
        }
    }
    /**
     * setVideoId runs first so the stats reset before playback. A non-empty url and id are routed
     * through getUrl and thus the LocalServer play URL; otherwise the raw url is played.
     */
    public void play(String url, int currentPosition, String videoId){
        setVideoId(videoId);

        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(videoId)) {
            this.url = getUrl(videoUrlId,url);
        } else {
            this.url = url;
        }

        playInner(this.url, currentPosition);
    }

    /**
     * The cache key is videoUrlId when set, else StringUtils.hash of the url; both go to
     * LocalServer.getPlayUrl.
     */
    public static String getUrl(String videoUrlId,String url) {
        String tmpId = videoUrlId;
        if (TextUtils.isEmpty(tmpId)) {
            tmpId = StringUtils.hash(url);
        }
        return LocalServer.getPlayUrl(tmpId,url);
    }

    /**
     * 播放url
     * @param url
     * @param currentPosition
     */
    private void playInner(String url, int currentPosition) {
        // startPosition is stored even when the url is empty, so the next onStat report uses the
        // latest requested start.
        Logger2.debug(TAG, "play url= " + url + "currentPosition = " + currentPosition);
        startPosition = currentPosition;

        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Order matters: resetProgress sets status to STATUS_NOT, and stopPlay unregisters the
        // volume receiver, so the receiver must be registered after stopPlay for it to stay active
        // during this playback.
        initMobilePlayingSwitcher();
        //重置进度控件
        resetProgress();
        //停止播放
        stopPlay();
        //刷新静音状态
        refreshMute();
        //注册音量变化接收器
        registerVolumeChangeReceiver();
        //更新弹幕开关状态
        updateDanmuSwitcher();
        // fromDataNetContinue is set only by tapping continue on the data prompt, letting that one
        // start skip the check; it is cleared here so later starts on mobile data are checked
        // again. When netCheck refuses, the external controls hide and the end time shows
        // defaultDurationStr.
        if (!fromDataNetContinue && mNetMonitor.isInDataNet()) {
            if (netCheck(FLAG_NET_CHECK_START, false)) {
                start(currentPosition);
            } else {
                hideController();
                ViewHelper.text(videoEndTime, defaultDurationStr);
            }
        } else {
            fromDataNetContinue = false;
            start(currentPosition);
        }
    }

    /**
     * Requests lasting focus on the music stream with no listener, so focus changes are never
     * observed by this view; failures are only printed.
     */
    private void requestMediaFocus() {
        AudioManager audioManager = (AudioManager) context
                .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops every pending handler message first so timers from the previous video cannot fire,
     * then enters buffering, which arms the 20 s load timeout before the proxy starts.
     */
    private void start(int currentPosition) {
        requestMediaFocus();
        handler.removeCallbacksAndMessages(null);
        hide();
        //缓冲中
        statusChange(STATUS_BUFFERING);

        // The second finish button appears for any style outside this list, such as PGC_DETAIL,
        // UGC_DETAIL and MY_PRODUCT.
        if (uiStyle != UI_STYLE_BATCH && uiStyle != UI_STYLE_NORMAL
                && uiStyle != UI_STYLE_SUBJECT_LIST
                && uiStyle != UI_STYLE_LIST
                && uiStyle != UI_STYLE_TOPIC) {
            ViewHelper.visible(videoFinish2);
        }
        startVideo(currentPosition);
        reportAction("playvideo");
        mCheckError.start(videoId);

        if (mDebugmodel){
            String stipInfo = mPlayerViewProxy.isSystemPlayer()?"S":"C";
            TextView viewPlayerType = findViewById(R.id.player_is_system);
            if (viewPlayerType != null) {
                viewPlayerType.setVisibility(View.VISIBLE);
                viewPlayerType.setText(stipInfo);
            }
        }

    }

    /**
     * Resumes from the saved position; for an unseen id getPosition returns -1 and that value is
     * passed on to the proxy unchanged.
     */
    public void play(String url, String videoId) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        int currentPosition = getPosition(videoId);
        play(url, currentPosition , videoId);
    }

    /**
     * True when the next mobile-data start or resume may show the banner; netCheck clears it after
     * showing one, and stopPlay and the Wi-Fi notice set it again.
     */
    private boolean showDataTips = true;
    /**
     * Per-video count of notices shown; once a video reaches 4, netCheck lets playback proceed
     * without any banner.
     */
    private HashMap<String, Integer> popTimes = new HashMap<>();

    /**
     * Static: true means mobile-data playback needs explicit confirmation.
     * initMobilePlayingSwitcher reads it from the FOUR_G_ON preference (default true) unless
     * NetMonitor.isIgnore is set, and dataNetContinue clears it for every player.
     */
    private static volatile boolean mobilePlayingSwitcher;

    /**
     * Returns whether playback may proceed. With confirmation required and not coming from Wi-Fi
     * it shows the blocking panel with a continue button and returns false. Otherwise it may show
     * a short banner and returns true. Example: a video already counted 4 returns true silently;
     * at count 1 with showDataTips set, the count becomes 2 and the banner for the given status
     * appears.
     */
    private boolean netCheck(int status, boolean fromWifi) {
        long totalSize = onPlayListener == null ? 0 : onPlayListener.getVideoSize();
        // An unknown size (no listener or size 0) formats as an empty string inside the message
        // text.
        String total = totalSize == 0 ? "" : FormatUtils.formatSizeAdaptive(totalSize);
        if (mobilePlayingSwitcher && !fromWifi) {
            if (onPlayListener != null) {
                onPlayListener.onQdasEvent("scream_detail", videoId, "show", "gprs_confirm");
            }
            // Any status other than the two flags shows nothing but still returns false.
            if (status == FLAG_NET_CHECK_START) {
                showError(String.format(context.getResources().getString(R.string.net_check_text_1), total), context.getResources().getString(R.string.btn_text_continue), TAG_CONTINUE);
                ViewHelper.visible(watchLater);
                updateWatchLaterUI();
                showDataTips = false;
            } else if (status == FLAG_NET_CHECK_PLAYING) {
                showError(String.format(context.getResources().getString(R.string.net_check_text_2), total), context.getResources().getString(R.string.btn_text_continue), TAG_CONTINUE);
                ViewHelper.visible(watchLater);
                updateWatchLaterUI();
                showDataTips = false;
            }
            return false;
        }
        if (!TextUtils.isEmpty(videoId)) {
            Integer t = popTimes.get(videoId);
            int times = t == null ? 0 : t;
            // Returning here skips rescheduling dismissTipsRunnable, so a banner already on screen
            // goes away only on its earlier schedule.
            if (times >= 4) {
                return true;
            }
            // The count grows only when a banner can actually appear: for Wi-Fi, or while
            // showDataTips is set.
            if (fromWifi || showDataTips) {
                times++;
                popTimes.put(videoId, times);
            }
        }
        // Switching back to Wi-Fi shows the Wi-Fi notice and re-arms showDataTips so the next move
        // to mobile data warns again.
        if (fromWifi) {
            if (onPlayListener != null) {
                onPlayListener.onQdasEvent("scream_detail", videoId, "show", "wifi_tip");
            }
            ViewHelper.visible(tipsInfo);
            tipsInfo.setText(context.getResources().getString(R.string.net_check_text_5));
            tipsInfo.setBackgroundColor(Color.parseColor("#b3019853"));
            showDataTips = true;
        } else if (status == FLAG_NET_CHECK_START && showDataTips) {
            if (onPlayListener != null) {
                onPlayListener.onQdasEvent("scream_detail", videoId, "show", "gprs_tip");
            }
            String format;
            // NetMonitor.isIgnore selects the alternate text used once mobile data has already
            // been accepted.
            if (NetMonitor.isIgnore()) {
                format = String.format(context.getResources().getString(R.string.net_check_text_3), total);
            } else {
                format = String.format(context.getResources().getString(R.string.net_check_text_1), total);
            }
            ViewHelper.visible(tipsInfo);
            tipsInfo.setText(format);
            tipsInfo.setBackgroundColor(Color.parseColor("#b3000000"));
            showDataTips = false;
        } else if (status == FLAG_NET_CHECK_PLAYING && showDataTips) {
            if (onPlayListener != null) {
                onPlayListener.onQdasEvent("scream_detail", videoId, "show", "gprs_tip");
            }
            String format;
            if (NetMonitor.isIgnore()) {
                format = String.format(context.getResources().getString(R.string.net_check_text_4), total);
            } else {
                format = String.format(context.getResources().getString(R.string.net_check_text_2), total);
            }
            ViewHelper.visible(tipsInfo);
            tipsInfo.setText(format);
            tipsInfo.setBackgroundColor(Color.parseColor("#b3000000"));
            showDataTips = false;
        }
        // Removing first keeps a single pending dismissal, so the banner disappears 3 seconds
        // after the latest call.
        mainHandler.removeCallbacks(dismissTipsRunnable);
        mainHandler.postDelayed(dismissTipsRunnable, 3000);
        return true;
    }


    private void updateWatchLaterUI() {
        if (onPlayListener != null) {
            isAddedWatchLater(onPlayListener.addedWatchLater(videoId));
        }
    }

    /**
     * An already-added video hides and disables the button with the added text; otherwise the
     * button is re-enabled with the normal text and background.
     */
    private void isAddedWatchLater(boolean exist) {
        if (watchLater != null) {
            if (exist) {
                ViewHelper.gone(watchLater);
                watchLater.setEnabled(false);
                watchLater.setText(context.getResources().getString(R.string.text_shgk_added));
                watchLater.setTextColor(Color.parseColor("#4cffffff"));//半透明白
                watchLater.setBackgroundResource(R.drawable.player_continue_gray_btn);
            } else {
                watchLater.setEnabled(true);
                watchLater.setText(context.getResources().getString(R.string.text_shgk));
                watchLater.setTextColor(Color.parseColor("#ffffffff"));//白色
                watchLater.setBackgroundResource(R.drawable.player_continue_btn);
            }
        }
    }


    private Runnable dismissTipsRunnable = new Runnable() {
        @Override
        public void run() {
            ViewHelper.gone(tipsInfo);
        }
    };

    /**
     * Starts false and is set true only in onResume, so the host must call onResume before
     * playback begins or onStart pauses at once. onPause and onResume pause and resume the surface
     * once per transition, and onWifi ignores network changes while it is false.
     */
    private boolean visible;
    private ViewGroup playerContainer;
    /**
     * The activity's android.R.id.content view, captured on the first fullViewChanged; the
     * full-screen host and control view are added to it.
     */
    private ViewGroup contentParent;

    private static final int ANIMATION_INTERVAL = 500;
    /**
     * Error and confirm panel; while it is visible updateCenterIcon leaves the center controls
     * alone, and a user drag on the seek bar hides it unless status is error.
     */
    @ViewInject("view_jky_player_tip_control")
    private View view_jky_player_tip_control;
    @ViewInject("view_jky_player_tip_text")
    private TextView view_jky_player_tip_text;
    @ViewInject("view_jky_player_tv_continue")
    private TextView view_jky_player_tv_continue;
    @ViewInject("view_jky_player_tv_watch_later")
    private TextView watchLater;

    /**
     * 开始播放视频
     * @param currentPosition
     */
    private void startVideo(int currentPosition) {
        // Global mute is applied before startPlay so a muted state set by another player is
        // already in place when this one starts.
        checkGlobalMute();
        if (mPlayerViewProxy != null){
            mPlayerViewProxy.startPlay(url, currentPosition);
        }

        if (onPlayListener != null){
            onPlayListener.onStartCalled();
        }
        onStat(1);

        if (null != mControlListener)
            mControlListener.OnStart(videoId);
        // The rate button exists only for the non-system player; the system player gets it GONE.
        int playerType = mPlayerViewProxy.isSystemPlayer()?View.GONE:View.VISIBLE;
        changePlayRateLayout.setVisibility(playerType);
    }

    /**
     * 设置播放到特定位置
     * @param currentPosition
     */
    private void seekTo(int currentPosition) {
        if (mPlayerViewProxy != null)
            mPlayerViewProxy.seekTo(currentPosition);
    }
    ////////////////////////////////////////////////////////////////////////
    //设置屏幕横向竖向逻辑 begin
    ///////////////////////////////////////////////////////////////////////
    public void disableOrientation() {
        // Stops the sensor listener and pins the activity to its current side through
        // enableActivityOrientation(false).
        if (orientationEventListener != null) {
            orientationEventListener.disable();
        }
        enableActivityOrientation(false);
    }
    /**
     * Enables sensor rotation only when the style allows full screen, status is neither error nor
     * idle, a finished video is not in portrait, and system auto-rotate is on; it returns true
     * only then. With auto-rotate off the orientation is pinned instead.
     */
    public boolean updateOrientation() {
        if (uiStyle == UI_STYLE_UGC_DETAIL || uiStyle == UI_STYLE_MY_PRODUCT
                || uiStyle == PlayerView.UI_STYLE_BATCH) {
            return false;
        }
        if (isPortrait() && status == STATUS_COMPLETE) {
            return false;
        }
        if (status == STATUS_ERROR || status == STATUS_NOT){
            return false;
        }

        // ACCELEROMETER_ROTATION is 1 when the user allows auto-rotate; a missing setting reads as
        // 0.
        int accelerometerRotation = Settings.System.getInt(context.getContentResolver()
                , Settings.System.ACCELEROMETER_ROTATION, 0);
        if (accelerometerRotation == 1) {
            if (orientationEventListener != null){
                orientationEventListener.enable();
                enableActivityOrientation(true);
                return true;
            }
        } else {
            disableOrientation();
        }
        return false;
    }

    /**
     * With enable true the activity follows the sensor; otherwise it is fixed to
     * SCREEN_ORIENTATION_NOSENSOR when either this view or the device is portrait, else to
     * landscape. context must be an Activity, since the cast throws ClassCastException otherwise.
     */
    private void enableActivityOrientation(boolean enable) {
        if (context == null) {
            return;
        }


        boolean isPortrait = isPortrait();
        boolean realIsPortrait = isPortrait || DeviceInfo.isPortrait((Activity) context)
                ? true : false;
        int requestOrientation = realIsPortrait ? SCREEN_ORIENTATION_NOSENSOR
                : SCREEN_ORIENTATION_LANDSCAPE;
        ((Activity) context).setRequestedOrientation(enable ? SCREEN_ORIENTATION_SENSOR
                : requestOrientation);
    }
    /**
     * Records whether the video frame is wider than tall; zero sizes leave the previous value,
     * which starts as landscape. toggleFullScreen and the share callbacks read it.
     */
    private void treatOrientation(int width, int height) {
        if (width == 0 || height == 0) {
            return;
        }
        mIsVideoLandscape = width > height;
    }

    /**
     * Counterpart of onPause: the surface is resumed only if this view paused it. A pausing player
     * seeks back to the saved position and resumes, subject to the mobile-data check, and
     * statusChange(status) redraws the overlay for whatever state results.
     */
    public void onResume() {
        Logger2.debug(TAG, "onResume url= " + url + ",status = " + status + ",lastStatus" + lastStatus);
        if (!visible) {
            if (mPlayerViewProxy != null) {
                mPlayerViewProxy.resumeSurface();
                mPlayerViewProxy.setInBackground(false);
            }

            visible = true;
        }

        if (status == STATUS_PAUSING) {
            if (currentPosition > 0) {
                seekTo(currentPosition);
            }
            resume();
        }
        if (!TextUtils.isEmpty(url)) {
            statusChange(status);
        }

        //根据系统自动旋转设置更新方向监听
        updateOrientation();
    }
    /**
     * Tells the proxy it is in the background whenever the window is not visible, independently of
     * onPause and onResume.
     */
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) {
            if (mPlayerViewProxy != null)
                mPlayerViewProxy.setInBackground(false);
        } else {
            if (mPlayerViewProxy != null)
                mPlayerViewProxy.setInBackground(true);
        }
    }

    /**
     * The auto-rotate setting is reread each time the window regains focus.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            updateOrientation();
        }
    }

    /**
     * Returns whether playback was buffering or playing, so the host knows whether it interrupted
     * a session.
     */
    public boolean onPause() {
        Logger2.debug(TAG, "onPause url= " + url + ",status = " + status + ",lastStatus" + lastStatus);
        if (visible) {
            if (mPlayerViewProxy != null) {
                mPlayerViewProxy.pauseSurface();
                mPlayerViewProxy.setInBackground(true);
            }
            visible = false;
        }
        return pauseOperation();
    }

    /**
     * 暂停播放
     * @return 是否处于播放中
     */
    public boolean pauseOperation() {
        // Only buffering or playing become STATUS_PAUSING; other states keep theirs.
        // currentPosition is read after pausing and is what onResume seeks back to, and the
        // progress refresh loop stops.
        Logger2.debug(TAG, "pauseOperation url= " + url + ",status = " + status + ",lastStatus" + lastStatus);
        pause();
        //记录暂停时刻位置，播放中统一转为暂停状态
        currentPosition = getCurrentPos();
        boolean playing = false;
        if (status == STATUS_BUFFERING || status == STATUS_PLAYING) {
            status = STATUS_PAUSING;
            statusChange(status);
            playing = true;
        }
        handler.removeMessages(MESSAGE_SHOW_PROGRESS);
        return playing;
    }

    /**
     * 处理返回键
     * @return 是否已处理
     */
    public boolean onBackPressed() {
        // Handled in priority order: stop an active recording, rotate a landscape activity back to
        // portrait, leave the full-screen layout, else return false so the host handles back
        // itself.
        if (isRecording()) {
            finishRecord();
            return true;
        }
        if (ScreenHelper.getScreenOrientation((Activity) context) == SCREEN_ORIENTATION_LANDSCAPE ||
                ScreenHelper.getScreenOrientation((Activity) context) == 8) {
            ((Activity) context).setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }

        if (!portrait) {
            setPortrait(true);
            fullViewChanged(false);
            return true;
        }

        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.debug(TAG, "onDetachedFromWindow url= " + url);

    }
    /**
     * Double taps are forwarded only in portrait, as ExportMethod.METHOD_DOUBLE_CLICK; the host
     * decides the effect.
     */
    public void onDoubleTap() {
        if (onPlayListener != null && portrait) {
            onPlayListener.onMethodOverride(ExportMethod.METHOD_DOUBLE_CLICK);
        }
    }

    /**
     * 视频以后再看
     */
    private void onVideoShgk(){
        // Forwards the tap to the host as ExportMethod.METHOD_SHARE.
        if (onPlayListener != null) {
            onPlayListener.onMethodOverride(ExportMethod.METHOD_SHARE);
        }
    }


    /**
     * 播放下一个视频
     */
    private void onNextPlay() {
        // The host performs the switch; this view only reports the direction and logs the action
        // under the current layout's event name.
        if (onPlayListener != null){
            onPlayListener.onPlay(NEXT);
        }
        reportPlayingAction("next");
    }

    /**
     * 播放上一个视频
     */
    private void onPrePlay() {
        //调取上层接口播放上一个视频
        if (onPlayListener != null) {
            onPlayListener.onPlay(PRE);
        }
        reportPlayingAction("last");
    }

    /**
     * Returns the proxy's result, which beginRecord treats as started only when it is 0, or -1
     * without a proxy; the container is always mp4.
     */
    public int startRecord(String fileName){
        if (mPlayerViewProxy != null){
            return mPlayerViewProxy.startRecord(fileName, "mp4", null);
        }else {
            return -1;
        }
    }

    /**
     * Returns the proxy's result, which finishRecord treats as failed unless it is 0, or -1
     * without a proxy.
     */
    public int stopRecord(){
        if (mPlayerViewProxy != null){
            return mPlayerViewProxy.stopRecord();
        }else {
            return -1;
        }

    }

    /**
     * Returns false without a proxy; shot treats false as a failed capture.
     */
    public boolean snapshot(String fileName){
        if (mPlayerViewProxy != null){
            return mPlayerViewProxy.snapshot(fileName);
        }else {
            return false;
        }
    }

    /**
     * 重置控制显示
     * @param visibility  可视性
     * @param removeFull 是否移除全屏
     */
    public void resetController(int visibility, boolean removeFull) {
        // Restores the external item's controls to idle and sets status to STATUS_NOT. With
        // removeFull the parent is emptied first, which also detaches this view; the parent
        // reference is still used afterwards to search its own parent. A FullEmbedView parent
        // selects the full-screen tag.
        Logger2.debug(TAG, "resetController");
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            if (removeFull) {
                parent.removeAllViews();
            }

            if (parent instanceof FullEmbedView) {
                resetControllerImp(visibility, parent, PLAYER_FULL_CONTROL_TAG);
            } else {
                resetControllerImp(visibility, parent, PLAYER_CONTROL_TAG);
            }
        }
        status = STATUS_NOT;
    }

    /**
     * Searches this view's grandparent for the tagged control panel, sets its visibility, then
     * makes its end child invisible and its idle child visible.
     */
    private void resetControllerImp(int visibility, ViewGroup parent, Object tag) {
        View view = ((View) parent.getParent()).findViewWithTag(tag);
        if (view != null) {
            view.setVisibility(visibility);
            View endView = view.findViewWithTag(PLAYER_CONTROL_END_TAG);
            View idleView = view.findViewWithTag(PLAYER_CONTROL_IDLE_TAG);
            if (endView != null) {
                endView.setVisibility(View.INVISIBLE);
            }
            if (idleView != null) {
                idleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Hides both the list and full-screen control panels found under the grandparent; used when
     * playback starts, fails, times out or is blocked by the data prompt.
     */
    public void hideController() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            View item = (View) parent.getParent();
            if (item != null) {
                View view = item.findViewWithTag(PLAYER_CONTROL_TAG);
                if (view != null) {
                    Logger2.debug(TAG, "hideController itemView = " + item + " viewById = " + view);
                    view.setVisibility(View.GONE);
                }
                View fullView = item.findViewWithTag(PLAYER_FULL_CONTROL_TAG);
                if (fullView != null) {
                    fullView.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Nothing happens when no cover URL was set.
     */
    private void showCover() {
        if (!TextUtils.isEmpty(coverUrl) && coverView != null) {
            ViewHelper.visible(coverView);
            coverView.setImageURI(Uri.parse(coverUrl));
        }
    }

    private void hideCover() {
        ViewHelper.gone(coverView);
    }

    public void setPlayerContainer(ViewGroup playerContainer) {
        this.playerContainer = playerContainer;
    }
    public ViewGroup getPlayerContainer() {
        return playerContainer;
    }

    /**
     * Moves this player into parent at match-parent size. The old parent must release it first
     * because a view that already has a parent cannot be added elsewhere; the new parent is
     * emptied too, so it holds only the player.
     */
    public void addView(ViewGroup parent) {
        ViewGroup oldParent = (ViewGroup) getParent();
        if (oldParent != null) {
            oldParent.removeAllViews();
        }
        parent.removeAllViews();
        parent.addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 监听横竖屏切换
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Derives portrait from the new configuration and rebuilds the layout without animation.
        setPortrait(newConfig.orientation == ORIENTATION_PORTRAIT);
        fullViewChanged(false);
    }

    /**
     * Reconciles the layout with the portrait flag. The first call creates the full-screen host
     * and adds it hidden to the content view, plus the full-screen controls if no view with that
     * tag is present; later calls only swap replaced controls. The host then either resizes this
     * view itself or returns false, which forces portrait back on.
     */
    private void fullViewChanged(final boolean animate){
        if (fullEmbedView == null) {
            contentParent = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);

            fullEmbedView = new FullEmbedView(context, this);
            // A non-animated change paints the black background at once; an animated one stays
            // transparent until the runnable posted 500 ms after the resize.
            if (!animate) {
                fullEmbedView.setBackgroundColor(Color.BLACK);
            }
            fullEmbedView.setVisibility(View.GONE);
            contentParent.addView(fullEmbedView);

            if (fullCtrlView != null) {
                if (contentParent.findViewWithTag(PLAYER_FULL_CONTROL_TAG) == null) {
                    contentParent.addView(fullCtrlView);
                }
            }
        } else {
            if (fullCtrlChange) {
                fullCtrlChange = false;
                removeCtrlView();
                if (fullCtrlView != null && contentParent != null) {
                    contentParent.addView(fullCtrlView);
                }
            }
        }

        if (fullEmbedView != null) {
            // doHandleConfigurationChanged returning false leaves the resize to
            // doOnConfigurationChanged here, with the background turned black once the resize has
            // had 500 ms.
            if (fullEmbedView.onConfigurationChanged(this, portrait)) {
                if (!fullEmbedView.doHandleConfigurationChanged(portrait)) {
                    doOnConfigurationChanged(portrait, true, null, animate);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (fullEmbedView != null) {
                                fullEmbedView.setBackgroundColor(Color.BLACK);
                            }
                        }
                    }, 1 * 500L);
                } else {
                    if (fullEmbedView != null) {
                        fullEmbedView.setBackgroundColor(Color.BLACK);
                    }
                }
            } else {
                setPortrait(true);
                updateFullScreenButton();
                if (fullEmbedView != null) {
                    fullEmbedView.setBackgroundColor(Color.BLACK);
                }
            }
        }

        if (isPortrait()) {
            getTextFromHToP();
        } else {
            getTextFromPToH();
        }

        // The rate button sits 110 dp above the bottom in landscape and 70 dp in portrait, so it
        // is moved on every layout change.
        relayoutPlayRate(!isPortrait());

        if (onPlayListener != null) {
            onPlayListener.fullViewChanged(isPortrait());
        }
        //分享按钮显示
        resetShareButton();
    }

    /**
     * 设置分享按钮qq,qzone，全屏的时候显示，半屏的时候隐藏
     */
    private void resetShareButton() {
        // Reads the device orientation rather than the portrait flag, so these two buttons follow
        // the actual screen.
        if (DeviceInfo.isPortrait((Activity) context)) {
            findViewById(R.id.video_player_share_qq).setVisibility(GONE);
            findViewById(R.id.video_player_share_qzone).setVisibility(GONE);
        } else {
            findViewById(R.id.video_player_share_qq).setVisibility(VISIBLE);
            findViewById(R.id.video_player_share_qzone).setVisibility(VISIBLE);
        }
    }

    private void getTextFromPToH() {
        ViewGroup pagerParent = (ViewGroup) getParent();
        if (pagerParent == null) {
            return;
        }

        View view = (View) pagerParent.getParent();
        if (view == null) {
            return;
        }

        View itemView = (View) view.getParent();
        if (itemView == null) {
            return;
        }
    }

    private void getTextFromHToP() {
        ViewGroup pagerParent = (ViewGroup) getParent();
        if (pagerParent == null) {
            return;
        }

        View view = (View) pagerParent.getParent();
        if (view == null) {
            return;
        }

        View itemView = (View) view.getParent();
        if (itemView == null) {
            return;
        }

    }

    /**
     * 在此进行竖屏和横屏的切换
     * @param isPortrait
     * @param show
     * @param stat
     */
    public void doOnConfigurationChanged(boolean isPortrait, boolean show, Object stat, boolean animate) {
        // Resizes this view for the requested orientation and notifies the host. In portrait the
        // width is the setPlayerWH value or the screen width and the height that value or 210 dp;
        // in landscape it fills the display. Example: initWidth 0 on a 1080 px wide screen gives
        // width 1080 and height dipToPx(210).
        setPortrait(isPortrait);
        if (videoView != null) {
            //isPortrait === true 表示竖屏
            setFullScreen(!isPortrait);

            if (isPortrait) {
                //竖屏
                int screenWidth = DeviceInfo.getScreenWidth(context);
                ViewGroup.LayoutParams lp = getLayoutParams();
                // Only UI_STYLE_NORMAL clears the fullscreen window flag here;
                // setFullScreen(false) has already cleared it for the list-like styles.
                if (uiStyle == UI_STYLE_NORMAL) {
                    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                if (initWidth == 0) {
                    lp.width = screenWidth;
                } else {
                    lp.width = initWidth;
                }
                if (initHeight == 0) {
                    lp.height = DensityUtil.dipToPx(getContext(), 210);
                } else {
                    lp.height = initHeight;
                }
                setLayoutParams(lp);
                requestLayout();
            } else {
                int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
                final ViewGroup.LayoutParams lp = getLayoutParams();
                lp.width = screenWidth;
                // PGC detail grows its height toward the screen height over 500 ms, and Math.max
                // keeps it from shrinking below the current height. Example: current 600 px,
                // screen 1920 px; at fraction 0.25 it stays 600 because 480 is smaller, and at 0.5
                // it becomes 960.
                if (animate && uiStyle == UI_STYLE_PGC_DETAIL) {
                    final ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                    final int finalScreenHeight = screenHeight;
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float fractionValue = (float) animation.getAnimatedValue();
                            lp.height = (int) Math.max(getHeight(), finalScreenHeight * fractionValue);
                            setLayoutParams(lp);
                        }
                    });
                    animator.start();
                } else {
                    //横屏
                    lp.height = screenHeight;
                    setLayoutParams(lp);
                    requestLayout();

                }
            }

            updateFullScreenButton();
            // When the overlay is shown the fade-out is rescheduled, except while paused, which
            // keeps the panel up.
            if (show) {
                //延迟消失
                handler.removeMessages(MESSAGE_FADE_OUT);
                if (status != STATUS_PAUSING){
                    handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_FADE_OUT), DEFAULT_TIMEOUT);

                }
            }
            // A completed video shown here resets status to STATUS_NOT and, in portrait, re-sends
            // onComplete; a change with show false instead reports onPortrait with the caller's
            // stat object.
            if (show && status == STATUS_COMPLETE) {
                status = STATUS_NOT;
                if (isPortrait && onPlayListener != null){
                    onPlayListener.onComplete(uiStyle);
                }
            } else if (!show && isPortrait && onPlayListener != null){
                onPlayListener.onPortrait(stat);
            }
        }
    }

    public void doOnConfigurationChanged(boolean isPortrait, boolean show, Object stat) {
        doOnConfigurationChanged(isPortrait, show, stat, false);
    }

    /**
     * @param fullscreen 设置全屏
     */
    private void setFullScreen(boolean fullscreen) {
        // Entering full screen always sets FLAG_FULLSCREEN; leaving clears it only for NORMAL,
        // SUBJECT_LIST, LIST and TOPIC, so other styles keep the window's current fullscreen flag.
        if (context != null) {
            Activity activity = (Activity) context;
            android.view.WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
            if (fullscreen) {
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                activity.getWindow().setAttributes(attrs);
            } else {
                if (uiStyle == UI_STYLE_NORMAL
                        || uiStyle == UI_STYLE_SUBJECT_LIST
                        || uiStyle == UI_STYLE_LIST
                        || uiStyle == UI_STYLE_TOPIC) {
                    attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
                activity.getWindow().setAttributes(attrs);
            }
        }
    }

    public View getFullCtrlView() {
        return fullCtrlView;
    }

    /**
     * 初始化浮层控制面板
     */
    private void initView() {
        //注入视图
        ViewHelper.inject(this, View.inflate(context, R.layout.view_super_player, this));
        // Runs after ViewHelper.inject has filled the @ViewInject fields from the inflated layout,
        // which every listener below depends on; the seek bar gets a 0..1000 scale.
        initSeekBar(seekBar);
        //静音
        ViewHelper.clicked(muteImg, onClickListener);
        ViewHelper.clicked(muteImgOuter, onClickListener);
        //全屏竖屏切换
        ViewHelper.clicked(playerFullScreen, onClickListener);
        ViewHelper.clicked(videoFinishProxy, onClickListener);
        ViewHelper.clicked(videoAlphaFinish, onClickListener);
        //中央位置的开始继续播放按钮
        ViewHelper.clicked(playerCenterPlay, onClickListener);
        //中央位置的上一个和下一个切换查看视频
        ViewHelper.clicked(playerBtnPre, onClickListener);
        ViewHelper.clicked(playerBtnNext, onClickListener);
        ViewHelper.clicked(view_jky_player_tv_continue, onClickListener);
        ViewHelper.clicked(watchLater, onClickListener);
        ViewHelper.clicked(videoShgk, onClickListener);
        ViewHelper.clicked(videoMenu, onClickListener);
        ViewHelper.clicked(changePlayRateLayout, onClickListener);
        // All share and record buttons are found by R.id and routed to the same onClickListener,
        // which branches on the clicked id.
        ViewHelper.clicked(findViewById(R.id.video_player_share_weixin), onClickListener);
        ViewHelper.clicked(findViewById(R.id.video_player_share_weixin_circle), onClickListener);
        ViewHelper.clicked(findViewById(R.id.video_player_share_sina), onClickListener);
        ViewHelper.clicked(findViewById(R.id.video_player_share_qq), onClickListener);
        ViewHelper.clicked(findViewById(R.id.video_player_share_qzone), onClickListener);
        ViewHelper.clicked(findViewById(R.id.video_player_share_jieping), onClickListener);
        //录屏分享
        ViewHelper.clicked(findViewById(R.id.video_player_share_lvping), onClickListener);
        ViewHelper.clicked(findViewById(R.id.finish_record_image), onClickListener);
    }

    /**
     * 初始化视频播放器
     */
    private void initVideo() {
        // Most callbacks repost their work to mainHandler so state and UI change on the main
        // thread; onProgressChange, the size fields in onSizeChanged and onRecordSuccess act
        // directly on the calling thread.
        mPlayerViewProxy = new PlayerViewProxy(context, videoView);
        mPlayerViewProxy.setEventListener(new PlayerEventAdapter() {
            @Override
            public void onPrepared() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The floating mute indicator now reflects the proxy's state, and the load
                        // timer starts; reportLoading(false) in onStart closes it.
                        visibleGlobalMute(true);
                        if (onPlayListener != null) {
                            onPlayListener.onPrepared();
                        }
                        reportLoading(true);
                    }
                });
            }

            @Override
            //开始缓存
            public void onBufferingStart() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sets beginBuffer for realResume, times the stall only once playback has
                        // begun, and ends any recording. UGC and my-product styles keep their UI
                        // and only report autoreplay when buffering at position 0.
                        beginBuffer = true;
                        if (beginRecordBuffer) {
                            onStat(3);
                        }
                        if (uiStyle == UI_STYLE_UGC_DETAIL || uiStyle == UI_STYLE_MY_PRODUCT) {
                            if (getCurrentPos() == 0) {
                                reportAction("autoreplay");
                            }
                        } else {
                            statusChange(STATUS_BUFFERING);
                        }
                        //缓存时结束视频录制
                        finishRecord();
                    }
                });
            }

            @Override
            //缓存结束
            public void onBufferingEnd() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Ignored while the user has paused. If the last drawn state was pausing,
                        // the engine is paused again; UGC and my-product styles restart from 0;
                        // others return to playing. The overlay is then taken down and the thin
                        // bar resumes.
                        beginBuffer = false;
                        if (status != STATUS_PAUSING) {
                            if (lastStatus == STATUS_PAUSING) {
                                pause();
                                statusChange(STATUS_PAUSING);
                                handler.removeMessages(MESSAGE_HIDE_EXTRA_VIEW);
                            } else if (uiStyle == UI_STYLE_UGC_DETAIL || uiStyle == UI_STYLE_MY_PRODUCT) {
                                startVideo(0);
                                firstPlaying();
                            } else {
                                statusChange(STATUS_PLAYING);
                            }
                            if (beginRecordBuffer) {
                                onStat(4);
                            }
                            handler.removeMessages(MESSAGE_FADE_OUT);
                            animCtrlOut();
                        }
                    }
                });
            }
            @Override
            public void onStart() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // First real playback: clears buffering, marks prepared, switches to the
                        // playing UI, records load time and enables stall timing. If the host is
                        // in the background the player pauses immediately; on mobile data the
                        // confirmation check runs; the shared PLAY_RATE is reapplied.
                        beginBuffer = false;
                        prepare = true;
                        hideController();
                        //播放中
                        firstPlaying();
                        reportLoading(false);
                        beginRecordBuffer  = true;
                        if (!visible) {
                            pause();
                            status = STATUS_PAUSING;
                        }
                        if (mNetMonitor.isInDataNet()) {
                            onMobileCheck();
                        }
                        mPlayerViewProxy.setPlaybackRate(PLAY_RATE);

                    }
                });
            }

            @Override
            public void onFirstFrame() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Orientation tracking is evaluated only once a frame exists; videoWidth
                        // and videoHeight come from onSizeChanged, and the cover is removed now
                        // that video shows.
                        updateOrientation();
                        treatOrientation(videoWidth, videoHeight);
                        hideCover();
                    }
                });
            }

            @Override
            public void onError(final int errorType, final long errorResp) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // CheckError may already have reported this failure; otherwise it is
                        // reported as what-extra, tagged by whether playback had started.
                        // Recording and playback stop and the retry panel shows, with a different
                        // message when no network is connected.
                        boolean hasReport = mCheckError.reStatError(videoId);
                        if (!hasReport) {
                            // Example: errorType 3 and errorResp 42 produce the label 3-42.
                            reportError(String.format(Locale.getDefault(), "%d-%d", errorType, errorResp), beginRecordBuffer ? "playload" : "loadvideo");
                        }
                        finishRecord();
                        hideController();
                        stopPlay();
                        statusChange(STATUS_ERROR);
                        if (NetUtils.isNetworkConnected()) {
                            showError(context.getResources().getString(R.string.small_problem), context.getResources().getString(R.string.btn_text_retry), TAG_RETRY);
                        } else {
                            showError(context.getResources().getString(R.string.small_problem2), context.getResources().getString(R.string.btn_text_retry), TAG_RETRY);
                        }
                        if (onPlayListener != null) {
                            onPlayListener.onError(errorType, (int)errorResp);
                        }

                        if (null != mControlListener)
                            mControlListener.OnPlayExit(videoId);
                    }
                });
            }

            @Override
            public void onCompletion() {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        // The saved position resets to 0 so the next play starts over; the wake
                        // lock is released and the play time reported.
                        finishRecord();
                        setPosition(videoId, 0);
                        statusChange(STATUS_COMPLETE);
                        if (mPlayerViewProxy != null) {
                            mPlayerViewProxy.releaseWakeLock();
                        }

                        onStat(2);

                        if (null != mControlListener)
                            mControlListener.OnPlayFinish(videoId);
                    }
                });
            }

            //视频尺寸变化
            @Override
            public void onSizeChanged(final int width, final int height) {
                // Sizes are stored at once for treatOrientation, while the aspect ratio is applied
                // on the main thread.
                videoWidth = width;
                videoHeight = height;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (videoView != null) {
                            videoView.setVideoRatio((float) width / (float) height);
                        }
                    }
                });
            }

            @Override
            public void onProgressChange(int total, int cur) {
                // Values are in ms. With 1000 ms or less left, recording is refused. The position
                // is saved for resume, totalDur keeps the larger of the proxy and reported
                // durations, and maxProgress the furthest point, both for onStat. Example: total
                // 60000 and cur 59200 leave 800 ms, so recording is off.
                if (onExtraCtrlListener != null) {
                    onExtraCtrlListener.onProgressChange(total, cur);
                }
                if (onPlayListener != null) {
                    onPlayListener.onProgressChange(total, cur);
                }

                // 剩余不足1秒时禁用录屏
                if (total - cur <= 1000) {
                    isRecordEnable = false;
                } else {
                    isRecordEnable = true;
                }

                setPosition(videoId, cur);

                totalDur = Math.max(getDuration(), total);
                maxProgress = Math.max(maxProgress, cur);
            }

            @Override
            public void onCacheDuration(long durMs) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        long curPos = getCurrentPos();
                        long totalDur = getDuration();

                        int cachedSize = LocalServer.getFileAvailedSize(videoUrlId, url, (int) curPos, (int) totalDur);
                        // cacheDuration is per-mille of totalDur, matching the 0..1000 seek bar
                        // scale. For example, 30000 + 60000 over 180000 gives 500. Without the
                        // local server (-1) the engine's buffered percent is used.
                        cacheDuration = cachedSize < 0 ? (int) (durMs * 10) : (int)((cachedSize + curPos)*1000f/totalDur);
                    }
                });
            }

            @Override
            public void onRecordSuccess(){
                // Reports the recorded length in ms followed by an apostrophe, the path saved by
                // beginRecord, and the frame orientation.
                if (null != onExtraCtrlListener)
                    onExtraCtrlListener.onVideoPlayerShareFileCreated(
                            SHARE_TYPE_RECORD, true,
                            (mEndRecordTime - mStartRecordTime) +"'",
                            mShareRecordFilePath, mIsVideoLandscape);
            }
        });
    }

    private void initAudio() {
        // mMaxVolume is the scale onVolumeSlide multiplies swipe fractions by.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * 当前是否在播放
     * @return doPlaying
     */
    public boolean isPlaying() {
        // False without a proxy, which isPause and continuePlay rely on.
        return mPlayerViewProxy != null && mPlayerViewProxy.isPlaying();
    }

    public boolean isComplete() {
        return status == STATUS_COMPLETE;
    }

    public boolean isPaused(){
        return mPlayerViewProxy != null && mPlayerViewProxy.isPaused();
    }

    /**
     * 是否正在录制视频
     * @return doPlaying
     */
    public boolean isRecording(){
        return mIsRecording;
    }

    /**
     * Returns 0 without a proxy, as does getDuration.
     */
    public int getCurrentPos() {
        if (mPlayerViewProxy != null) {
            return mPlayerViewProxy.getCurrentPosition();
        }
        return 0;
    }
    public int getDuration() {
        if (mPlayerViewProxy != null) {
            return mPlayerViewProxy.getDuration();
        }
        return 0;
    }

    /**
     * Closes the play-time stat before stopping. It then resets per-playback state: load timeout,
     * stall timing, the data-tip flag, volume receiver, cache progress, and the static rate back
     * to normal, which also informs the listener and proxy. PLAY_RATE is shared, so stopping one
     * player resets the rate for all.
     */
    public void stopPlay() {
        onStat(2);
        if (mPlayerViewProxy != null) {
            mPlayerViewProxy.stopPlay();
        }
        if (null != onPlayListener){
            onPlayListener.onStopCalled();
        }

        handler.removeMessages(MESSAGE_LOAD_TIMEOUT);

        //停止播放
        beginRecordBuffer = false;
        showDataTips = true;

        unRegisterVolumeChangeReceiver();
        cacheDuration = 0;
        PLAY_RATE = PLAY_RATE_NORMAL;
        doChangePlayBackRate(PLAY_RATE);
        changePlayRateTipTv.setText(context.getString(R.string.change_play_rate));

        if (null != mControlListener)
            mControlListener.OnPlayExit(videoId);
    }

    ///////////////////倍速 begin///////////////////

    private void changePlayBackRate() {
        // Refused with a toast while paused. Cycles normal to 1.8 to 3.8 and back to normal,
        // updating the tip text each step.
        if (isPause()){
            ToastUtil.showShort(context, context.getResources().getString(R.string.change_play_rate_disable));
            return;
        }
        if (PLAY_RATE == PLAY_RATE_NORMAL) {
            PLAY_RATE = PLAY_RATE_TWO_TIME;
            changePlayRateTipTv.setText(context.getString(R.string.change_play_rate_double));
        } else if (PLAY_RATE == PLAY_RATE_TWO_TIME) {
            PLAY_RATE = PLAY_RATE_FOUR_TIME;
            changePlayRateTipTv.setText(context.getString(R.string.change_play_rate_fourfold));

        } else if (PLAY_RATE == PLAY_RATE_FOUR_TIME) {
            PLAY_RATE = PLAY_RATE_NORMAL;
            changePlayRateTipTv.setText(context.getString(R.string.change_play_rate_normal));
        }
        doChangePlayBackRate(PLAY_RATE);
    }

    /**
     * At normal rate the button is scheduled to hide after DEFAULT_TIMEOUT; at faster rates any
     * pending hide is cancelled so it stays visible.
     */
    private void doChangePlayBackRate(float playRate) {
        handler.removeMessages(MESSAGE_HIDE_PLAY_RATE);
        if (playRate == PLAY_RATE_NORMAL) {
            handler.sendEmptyMessageDelayed(MESSAGE_HIDE_PLAY_RATE, DEFAULT_TIMEOUT);
        }
        if (null != onPlayListener)
            onPlayListener.changePlayRate(playRate);
        showPlayRateAnim();
        if (mPlayerViewProxy != null) {
            mPlayerViewProxy.setPlaybackRate(playRate);
        }
    }

    /**
     * Faster rates spin the icon faster: one turn per 500 ms at 1.8 and per 250 ms at 3.8, while
     * normal restores the static icon. Nothing changes while paused.
     */
    private void showPlayRateAnim() {
        if (isPause()){
            return;
        }

        if (PLAY_RATE == PLAY_RATE_NORMAL) {
            stopPlayRateAnim();
        } else if (PLAY_RATE == PLAY_RATE_TWO_TIME) {
            startPlayRateAnim(500);
        } else if (PLAY_RATE == PLAY_RATE_FOUR_TIME) {
            startPlayRateAnim(250);
        }
    }

    /**
     * Any running spin is cleared before a new endless linear rotation about the icon's centre
     * starts.
     */
    private void startPlayRateAnim(int duration) {
        changePlayRate.clearAnimation();
        changePlayRate.setImageResource(R.drawable.change_play_rate);
        RotateAnimation animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        changePlayRate.startAnimation(animation);
    }

    private void stopPlayRateAnim() {
        changePlayRate.clearAnimation();
        changePlayRate.setImageResource(R.drawable.change_play_rate_normal);
    }

    ///////////////////倍速 end///////////////////

    private String videoUrlId; //本地播放地址所用的视频id
    /**
     * Must be set before play for getUrl and the cache query in onCacheDuration to use it; when
     * empty the URL hash is the key instead.
     */
    public void setVideoUrlId(String videoUrlId){
        this.videoUrlId = videoUrlId;
    }

    private String defaultDurationStr;
    /**
     * Shown as the end time when the mobile-data check blocks a start.
     */
    public void setDefaultDurationStr(String str) {
        defaultDurationStr = str;
    }

    /**
     * Buffered amount in per-mille of the duration, drawn as secondary progress; stopPlay resets
     * it to 0.
     */
    private long cacheDuration;
    private boolean softInputShow;

    /**
     * 处理进度滑动手势
     * @param percent
     */
    public void onProgressSlide(float percent) {
        // A full-width swipe (percent 1) moves 1.5 times the duration, clamped to 0..duration.
        // Example: duration 200000, position 50000, percent 0.1 gives delta 30000 and target
        // 80000, drawn as 400 on the 0..1000 bar. The seek itself waits for hideVBS at gesture
        // end.
        hideNotGesture();
        long position = getCurrentPos();
        long duration = getDuration();
        long deltaMax = duration;
        long delta = (long) (percent * deltaMax * 1.5);
        newPosition = delta + position;
        if (newPosition > duration) {
            newPosition = duration;
        } else if (newPosition <= 0) {
            newPosition = 0;
            delta = -position;
        }
        // Sub-second deltas draw nothing. Direction uses the sign of delta on the first move and
        // then compares with the last percent, so reversing the finger flips the icon.
        int showDelta = (int) delta / 1000;
        if (showDelta != 0) {
            ViewHelper.visible(videoFastForwardBox);
            videoFastForwardProgress.setProgress((int) (1000 * newPosition / duration));
            ViewHelper.text(videoFastForwardTarget, FormatUtils.formatDuration((int) (newPosition / 1000)));
            ViewHelper.text(videoFastForwardAll, " / " + FormatUtils.formatDuration((int) (duration / 1000)));
            boolean backward = lastPercent == -1 ? (delta < 0) : (percent < lastPercent);
            ViewHelper.image(videoFastForwardIcon, backward ? R.drawable.player_scroll_back : R.drawable.player_scroll_forword);
        }
        lastPercent = percent;
    }

    private float lastPercent = -1;
    public void onVolumeSlide(float percent) {
        hideNotGesture();
        if (volume == -1) {
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (volume < 0){
                volume = 0;
            }
        }

        // The swipe fraction is scaled by the maximum stream volume, added to the level read at
        // gesture start, then clamped. Example: max 15, start 5, percent 0.2 gives index 8, shown
        // as 53 percent.
        int index = (int) (percent * mMaxVolume) + volume;
        if (index > mMaxVolume){
            index = mMaxVolume;
        } else if (index < 0){
            index = 0;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        int i = (int) (index * 1.0 / mMaxVolume * 100);
        ViewHelper.image(videoVolumeIcon, i == 0 ? R.drawable.ic_volume_off : R.drawable.ic_volume_up);
        ViewHelper.gone(videoBrightnessBox);
        ViewHelper.visible(videoVolumeBox);
        videoVolume.setProgress(i);
    }
    
    public void onBrightnessSlide(float percent) {
        hideNotGesture();
        // Window brightness is read once per gesture; a non-positive value is treated as 0.5. The
        // result is clamped to 0.01..1. Example: start 0.5 and percent 0.3 give 0.8, shown as 80.
        if (brightness < 0) {
            brightness = ((Activity) context).getWindow().getAttributes().screenBrightness;
            if (brightness <= 0.00f){
                brightness = 0.50f;
            } else if (brightness < 0.01f){
                brightness = 0.01f;
            }
        }
        ViewHelper.visible(videoBrightnessBox);
        WindowManager.LayoutParams lpa = ((Activity) context).getWindow().getAttributes();
        lpa.screenBrightness = brightness + percent;
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        int i = (int) (lpa.screenBrightness * 100);
        ViewHelper.image(videoBrightnessImg, (i <= 1) ? R.drawable.ic_brightness_off : R.drawable.ic_brightness);
        videoBrightness.setProgress(i);
        ((Activity) context).getWindow().setAttributes(lpa);
    }

    /**
     * Every UI timer runs through this main-looper handler. Paths that call
     * removeCallbacksAndMessages(null) also drop one-off posts such as the delayed background
     * runnable in fullViewChanged.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MESSAGE_SHOW_PROGRESS:
                    syncProgress();
                    break;
                case MESSAGE_SEEK_NEW_POSITION:
                    // A pending gesture seek is applied only while a video is loaded and
                    // unfinished; the target is saved for resume too.
                    if (status != STATUS_NOT && status != STATUS_COMPLETE) {
                        if (newPosition >= 0) {
                            seekTo((int) newPosition);
                            setPosition(videoId, (int) newPosition);
                            newPosition = -1;
                        }
                    }
                    break;
                case MESSAGE_HIDE_GESTURE_BOX:
                    hideGesture(msg.obj);
                    break;
                case MESSAGE_FADE_OUT:
                    // 横屏且软键盘弹出时不自动隐藏浮层
                    if (!isPortrait() && softInputShow){
                        break;
                    }
                    handleFadeOut();
                    break;
                case MESSAGE_RESTART_PLAY:
                    playInner(url, 0);
                    break;
                case MESSAGE_LOAD_TIMEOUT:
                    showTimeOut();
                    break;
                case MESSAGE_HIDE_EXTRA_VIEW:
                    animCtrlOutExtraView();
                    break;
                case MESSAGE_HIDE_PLAY_RATE:
                    ViewHelper.gone(changePlayRateLayout);
                    break;
                case MESSAGE_RECORD_ERROR:
                    // The text is centred by looking up the platform's message TextView; if the
                    // toast has no default view this throws and the plain ToastUtil toast is shown
                    // instead.
                    try {
                        Toast toast = Toast.makeText(AppContextHolder.getContext(),
                                getResources().getString(R.string.player_record_error), Toast.LENGTH_SHORT);
                        Resources resources = getResources();
                        int messageId = Resources.getSystem().getIdentifier("message", "id", "android");
                        TextView tv = (TextView) toast.getView().findViewById(messageId);
                        tv.setGravity(Gravity.CENTER);
                        toast.show();
                    } catch (Exception e) {
                        ToastUtil.showShort(getContext(),
                                getResources().getString(R.string.player_record_error));
                    }
                    break;
                case MESSAGE_RECORD_DISABLE:
                    ToastUtil.showShort(getContext(),
                            getResources().getString(R.string.player_record_disable));
                    break;
                case MESSAGE_RECORD_STOP_ENABLE:
                    finishRecordImage.setAlpha(1f);
                    finishRecordImage.setClickable(true);
                    break;
                case MESSAGE_RECORD_TIME_OUT:
                    // Reaching MAX_RECORD_TIME ends the recording with the over status.
                    mIsRecordTimeout = true;
                    finishRecord();
                    break;
                case MESSAGE_SHOT_ERROR:
                    try {
                        Toast toast = Toast.makeText(AppContextHolder.getContext(),
                                getResources().getString(R.string.player_shot_error), Toast.LENGTH_SHORT);
                        Resources resources = getResources();
                        int messageId = Resources.getSystem().getIdentifier("message", "id", "android");
                        TextView tv = (TextView) toast.getView().findViewById(messageId);
                        tv.setGravity(Gravity.CENTER);
                        toast.show();
                    } catch (Exception e) {
                        ToastUtil.showShort(getContext(),
                                getResources().getString(R.string.player_shot_error));
                    }
                    break;
            }
        }
    };

    @ViewInject("view_jky_player_center_control")
    private View playerCenterControl;
    @ViewInject("view_jky_player_center_play")
    private View playerCenterPlay;
    @ViewInject("view_jky_player_center_pre")
    private View playerBtnPre;
    @ViewInject("view_jky_player_center_next")
    private View playerBtnNext;
    @ViewInject("app_video_loading")
    private View videoLoading;

    @ViewInject("view_jky_player_fullscreen")
    private View playerFullScreen;
    /**
     * 0 after the sensor last reported near-vertical, 1 after near-horizontal, so the listener
     * reacts only to a change of side.
     */
    private int lastOrientation;
    private long loadStartTime;
    /**
     * Margin shifts that restorePlayerCtrlLayout subtracts when non-zero.
     */
    private int lastDy;
    private int lastBottomDy;
    private GestureListener mGestureListener;
    private Runnable endRunnable;

    /**
     * Fires 20 s after the latest entry into buffering; if still buffering, playback stops and a
     * retry panel shows a timeout or offline message, reported as 999 loadvideo.
     */
    private void showTimeOut() {
        Logger2.debug(TAG, "showTimeOut");
        handler.removeMessages(MESSAGE_LOAD_TIMEOUT);
        if (status == STATUS_BUFFERING) {
            hideController();
            stopPlay();
            if (NetUtils.isNetworkConnected(true)) {
                showError(context.getResources().getString(R.string.player_loading_timeout), context.getResources().getString(R.string.btn_text_retry), TAG_RETRY);
            } else {
                showError(context.getResources().getString(R.string.small_problem2), context.getResources().getString(R.string.btn_text_retry), TAG_RETRY);
            }
            reportError("999", "loadvideo");
        }
    }

    /**
     * While dragging it retries after DEFAULT_TIMEOUT_LONG unless paused; while buffering after
     * DEFAULT_TIMEOUT; otherwise the overlay animates out and animCtrlOut finishes hiding when the
     * animation ends.
     */
    private void handleFadeOut() {
        handler.removeMessages(MESSAGE_FADE_OUT);
        if (isDragging){
            if (status != STATUS_PAUSING){
                handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_FADE_OUT), DEFAULT_TIMEOUT_LONG);
            }
            return;
        }
        if (status == STATUS_BUFFERING) {
            handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_FADE_OUT), DEFAULT_TIMEOUT);
            return;
        }
        animCtrlOut(new Runnable() {
            @Override
            public void run() {
                animCtrlOut();
            }
        });

    }

    /**
     * Leaves the error panel in place; otherwise swaps the full overlay for the thin bottom bar
     * and restarts its refresh loop.
     */
    private void animCtrlOut() {
        if (status == STATUS_ERROR){
            return;
        }
        hide();
        hideExtraViews();
        ViewHelper.visible(bottomProgress);
        handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
    }
    /**
     * Refresh interval in ms: over 3 minutes or not playing uses 1000; a playing video of 20 s or
     * less uses 100; others use 200 in portrait and 100 in full screen. Example: a playing 60 s
     * video in portrait gets 200.
     */
    private int getDelayTime(long duration){
        //长视频频率为1 s
        if (duration > 3 * 60 * 1000){
            return 1000;
        }

        int delay = 1000;
        if (isPlaying()) {
            if (duration <= 20*1000) {
                delay = 100;
            } else {
                delay = portrait ? 200 : 100;
            }
        }

        return delay;
    }
    /**
     * 进度条刷新
     */
    private void syncProgress() {
        // The loop reschedules only while not dragging and either playing or with the panel shown;
        // a cache fraction above 950 per mille is drawn as full.
        handler.removeMessages(MESSAGE_SHOW_PROGRESS);

        long position = getCurrentPos();
        long duration = getDuration();
        Logger2.debug(TAG, "syncProgress position = " + position);
        int secondaryProgress = (int) (cacheDuration);
        if (secondaryProgress > 950){
            secondaryProgress = 1000;
        }
        Logger2.debug(TAG, "syncProgress fix position = " + position + " duration = " + duration + "secondaryProgress = " + secondaryProgress);
        syncSeekBarProgress(seekBar, position, duration, secondaryProgress);
        syncBottomProgress(position, duration, secondaryProgress);
        if (!isDragging && (isPlaying() || isShowControlPanel)) {
            handler.sendEmptyMessageDelayed(MESSAGE_SHOW_PROGRESS, getDelayTime(duration));
        }
    }

    /**
     * Maps the position to 0..1000 and updates the time text only when that step changes. Example:
     * 45000 of 180000 ms gives 250. It must run before syncBottomProgress, which stores duration
     * unconditionally and would otherwise hide the change that updates the end-time text.
     */
    private void syncSeekBarProgress(SeekBar seekBar, long position, long duration, int secondaryProgress){
        if (isDragging) {
            return;
        }
        if (seekBar != null) {
            if (duration > 0 && position <= duration) {
                long pos = 1000L * position / duration;
                if ((int) pos != seekBar.getProgress()) {
                    seekBar.setProgress((int) pos);
                    ViewHelper.text(videoCurrentTime, FormatUtils.formatDuration((int) (position / 1000)));
                }
            }
            if (seekBar.getSecondaryProgress() != secondaryProgress) {
                seekBar.setSecondaryProgress(secondaryProgress);
            }
        }
        if (this.duration != duration) {
            this.duration = duration;
            ViewHelper.text(videoEndTime, FormatUtils.formatDuration((int) (duration / 1000)));
        }
    }


    private void syncBottomProgress(long position, long duration, int secondaryProgress){
        if (bottomProgress != null) {
            if (duration > 0 && position <= duration) {
                long pos = 1000L * position / duration;
                if (bottomProgress.getProgress() != (int) pos) {
                    bottomProgress.setProgress((int) pos);
                }
            }
            if (bottomProgress.getSecondaryProgress() != secondaryProgress) {
                bottomProgress.setSecondaryProgress(secondaryProgress);
            }
        }
        this.duration = duration;
    }

    /**
     * Also resets status and lastStatus to STATUS_NOT, so the next center icon is drawn static
     * rather than animated.
     */
    private void resetProgress() {
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        bottomProgress.setProgress(0);
        bottomProgress.setSecondaryProgress(0);
        ViewHelper.text(videoCurrentTime, FormatUtils.formatDuration(0));
        status = STATUS_NOT;
        lastStatus = STATUS_NOT;
    }

    /**
     * Does nothing in error or while the tip panel is visible. Buffering shows the spinner; other
     * states show the play button, animating it only when the previously drawn state was playing
     * or pausing and has changed.
     */
    private void updateCenterIcon() {
        if (status == STATUS_ERROR || view_jky_player_tip_control.getVisibility() == View.VISIBLE) {
            return;
        }
        ViewHelper.visible(playerCenterControl);

        if (status == STATUS_BUFFERING) {
            ViewHelper.invisible(playerCenterPlay);
            ViewHelper.visible(videoLoading);
            ViewHelper.gone(videoShare);
            ViewHelper.gone(videoShareVideo);
        } else {
            ViewHelper.visible(playerCenterPlay);
            ViewHelper.invisible(videoLoading);
            Logger2.debug(TAG, "lastStatus = " + lastStatus + " status = " + status);
            // Example: drawn PLAYING then status PAUSING runs pause_to_play_animator; drawn
            // BUFFERING then PLAYING sets the static icon.
            if (lastStatus != status && (lastStatus == STATUS_PAUSING || lastStatus == STATUS_PLAYING)) {
                lastStatus = status;
                startIconAnimation();
            } else {
                lastStatus = status;
                restoreStaticIcon();
            }

            if (uiStyle == UI_STYLE_BATCH || uiStyle == UI_STYLE_PGC_DETAIL) {
                if (enablePre) {
                    ViewHelper.visible(playerBtnPre);
                } else {
                    ViewHelper.invisible(playerBtnPre);
                }
                if (enableNext) {
                    ViewHelper.visible(playerBtnNext);
                } else {
                    ViewHelper.invisible(playerBtnNext);
                }
            }

            //视频分享icon显示
            if (portrait) {
                ViewHelper.gone(videoShare);
                ViewHelper.gone(videoShareVideo);
            } else {
                boolean useShareLayout = Boolean.TRUE.equals(VideoHelper.get().getSetting().UseShareLayout);
                int visibility = useShareLayout? View.VISIBLE: View.GONE;
                videoShare.setVisibility(visibility);
            }
        }
    }

    /**
     * A running animation is left alone when the view tag is missing or equals the current status;
     * otherwise it is stopped and the static frame for the status replaces it. The tag records the
     * status last drawn.
     */
    private void restoreStaticIcon() {
        Drawable drawable = ((ImageView)playerCenterPlay).getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            if (((AnimationDrawable) drawable).isRunning()) {
                Object tag = playerCenterPlay.getTag();
                if (!(tag instanceof Integer)) {
                    return;
                }
                int s = (int) tag;
                if (s == status) {
                    return;
                }
                ((AnimationDrawable) drawable).stop();
            }
        }

        ViewHelper.image(playerCenterPlay, status == STATUS_PAUSING ?
                R.drawable.bofang_zanting_010 : R.drawable.bofang_zanting_01);
        playerCenterPlay.setTag(status);
    }

    private void startIconAnimation() {
        // Stops any running animation, then starts the transition matching the status and tags it
        // so restoreStaticIcon can tell whose animation is running.
        Drawable drawable = ((ImageView)playerCenterPlay).getDrawable();
        if (drawable != null && drawable instanceof AnimationDrawable) {
            if (((AnimationDrawable) drawable).isRunning()) {
                ((AnimationDrawable) drawable).stop();
            }
        }

        if (status == STATUS_PAUSING) {
            ((ImageView) playerCenterPlay).setImageResource(R.drawable.pause_to_play_animator);
            ((AnimationDrawable)((ImageView)playerCenterPlay).getDrawable()).start();
        } else {
            ((ImageView) playerCenterPlay).setImageResource(R.drawable.play_to_pause_animator);
            ((AnimationDrawable)((ImageView)playerCenterPlay).getDrawable()).start();
        }
        playerCenterPlay.setTag(status);
    }

    /**
     * Stores the flag so updateCenterIcon can restore the button after buffering hides it.
     */
    public void enablePrePlay(boolean enable) {
        enablePre = enable;
        if (enable) {
            ViewHelper.visible(playerBtnPre);
        } else {
            ViewHelper.invisible(playerBtnPre);
        }
    }

    public void enableNextPlay(boolean enable) {
        enableNext = enable;
        if (enable) {
            ViewHelper.visible(playerBtnNext);
        } else {
            ViewHelper.invisible(playerBtnNext);
        }
    }

    public void enableWatchLater(boolean show) {

    }

    public void setRefer(String refer1, String refer2) {
        this.refer = refer1;
        this.refer2 = refer2;
    }

    private long totalDur;
    private long maxProgress;

    //播放及缓冲统计
    private void onStat(int op) {
        if (op == 1) {
            playTimeStamp = System.currentTimeMillis();
            playTimeVideoId = videoId;
        } else if (op == 2) {
            if (playTimeStamp > 0 && onPlayListener != null) {
                //播放时长
                onPlayListener.onStat(playTimeVideoId, (System.currentTimeMillis() - playTimeStamp),
                        //视频总时长
                        getDuration(),
                        maxProgress, startPosition);
                playTimeStamp = 0L;
            }
        } else if (op == 3) {
            bufferingTime = System.currentTimeMillis();
            bufferingTimeVideoId = videoId;
        } else if (op == 4) {
            if (bufferingTime > 0 && onPlayListener != null) {
                onPlayListener.onBufferingStat(bufferingTimeVideoId, System.currentTimeMillis() - bufferingTime);
                bufferingTime = 0L;
            }
        }
    }

    private void reportAction(String action) {
        if (onPlayListener != null) {
            onPlayListener.onReport(uiStyle, action, getUrl(), videoId, refer);
        }
    }

    /**
     * Full screen uses scream_fullscreen with fullplaying; portrait uses the later-detail pair
     * only for the batch style.
     */
    private void reportPlayingAction(String action){
        if (onPlayListener != null){
            String event;
            String label;
            if (portrait) {
                event = uiStyle == UI_STYLE_BATCH ? "scream_laterdetail" : "scream_detail";
                label = uiStyle == UI_STYLE_BATCH ? "laterplaying" : "playing";
            } else {
                event = "scream_fullscreen";
                label = "fullplaying";
            }
            onPlayListener.onQdasEvent(event, videoId, action, label);
        }
    }

    /**
     * 加载视频失败
     * @param label
     * @param action
     */
    private void reportError(String label, String action){
        // Sent only while a network is connected; the same details are also written to both logs.
        if (onPlayListener != null && NetUtils.isNetworkConnected(true)){
            onPlayListener.onQdasEvent("scream_error", videoId, "play_error", label, action);
            String message = "videoId:" + videoId + " lable:" + (label == null ? "" : label) + "  refer:" + (action == null ? "" : action) + "   url:" + (url == null ? "" : url);
            DebugLog.log("play_error", message);
            Logger2.log(false, "loadvideo error " + message);
        }
    }

    /**
     * true stamps the load start; false reports the elapsed seconds when under 30 s. Example: 1250
     * ms is reported as 1.25.
     */
    private void reportLoading(boolean stat) {
        if (stat) {
            loadStartTime = System.currentTimeMillis();
            return;
        }

        if (onPlayListener != null) {
            if (loadStartTime == 0L) {
                return;
            }
            long time = System.currentTimeMillis();
            if (time > 0 && (time - loadStartTime) < 30000) {
                onPlayListener.onQdasEvent("scream_loadtime"
                        , videoId
                        , String.valueOf((time - loadStartTime == 0) ? 0 : ((float) (time - loadStartTime))/1000)
                        , "");
            }
        }
    }


    /**
     * Host overlays animated with the controls: views tagged at_once hide even when the host
     * forbids hiding, and views tagged delay are re-shown by showExtraViews.
     */
    private ArrayList<View> extraViews = new ArrayList<>();

    /**
     * Undoes recorded margin shifts, forgets extra views, cancels animations and drops every
     * handler message, which also stops the progress loop and fade-out.
     */
    public void restorePlayerCtrlLayout() {
        if (bottomProgress != null && lastBottomDy != 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomProgress.getLayoutParams();
            lp.bottomMargin -= lastBottomDy;
            bottomProgress.setLayoutParams(lp);
        }
        if (videoBottomBox != null && lastDy != 0) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoBottomBox.getLayoutParams();
            lp.bottomMargin -= lastDy;
            videoBottomBox.setLayoutParams(lp);
        }
        lastDy = 0;
        lastBottomDy = 0;
        extraViews.clear();
        cancelAnim();

        handler.removeCallbacksAndMessages(null);
    }

    // 播放视图维护的回调
    public interface PlayControlListener {
        /**
         * Each callback gets the current videoId; OnPlayExit follows stopPlay and errors, and
         * OnFullScreen receives true when leaving portrait.
         */
        public void OnStart(String videoId);
        public void OnPause(String videoId);
        public void OnResume(String videoId);
        public void OnPlayFinish(String videoId);
        public void OnPlayExit(String videoId);
        public void OnFullScreen(String videoId, boolean isFullscreen);
    }

    // 暴露给上层Activity回调监听接口，注意监听器实现里面不要泄露上下文中对象
    public interface OnPlayListener {
        /**
         * getVideoSize feeds the data notices (0 leaves the size out), addedWatchLater drives the
         * later button, and onStat and onBufferingStat receive durations in ms.
         */
        void onStartCalled();
        void onStopCalled();
        void onResumeCalled();
        void onPauseCalled();
        void changePlayRate(float value);
        void fullViewChanged(boolean isPortRait);
        String getTitle();
        String getWapUrl();
        boolean danmuGlobalEnable();
        void onProgressChange(int total, int cur);
        void onDanmuSwitcherChange();
        boolean addedWatchLater(String videoId);
        void onBufferingStat(String videoId, long ms);
        long getVideoSize();
        void onWatchLater();
        //上一个/下一个切换
        void onPlay(int turn);
        void onPortrait(Object stat);
        void onReport(int uiStyle, String action, String url, String videoId, String refer);
        void onQdasEvent(String event, String videoId, String action, String label);
        void onQdasEvent(String event, String videoId, String action, String label, String abtest);
        void onStat(String videoId, long playDur, long duration, long maxProgress, long startPosition);
        void onInfo(int what, int extra);
        void onError(int what, int extra);
        void onComplete(int style);
        void onMethodOverride(int type);
        void onPrepared();
    }


    //暴露给上层Activity的回调监听接口
    private OnExtraCtrlListener onExtraCtrlListener;

    public void setOnPlayListener(OnPlayListener onPlayListener) {
        this.onPlayListener = onPlayListener;
    }

    /**
     * Also refreshes the top back button, which only PGC_DETAIL shows, and only in portrait.
     */
    public void setStyle(int style) {
        uiStyle = style;
        updateAlphaFinish();
    }

    private void updateAlphaFinish(){
        if (uiStyle == UI_STYLE_PGC_DETAIL){
            if (portrait){
                ViewHelper.visible(videoAlphaFinish);
            } else {
                ViewHelper.gone(videoAlphaFinish);
            }
        } else {
            ViewHelper.gone(videoAlphaFinish);
        }
    }

    public void setFullEmbedView(FullEmbedView fullEmbedView) {
        this.fullEmbedView = fullEmbedView;
    }
    public FullEmbedView getFullEmbedView() {
        return fullEmbedView;
    }

    /**
     * 设置全屏控制面板
     * @param fullCtrlView
     */
    public void setFullCtrlView(View fullCtrlView) {
        // A replacement is flagged only when an older view existed and differs; the first view is
        // added when fullViewChanged creates the host.
        if (this.fullCtrlView != null) {
            if (this.fullCtrlView != fullCtrlView) {
                //让全屏播放控制界面标识位为改变
                fullCtrlChange = true;
            }
        }
        this.fullCtrlView = fullCtrlView;
    }
    /**
     * Removes whichever view in the content view carries the full-control tag, which can be the
     * previously installed control view.
     */
    public void removeCtrlView(){
        if (fullCtrlView != null && contentParent != null) {
            View fullCtrlView = contentParent.findViewWithTag(PlayerView.PLAYER_FULL_CONTROL_TAG);
            if (fullCtrlView != null) {
                contentParent.removeView(fullCtrlView);
            }
        }
    }

    public int getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }
    /**
     * Layout controls are resolved by resource name through ViewFinder and share controls by R.id,
     * then the click is dispatched by id.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger2.debug(TAG, "onClick" + v);

            if (v.getId() == ViewFinder.getResourceIdByName(context, "view_jky_player_fullscreen")) {
                //全屏和分享模块激活
                toggleFullScreen();
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "view_jky_player_center_play")) {
                //已结束状态和继续
                continuePlay();
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "app_video_finish_proxy") || v.getId() == ViewFinder.getResourceIdByName(context, "app_video_finish2") || v.getId() == ViewFinder.getResourceIdByName(context, "app_video_finish_alpha")) {
                finishPlay();
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "view_jky_player_tv_continue")) {
                // The tag set by showError decides between replaying from the saved position and
                // accepting mobile data.
                int tag = (int) view_jky_player_tv_continue.getTag();
                if (tag == TAG_RETRY) {
                    playInner(url, getPosition(videoId));
                    String label = getLabel(uiStyle);
                    if (uiStyle == UI_STYLE_LIST || uiStyle == UI_STYLE_TOPIC) {
                        if (onPlayListener != null){
                            onPlayListener.onQdasEvent("scream_play", videoId, "retryvideo", label, refer2);
                        }
                    } else {
                        if (onPlayListener != null){
                            onPlayListener.onQdasEvent("scream_play", videoId, "retryvideo", label);
                        }
                    }
                } else if (tag == TAG_CONTINUE) {
                    if (onPlayListener != null){
                        onPlayListener.onQdasEvent("scream_detail", videoId, "confirmplay", "gprs_confirm");
                    }
                    // Lets the next playInner skip the data check once.
                    fromDataNetContinue = true;
                    dataNetContinue();
                }
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "view_jky_player_tv_watch_later")) {
                if (onPlayListener != null) {
                    onPlayListener.onWatchLater();
                }
                if (onPlayListener != null){
                    onPlayListener.onQdasEvent("scream_watchlater", videoId, "clicklater", "gprs_confirm");
                }
                isAddedWatchLater(true);
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "app_video_shgk")) {
                onVideoShgk();
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "app_video_menu")) {
                onVideoMenu();
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "view_jky_player_center_pre")) {
                onPrePlay();
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "view_jky_player_center_next")) {
                onNextPlay();
            } else if (v.getId() == R.id.video_player_share_weixin
                    || v.getId() == R.id.video_player_share_weixin_circle
                    || v.getId() == R.id.video_player_share_sina
                    || v.getId() == R.id.video_player_share_qq
                    || v.getId() == R.id.video_player_share_qzone
                    ) {
                if (null != onExtraCtrlListener)
                    onExtraCtrlListener.onVideoPlayerShareClick(v.getId());
            }else if (v.getId() == R.id.app_video_mute) {
                // Toggles from the proxy's current mute state; the outer indicator also hides
                // itself.
                setMute(!mPlayerViewProxy.isMuted());
            } else if (v.getId() == R.id.app_video_mute_outer){
                setMute(!mPlayerViewProxy.isMuted());
                visibleGlobalMute(false);
            } else if (v.getId() == ViewFinder.getResourceIdByName(context, "change_play_rate_layout")) {
                changePlayBackRate();
            } else if (v.getId() == R.id.video_player_share_jieping) {
                //截屏分享
                if (null != onExtraCtrlListener) {
                    // The screenshot path runs only with a host listener, and shot relies on that
                    // check.
                    onExtraCtrlListener.onVideoPlayerShareClickExt(
                            false, true,
                            "", "");
                    hide();

                    shot();
                }
            } else if (v.getId() == R.id.video_player_share_lvping) {
                //录屏分享
                if (!isRecordEnable) {
                    return;
                }
                if (!isPlaying()) {
                    handler.sendEmptyMessage(MESSAGE_RECORD_DISABLE);
                    return;
                }
                if (null != onExtraCtrlListener) {
                    onExtraCtrlListener.onVideoPlayerShareClickExt(
                            true,
                            true, "", "");

                    // 开始录屏，切换为1倍速
                    if (PLAY_RATE != PlayerView.PLAY_RATE_NORMAL) {
                        PLAY_RATE = PlayerView.PLAY_RATE_NORMAL;
                        doChangePlayBackRate(PlayerView.PLAY_RATE);
                    }
                    hide();
                    beginRecord();
                }
            } else if (v.getId() == R.id.finish_record_image) {
                //结束录屏
                if (null != onExtraCtrlListener) {
                    finishRecord();
                }
            }
        }
    };

    public boolean isPrepare() {
        return prepare;
    }

    /**
     * True only when status is pausing and the proxy is not actually playing.
     */
    public boolean isPause() {
        return status == STATUS_PAUSING && !isPlaying();
    }

    /**
     * 播放截图
     */
    public static final int SHARE_TYPE_SHOT = 0;
    /**
     * 播放录屏分享
     */
    public static final int SHARE_TYPE_RECORD = 1;
    /**
     * 系统截屏分享
     */
    public static final int SHARE_TYPE_SYSTEM_SHOT = 2;

    /**
     * 播放截图
     */
    private void shot() {
        // Writes a timestamped png under a fixed folder on external storage, creating the folder
        // when missing, then reports success or failure with the path. Any exception from snapshot
        // counts as failure.
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator)
                .append("lightsky")
                .append(File.separator)
                .append(getResources().getString(R.string.player_shot_dir));
        File dirFile = new File(builder.toString());
        if (!dirFile.exists()){
            dirFile.mkdirs();
        }
        builder.append(File.separator)
                .append("KSP")
                .append(System.currentTimeMillis())
                .append(".png");
        File file = new File(builder.toString());
        if (file.exists()){
            file.delete();
        }
        boolean flag = false;
        try {
            flag = snapshot(file.getAbsolutePath());
        }catch (Exception e) {
        }

        if (flag) {
            onExtraCtrlListener.onVideoPlayerShareFileCreated(SHARE_TYPE_SHOT, true, "", file.getAbsolutePath(), mIsVideoLandscape);
        } else {
            handler.sendEmptyMessage(MESSAGE_SHOT_ERROR);
            onExtraCtrlListener.onVideoPlayerShareFileCreated(SHARE_TYPE_SHOT, false, "", file.getAbsolutePath(), mIsVideoLandscape);
        }
    }

    /**
     * 播放录屏显示计时器
     */
    private void showRecordAnim(){
        // Restarts the countdown drawable, enables the stop button after 1 s and schedules the
        // automatic stop after MAX_RECORD_TIME seconds.
        finishRecordImage.setImageResource(R.drawable.daojishi_animator);
        AnimationDrawable animDrawable =
                (AnimationDrawable)finishRecordImage.getDrawable();
        animDrawable.stop();
        animDrawable.start();

        // 录屏时间设置为10秒
        handler.sendEmptyMessageDelayed(MESSAGE_RECORD_STOP_ENABLE, 1 * 1000);
        handler.sendEmptyMessageDelayed(MESSAGE_RECORD_TIME_OUT, MAX_RECORD_TIME * 1000);
    }

    /**
     * Same path scheme as shot but mp4. Only a result of 0 counts as started: the recording flag
     * and start time are set, rotation is pinned and the record UI shown. Anything else, including
     * an exception, shows the error toast and a failed-record callback.
     */
    private void beginRecord(){
        StringBuilder builder = new StringBuilder();
        builder.append(Environment.getExternalStorageDirectory().getAbsolutePath())
                .append(File.separator)
                .append("lightsky")
                .append(File.separator)
                .append(getResources().getString(R.string.player_record_dir));
        File dirFile = new File(builder.toString());
        if (!dirFile.exists()){
            dirFile.mkdirs();
        }
        builder.append(File.separator)
                .append("KSP")
                .append(System.currentTimeMillis())
                .append(".mp4");
        File file = new File(builder.toString());
        if (file.exists()){
            file.delete();
        }
        mIsRecordTimeout = false;
        int flag = -1;
        try {
            flag = startRecord(file.getAbsolutePath());
        }catch (Exception e) {
        }

        // 录屏中全屏也是不能进行的
        if (flag == 0) {
            mIsRecording = true;
            mStartRecordTime = System.currentTimeMillis();
            disableOrientation();
            ViewHelper.gone(videoAlphaFinish);
            ViewHelper.visible(recordView);

            mShareRecordFilePath = file.getAbsolutePath();

            // 结束按钮1秒钟后才能点击
            finishRecordImage.setAlpha(0.5f);
            finishRecordImage.setClickable(false);
            showRecordAnim();
        } else {
            handler.sendEmptyMessage(MESSAGE_RECORD_ERROR);
            if (null != onExtraCtrlListener)
                onExtraCtrlListener.onVideoPlayerShareFileCreated(SHARE_TYPE_RECORD, false, "","", mIsVideoLandscape);
        }
    }


    /**
     * No-op unless recording, so pause, buffering, errors, completion and back can all call it.
     * Reports stop or over with elapsed ms, stops the proxy, clears the record timers and UI; a
     * non-zero stop result counts as failure, while success arrives through onRecordSuccess.
     */
    private void finishRecord(){

        if (!mIsRecording) return;

        mEndRecordTime = System.currentTimeMillis();
        if (null != onExtraCtrlListener){
            onExtraCtrlListener.onVideoPlayerShareClickExt(
                    true,
                    false,
                    mIsRecordTimeout?"over":"stop",
                    (mEndRecordTime-mStartRecordTime)+"");
        }

        int flag = -1;
        try{
            flag = stopRecord();
        }catch (Exception e){
        }

        updateAlphaFinish();
        handler.removeMessages(MESSAGE_RECORD_TIME_OUT);
        handler.removeMessages(MESSAGE_RECORD_STOP_ENABLE);
        ViewHelper.gone(recordView);
        mIsRecording = false;
        if (flag != 0){
            handler.sendEmptyMessage(MESSAGE_RECORD_ERROR);
            if (null != onExtraCtrlListener) {
                onExtraCtrlListener.onVideoPlayerShareFileCreated(SHARE_TYPE_RECORD, false,
                        (mEndRecordTime - mStartRecordTime) + "", "", mIsVideoLandscape);
            }
        }
    }


    public boolean isShowPanel() {
        return isShowControlPanel;
    }
    /**
     * Called before the mute state changes, so the reported action is the one being taken: a
     * currently muted player reports unmute.
     */
    private void onMuteStat(){
        if (onPlayListener != null && mPlayerViewProxy != null){
            onPlayListener.onQdasEvent("scream_play", videoId, mPlayerViewProxy.isMuted() ? "unmute" : "mute", getLabel(uiStyle), refer2);
        }
    }
    /**
     * Styles not listed, such as NORMAL, PGC_DETAIL and MY_PRODUCT, get detail.
     */
    public static String getLabel(int uiStyle) {
        String label = "detail";
        if (uiStyle == UI_STYLE_UGC_DETAIL) {
            label = "detail2";
        } else if (uiStyle == UI_STYLE_BATCH) {
            label = "laterdetail";
        } else if (uiStyle == UI_STYLE_SUBJECT_LIST) {
            label = "subjectdetail";
        } else if (uiStyle == UI_STYLE_LIST) {
            label = "timeline";
        } else if (uiStyle == UI_STYLE_TOPIC) {
            label = "theme";
        }
        return label;
    }

    /**
     * Reports only real changes, applies the state to the proxy and the shared global flag so
     * later players start the same way, then refreshes the icon; without a proxy only the icon
     * refresh runs.
     */
    private void setMute(boolean mute) {
        if (mute) {
            if (mPlayerViewProxy != null) {
                if (!mPlayerViewProxy.isMuted()) {
                    onMuteStat();
                }
                mPlayerViewProxy.setMute(true);
                setGlobalMute(true);
            }
        } else {
            if (mPlayerViewProxy != null) {
                if (mPlayerViewProxy.isMuted()) {
                    onMuteStat();
                }
                mPlayerViewProxy.setMute(false);
                setGlobalMute(false);
            }
        }

        refreshMute();
    }
    private void onVideoMenu(){
        if (null != onPlayListener) {
            onPlayListener.onMethodOverride(ExportMethod.METHOD_MENU);
        }
        reportPlayingAction("report");
    }

    /**
     * Accepting mobile data sets the global ignore flag and clears confirmation for every player.
     * An active session resumes if paused; otherwise the video restarts from 0 with the banner
     * suppressed after playInner's own stopPlay re-armed it.
     */
    private void dataNetContinue() {
        NetMonitor.setIgnore(true);
        mobilePlayingSwitcher = false;
        ViewHelper.gone(view_jky_player_tip_control);
        if (status == STATUS_BUFFERING || status == STATUS_PLAYING || status == STATUS_PAUSING) {
            if (status == STATUS_PAUSING){
                resume();
                animCtrlOut();
            }
        } else {
            playInner(url, 0);
            showDataTips = false;
        }
    }

    /**
     * In full screen the back button rotates to portrait and toggles the layout; in portrait it
     * finishes the host activity.
     */
    private void finishPlay() {
        reportPlayingAction("back");
        if (view_jky_player_tip_control!=null && view_jky_player_tip_control.getVisibility() == View.VISIBLE && onPlayListener!=null) {
            onPlayListener.onQdasEvent("scream_detail", videoId,  "back", "gprs_confirm");
        }
        if (!portrait) {
            ((Activity)context).setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
            toggleFullScreen();
        } else {
            ((Activity)context).finish();
        }
    }
    private void enableRecord(boolean enable){
        if (enable){
            lvpingView.setAlpha(1f);
        }else {
            lvpingView.setAlpha(0.5f);
        }
    }
    /**
     * 播放继续切换，视频播放中播放键切换到暂停键，正式进入播放
     */
    private void continuePlay() {
        // After completion it replays from 0; while playing it pauses; otherwise it resumes a
        // paused player or restarts from 0. statusChange runs before pause or resume. The overlay
        // is then shown and, before the first start, its fade-out cancelled.
        if (status == STATUS_COMPLETE) {
            ViewHelper.visible(playerCenterControl);
            statusChange(STATUS_PLAYING);
            seekTo(0);
        } else if (status == STATUS_PLAYING || isPlaying()) {
            enableRecord(false);
            statusChange(STATUS_PAUSING);
            pause();
            reportAction("stopvideo");
            reportPlayingAction("stopvideo");
        } else {
            enableRecord(true);
            statusChange(STATUS_PLAYING);
            if (status == STATUS_PAUSING || isPaused()) {
                resume();
            } else {
                playInner(url, 0);
            }
            reportAction("continuevideo");
            reportPlayingAction("continuevideo");
        }
        updateCenterIcon();
        show(DEFAULT_TIMEOUT, true);
        if (!prepare) {
            handler.removeMessages(MESSAGE_FADE_OUT);
        }
    }

    /**
     * Landscape videos rotate the activity; other videos keep the activity orientation and switch
     * the layout with animation. An activity already in landscape goes back to portrait for any
     * video.
     */
    public void toggleFullScreen() {
        reportPlayingAction("fullscreenon");
        if (mIsVideoLandscape) {
            if(ScreenHelper.getScreenOrientation((Activity)context) == SCREEN_ORIENTATION_LANDSCAPE || ScreenHelper.getScreenOrientation((Activity)context) == 8) {
                ((Activity)context).setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
                this.setPortrait(true);
            } else if (portrait) {
                ((Activity) context).setRequestedOrientation(SCREEN_ORIENTATION_LANDSCAPE);
                this.setPortrait(false);
            } else {
                setPortrait(true);
                fullViewChanged(false);
            }
        } else if (ScreenHelper.getScreenOrientation((Activity)context) == SCREEN_ORIENTATION_LANDSCAPE || ScreenHelper.getScreenOrientation((Activity)context) == 8) {
            ((Activity)context).setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
            this.setPortrait(true);
        } else {
            this.setPortrait(!this.portrait);
            fullViewChanged(true);
        }
        updateFullScreenButton();
    }

    /**
     * 全屏播放时候，显示视频分享icon
     */
    private void updateFullScreenButton() {
        // Hidden for BATCH, UGC_DETAIL and MY_PRODUCT; otherwise the icon shows enlarge in
        // portrait and exit in full screen, and the top and center controls are refreshed.
        Logger2.debug(TAG, "updateFullScreenButton status = " +status);
        if (uiStyle == UI_STYLE_UGC_DETAIL || uiStyle == UI_STYLE_MY_PRODUCT
                || uiStyle == UI_STYLE_BATCH) {
            ViewHelper.gone(playerFullScreen);
        } else {
            ViewHelper.visible(playerFullScreen);
            ViewHelper.image(playerFullScreen, portrait ? R.drawable.ic_enlarge :
                    R.drawable.ic_not_fullscreen);

            //横竖屏状态切换时候，控制分享的显示和隐藏
            if (portrait) {
                ViewHelper.gone(videoShare);
                ViewHelper.gone(videoShareVideo);
            } else {
                //根据设置决定是否显示分享
                boolean useShareLayout = Boolean.TRUE.equals(VideoHelper.get().getSetting().UseShareLayout);
                int visibility = useShareLayout? View.VISIBLE: View.GONE;
                videoShare.setVisibility(visibility);
            }
        }
        showTopBox(false);
        updateCenterIcon();
    }

    /**
     * The single place portrait changes, so mControlListener and the top back button stay in sync.
     */
    private void setPortrait(boolean portrait) {
        this.portrait = portrait;
        if (null != mControlListener)
            mControlListener.OnFullScreen(videoId, !this.portrait);
        updateAlphaFinish();
    }
    /**
     * Only the first non-zero width is kept; later calls are ignored. Zero values mean screen
     * width and 210 dp in doOnConfigurationChanged.
     */
    public PlayerView setPlayerWH(int width, int height) {
        if (initWidth != 0) {
            return this;
        }

        initWidth = width;
        initHeight = height;
        return this;
    }

    public PlayerView setTitle(String title) {
        ViewHelper.text(videoTitle, title);
        return this;
    }

    public PlayerView setCtrlListener(PlayControlListener listener) {
        mControlListener = listener;
        return this;
    }

    /**
     * Read from the application context when the class loads, so AppContextHolder must be ready
     * before PlayerView is first used.
     */
    private static final int thumbOffset = AppContextHolder.getContext().getResources().getDimensionPixelOffset(R.dimen.thumb_offset);
    @ViewInject("app_video_finish")
    private View videoFinish;
    @ViewInject("app_video_finish_alpha")
    private View videoAlphaFinish;          //播放视图顶部(视图外)返回键
    @ViewInject("app_video_finish_proxy")
    private View videoFinishProxy;
    @ViewInject("app_video_finish2")
    private View videoFinish2;
    @ViewInject("app_video_menu")
    private View videoMenu;
    @ViewInject("app_video_shgk")
    private ImageView videoShgk;            //视频以后再看
    @ViewInject("app_video_fastForward_box")
    private View videoFastForwardBox;       //前进或者后退
    @ViewInject(value = "app_video_fastForward_target", parent = "app_video_fastForward_box")
    private View videoFastForwardTarget;
    @ViewInject(value = "app_video_fastForward_all", parent = "app_video_fastForward_box")
    private View videoFastForwardAll;
    @ViewInject(value = "fastForward_progress", parent = "app_video_fastForward_box")
    private ProgressBar videoFastForwardProgress;
    @ViewInject(value = "app_video_fastForward_icon", parent = "app_video_fastForward_box")
    private ImageView videoFastForwardIcon;
    @ViewInject("app_video_volume_icon")
    private ImageView videoVolumeIcon;
    @ViewInject("app_video_brightness_box")
    private View videoBrightnessBox;
    @ViewInject("app_video_volume_box")
    private View videoVolumeBox;
    @ViewInject("app_video_volume")
    private ProgressBar videoVolume;
    @ViewInject("app_video_brightness")
    private ProgressBar videoBrightness;
    @ViewInject("app_video_brightness_icon")
    private ImageView videoBrightnessImg;
    @ViewInject("app_video_title")
    private TextView videoTitle;

    private void refreshMute() {
        muteImg.setImageResource(mPlayerViewProxy != null && mPlayerViewProxy.isMuted() ? R.drawable.mute_on : R.drawable.mute_off);
    }

    private boolean fromDataNetContinue;

    private static final int FLAG_NET_CHECK_START = 1;
    private static final int FLAG_NET_CHECK_PLAYING = 2;

    /**
     * On Wi-Fi while visible with a loaded video, the Wi-Fi notice shows and playback resumes or
     * restarts at the current position, hiding the data panel. On mobile the playing check runs;
     * disconnects are only logged.
     */
    private void initNetMonitor() {
        initMobilePlayingSwitcher();
        mNetMonitor.setNetChangeListener(new NetMonitor.OnNetChangeListener() {
            @Override
            public void onWifi() {
                Logger2.debug(TAG, "onWifi");
                if (visible) {
                    if (status != STATUS_COMPLETE && status != STATUS_NOT && netCheck(FLAG_NET_CHECK_PLAYING, true)) {
                        if (status == STATUS_PAUSING) {
                            resume();
                        } else {
                            playInner(url, getCurrentPos());
                        }
                        ViewHelper.gone(view_jky_player_tip_control);
                    }
                }
            }

            @Override
            public void onMobile() {
                Logger2.debug(TAG, "onMobile");
                onMobileCheck();
            }

            @Override
            public void onDisConnect() {
                Logger2.debug(TAG, "onDisConnect");
            }
        });
        mNetMonitor.registerNetReceiver();

    }

    /**
     * Only active sessions are checked; when confirmation is needed playback pauses and the center
     * control hides behind the prompt.
     */
    private void onMobileCheck() {
        if (status == STATUS_PLAYING || status == STATUS_BUFFERING) {
            if (!netCheck(FLAG_NET_CHECK_PLAYING, false)) {
                statusChange(STATUS_PAUSING);
                pause();
                ViewHelper.invisible(playerCenterControl);
            }
        }
    }

    /**
     * Reread at each playInner so a changed preference or ignore flag takes effect on the next
     * start.
     */
    private void initMobilePlayingSwitcher() {
        if (NetMonitor.isIgnore()) {
            mobilePlayingSwitcher = false;
        } else {
            mobilePlayingSwitcher = SharedPrefs.getBoolean(SharedPrefs.FOUR_G_ON, true);
        }
    }

    /**
     * Tags the button so the click handler knows the action, and hides the watch-later button,
     * which netCheck shows again afterwards.
     */
    private void showError(String textInfo, String textButton, int tag) {
        ViewHelper.gone(watchLater);
        ViewHelper.text(view_jky_player_tip_text, textInfo);
        ViewHelper.text(view_jky_player_tv_continue, textButton);
        view_jky_player_tv_continue.setTag(tag);
        showErrorWight();
    }

    /**
     * Sets status to error directly rather than through statusChange, clears prepare and cancels
     * the fade-out so the panel stays up.
     */
    private void showErrorWight() {
        status = STATUS_ERROR;
        prepare = false;
        showTopBox(true);
        showCenterBox();
        ViewHelper.invisible(playerCenterControl);
        ViewHelper.visible(view_jky_player_tip_control);
        handler.removeMessages(MESSAGE_FADE_OUT);
        if (mPlayerViewProxy != null && !mPlayerViewProxy.isFirstFrameRendered()) {
            showCover();
        }
    }

    private void initOrientationEvent() {
        // Degrees 0-30, 330 and up, and 150-210 count as vertical; 60-120 and 240-300 as
        // horizontal; other angles change nothing. Only a switch of side lets the activity follow
        // the sensor. Example: in portrait, moving from 0 to 90 unpins rotation.
        orientationEventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int orientation) {
                //竖直方向(0, 180) 水平方向 (90, 270)
                if (!(orientation >= 0 && orientation <= 30 || orientation >= 330
                        || orientation >= 150 && orientation <= 210)) {
                    if (orientation >= 60 && orientation <= 120 || orientation >= 240 && orientation <= 300) {
                        if (portrait && lastOrientation == 0) {
                            enableActivityOrientation(true);
                        }
                        lastOrientation = 1;
                    }
                } else {
                    if (!portrait && lastOrientation == 1) {
                        enableActivityOrientation(true);
                    }
                    lastOrientation = 0;
                }
            }
        };

        // portrait starts from the activity's current orientation.
        int screenOrientation = ScreenHelper.getScreenOrientation((Activity) context);
        setPortrait(screenOrientation == ORIENTATION_PORTRAIT);
    }

    /**
     * Gestures are on by default once this runs.
     */
    private void initGesture() {
        supportGesture = true;
        videoBox.setClickable(true);
        mGestureListener = new GestureListener(context, this);
        videoBox.setGestureDetector(new GestureDetector(context, mGestureListener));

        // 滑动事件统计
        endRunnable = new Runnable() {
            @Override
            public void run() {
                // Re-enables the gesture listener before reporting, then hands the label to
                // endGesture.
                handler.removeCallbacks(endRunnable);
                mGestureListener.setEnable(true);
                String label = null;
                // RESET means no gesture to report. endStat is reset so the stat is sent once.
                switch (mGestureListener.endStat) {
                    case GestureListener.FROM_FAST_SEEK:
                        label = "fast";
                        break;
                    case GestureListener.FROM_BRIGHT:
                        label = "brightness";
                        break;
                    case GestureListener.FROM_VOLUME:
                        label = "volume";
                        break;
                    default:
                        break;
                }
                if (!TextUtils.isEmpty(label) && onPlayListener != null) {
                    onPlayListener.onQdasEvent("scream_detail", videoId, label, "");
                }
                mGestureListener.endStat = GestureListener.RESET;
                endGesture(label);
            }
        };

        videoBox.onEndGesture(endRunnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are taken over only in full screen while playing or paused. Each press moves
        // a tenth of the maximum volume through the swipe UI, then resets the baseline so presses
        // accumulate from the real level; the end stats wait 2 s. Example: with a maximum of 15
        // each press moves 1 step.
        if (isPortrait()) {
            return super.onKeyDown(keyCode, event);
        } else if(status != STATUS_PLAYING && status != STATUS_PAUSING) {
            return super.onKeyDown(keyCode, event);
        } else {
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_UP:
                    onVolumeSlide(0.1f);
                    //音量手势
                    mGestureListener.endStat = GestureListener.FROM_VOLUME;
                    volume = -1;
                    handler.removeCallbacks(endRunnable);
                    handler.postDelayed(endRunnable, 2000);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    onVolumeSlide(-0.1f);
                    //音量手势
                    mGestureListener.endStat = GestureListener.FROM_VOLUME;
                    volume = -1;
                    handler.removeCallbacks(endRunnable);
                    handler.postDelayed(endRunnable, 2000);
                    return true;
            }
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Resets the per-gesture baselines and hides the gesture boxes 500 ms later; a non-null stat
     * also restores the overlay.
     */
    private void endGesture(Object stat) {
        volume = -1;
        brightness = -1.0f;
        lastPercent = -1;
        handler.removeMessages(MESSAGE_HIDE_GESTURE_BOX);
        Message message = handler.obtainMessage(MESSAGE_HIDE_GESTURE_BOX);
        message.what = MESSAGE_HIDE_GESTURE_BOX;
        message.obj = stat;
        handler.sendMessageDelayed(message, 500);
    }

    /**
     * Clears the overlay timers and panels so only the gesture box shows, while keeping the center
     * box visible with its controls invisible.
     */
    private void hideNotGesture() {
        handler.removeMessages(MESSAGE_SHOW_PROGRESS);
        handler.removeMessages(MESSAGE_FADE_OUT);
        ViewHelper.gone(videoTopBox);
        ViewHelper.gone(videoBottomBox);
        ViewHelper.gone(bottomProgress);
        visibleGlobalMute(true);
        showCenterBox();
        ViewHelper.invisible(playerCenterControl);
    }

    /**
     * A null stat, meaning no reportable gesture, only hides the boxes and applies a pending seek.
     */
    private void hideGesture(Object o) {
        hideVBS();
        if (o != null) {
            if (status == STATUS_PAUSING) {
                ViewHelper.visible(playerCenterControl);
                show(0, false);
            } else {
                animCtrlOut();
            }
        }
    }

    /**
     * Applies a pending swipe seek at once through the handler before hiding the gesture boxes.
     */
    private void hideVBS() {
        if (newPosition >= 0) {
            handler.removeMessages(MESSAGE_SEEK_NEW_POSITION);
            handler.sendEmptyMessage(MESSAGE_SEEK_NEW_POSITION);
        }
        ViewHelper.gone(videoVolumeBox);
        ViewHelper.gone(videoBrightnessBox);
        ViewHelper.gone(videoFastForwardBox);
    }
    ///////////////////////////////////////////////////////////////////////////
    // 录屏需要的 begin
    ////////////////////////////////////////////////////////////////////////
    private static final int MAX_RECORD_TIME = 10;
    private volatile boolean mIsRecording = false;
    /**
     * Landscape until the first frame reports a size.
     */
    private boolean mIsVideoLandscape = true;
    private boolean isRecordEnable = true;
    /**
     * Static, so the last recording path is shared by every player.
     */
    private static String mShareRecordFilePath;
    private long mStartRecordTime;
    private long mEndRecordTime;
    private boolean mIsRecordTimeout = false;

    /**
     * Reports only while a network is connected, like reportError.
     */
    private CheckError mCheckError = new CheckError(new CheckError.CheckErrorReport() {
        @Override
        public void reportError(String category, String id, String action, String msg, String errType) {
            if (onPlayListener != null && NetUtils.isNetworkConnected(true)) {
                onPlayListener.onQdasEvent(category, id, action, msg, errType);
            }
        }
    });
    ///////////////////////////////////////////////////////////////////////////
    // 录屏需要的 end
    ////////////////////////////////////////////////////////////////////////

    public PlayerView(Context context, NetMonitor netMonitor, String userId) {
        // The caller's NetMonitor replaces the default instance before init registers it.
        super(context);
        this.context = context;
        this.mNetMonitor = netMonitor;
        uid = userId;

        init();
    }

    /**
     * initView must run first because it injects the views the later steps use; initVideo creates
     * the proxy before refreshMute reads it.
     */
    private void init() {
        initView();
        initVideo();
        initAudio();
        initGesture();
        initOrientationEvent();
        initNetMonitor();
        refreshMute();
    }

    /**
     * Auto-hide delay in ms for the overlay and rate button; the long value is used while
     * dragging.
     */
    private static final int DEFAULT_TIMEOUT = 2000;
    private static final int DEFAULT_TIMEOUT_LONG = 3000;

    public interface OnExtraCtrlListener {
        /**
         * Returning false keeps views not tagged at_once visible, and hiding is retried every
         * DEFAULT_TIMEOUT.
         */
        boolean canHideExtra();
        void onVideoPlayerShareClick(int id);
        void onVideoPlayerShareClickExt(boolean record, boolean start, String stat, String time);
        void onVideoPlayerShareFileCreated(int type, boolean isSuccess, String time, String path, boolean isLandscape);
        void onProgressChange(int total, int cur);
    }

    public OnExtraCtrlListener getOnExtraCtrlListener() {
        return onExtraCtrlListener;
    }

    public void setOnExtraCtrlListener(OnExtraCtrlListener onExtraCtrlListener) {
        this.onExtraCtrlListener = onExtraCtrlListener;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public void updateDanmuSwitcher() {
    }

    /**
     * The bottom margin differs by layout and the bottom-alignment rule is added each time.
     */
    private void relayoutPlayRate(boolean landscape) {
        if (changePlayRateLayout != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(changePlayRateLayout.getLayoutParams());
            if (landscape) {
                params.setMargins(DensityUtil.dipToPx(context, 7.0f), 0, 0, DensityUtil.dipToPx(context, 110.0f));
            } else {
                params.setMargins(DensityUtil.dipToPx(context, 7.0f), 0, 0, DensityUtil.dipToPx(context, 70.0f));
            }
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            changePlayRateLayout.setLayoutParams(params);
        }
        showPlayRateAnim();
    }

    private void checkGlobalMute(){
        // Applies the shared mute flag to this player, which also updates the icon.
        if (mPlayerViewProxy != null && muteGlobal){
            setMute(true);
        }
    }

    /**
     * The floating indicator appears only when asked to show and the player is muted; hiding
     * always makes it invisible.
     */
    private void visibleGlobalMute(boolean visible) {
        if (visible) {
            if (mPlayerViewProxy != null) {
                if (mPlayerViewProxy.isMuted()) {
                    ViewHelper.visible(muteImgOuter);
                } else {
                    ViewHelper.invisible(muteImgOuter);
                }
            }
        } else {
            ViewHelper.invisible(muteImgOuter);
        }
    }

    /**
     * 相关状态0，没有播放
     */
    private static final int STATUS_NOT = 0;
    /**
     * 相关状态1，缓冲中
     */
    private static final int STATUS_BUFFERING = 1;
    /**
     * 相关状态2，播放中
     */
    private static final int STATUS_PLAYING = 2;
    /**
     * 相关状态3，暂停
     */
    private static final int STATUS_PAUSING = 3;
    /**
     * 相关状态4，播放结束
     */
    private static final int STATUS_COMPLETE = 4;
    /**
     * 相关状态-1，错误
     */
    private static final int STATUS_ERROR = -1;

    /**
     * Start offset of the latest play request, reported in onStat.
     */
    private long startPosition;
    private int videoWidth;
    private int videoHeight;
    private PlayControlListener mControlListener;

    /**
     * Local copies of activity orientation values passed to setRequestedOrientation;
     * ORIENTATION_PORTRAIT is compared with Configuration.orientation and with ScreenHelper's
     * value.
     */
    private static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
    private static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    private static final int SCREEN_ORIENTATION_SENSOR = 4;
    private static final int SCREEN_ORIENTATION_NOSENSOR = 5;
    private static final int ORIENTATION_PORTRAIT = 1;

    /**
     * While dragging only the time label follows the finger; seeking happens on release. Progress
     * is capped at 990, so a seek lands no later than 99 percent of the duration. Example:
     * duration 120000 and progress 500 give 60000 ms.
     */
    private void initSeekBar(SeekBar seekBar) {
        if (seekBar != null) {
            seekBar.setClickable(true);
            seekBar.setMax(1000);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        if (status != STATUS_ERROR){
                            ViewHelper.gone(view_jky_player_tip_control);
                        }
                        progress = Math.min(progress, 990);
                        int newPosition = (int) (1L * duration * progress / 1000.0);
                        String time = FormatUtils.formatDuration(newPosition / 1000);
                        ViewHelper.text(videoCurrentTime, time);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                    isDragging = true;
                    handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                    handler.removeMessages(MESSAGE_FADE_OUT);
                    bar.setThumbOffset(thumbOffset);
                    bar.setThumb(getResources().getDrawable(R.drawable.ic_thumb_pressed));
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                    isDragging = false;
                    bar.setThumbOffset(thumbOffset);
                    bar.setThumb(getResources().getDrawable(R.drawable.ic_thumb_normal2));
                    // A finished video ignores the release; otherwise it seeks, saves the
                    // position, refreshes at once and re-arms the fade-out unless paused or in
                    // error.
                    if (status == STATUS_COMPLETE) {
                        return;
                    }
                    int p = Math.min(bar.getProgress(), 990);
                    int pos = (int) (1L * duration * p / 1000.0);
                    seekTo(pos);
                    setPosition(videoId,pos);
                    handler.removeMessages(MESSAGE_SHOW_PROGRESS);
                    handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                    handler.removeMessages(MESSAGE_FADE_OUT);
                    if (status != STATUS_PAUSING && status != STATUS_ERROR) {
                        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_FADE_OUT), DEFAULT_TIMEOUT);
                    }
                }
            });
        }
    }

    /**
     * 处理播放控制面板
     */
    private void firstPlaying() {
        // Sets status directly without statusChange, hides the full overlay in favour of the thin
        // bar, cancels the load timeout, hides at_once extras and schedules the rest to hide.
        status = STATUS_PLAYING;
        hide();
        handler.removeMessages(MESSAGE_LOAD_TIMEOUT);
        ViewHelper.visible(bottomProgress);
        handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
        handler.removeMessages(MESSAGE_HIDE_EXTRA_VIEW);
        if (extraViews != null && !extraViews.isEmpty()) {
            for (View view : extraViews) {
                if ("at_once".equals(view.getTag())) {
                    ViewHelper.invisible(view);
                }
            }
        }
        handler.sendEmptyMessageDelayed(MESSAGE_HIDE_EXTRA_VIEW, DEFAULT_TIMEOUT);
    }
    /**
     * 播放状态切换
     * @param status 此时的状态 0 没有播放 1 缓冲中 2 播放中 3 暂停 4 播放结束 -1 错误
     */
    private void statusChange(int status) {
        // Stores the status, then adjusts UI and timers: completion hides controls and notifies
        // onComplete, error saves the position and shows the error panel, playing and prepared
        // pausing show the overlay with auto-hide. Pausing before prepare only stores the status.
        this.status = status;
        if (status == STATUS_COMPLETE) {
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            handler.removeMessages(MESSAGE_FADE_OUT);
            hide();
            showCenterBox();
            updateCenterIcon();
            handleComplete();
        } else if (status == STATUS_ERROR) {
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            handler.removeMessages(MESSAGE_LOAD_TIMEOUT);
            hide();
            currentPosition = getCurrentPos();
            showErrorWight();
        } else if (status == STATUS_BUFFERING) {
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            handler.removeMessages(MESSAGE_LOAD_TIMEOUT);
            // Each entry into buffering restarts the 20 s timer, so a stall is measured from its
            // latest start.
            handler.sendEmptyMessageDelayed(MESSAGE_LOAD_TIMEOUT, 20000);
            showCenterBox();
            updateCenterIcon();
            ViewHelper.invisible(playerBtnNext);
            ViewHelper.invisible(playerBtnPre);
        } else if (status == STATUS_PLAYING) {
            handler.removeMessages(MESSAGE_LOAD_TIMEOUT);
            show(DEFAULT_TIMEOUT, true);
        } else if (status == STATUS_PAUSING && prepare) {
            handler.removeMessages(MESSAGE_LOAD_TIMEOUT);
            show(DEFAULT_TIMEOUT, true);
        }
    }

    private void handleComplete() {
        if (onPlayListener != null) {
            onPlayListener.onComplete(uiStyle);
        }
        reportAction("finishvideo");
    }

    private void restorePortrait() {
        // In portrait a completed video re-sends onComplete; in full screen a landscape activity
        // is rotated back, otherwise the layout is reset to portrait.
        if (portrait) {
            if (status == STATUS_COMPLETE) {
                if (onPlayListener != null) {
                    onPlayListener.onComplete(uiStyle);
                }
            }
        } else {
            if(ScreenHelper.getScreenOrientation((Activity)context) == SCREEN_ORIENTATION_LANDSCAPE || ScreenHelper.getScreenOrientation((Activity)context) == 8) {
                ((Activity)context).setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setPortrait(true);
                fullViewChanged(false);
            }
        }
    }

    /**
     * 浮层事件控制
     */
    public void operatorPanel() {
        // Tap handler for the video area. Showing makes the controls invisible, then fades them in
        // and starts the progress loop and fade-out when the animation ends; hiding animates out
        // and then finishes through animCtrlOut.
        handler.removeMessages(MESSAGE_HIDE_GESTURE_BOX);
        hideVBS();
        isShowControlPanel = !isShowControlPanel;
        if (isShowControlPanel) {
            ViewHelper.invisible(videoCtrlBox);
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            handler.removeMessages(MESSAGE_FADE_OUT);
            show(DEFAULT_TIMEOUT, false);
            //动画效果
            animCtrlIn(new Runnable() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
                    handler.removeMessages(MESSAGE_FADE_OUT);
                    if (status != STATUS_PAUSING) {
                        handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_FADE_OUT), DEFAULT_TIMEOUT);
                    }
                }
            });

            reportPlayingAction("coveron");
        } else {
            handler.removeMessages(MESSAGE_SHOW_PROGRESS);
            handler.removeMessages(MESSAGE_FADE_OUT);
            //动画效果
            animCtrlOut(new Runnable() {
                @Override
                public void run() {
                    animCtrlOut();
                }
            });
            reportPlayingAction("coveroff");
        }
    }

    /**
     * 视频播放状态的浮层展示
     * @param delay 自动隐藏浮层的延迟，0 表示不自动隐藏
     * @param showProgress 是否展示进度条
     */
    private void show(int delay, boolean showProgress) {
        // delay 0, or a paused player, means no auto-hide; the full overlay replaces the thin bar.
        isShowControlPanel = true;
        showTopBox(true);
        //底部浮层控件
        showBottomBox();
        //中央按钮
        showCenterBox();

        if (mPlayerViewProxy.isSystemPlayer()){
            ViewHelper.gone(changePlayRateLayout);
        }else {
            showPlayRate();
        }
        updateCenterIcon();
        updateFullScreenButton();
        ViewHelper.gone(bottomProgress);
        ViewHelper.gone(videoFinish2);
        if (showProgress) {
            handler.sendEmptyMessage(MESSAGE_SHOW_PROGRESS);
            handler.removeMessages(MESSAGE_FADE_OUT);
            if (delay != 0 && status != STATUS_PAUSING){
                handler.sendMessageDelayed(handler.obtainMessage(MESSAGE_FADE_OUT), delay);
            }
        }
    }

    /**
     * 底部浮层控件处理
     */
    private void showBottomBox() {
        Logger2.debug(TAG, "showBottomBox");
        ViewHelper.visible(videoBottomBox);
        visibleGlobalMute(false);
    }

    /**
     * 顶部浮层控件处理
     */
    private void showTopBox(boolean consumed) {
        // consumed only decides whether the top box is made visible; the per-style child
        // visibility is applied every time. Full screen shows title, menu and back buttons for
        // every style.
        if (consumed) {
            ViewHelper.visible(videoTopBox);
        }
        //竖向是要处理title和底部控制的
        if (portrait) {
            if (uiStyle == UI_STYLE_NORMAL) {
                ViewHelper.visible(videoTitle);
                ViewHelper.gone(videoFinish);
                ViewHelper.gone(videoFinishProxy);
                ViewHelper.gone(videoAlphaFinish);
                ViewHelper.gone(videoShgk);
                ViewHelper.gone(videoMenu);
            } else if (uiStyle == UI_STYLE_BATCH) {
                ViewHelper.gone(videoTitle);
                ViewHelper.gone(videoFinish);
                ViewHelper.gone(videoFinishProxy);
                ViewHelper.gone(videoAlphaFinish);
                ViewHelper.gone(videoShgk);
                ViewHelper.gone(videoMenu);
            } else if (uiStyle == UI_STYLE_MY_PRODUCT) {
                ViewHelper.gone(videoTitle);
                ViewHelper.visible(videoFinish);
                ViewHelper.visible(videoFinishProxy);
                ViewHelper.visible(videoAlphaFinish);
                ViewHelper.gone(videoShgk);
                ViewHelper.gone(videoMenu);
            } else if(uiStyle == UI_STYLE_SUBJECT_LIST
                    || uiStyle == UI_STYLE_LIST
                    || uiStyle == UI_STYLE_TOPIC) {
                ViewHelper.visible(videoTitle);
                ViewHelper.gone(videoFinish);
                ViewHelper.gone(videoFinishProxy);
                ViewHelper.gone(videoAlphaFinish);
                ViewHelper.gone(videoShgk);
                ViewHelper.gone(videoMenu);
            } else {
                if (uiStyle == UI_STYLE_PGC_DETAIL){
                    ViewHelper.gone(videoShgk);
                } else {
                    ViewHelper.visible(videoShgk);
                }
                ViewHelper.gone(videoTitle);
                ViewHelper.visible(videoFinish);
                ViewHelper.visible(videoFinishProxy);
                ViewHelper.visible(videoAlphaFinish);
                ViewHelper.visible(videoMenu);
            }
        } else {
            ViewHelper.gone(videoShgk);
            ViewHelper.visible(videoMenu);
            ViewHelper.visible(videoTitle);
            ViewHelper.visible(videoFinish);
            ViewHelper.visible(videoFinishProxy);
            ViewHelper.visible(videoAlphaFinish);
        }
    }

    /**
     * 浮层动画显示
     * @param endRunnable
     */
    private void animCtrlIn(final Runnable endRunnable) {
        // The rate button animates with the panel only at normal speed, when not recording and not
        // on the system player; at other speeds show and hide control it.
        Logger2.debug(TAG, "animCtrlIn");
        ViewHelper.animIn(videoCtrlBox, endRunnable);
        if (PLAY_RATE == PLAY_RATE_NORMAL && !isRecording() && !mPlayerViewProxy.isSystemPlayer()){
            ViewHelper.animIn(changePlayRateLayout, endRunnable);
        }
        animCtrlInExtraView();
    }

    private void animCtrlOut(Runnable runnable) {
        Logger2.debug(TAG, "animCtrlOut");
        ViewHelper.animOut(videoCtrlBox, 0, runnable);
        if (PLAY_RATE == PLAY_RATE_NORMAL && !isRecording() && !mPlayerViewProxy.isSystemPlayer()) {
            ViewHelper.animOut(changePlayRateLayout, 0, runnable);
        }
        animCtrlOutExtraView();
    }

    /**
     * When the host forbids hiding, only at_once views animate out and the check repeats after
     * DEFAULT_TIMEOUT; otherwise every extra view animates out.
     */
    private void animCtrlOutExtraView() {
        handler.removeMessages(MESSAGE_HIDE_EXTRA_VIEW);
        if (extraViews != null && !extraViews.isEmpty()) {
            if (onExtraCtrlListener != null && !onExtraCtrlListener.canHideExtra()) {
                for (View view : extraViews) {
                    if ("at_once".equals(view.getTag())) {
                        ViewHelper.animOut(view);
                    }
                }

                handler.sendEmptyMessageDelayed(MESSAGE_HIDE_EXTRA_VIEW, DEFAULT_TIMEOUT);
                return;
            }
            ViewHelper.animOut(extraViews.toArray(new View[extraViews.size()]));
        }
    }

    private void animCtrlInExtraView() {
        handler.removeMessages(MESSAGE_HIDE_EXTRA_VIEW);
        if (extraViews != null && !extraViews.isEmpty()) {
            ViewHelper.animIn(extraViews.toArray(new View[extraViews.size()]));
        }
    }
    private void cancelAnim() {
        // Stops running overlay animations so their end runnables no longer drive the panel.
        ViewHelper.animCancel(videoCtrlBox);
        if (extraViews != null) {
            for (View extraView : extraViews) {
                ViewHelper.animCancel(extraView);
            }
        }
    }

    /**
     * 展示中央开始暂停按钮的浮层
     */
    private void showCenterBox() {
        ViewHelper.visible(videoCenterBox);
    }

    private void hideCenterBox() {
        ViewHelper.invisible(videoCenterBox);
    }

    private void showPlayRate() {
        // Cancels the pending auto-hide; the button is dimmed to 0.7 while paused.
        handler.removeMessages(MESSAGE_HIDE_PLAY_RATE);
        ViewHelper.visible(changePlayRateLayout);
        changePlayRateLayout.setAlpha(isPause() ? 0.7f : 1.0f);
        showPlayRateAnim();
    }

    /**
     * 浮层的隐藏
     */
    private void hide() {
        // At normal speed the rate button is hidden with its spin stopped; at other speeds it
        // stays, dimmed to 0.7. The floating mute indicator then reflects the mute state.
        isShowControlPanel = false;
        handler.removeMessages(MESSAGE_SHOW_PROGRESS);
        hideCenterBox();
        ViewHelper.gone(videoFinish2);
        ViewHelper.gone(videoTopBox);
        ViewHelper.gone(videoBottomBox);
        ViewHelper.gone(bottomProgress);
        ViewHelper.gone(view_jky_player_tip_control);
        handler.removeMessages(MESSAGE_HIDE_PLAY_RATE);
        if (PLAY_RATE == PLAY_RATE_NORMAL) {
            stopPlayRateAnim();
            changePlayRateLayout.setAlpha(1f);
            ViewHelper.gone(changePlayRateLayout);
        } else {
            changePlayRateLayout.setAlpha(0.7f);
        }

        visibleGlobalMute(true);
    }

    private void hideExtraViews() {
        // Same rule as animCtrlOutExtraView but without animation: a host that forbids hiding
        // keeps all but the at_once views and is asked again after DEFAULT_TIMEOUT.
        if (extraViews != null) {

            if (onExtraCtrlListener != null && !onExtraCtrlListener.canHideExtra()) {
                for (View view : extraViews) {
                    if ("at_once".equals(view.getTag())) {
                        ViewHelper.invisible(view);
                    }
                }

                handler.sendEmptyMessageDelayed(MESSAGE_HIDE_EXTRA_VIEW, DEFAULT_TIMEOUT);
                return;
            }

            for (View view : extraViews) {
                ViewHelper.invisible(view);
            }
        }
    }
    /**
     * 显示标记为延迟隐藏的额外浮层
     */
    public void showExtraViews() {
        // Only delay-tagged views are affected; their running animations are cancelled first so
        // they stay visible.
        if (extraViews != null) {
            for (View view : extraViews) {
                if ("delay".equals(view.getTag())) {
                    ViewHelper.animCancel(view);
                    ViewHelper.visible(view);
                }
            }
        }
    }

    public float getVideoWidth() {
        // Returns the texture view's laid-out size in pixels, not the video frame size.
        return videoView.getWidth();
    }
    public float getVideoHeight() {
        return videoView.getHeight();
    }

}
