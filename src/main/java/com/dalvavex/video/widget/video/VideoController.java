/*
 * Connects one PlayerView to a portrait control layer and a full-screen control layer: it resolves
 * a video's play URL, starts playback and reacts to the player's events. Playback enters through
 * resumePlay, playAtPosition or replay. The first two may hand control to a pre-roll ad first;
 * then the path runs startPlay, URL fetch, playWithOrientation and doPlay, where the player is
 * configured and its listener is bound. Player events come back through one OnPlayListener and go
 * on to the host's PlayCallBack, to statistics, to watch-time counting for after-play ads, and to
 * completion handling that shows a next-video panel, an end tip or an ad. The static
 * currentController makes a controller that starts via resumePlay stop the one that played before
 * it, while share, more-menu, watch-later and dislike actions run from player menu callbacks and
 * dialogs.
 */
package com.dalvavex.video.widget.video;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvavex.config.AppPrefs;
import com.dalvavex.net.NetUtils;
import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.base.VideoPlayerActivity;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.base.network.ResponseListener;
import com.dalvavex.video.base.network.request.HttpRequest;
import com.dalvavex.video.base.url.UrlBuilder;
import com.dalvavex.video.counter.LongMaxStore;
import com.dalvavex.video.datamanager.DislikeReasonArray;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.income.AdSpaceManager;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.income.loader.AdLoader;
import com.dalvavex.video.income.view.premovie.PreMovieListener;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.prefetch.AutoPlaySettings;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareCallback;
import com.dalvavex.video.thirdpart.widget.DislikeDialog;
import com.dalvavex.video.thirdpart.widget.ShareClickListener;
import com.dalvavex.video.thirdpart.widget.ShareItemGroup;
import com.dalvavex.video.video.ShareLauncher;
import com.dalvavex.video.video.bean.VideoUrlFetcher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

import tv.danmaku.ijk.media.FullEmbedView;
import tv.danmaku.ijk.media.PlayerView;
import tv.danmaku.ijk.media.support.ScreenHelper;

/**
 * Child views are looked up in onFinishInflate, so this view expects to be inflated from a layout
 * that contains the container and portrait control layer; bindVideo uses both control layers
 * without null checks.
 */
public class VideoController extends RelativeLayout {

    private static final String TAG = "VideoController";

    /**
     * Shared by all instances: the controller that last called resumePlay. stopOtherController
     * reads and replaces it.
     */
    public static VideoController currentController;
    /**
     * Shared by all instances: the id of the last video handed to the player in doPlay, used to
     * decide whether the global play rate is reset.
     */
    private static String lastVideoId;

    private PlayerView player;

    private ViewGroup playerContainer;
    private VideoCtrlLayer portraitCtrlLayer;//视频控制器
    private VideoCtrlLayer fullCtrlLayer;
    private PlayCallBack callBack;
    /**
     * Opaque value from bindVideo, handed back unchanged to the host in onPlayIndex and
     * onPlayInfo.
     */
    private int playSource;
    /**
     * Runs the delayed doPlay after a forced rotation; pauseAll removes all its pending messages,
     * which cancels that delayed start.
     */
    private final Handler handler = new Handler();

    /**
     * Read when setVideoResInfo forwards it to the portrait layer, so it must be set before that
     * call to take effect.
     */
    private boolean pendingPreview;

    /**
     * Set by hide and cleared by startPlay; doPlay returns early while it is true, so a URL fetch
     * or delayed runnable that finishes after hide does not start playback.
     */
    private boolean released;

    private VideoResInfo videoResInfo;

    /**
     * -1 means the play starts from the beginning; onPrepared counts a play only in that case, so
     * resumed or seeked starts are not counted.
     */
    private int seekPosition = -1;

    /**
     * Start position kept for playFromCurrent, which resumes playback after an inline pre-roll ad
     * finishes or is skipped.
     */
    private int currentPosition = 0;

    private int uiStyle;//ui样式

    /**
     * Whether closing the more-menu dialog should turn auto-next back on; captured in showMoreMenu
     * before auto-next is switched off.
     */
    private boolean resumeOnDismiss;

    /**
     * Cleared by replay, resumePlay and playAtPosition; while true, onReport replaces the refer
     * extension with "preview".
     */
    boolean isPreview;

    /**
     * Host hooks for playback events. Every call made on it in this class is null-checked, except
     * the requestInfo calls in refreshControlLayer.
     */
    public interface PlayCallBack {

        void onPlayInfo(VideoResInfo info, int source);

        void onPlayIndex(int index);

        void onPlayEnd();

        /**
         * Receives 1 from notifyPlayNext, -1 from notifyPlayPause, and the player's own value
         * forwarded from onPlay.
         */
        void onPlayMode(int paused);

        /**
         * May return the next item at once, or return null and deliver it later through the
         * callback; callers here that pass null use only the return value.
         */
        VideoResInfo requestInfo(InfoCallback callback);

        void onWatchLaterClick();

        void onNextClick();

        /**
         * Its result is what isPlayAllowed returns; a true result also stops the after-play ad
         * from loading or showing.
         */
        boolean isFreePlay();

        void onError2(int errorType, int errorCode);

        void onProgressChange(int duration, int currentPosition);

        void onInfoChanged(VideoResInfo resInfo);

        void onStart2();

        void onStop2();

        void onResume2();

        void onPause2();

        void onFinish();
    }

    /**
     * Receives next-video info that requestInfo could not return at once.
     */
    public interface InfoCallback {
        void onInfoLoaded(VideoResInfo videoResInfo);
    }

    public VideoController(Context context) {
        this(context, null);
    }

    public VideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void release() {
    }

    @Override
    protected void onFinishInflate() {
        // Children exist only after inflation completes, so lookup must follow the super call.
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
        playerContainer = findViewById(R.id.adapter_video_container);
        portraitCtrlLayer = findViewById(R.id.adapter_player_control);
        Logger2.debug(TAG, "controller = " + portraitCtrlLayer);
        // Inside the full player activity the activity's own full-screen layer is reused;
        // elsewhere one is inflated, and the null check keeps an already set layer.
        if (getContext() instanceof VideoPlayerActivity) {
            fullCtrlLayer = ((VideoPlayerActivity) getContext()).getControlLayer();
        } else if (fullCtrlLayer == null) {
            // Inflated with no parent; it reaches the screen only after doPlay hands it to the
            // player through setFullCtrlView.
            fullCtrlLayer = (VideoFullCtrlLayer) LayoutInflater.from(getContext()).inflate(R.layout.video_controller_full_imp_layout, null, false);
        }
    }

    public void setPlayer(PlayerView player) {
        this.player = player;
    }

    public PlayerView getPlayer() {
        return player;
    }

    public void setVideoResInfo(VideoResInfo resInfo) {
        // Both layers get the new info; the portrait layer also gets the current pendingPreview
        // flag.
        this.videoResInfo = resInfo;
        if (portraitCtrlLayer != null)
            portraitCtrlLayer.setVideoInfo(resInfo, pendingPreview);
        if (fullCtrlLayer != null)
            fullCtrlLayer.setCurrentVideo(resInfo);
    }

    public VideoResInfo getVideoResInfo() {
        return videoResInfo;
    }

    /**
     * Needs player non-null and both control layers present, because style and attach calls are
     * made without checks.
     */
    public void bindVideo(int playSource, VideoResInfo resInfo, PlayerView player, PlayCallBack callBack) {
        this.playSource = playSource;
        this.videoResInfo = resInfo;
        this.player = player;

        // A null callback keeps whatever callback was set before instead of clearing it.
        if (callBack != null)
            setCallBack(callBack);

        // The style is applied before the layers attach, so they see the player in its final
        // style.
        this.player.setStyle(uiStyle);
        portraitCtrlLayer.attach(this, player);
        fullCtrlLayer.attach(this, player);


        setVideoResInfo(resInfo);

        // Passes the resolved page URL and id to the setters; for a null info both are empty
        // strings.
        setWapUrl(resolveWapUrl(resInfo));
        setVideoId(resInfo == null ? "" : resInfo.videoId);
    }

