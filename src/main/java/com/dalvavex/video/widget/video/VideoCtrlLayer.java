package com.dalvavex.video.widget.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.income.config.AdConfig;
import com.dalvavex.video.income.view.premovie.PreMovieAdListener;
import com.dalvavex.video.income.view.premovie.PreMovieIncomeView;
import com.dalvavex.video.income.view.premovie.PreMovieListener;

import tv.danmaku.ijk.media.PlayerView;

/**
 * The layer a VideoController lays over its player: the idle cover (loading, play, error and
 * retry), the end screen with the next video, and the pre-movie ad. The player hides the whole
 * layer once playback starts and finds its parts by tag.
 */
public class VideoCtrlLayer extends RelativeLayout {
    /**
     * The next video starts this long after the end screen shows, when auto play is allowed.
     */
    private static final long AUTO_NEXT_DELAY = 3000;

    protected VideoIdleLayout idleLayout;
    protected SimpleDraweeView coverView;
    protected VideoEndLayout currentEndLayer;
    protected VideoController controller;
    protected PlayerView playerView;
    protected VideoResInfo videoInfo;
    /**
     * The idle cover's state, one of VideoIdleLayout.STATE_*, 0 before any.
     */
    public int status;

    private PreMovieIncomeView adView;
    private VideoResInfo nextVideo;
    private boolean autoNextAllowed;
    private boolean endShowing;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable autoNextRunnable = new Runnable() {
        @Override
        public void run() {
            if (endShowing && controller != null) {
                controller.notifyPlayNext();
            }
        }
    };

    public VideoCtrlLayer(Context context) {
        this(context, null);
    }

    public VideoCtrlLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCtrlLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    protected void initViews() {
        idleLayout = findViewById(R.id.video_idle);
        coverView = findViewById(R.id.adapter_video_iv_cover);
        // The end screen is added over the layout's own views, hidden until play ends.
        currentEndLayer = (VideoEndLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_end_layout, this, false);
        addView(currentEndLayer);
        currentEndLayer.init();
        currentEndLayer.setTag(PlayerView.PLAYER_CONTROL_END_TAG);
        currentEndLayer.setVisibility(INVISIBLE);
    }

    public void attach(VideoController controller, PlayerView playerView) {
        setPlayer(controller, playerView);
    }

    public void setPlayer(VideoController controller, PlayerView playerView) {
        this.controller = controller;
        this.playerView = playerView;
        idleLayout.setPlayer(controller, playerView);
        if (currentEndLayer != null) {
            currentEndLayer.setPlayer(controller, playerView);
        }
    }

    public void setVideoInfo(VideoResInfo vi, boolean pendingPreview) {
        setCurrentVideo(vi);
    }

    public void setCurrentVideo(VideoResInfo vi) {
        this.videoInfo = vi;
        idleLayout.setCurrentVideo(vi);
        if (currentEndLayer != null) {
            currentEndLayer.setCurrentVideo(vi);
        }
        if (coverView != null && vi != null) {
            ImageLoader.load(coverView, vi.coverUrl);
        }
    }

    public void setEndState(boolean autoNext, VideoResInfo next) {
        if (currentEndLayer != null) {
            currentEndLayer.setEndState(autoNext, next);
        }
    }

    /**
     * showEnd puts the message on the end screen; otherwise the idle cover shows it with retry.
     */
    public void onShowError(boolean showEnd, String msg) {
        if (showEnd) {
            onSwitchToEnd();
            currentEndLayer.showTip(msg);
        } else {
            onCancelEnd();
            idleLayout.setErrorText(msg);
            setIdleState(VideoIdleLayout.STATE_ERROR);
        }
    }

    public void onPlaybackNotice(String notice) {
        currentEndLayer.showTip(notice);
    }

    public void onSwitchToEnd() {
        hideAd();
        endShowing = true;
        idleLayout.setVisibility(GONE);
        currentEndLayer.setVisibility(VISIBLE);
    }

    public void onCancelEnd() {
        endShowing = false;
        handler.removeCallbacks(autoNextRunnable);
        if (currentEndLayer != null) {
            currentEndLayer.setVisibility(INVISIBLE);
        }
        idleLayout.setVisibility(VISIBLE);
    }

    /**
     * The cover with its loading view, while the play url is fetched and the player starts.
     */
    public void showIdle() {
        hideAd();
        onCancelEnd();
        setIdleState(VideoIdleLayout.STATE_LOADING);
    }

    /**
     * The cover stops loading and offers the play button.
     */
    public void hideIdle() {
        setIdleState(VideoIdleLayout.STATE_PAUSED);
    }

    private void setIdleState(int state) {
        status = state;
        idleLayout.setState(state);
    }

    public void showNextVideo(boolean allowed, VideoResInfo next) {
        nextVideo = next;
        autoNextAllowed = allowed;
        setEndState(allowed, next);
    }

    /**
     * Shows the end screen, with the tip when one is given. With auto play allowed and a next
     * video known, the next video starts after AUTO_NEXT_DELAY.
     */
    public void showEndTip(boolean allowed, String text) {
        autoNextAllowed = allowed;
        onSwitchToEnd();
        setEndState(allowed, nextVideo);
        onPlaybackNotice(text);
        if (allowed) {
            scheduleAutoNext();
        }
    }

    public void showTip(String tip) {
        setVisibility(VISIBLE);
        onShowError(false, tip);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    /**
     * The ad takes over the layer until it finishes, is skipped, or asks for replay or exit; each
     * goes on to the listener. afterPlay offers replay.
     */
    public void showAd(NativeAdInfo ad, final PreMovieListener listener, boolean compact, boolean afterPlay) {
        if (adView == null) {
            adView = (PreMovieIncomeView) LayoutInflater.from(getContext()).inflate(R.layout.video_premovie_layout, this, false);
            addView(adView);
        }
        handler.removeCallbacks(autoNextRunnable);
        adView.setAdViewListener(new PreMovieAdListener() {
            @Override
            public void onAdFinished() {
                hideAd();
                listener.onFinish();
            }

            @Override
            public void onAdSkipped() {
                hideAd();
                listener.onSkip();
            }

            @Override
            public void onReplay() {
                hideAd();
                listener.onReplay();
            }

            @Override
            public void onFinishClicked() {
                hideAd();
                listener.onExit();
            }
        });
        adView.bindAd(ad, compact, AdConfig.load(getContext(), afterPlay));
    }

    private void hideAd() {
        if (adView != null) {
            adView.setVisibility(GONE);
        }
    }

    /**
     * Starts the countdown to the next video while the end screen shows one.
     */
    public void scheduleAutoNext() {
        handler.removeCallbacks(autoNextRunnable);
        if (endShowing && nextVideo != null && autoNextAllowed) {
            handler.postDelayed(autoNextRunnable, AUTO_NEXT_DELAY);
        }
    }

    public void cancelAutoNext() {
        handler.removeCallbacks(autoNextRunnable);
    }

    /**
     * The page is left: a pre-movie ad stops with it.
     */
    public void onHide() {
        hideAd();
    }

    public void onResume() {
        scheduleAutoNext();
    }

    /**
     * Back to the cover with the play button, as when nothing was played.
     */
    public void restore() {
        hideAd();
        onCancelEnd();
        hideIdle();
    }
}