    /**
     * A null info gives ""; an empty wapUrl falls back to a detail URL built from the video id, so
     * for an info with id "42" and no wapUrl the result is buildDetailUrl("42").
     */
    private String resolveWapUrl(VideoResInfo info) {
        if (info == null) {
            return "";
        }

        String url = info.wapUrl;
        if (TextUtils.isEmpty(url)) {
            url = VideoResInfo.buildDetailUrl(info.videoId);
        }
        return url;
    }

    /**
     * Clearing the callback also removes the player's play listener, so player events stop
     * reaching this controller until doPlay binds a new one; player must already be set.
     */
    public void setCallBack(PlayCallBack playCallBack) {
        callBack = playCallBack;
        if (callBack == null)
            player.setOnPlayListener(null);
    }

    public void setPrePlayEnabled(boolean enabled) {
        player.enablePrePlay(enabled);
    }

    public void setNextPlayEnabled(boolean enabled) {
        player.enableNextPlay(enabled);
    }

    public void setWatchLaterEnabled(boolean enabled) {
        player.enableWatchLater(enabled);
    }

    public void setPendingPreview(boolean pendingPreview) {
        this.pendingPreview = pendingPreview;
    }

    public void setUiStyle(int uiStyle) {
        this.uiStyle = uiStyle;
    }

    public int getUiStyle() {
        return uiStyle;
    }

    /**
     * Starts from position 0 without the pre-roll ad check; seekPosition keeps the value set by
     * the last resumePlay or playAtPosition, so that value decides whether onPrepared counts this
     * play.
     */
    public void replay() {
        isPreview = false;
        startPlay(videoResInfo, 0);
    }

    /**
     * 播放前广告拦截
     *
     * @return true 表示已拦截播放，由广告层接管播放
     */
    private boolean tryShowIncomeAd() {
        // Local videos never get a pre-roll ad; onSkip of the inline ad also sets this flag so the
        // same info object is not intercepted again.
        if (videoResInfo.isLocal) {
            return false;
        }

        // The before-play slot may be absent, in which case playback goes ahead directly.
        AdLoader loader = AdSpaceManager.getBeforePlaySlot();
        if (loader != null) {
            // A polled ad is shown inline and the caller stops; playback continues later from the
            // ad listener's onFinish or onSkip.
            NativeAdInfo ad = loader.pollAd(true);
            if (ad != null) {
                showPreMovieInline(ad);
                return true;
            }
        }
        return false;
    }

    /**
     * Resumes from the position the player stored for this video id, after stopping any other
     * controller that was playing.
     */
    public void resumePlay() {
        stopOtherController();
        int position = PlayerView.getPosition(videoResInfo.videoId);
        // A missing stored position, reported as a negative number, starts from 0.
        if (position < 0)
            position = 0;
        isPreview = false;
        // Stored 0 gives seekPosition -1, so the play is counted in onPrepared; stored 15000 gives
        // seekPosition 15000 and the play is not counted.
        seekPosition = position == 0 ? -1 : position;
        currentPosition = position;

        // If an ad takes over, playFromCurrent runs later from the ad listener with the
        // currentPosition saved above.
        if (tryShowIncomeAd()) {
            return;
        }

        playFromCurrent();
    }

    private void playFromCurrent() {
        startPlay(videoResInfo, currentPosition);
    }

    /**
     * Only forwards onFinish to the host, if a callback is set.
     */
    public void onPlayRequested() {
        if (callBack != null)
            callBack.onFinish();
    }

    /**
     * Same as resumePlay but with a caller-chosen position: playAtPosition(0) marks a fresh,
     * counted play, while playAtPosition(8000) seeks to 8000.
     */
    public void playAtPosition(int position) {
        seekPosition = position == 0 ? -1 : position;
        isPreview = false;
        currentPosition = position;

        if (tryShowIncomeAd()) {
            return;
        }

        startPlay(videoResInfo, position);
    }

    public void hide() {
        // The flag is set first so a pending URL fetch or delayed start that arrives later sees it
        // in doPlay and does nothing.
        released = true;
        pauseAll();
        if (portraitCtrlLayer != null) {
            portraitCtrlLayer.onHide();
        }
        release();
    }

    /**
     * 停止另一个VideoController上的播放
     */
    private void stopOtherController() {
        // Acts only when a different controller is registered: that controller's idle cover is
        // hidden, and this controller's player is stopped and its controls reset to 0 before
        // playback starts.
        if (currentController != null && currentController != this) {
            currentController.hideIdle();
            currentController = null;
            player.stopPlayVideo();
            player.resetController(0,true);
        }
        // Registers this controller as current whether or not another controller was stopped.
        currentController = VideoController.this;
    }

    private void startPlay(final VideoResInfo info, final int position) {
        if (info == null) {
            return;
        }
        // The player's video id is set before any fetch, so the fetch callbacks can compare it and
        // drop results for a video the user has already left.
        player.setVideoId(info.videoId);
        released = false;
        // Shows the cover image while the URL is fetched or the player starts.
        showIdle();

        if (callBack != null) {
            callBack.onPlayIndex(playSource);
        }

        // With a URL already present, playback starts at once; the fetch that follows only checks
        // whether the video has gone offline meanwhile.
        if (!TextUtils.isEmpty(info.getUrl())) {
            playWithOrientation(info, position);

            VideoUrlFetcher.fetchPlayUrlNow(getContext(),
                    info, new Runnable() {
                        @Override
                        public void run() {
                            // Acts only while the player still holds this video, so a late result
                            // cannot stop a different video.
                            if (info.type == 200000
                                    && info.videoId != null && info.videoId.equals(player.getVideoId())) {//视频下线
                                stopAndReset();
                                showOfflineError(info);
                            }
                        }
                    });
        } else {
            // Without a URL, playback waits for the asynchronous fetch.
            VideoUrlFetcher.fetchPlayUrl(getContext(),
                    info, new Runnable() {
                        @Override
                        public void run() {
                            //能保证是用户点的当前的视频
                            if (info.videoId != null && info.videoId.equals(player.getVideoId())) {
                                if (info.type == 200000) {//视频下线
                                    stopAndReset();
                                    showOfflineError(info);
                                } else if (!TextUtils.isEmpty(info.getUrl())) {
                                    playWithOrientation(info, position);
                                } else {
                                    handlePlayError(info.type);
                                }
                            }
                        }
                    });
        }
    }

    private void stopAndReset() {
        // Stops the player and resets its controls to 0, then hides the cover on whichever layer
        // matches the current orientation.
        player.stopPlayVideo();
        player.resetController(0,true);
        if (!player.isPortrait()) {
            fullCtrlLayer.hideIdle();
        } else {
            portraitCtrlLayer.hideIdle();
        }
    }

    private void showOfflineError(VideoResInfo info) {
        if (info == null) {
            return;
        }
        // Shows a toast and passes the info to onInfoChanged so the host can update it.
        ToastUtil.showLong(getContext(), R.string.text_error_offline_tips);

        if (callBack != null)
            callBack.onInfoChanged(info);
    }

    /**
     * 显示首图
     */
    public void showIdle() {
        // Like the helpers that follow, picks the layer by the player's current orientation;
        // player must be set.
        if (player.isPortrait()) {
            portraitCtrlLayer.showIdle();
        } else {
            fullCtrlLayer.showIdle();
        }
    }

    public void hideIdle() {
        if (player.isPortrait()) {
            portraitCtrlLayer.hideIdle();
        } else {
            fullCtrlLayer.hideIdle();
        }
    }

    /**
     * Calls requestInfo directly, so it expects a callback to be set; the next item comes only
     * from the synchronous return, since no InfoCallback is passed.
     */
    public void refreshControlLayer() {
        if (player.isPortrait()) {
            portraitCtrlLayer.showNextVideo(isPlayAllowed(), callBack.requestInfo(null));
            portraitCtrlLayer.showEndTip(isPlayAllowed(), null);
        } else {
            fullCtrlLayer.showNextVideo(isPlayAllowed(), callBack.requestInfo(null));
            fullCtrlLayer.showEndTip(isPlayAllowed(), null);
        }
    }

    private void showTip(String info) {
        if (player.isPortrait()) {
            portraitCtrlLayer.showTip(info);
        } else {
            fullCtrlLayer.showTip(info);
        }
    }

    public boolean isControlShowing() {
        if (player.isPortrait()) {
            return portraitCtrlLayer.isShowing();
        } else {
            return fullCtrlLayer.isShowing();
        }
    }

    private void handlePlayError(int errorCode) {

        // In the normal style any fetch failure just hides the cover and shows a network toast;
        // other styles show an in-player message.
        if (uiStyle == PlayerView.UI_STYLE_NORMAL) {
            hideIdle();
            ToastUtil.showShort(getContext(), R.string.network_failed);
        } else {

            // The offline case fills the layer for the current orientation with the next item and
            // an end tip that carries the offline text.
            if (errorCode == 200000) {//视频下线
                final String offlineText = getContext().getString(R.string.text_error_offline);

                if (!player.isPortrait()) {

                    if (callBack != null) {
                        // Both paths are wired: the callback handles a next item delivered later,
                        // and the check below handles one returned at once.
                        VideoResInfo info = callBack.requestInfo(new InfoCallback() {
                            @Override
                            public void onInfoLoaded(VideoResInfo info) {
                                fullCtrlLayer.showNextVideo(isPlayAllowed(), info);
                                fullCtrlLayer.showEndTip(isPlayAllowed(), offlineText);
                            }
                        });
                        if (info != null) {
                            fullCtrlLayer.showNextVideo(isPlayAllowed(), info);
                            fullCtrlLayer.showEndTip(isPlayAllowed(), offlineText);
                        }
                    }
                } else {
                    if (callBack != null) {
                        VideoResInfo info = callBack.requestInfo(new InfoCallback() {
                            @Override
                            public void onInfoLoaded(VideoResInfo info) {
                                portraitCtrlLayer.showNextVideo(isPlayAllowed(), info);
                                portraitCtrlLayer.showEndTip(isPlayAllowed(), offlineText);
                            }
                        });
                        if (info != null) {
                            portraitCtrlLayer.showNextVideo(isPlayAllowed(), info);
                            portraitCtrlLayer.showEndTip(isPlayAllowed(), offlineText);
                        }
                    }
                }

                // The lost-video event uses the field's video id and is sent in both orientations,
                // even when no callback is set.
                StatReporter.onEvent(AppContextHolder.getContext(),
                        "scream_error", videoResInfo.videoId, "videolost");
            } else {
                String tip;
                // A missing connection gives the network-failure tip; with a connection the
                // failure is shown as a load timeout.
                if (!NetUtils.isNetworkConnected(true)) {
                    tip = getContext().getString(R.string.network_failed);
                } else {
                    tip = getContext().getString(R.string.text_loading_timeout);
                }

                showTip(tip);
            }
        }
    }

    private void playWithOrientation(final VideoResInfo info, final int position) {
        Logger2.debug(TAG, "onPlayerClick getVideoUrl = " + info.hashCode() +
                info.getUrl());
        // In the normal style a landscape screen is first turned to portrait; the context must be
        // an Activity for these casts.
        if (uiStyle == PlayerView.UI_STYLE_NORMAL
                && ScreenHelper.getScreenOrientation((Activity) getContext()) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Waits 500 ms so the rotation can settle before the player attaches; hide or pauseAll
            // cancels this, and doPlay also checks released.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doPlay(info, position);
                }
            }, 500);
        } else {
            doPlay(info, position);
        }
    }

    /**
     * Watched progress needed before the after-play ad is preloaded.
     */
    private int firstTriggerMs = 4000;
    /**
     * Watched progress needed before a completed video may show the after-play ad.
     */
    private int secondTriggerMs = 10000;
    private boolean incomeEnabled = true;

    /**
     * Ensures the after-play ad is requested once per watch session until resetWatchState clears
     * it.
     */
    private AtomicBoolean incomeTriggered = new AtomicBoolean(false);
    /**
     * Sum of forward progress steps, not the raw position, so seeking forward is not counted as
     * watched.
     */
    private int watchedDuration;
    /**
     * Highest progress value counted so far.
     */
    private int lastProgress;

    /**
     * Counts forward steps only: with lastProgress 3000, a tick at 3500 adds 500; a seek back to
     * 1000 is ignored and lastProgress stays 3000, so nothing is added again until progress passes
     * 3000.
     */
    private void accumulateWatch(int currentProgress) {
        if (!incomeEnabled) return;

        int delta = currentProgress - lastProgress;
        if (delta <= 0) return;

        watchedDuration += delta;
        lastProgress = currentProgress;

        tryTriggerIncome();
    }

    private void tryTriggerIncome() {
        if (incomeTriggered.get()) return;
        if (watchedDuration < firstTriggerMs) return;
        // While free play is allowed no after-play ad is preloaded.
        if (isPlayAllowed()) return;

        AdLoader loader = AdSpaceManager.getAfterPlaySlot();
        if (loader == null) return;

        // The flag is set before the load so later progress ticks cannot start a second load.
        incomeTriggered.set(true);
        // Preloads one ad so fetchIncomeAd can poll it when the video completes.
        loader.loadAds(1);
    }

    private NativeAdInfo fetchIncomeAd() {
        // All four conditions must hold: for example watchedDuration 12000 in portrait without
        // free play qualifies, while 9000 or a landscape player returns null.
        boolean canShow = incomeEnabled
                && watchedDuration >= secondTriggerMs
                && player.isPortrait()
                && !isPlayAllowed();
        if (!canShow) return null;

        AdLoader loader = AdSpaceManager.getAfterPlaySlot();
        if (loader == null) return null;

        return loader.pollAd(false);
    }

    /**
     * 播放完成后的广告
     */
    private void showPreMovie(final View finalView, NativeAdInfo adInfo) {
        // After-play ad: each exit path clears the watch counters so the next viewing starts
        // counting from zero.
        if (portraitCtrlLayer != null) {
            portraitCtrlLayer.setVisibility(VISIBLE);
            final boolean compact = isCompactMode();
            portraitCtrlLayer.showAd(adInfo, new PreMovieListener() {
                @Override
                public void onReplay() {
                    resetWatchState();
                    replay();
                }

                @Override
                public void onExit() {
                    resetWatchState();
                    onBack();
                }

                @Override
                public void onFinish() {
                    resetWatchState();
                    // Finishing or skipping the ad falls through to the normal end screen for the
                    // parent view.
                    showDetailAfterComplete(finalView);
                }

                @Override
                public void onSkip() {
                    resetWatchState();
                    showDetailAfterComplete(finalView);
                }
            }, compact, true);
        }
    }

    /**
     * Pre-roll ad shown before playback: finishing it resumes from currentPosition.
     */
    private void showPreMovieInline(NativeAdInfo adInfo) {
        if (portraitCtrlLayer != null) {
            portraitCtrlLayer.setVisibility(VISIBLE);
            final boolean compact = isCompactMode();
            portraitCtrlLayer.showAd(adInfo, new PreMovieListener() {
                @Override
                public void onReplay() {
                }

                @Override
                public void onExit() {
                    onBack();
                }

                @Override
                public void onFinish() {
                    playFromCurrent();
                }

                @Override
                public void onSkip() {
                    // Marking the info local stops tryShowIncomeAd from showing another pre-roll
                    // for this info object, then playback resumes.
                    videoResInfo.isLocal = true;
                    playFromCurrent();
                }
            }, compact, false);
        }
    }

    /**
     * Clears the once-per-session ad flag and both progress counters; only the after-play ad
     * listener calls it.
     */
    private void resetWatchState() {
        incomeTriggered.set(false);
        watchedDuration = 0;
        lastProgress = 0;
    }

    protected void onBack() {
        // The player handles back first, for example to leave full screen; only if it does not
        // consume the event is the hosting Activity finished.
        if (!player.onBackPressed()) {
            if (getContext() instanceof Activity) {
                ((Activity) getContext()).finish();
            }
        }
    }

    private boolean isCompactMode() {
        // These four styles make the ad view compact.
        return uiStyle == PlayerView.UI_STYLE_NORMAL
                || uiStyle == PlayerView.UI_STYLE_PGC_DETAIL
                || uiStyle == PlayerView.UI_STYLE_UGC_DETAIL
                || uiStyle == PlayerView.UI_STYLE_MY_PRODUCT;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops auto-next countdowns and any delayed start before the view leaves the window.
        pauseAll();
        super.onDetachedFromWindow();
    }

    /**
     * Relays player lifecycle events to the app-wide listener in VideoHelper, adding this view's
     * context; each call re-checks that a listener is registered.
     */
    private PlayerView.PlayControlListener playControlListener = new PlayerView.PlayControlListener() {
        @Override
        public void OnStart(String videoId) {
            if (VideoHelper.get().getPlayListener() != null) {
                VideoHelper.get().getPlayListener().
                        OnStart(getContext(), videoId);
            }
        }

        @Override
        public void OnPause(String videoId) {
            if (VideoHelper.get().getPlayListener() != null) {
                VideoHelper.get().getPlayListener().
                        OnPause(getContext(), videoId);
            }
        }

        @Override
        public void OnResume(String videoId) {
            if (VideoHelper.get().getPlayListener() != null) {
                VideoHelper.get().getPlayListener().
                        OnResume(getContext(), videoId);
            }
        }

        @Override
        public void OnPlayFinish(String videoId) {
            if (VideoHelper.get().getPlayListener() != null) {
                VideoHelper.get().getPlayListener().
                        OnPlayFinish(getContext(), videoId);
            }
        }

        @Override
        public void OnPlayExit(String videoId) {
            if (VideoHelper.get().getPlayListener() != null) {
                VideoHelper.get().getPlayListener().
                        OnPlayExit(getContext(), videoId);
            }
        }

        @Override
        public void OnFullScreen(String videoId, boolean isFullScreen) {
            if (VideoHelper.get().getPlayListener() != null) {
                VideoHelper.get().getPlayListener().
                        OnFullScreen(getContext(), videoId, isFullScreen);
            }
        }
    };

    /**
     * 播放视频
     */
    private void doPlay(final VideoResInfo info, final int position) {
        // Ends here after hide, which covers URL fetches and delayed starts that complete later.
        if (released) {
            return;
        }

        Logger2.debug(TAG, "playImp getVideoUrl = " + info.hashCode() +
                info.getUrl());

        // Nothing is played without a URL; the fetch paths handle that case before reaching here.
        if (TextUtils.isEmpty(info.getUrl())) {
            return;
        }

        if (callBack != null) {
            callBack.onPlayInfo(info, playSource);
        }
        player.setCoverUrl(videoResInfo == null ? "" : videoResInfo.coverUrl);
        // The player gets the full-screen layer and the inline container each time, so a later
        // orientation switch has both available.
        player.setFullCtrlView(fullCtrlLayer);
        player.setPlayerContainer(playerContainer);
        // When the player is already full screen, the full embed view is reused if it exists;
        // otherwise the screen is turned to portrait and the inline container is used.
        if (!player.isPortrait()) {
            FullEmbedView fullEmbedView = player.getFullEmbedView();
            if (fullEmbedView != null) {
                fullEmbedView.setVisibility(View.VISIBLE);
                player.addView(fullEmbedView);
            } else {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

                player.addView(playerContainer);
            }
        } else {
            player.addView(playerContainer);
        }

        // Uses the container's current size, which is 0 by 0 if it has not been laid out yet.
        player.setPlayerWH(playerContainer.getWidth(), playerContainer.getHeight());

        player.setTitle(info.title);

        player.setCtrlListener(playControlListener);

        // A timeline position of 3 gives the extension "timeline_3"; a negative position gives "".
        player.setRefer(info.refer, info.timelinePos >= 0 ? "timeline_" + info.timelinePos : "");

        // A new OnPlayListener replaces the previous one on each play.
        bindPlayerListeners();

        player.setCoverUrl(videoResInfo.coverUrl);
        player.setVideoUrlId(videoResInfo.getUrlHash());
        player.setDefaultDurationStr(videoResInfo.durationText);

        // The global play rate returns to 1 when a different video starts; replaying the same id
        // keeps the chosen rate.
        if (!TextUtils.equals(info.videoId, lastVideoId)) {
            PlayerView.PLAY_RATE = 1f;
        }
        lastVideoId = info.videoId;

        // Any value other than -1, including 0, uses the positioned play call.
        if (position != -1) {
            // 指定开始播放的位置
            player.play(info.getUrl(), position, info.videoId);
        } else {
            player.play(info.getUrl(), info.videoId);
        }

        Logger2.debug(TAG, "controller = " + portraitCtrlLayer.hashCode());
        // One play event is reported per successful doPlay.
        StatReporter.onPlayEvent(getContext(),
                "EV_play", StatReporter.getSessionId(), StatReporter.getChannel());
    }

    /**
     * Shows or hides only the portrait layer; the full-screen layer is left as it is.
     */
    public void setVisible(boolean visible) {
        if (portraitCtrlLayer != null) {
            portraitCtrlLayer.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    private void bindPlayerListeners() {
        player.setOnPlayListener(new PlayerView.OnPlayListener() {
            @Override
            public void onPrepared() {
                // Counts a play only for fresh starts, when seekPosition is -1, passing the info's
                // playCount and 1 for this video id.
                if (seekPosition == -1) {
                    LongMaxStore.getInstance().increase(videoResInfo.videoId,
                            videoResInfo.playCount, 1);
                }
            }

            @Override
            public void onComplete(int viewMode) {
                // A view mode of -1 skips the host end callback and the completion event, but
                // completion handling and the stats flush below still run.
                if (viewMode != -1) {
                    if (callBack != null) {
                        callBack.onPlayEnd();
                    }
                    StatReporter.onPlayEvent(getContext(),
                            "EV_complete",
                            StatReporter.getSessionId(),
                            StatReporter.getChannel());
                }
                handleComplete(viewMode);
                VideoStatHelper.flushPlayStats(AppContextHolder.getContext());
            }

            @Override
            public void onError(int extra, int errorCode) {
                if (callBack != null) {
                    callBack.onError2(extra, errorCode);
                }
            }

            @Override
            public void onInfo(int key, int value) {

            }

            @Override
            public void onStat(String event, long userTime, long duration, long stallTime,
                               long skipTime) {
                reportStat(event, userTime, duration, stallTime, skipTime);
            }

            @Override
            public void onQdasEvent(String eventId, String label, String subEventId, String values, String opt) {
                StatReporter.onEvent(getContext(), eventId, label, subEventId, values, opt);
            }

            @Override
            public void onQdasEvent(String eventId, String value, String subEventId, String opt) {
                // Load time is measured from when the URL fetch started for this id; the start
                // time is taken from VideoUrlFetcher by id.
                if ("scream_loadtime".equals(eventId)) {//视频播放加载时间
                    long now = System.currentTimeMillis();
                    long fetchTime = VideoUrlFetcher.takeStartTimeByVid(value);
                    // 30 * 60 * 1000 is 1,800,000 ms; a missing start time or an older one reports
                    // 0, otherwise seconds, so a fetch 2500 ms ago reports "2.5".
                    if (fetchTime <= 0 || (now - fetchTime) >= 30 * 60 * 1000) {//请求地址距离播放超过半个小时
                        StatReporter.onEvent(getContext(),
                                eventId,
                                value, subEventId, String.valueOf(0));
                    } else {
                        StatReporter.onEvent(getContext(),
                                eventId,
                                value, subEventId, String.valueOf((now - fetchTime) / 1000F));
                    }
                } else {
                    StatReporter.onEvent(getContext(),
                            eventId,
                            value, subEventId, opt);
                }
            }

            @Override
            public void onReport(int viewMode, String action, String videoId, String subEventId, String opt) {
                // The refer pair comes from the current info; a result that is not exactly two
                // entries sends nothing.
                if (videoResInfo == null) {
                    return;
                }

                String[] ref = VideoStatHelper.buildRefer(videoResInfo, viewMode, true);
                if (ref != null && ref.length == 2) {
                    // Preview overrides the extension; otherwise only the list style rewrites it
                    // to "normal".
                    if (isPreview) {
                        ref[1] = "preview";
                    } else {
                        if (viewMode == PlayerView.UI_STYLE_LIST) {
                            ref[1] = "normal";
                        }
                    }

                    Logger2.debug(TAG, action + " video:" + videoResInfo.videoId + ",refer:" + ref[0] + ",ext:" + ref[1]);
                    VideoStatHelper.reportAction(viewMode, action, videoId, subEventId,
                            opt, videoResInfo.timelinePos, ref[0], ref[1]);
                }
            }

            @Override
            public void onPortrait(Object extra) {
                // The player reports a return to portrait; see handlePortrait.
                handlePortrait(extra);
            }

            @Override
            public void onPlay(int initStatus) {
                if (callBack != null) {
                    callBack.onPlayMode(initStatus);
                }
            }

            @Override
            public void onMethodOverride(int methodId) {
                // Menu ids from the player are mapped to share, more-menu and next actions in
                // handleMenuAction.
                handleMenuAction(methodId);
            }

            @Override
            public void onWatchLater() {
                if (callBack != null)
                    callBack.onWatchLaterClick();
            }

            @Override
            public long getVideoSize() {
                // With no info the size is reported as 0.
                return videoResInfo == null ? 0 : videoResInfo.getSize();
            }

            @Override
            public void onBufferingStat(String event, long duration) {
                // The PGC detail style records under "detail"; all other styles use "detail2".
                VideoStatHelper.recordBuffering(getContext(), event, duration,
                        uiStyle == PlayerView.UI_STYLE_PGC_DETAIL ? "detail" : "detail2");
            }

            @Override
            public boolean addedWatchLater(String videoId) {
                // Reports every video as already added to watch later.
                return true;
            }

            @Override
            public void onDanmuSwitcherChange() {

            }

            @Override
            public void onProgressChange(int duration, int currentPosition) {
                if (callBack != null)
                    callBack.onProgressChange(duration, currentPosition);
                // Progress goes to the host first, then feeds the after-play ad watch counter.
                accumulateWatch(currentPosition);
            }

            @Override
            public boolean danmuGlobalEnable() {
                // Danmu stays enabled unless the cloud config preference turns it off.
                return AppPrefs.getBoolean("cloud_config_file",
                        "danmu_switcher",
                        true);
            }

            @Override
            public String getWapUrl() {
                // Uses the same fallback as bindVideo, so the player's share URL follows the
                // current info.
                return resolveWapUrl(videoResInfo);
            }

            @Override
            public String getTitle() {
                return videoResInfo == null ? "" : videoResInfo.title;
            }

            @Override
            public void fullViewChanged(boolean isFullView) {
            }

            @Override
            public void changePlayRate(float rate) {
                if (videoResInfo == null)
                    return;
                String ref;
                // Exact float matches: 1.8 reports "2", 3.8 reports "4", any other rate including
                // 1.0 reports "1".
                if (rate == 1.8f) {
                    ref = "2";
                } else if (rate == 3.8f) {
                    ref = "4";
                } else {
                    ref = "1";
                }
                StatReporter.onEvent(AppContextHolder.getContext(),
                        "scream_play",
                        videoResInfo.videoId,
                        "fastplay",
                        ref);
            }

            @Override
            public void onStartCalled() {
                if (callBack != null)
                    callBack.onStart2();
            }

            @Override
            public void onStopCalled() {
                if (callBack != null)
                    callBack.onStop2();
            }

            @Override
            public void onResumeCalled() {
                if (callBack != null)
                    callBack.onResume2();
            }

            @Override
            public void onPauseCalled() {
                if (callBack != null)
                    callBack.onPause2();
            }
        });
    }

    private void handleMenuAction(int menuId) {
        // 1 opens the share dialog, 2 the more menu, 3 asks the host for the next video; other ids
        // are ignored.
        switch (menuId) {
            case 1:// 分享按钮
                share();
                break;
            case 2:// 更多按钮
                showMoreMenu();
                break;
            case 3:
                // 播放下一个
                onMoreAction();
                break;
            default:
                break;
        }
    }

    /**
     * True when pauseForShare actually paused the player, so resumeRunnable knows whether to
     * resume it.
     */
    private boolean resumeAfterShare = false;

    public void share() {
        // Without current info there is nothing to share, so no dialog or event is produced.
        if (null == videoResInfo) {
            return;
        }

        if (player != null) {
        }

        // On close, a portrait player gets its orientation handling back after share disabled it.
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (player != null && player.isPortrait())
                    player.updateOrientation();
            }
        };

        // The group's click listeners come from createShareListeners: poster, copy link and other
        // apps, in that order.
        final ShareItemGroup group = ShareLauncher.createShareGroup(getContext(),
                videoResInfo,
                "detail",
                ShareHelper.ShareType.SHARE_VIDEO,
                "clickshare",
                createShareListeners());
        // resumeRunnable is handed to the dialog so playback paused by pauseForShare can be
        // resumed.
        ShareLauncher.showShareDialog(getContext(),
                resumeRunnable,
                "detail",
                onDismissListener,
                "clickshare",
                group, new ShareCallback() {
                    @Override
                    public void onShareCancel() {
                        StatReporter.onEvent(
                                AppContextHolder.getContext(),
                                "scream_share2",
                                videoResInfo.videoId,
                                "clickshare_cancel",
                                "detail"
                        );
                    }

                    @Override
                    public void onShareSuccess() {
                    }

                    @Override
                    public void onShareFailure() {
                    }
                });

        // The click event is sent after the dialog is requested, under the share event with the
        // "clickshare" action.
        StatReporter.onEvent(
                AppContextHolder.getContext(),
                "scream_share2",
                videoResInfo.videoId,
                "clickshare",
                "detail"
        );

        // Orientation changes stay disabled while the dialog is open; the dismiss listener turns
        // them back on only for a portrait player.
        if (player != null)
            player.disableOrientation();
    }

    public void pauseForShare() {
        if (player != null) {
            // Remembers whether this call paused playback, so a player already paused is not
            // resumed later.
            resumeAfterShare = player.pauseOperation();
        }
    }


    /**
     * Each item runs its own action and then the base ShareClickListener click, with "clickshare"
     * and "detail" as labels.
     */
    private List<View.OnClickListener> createShareListeners() {
        List<OnClickListener> listeners = new ArrayList<>();
        // 海报
        listeners.add(new ShareClickListener(){
            @Override
            public void onClick(View v) {
                shareToPoster("clickshare", "detail");
                super.onClick(v);
            }
        });

        // 复制链接
        listeners.add(new ShareClickListener(){
            @Override
            public void onClick(View v) {
                copyLink("clickshare", "detail");
                super.onClick(v);
            }
        });
        // 更多
        listeners.add(new ShareClickListener(){
            @Override
            public void onClick(View v) {
                shareByIntent("clickshare", "detail");
                super.onClick(v);
            }
        });

        return listeners;
    }

    private void shareToPoster(String subEventId, String action) {
        // The click event is sent before navigation; any exception from opening the poster screen
        // is caught and ignored.
        StatReporter.onEvent(AppContextHolder.getContext(), "scream_share2", videoResInfo.videoId, "clickposter", action, subEventId);
        try {
            VideoNavigator.sharePoster(getContext(), videoResInfo, subEventId, action);
        } catch (Exception e) {

        }
    }

    private void copyLink(String subEventId, String action) {
        // One "share" event is sent before copying, then "share_suc" after the toast or
        // "share_fail" if any step throws, such as a missing clipboard service.
        StatReporter.onShareEvent(AppContextHolder.getContext(), "scream_share2", "share", action, subEventId, videoResInfo.videoId, "copyurl");
        try {
            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setText(buildCopyUrl(videoResInfo));
            ToastUtil.showShort(getContext(), AppContextHolder.getContext().getResources().getString(R.string.share_item_copy_success));
            StatReporter.onShareEvent(AppContextHolder.getContext(), "scream_share2", "share_suc", action, subEventId, videoResInfo.videoId, "copyurl");
        } catch (Exception e) {
            StatReporter.onShareEvent(AppContextHolder.getContext(), "scream_share2", "share_fail", action, subEventId, videoResInfo.videoId, "copyurl");
        }
    }

    private void shareByIntent(String subEventId, String action) {
        StatReporter.onShareEvent(AppContextHolder.getContext(), "scream_share2", "share", action, subEventId, videoResInfo.videoId, "other");
        try {
            // Sends the share URL as plain text through the system chooser; a failure to start it
            // is reported as "share_fail".
            Intent share_intent = new Intent();
            share_intent.setAction(Intent.ACTION_SEND);
            share_intent.setType("text/plain");
            share_intent.putExtra(Intent.EXTRA_TEXT, buildShareUrl(videoResInfo));
            share_intent = Intent.createChooser(share_intent, AppContextHolder.getContext().getResources().getString(R.string.share));
            getContext().startActivity(share_intent);
            StatReporter.onShareEvent(AppContextHolder.getContext(), "scream_share2", "share_suc", action, subEventId, videoResInfo.videoId, "other");
        } catch (Exception e) {
            StatReporter.onShareEvent(AppContextHolder.getContext(), "scream_share2", "share_fail", action, subEventId, videoResInfo.videoId, "other");
        }
    }

    private String buildCopyUrl(VideoResInfo videoResInfo) {
        // Starts from the info's share URL and sets four parameters, each added or replaced; this
        // variant tags the link with "copyurl".
        String url = videoResInfo.shareUrl;
        url = UrlBuilder.appendOrReplaceParam(url, "sign", "jrsj");
        url = UrlBuilder.appendOrReplaceParam(url, "clickfrom", "copyurl");
        url = UrlBuilder.appendOrReplaceParam(url, "to", "copyurl");
        url = UrlBuilder.appendOrReplaceParam(url, "wid", DeviceInfo.getImei2(AppContextHolder.getContext()));
        return url;
    }

    private String buildShareUrl(VideoResInfo videoResInfo) {
        // Same parameters as buildCopyUrl, but tagged "more" and "other" for chooser shares.
        String url = videoResInfo.shareUrl;
        url = UrlBuilder.appendOrReplaceParam(url, "sign", "jrsj");
        url = UrlBuilder.appendOrReplaceParam(url, "clickfrom", "more");
        url = UrlBuilder.appendOrReplaceParam(url, "to", "other");
        url = UrlBuilder.appendOrReplaceParam(url, "wid", DeviceInfo.getImei2(AppContextHolder.getContext()));
        return url;
    }

    /**
     * Shared by the share and more dialogs and by resumeAfterPause.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            //恢复播放
            if (player != null && resumeAfterShare) {
                // The flag is cleared before resuming so a second run, from the dialog and then
                // resumeAfterPause, does not resume twice.
                resumeAfterShare = false;
                player.resume();
            }
        }
    };

    /**
     * 播放下一个
     */
    private void onMoreAction() {
        // Asks the host to move to the next video.
        if (callBack != null) {
            callBack.onNextClick();
        }
    }

    private void onWatchLater2() {
        // Notifies the host, then logs the click with "playing" or "fullplaying" by orientation;
        // videoResInfo and player must be set.
        if (callBack != null) {
            callBack.onWatchLaterClick();
        }


        StatReporter.onEvent(
                AppContextHolder.getContext(),
                "scream_watchlater",
                videoResInfo.videoId,
                "clicklater",
                player.isPortrait() ? "playing" : "fullplaying"
        );
    }

    public void showMoreMenu() {
        // Fixed to false, so the dislike item is always in the more menu built here.
        final boolean isInTimeline = false;

        // The page label is "detail" when there is no player or it is portrait, otherwise "full".
        String page = player == null ? "detail" : (player.isPortrait() ? "detail" : "full");
        ShareItemGroup group;

        // Portrait or missing player uses the regular group; a full-screen player picks a group by
        // the device's actual orientation.
        if (player == null || player.isPortrait()) {
            group = ShareLauncher.createMoreGroup(getContext(),
                    videoResInfo,
                    page,
                    ShareHelper.ShareType.SHARE_VIDEO,
                    "clickmore",
                    buildMoreListeners(page, isInTimeline),
                    isInTimeline);
            showShareDialog(group, page, "clickmore");
        } else {
            // If the context is not an Activity the cast throws and the landscape group is used
            // instead.
            try {
                Activity act = (Activity) getContext();
                if (DeviceInfo.isPortrait(act)) {
                    group = ShareLauncher.createMoreGroup(getContext(),
                            videoResInfo,
                            page,
                            ShareHelper.ShareType.SHARE_VIDEO,
                            "clickmore",
                            buildMoreListeners(page, isInTimeline),
                            isInTimeline);
                } else {
                    group = ShareLauncher.createLandscapeMoreGroup(getContext(),
                            videoResInfo,
                            page,
                            ShareHelper.ShareType.SHARE_VIDEO,
                            "clickmore",
                            buildMoreListeners(page, isInTimeline),
                            isInTimeline);
                }
                showShareDialog(group, page, "clickmore");
            } catch (Exception e) {
                group = ShareLauncher.createLandscapeMoreGroup(getContext(),
                        videoResInfo,
                        page,
                        ShareHelper.ShareType.SHARE_VIDEO,
                        "clickmore",
                        buildMoreListeners(page, isInTimeline),
                        isInTimeline);
                showShareDialog(group, page, "clickmore");
            }
        }

        // The current auto-play setting is read before setPlaying(false) overwrites it, so closing
        // the dialog can restore it; swapping these lines would always read false.
        resumeOnDismiss = AutoPlaySettings.isEnabled();
        setPlaying(false);
        if (player != null)
            player.disableOrientation();
    }

    private  void showShareDialog(ShareItemGroup group, final String page, String action) {
        DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Turns auto-next back on if it was enabled when the menu opened, then restores
                // orientation handling for a portrait player.
                if (resumeOnDismiss) {
                    setPlaying(true);
                }

                if (player != null && player.isPortrait()) {
                    player.updateOrientation();
                }
            }
        };

        ShareLauncher.showShareDialog(getContext(),
                resumeRunnable,
                page,
                onDismissListener,
                action,
                group, new ShareCallback() {
                    @Override
                    public void onShareCancel() {
                        StatReporter.onEvent(
                                AppContextHolder.getContext(),
                                "scream_more",
                                videoResInfo.videoId,
                                "clickmore_cancel",
                                page
                        );
                    }

                    @Override
                    public void onShareSuccess() {
                    }

                    @Override
                    public void onShareFailure() {
                    }
                });

        // The menu click event is sent once per opened dialog with the page label.
        StatReporter.onEvent(
                AppContextHolder.getContext(),
                "scream_more",
                videoResInfo.videoId,
                "clickmore",
                page
        );
    }

    /**
     * Items, in order: poster, copy link, other apps, watch later, dislike unless in timeline, and
     * a last item that only runs the base click.
     */
    private List<View.OnClickListener> buildMoreListeners(final String page, final boolean isInTimeline) {
        List<OnClickListener> listeners = new ArrayList<>();
        // 海报
        listeners.add(new ShareClickListener(){
            @Override
            public void onClick(View v) {
                shareToPoster("clickmore", page);
                super.onClick(v);
            }
        });

        // 复制链接
        listeners.add(new ShareClickListener(){
            @Override
            public void onClick(View v) {
                copyLink("clickmore", page);
                super.onClick(v);
            }
        });
        // 更多
        listeners.add(new ShareClickListener(){
            @Override
            public void onClick(View v) {
                shareByIntent("clickmore", page);
                super.onClick(v);
            }
        });

        // 稍后再看
        listeners.add(new ShareClickListener(){
            @Override
            public void onClick(View v) {
                onWatchLater2();
                super.onClick(v);
            }
        });

        if (!isInTimeline) {
            // 不推荐
            listeners.add(new ShareClickListener(){
                @Override
                public void onClick(View v) {
                    showDislike(videoResInfo);
                    super.onClick(v);
                }
            });
        }

        listeners.add(new ShareClickListener(){
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        });
        return listeners;
    }

    private void showDislike(final VideoResInfo info) {
        // The dislike click event is sent before the checks below.
        StatReporter.onEvent(
                AppContextHolder.getContext(),
                "scream_dislike",
                info.videoId,
                "click",
                "menu",
                "timeline"
        );

        if (info == null) {
            return;
        }

        // The reasons dialog needs an Activity; without one nothing is sent.
        if (getContext() == null || !(getContext() instanceof Activity)) {
            return;
        }

        // With no reasons to choose from, the dislike is sent at once with an empty reason list.
        if (info.dislikeReasons == null || info.dislikeReasons.count() <= 0) {
            //直接发送不推荐
            sendDislike(null, info);
            return;
        }

        // The dialog logs cancel and outside-touch separately; only submit sends the dislike.
        new DislikeDialog.Builder((Activity) getContext()).setReasons(info.dislikeReasons).setListener(new DislikeDialog.DislikeListener() {
            @Override
            public void onCancel() {
                StatReporter.onEvent(
                        AppContextHolder.getContext(),
                        "scream_dislike",
                        info.videoId,
                        "click_backbtn_closedislike"
                );
            }

            @Override
            public void onOutsideTouch() {
                StatReporter.onEvent(
                        AppContextHolder.getContext(),
                        "scream_dislike",
                        info.videoId,
                        "click_blank_closedislike"
                );
            }

            @Override
            public void onSubmit(List<DislikeReasonArray.DislikeReason> dislikeReasons) {

                // 点击确认
                StatReporter.onEvent(
                        AppContextHolder.getContext(),
                        "scream_dislike",
                        info.videoId,
                        "click_dislike_conform"
                );

                // The unlike event is tagged with the player's state label, such as "playing" or
                // "fullend".
                String quality = getStatStatusLabel();
                StatReporter.onEvent(AppContextHolder.getContext(), "scream_detail", videoResInfo.videoId, "unlike", quality);

                // 具体不推荐的理由
                String reasonLabel = joinReasons(dislikeReasons);
                // A null label, from an empty selection, skips the reason event but the dislike is
                // still sent.
                if (!TextUtils.isEmpty(reasonLabel)) {

                    StatReporter.onEvent(
                            AppContextHolder.getContext(),
                            "scream_dislike",
                            info.videoId,
                            "click_dislikereason",
                            null,
                            null,
                            reasonLabel
                    );
                }

                // The selected reasons are sent as the postfix JSON built in buildReasonsJson.
                sendDislike(dislikeReasons, info);
            }
        }).build().show();

    }

    private String joinReasons(List<DislikeReasonArray.DislikeReason> dislikeReasons) {
        // A null or empty list gives null, not an empty label.
        if (dislikeReasons == null || dislikeReasons.size() <= 0) {
            return null;
        }

        StringBuilder reason = new StringBuilder();
        int size = dislikeReasons.size();
        String s = null;
        for (int i = 0; i < size; i++) {
            DislikeReasonArray.DislikeReason r = dislikeReasons.get(i);
            reason.append("," + r.caption);
        }
        // Captions "A" and "B" build ",A,B"; dropping the first comma and adding the prefix gives
        // "ReasonType_A,B".
        if (reason.length() > 0) {
            reason.deleteCharAt(0);
        }

        reason.insert(0, "ReasonType_");
        return reason.toString();
    }

    private void sendDislike(List<DislikeReasonArray.DislikeReason> dislikeReasons, VideoResInfo info) {
        // Nothing is sent for a missing info or empty id, and no toast is shown.
        if (info == null || TextUtils.isEmpty(info.videoId)) {
            return;
        }

        // The success toast is shown before the request is sent and regardless of its outcome;
        // responses and errors are only logged.
        String sucMsg = AppContextHolder.getContext().getResources().getString(R.string.detail_dislike_toast);
        ToastUtil.showShort(getContext(), sucMsg);

        String reasonsJson = buildReasonsJson(dislikeReasons);

        StringBuilder url = new StringBuilder(UrlBuilder.buildDislikeUrl());

        // The same URL is passed as both URL arguments; the video id and reason JSON are added as
        // parameters below.
        HttpRequest request = new HttpRequest(1, url.toString(), url.toString(), new ResponseListener<String>() {

            @Override
            public void onResponse(String arg0) {
                Logger2.debug(TAG, "dislikeVideo response:" + arg0);
            }

            @Override
            public void onError(HttpError error) {
                Logger2.debug(TAG, "dislikeVideo error:" + error.toString());
            }
        });
        request.addParam("id", info.videoId);
        request.addParam("reasons", reasonsJson);

        HttpClient2.send(request);
    }

    /**
     * Builds a JSON array of reason postfixes and skips null entries. A null or empty list gives
     * "[]".
     */
    private String buildReasonsJson(List<DislikeReasonArray.DislikeReason> dislikeReasons) {
        JSONArray jsonArray = new JSONArray();
        if (dislikeReasons == null || dislikeReasons.size() <= 0) {
            return jsonArray.toString();
        }

        int size = dislikeReasons.size();
        for (int i = 0; i < size; i++) {
            DislikeReasonArray.DislikeReason r = dislikeReasons.get(i);
            if (r != null) {
                // Postfixes "x" and "y" become ["x","y"]; a null entry is skipped rather than
                // stored as null.
                jsonArray.put(r.postfix);
            }
        }

        return jsonArray.toString();
    }

    public void resumeAfterPause() {
        if (released) {
            // After hide, if the portrait layer's status is 1 and the video has not completed, the
            // cover is hidden again.
            if (portraitCtrlLayer != null && portraitCtrlLayer.status == 1) {
                if (player != null && !player.isComplete()) {
                    hideIdle();
                }
            }
        }

        // The portrait layer is resumed, then any playback paused for sharing is resumed.
        if (portraitCtrlLayer != null)
            portraitCtrlLayer.onResume();

        resumeRunnable.run();
    }

    public void clearSharedState() {
        // Clears listeners on PlayerStateDispatcher through a class-level call, not one tied to
        // this instance.
        PlayerStateDispatcher.clearListeners();
    }

    public void pauseAll() {
        // Cancels auto-next countdowns on both layers.
        if (portraitCtrlLayer != null)
            portraitCtrlLayer.cancelAutoNext();
        if (fullCtrlLayer != null)
            fullCtrlLayer.cancelAutoNext();
        // Removing all messages also drops the delayed doPlay posted by playWithOrientation.
        handler.removeCallbacksAndMessages(null);
    }

    private void reportStat(String subEventId, long videoId, long playTime, long seekCount, long seekTime) {
        // Forwards its five player values in order to recordPlayStat, together with the label for
        // the current UI style.
        VideoStatHelper.recordPlayStat(getContext(), subEventId, videoId,
                PlayerView.getLabel(uiStyle), playTime, seekCount, seekTime);
    }

    private void handlePortrait(Object extra) {
        // Orientation changes are frozen while the full embed view is cleared and the inline idle
        // view is restored.
        player.disableOrientation();
        FullEmbedView fullEmbedView = player.getFullEmbedView();
        if (fullEmbedView != null) {
            try {
                fullEmbedView.removeAllViews();
            } catch (Exception e) {
            }
            fullEmbedView.setVisibility(View.GONE);
            // The embed view's parent becomes the place where the portrait layer shows its idle or
            // end state.
            View finalView = (View) fullEmbedView.getParent();
            showIdleView(finalView, extra);

        }

        VideoCtrlLayer controlView = (VideoCtrlLayer) player
                .getFullCtrlView();
        // The full-screen layer is hidden and its auto-next countdown cancelled so it cannot
        // advance in portrait.
        if (controlView != null) {
            controlView.cancelAutoNext();
            controlView.setVisibility(View.GONE);
        }
    }

    private void handleComplete(int viewMode) {
        // The UGC detail style ends with no end screen from this controller.
        if (viewMode == PlayerView.UI_STYLE_UGC_DETAIL) {
            return;
        }

        // In batch style with a next item available, the host is told to play next and the
        // auto-play stats are sent; no end screen is shown.
        if (viewMode == PlayerView.UI_STYLE_BATCH && callBack != null && callBack.requestInfo(null) != null) {
            notifyPlayNext();

            if (videoResInfo != null) {
                VideoStatHelper.reportAction(
                        getUiStyle(),
                        "autoplayvideo",
                        videoResInfo.getUrl(),
                        videoResInfo.videoId,
                        videoResInfo.refer,
                        videoResInfo.timelinePos,
                        "",
                        videoResInfo.rank
                );

                StatReporter.onEvent(AppContextHolder.getContext(), "scream_laterdetail", videoResInfo.videoId, "autonext", "laterdetail");
            }
            return;
        }

        // Orientation changes are frozen for the normal style or a portrait player before the end
        // screen appears.
        if (viewMode == PlayerView.UI_STYLE_NORMAL || player.isPortrait()) {
            player.disableOrientation();
        }

        ViewGroup parent = (ViewGroup) player.getParent();
        // The end screen appears only when the player's parent exists and has children; those
        // children are removed first.
        if (parent != null && parent.getChildCount() > 0) {
            try {
                parent.removeAllViews();
            } catch (Exception e) {
            }

            // The grandparent is the view the end screen helpers receive, since the parent was
            // just emptied.
            View grandParent = (View) parent.getParent();

            // A full-screen player outside the normal style gets the full-screen end screen;
            // everything else gets the portrait one.
            if (viewMode != PlayerView.UI_STYLE_NORMAL && !player.isPortrait()) { //全屏播放完成
                showFullAfterComplete(grandParent);
            } else {

                // 播放完成后的广告
                NativeAdInfo adInfo = fetchIncomeAd();
                // An after-play ad is shown only if fetchIncomeAd's conditions hold and the slot
                // has one ready; otherwise the plain end screen appears.
                if (adInfo != null) {
                    showPreMovie(grandParent, adInfo);
                } else {
                    showDetailAfterComplete(grandParent);
                }
            }
        }
    }

    private void showFullAfterComplete(final View finalView) {
        if (finalView != null) {
            // Landscape is checked before the layer is shown, for the no-callback branch below.
            boolean landscape = ScreenHelper.getScreenOrientation((Activity) getContext()) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (fullCtrlLayer != null) {
                fullCtrlLayer.setVisibility(View.VISIBLE);
                if (callBack != null) {
                    fullCtrlLayer.showNextVideo(isPlayAllowed(), callBack.requestInfo(null));
                    fullCtrlLayer.showEndTip(isPlayAllowed(), null);
                } else {
                    fullCtrlLayer.showEndTip(isPlayAllowed(), null);
                    if (landscape) {
                        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                }

            }
        }
    }

    private void showDetailAfterComplete(final View finalView) {
        if (finalView != null) {
            if (portraitCtrlLayer != null) {
                portraitCtrlLayer.setVisibility(View.VISIBLE);
                // The next-video panel needs a callback to supply the item; the end tip is shown
                // either way.
                if (callBack != null) {
                    portraitCtrlLayer.showNextVideo(isPlayAllowed(), callBack.requestInfo(null));
                }
                portraitCtrlLayer.showEndTip(isPlayAllowed(), null);
            }
        }
    }

    /**
     * 用户是否被允许播放
     * 由回调决定，未设置回调时默认允许
     */
    private boolean isPlayAllowed() {
        if (callBack != null)
            return callBack.isFreePlay();
        return true;
    }

    private void showIdleView(final View finalView,
                              final Object extra) {
        if (finalView != null) {
            if (portraitCtrlLayer != null) {
                portraitCtrlLayer.setVisibility(View.VISIBLE);
                if (callBack != null)
                    portraitCtrlLayer.showNextVideo(isPlayAllowed(), callBack.requestInfo(null));
                // This tag marks a return that should show the cover; any other value shows the
                // end tip with play permission forced to false.
                if ("player_control_idle_view_tag".equals(extra)) {
                    portraitCtrlLayer.showIdle();
                } else {
                    portraitCtrlLayer.showEndTip(false, null);
                }
            }
        }
    }

    public void notifyPlayNext() {
        if (callBack != null) {
            // The value 1 tells the host to move on to the next item.
            callBack.onPlayMode(1);
        }
    }

    public void notifyPlayPause() {
        if (callBack != null) {
            // The value -1 is sent to the host as the pause mode.
            callBack.onPlayMode(-1);
        }
    }

    public void onPlayStateChange(int state) {
        // Any non-zero state cancels the portrait auto-next countdown.
        if (state != 0 && portraitCtrlLayer != null) {
            portraitCtrlLayer.cancelAutoNext();
        }
    }

    public void setPlaying(boolean isPlaying) {
        if (portraitCtrlLayer != null) {
            if (isPlaying) {
                // Starts or stops the auto-next countdown and saves the choice in the global
                // auto-play setting; with no portrait layer neither happens.
                portraitCtrlLayer.scheduleAutoNext();
            } else {
                portraitCtrlLayer.cancelAutoNext();
            }

            AutoPlaySettings.setEnabled(isPlaying);
        }
    }

    public void setVideoId(String videoId) {
    }

    public void setWapUrl(String wapUrl) {
    }

    public void setTitle(String title) {
    }

    public String getStatStatusLabel() {
        if (player != null) {
            // A player status of 4 maps to "end" or "fullend"; any other status, or a missing
            // player, maps to a playing label.
            if (player.getStatus() == 4) {
                return player.isPortrait() ? "end" : "fullend";
            }

            return player.isPortrait() ? "playing" : "fullplaying";
        }

        return "playing";
    }

    public void onPlayerStop() {
    }

    public void restoreControls() {
        // Restores the layer that matches the player's current orientation; player must be set.
        if (player.isPortrait()) {
            portraitCtrlLayer.restore();
        } else {
            fullCtrlLayer.restore();
        }
    }
}
