/*
 * Cover overlay shown while a video is not playing, with title, tag, info text and duration plus
 * play, finish and retry controls. setPlayer must run before setCurrentVideo, because binding the
 * video reads the controller's UI style without a null check. setState switches among loading,
 * paused and error views, delaying the loading indicator through a main-thread handler so that
 * short loads never show it. Clicks go back to VideoController: play either resumes or asks the
 * controller to start, retry resumes and reports a stat, and finish lets the player handle back
 * before closing the activity.
 */
package com.dalvavex.video.widget.video;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.video.bean.VideoUrlFetcher;
import com.dalvavex.video.video.tag.TagInfo;
import com.dalvavex.video.video.tag.TagManager;

import tv.danmaku.ijk.media.PlayerView;

/**
 * 视频播放的未播放状态下的UI界面(封面)
 *
 */
public class VideoIdleLayout extends RelativeLayout implements View.OnClickListener {
    private static final String TAG = "VideoIdleLayout";
    /*正在加载数据*/
    public static final int STATE_LOADING = 1;
    /**
     * STATE_PAUSED shows the play button and STATE_ERROR the error container; each state hides the
     * views belonging to the other two.
     */
    public static final int STATE_PAUSED = 2;
    public static final int STATE_ERROR = 3;

    private TextView titleView;
    private TextView tagView;
    private FrameLayout tagLayout;
    private TextView descView;
    private TextView durationView;
    private View playButton;
    private View finishButton;
    /*播放错误时的UI*/
    private View errorContainer;
    private TextView errorText;
    private View continueButton;

    private View loadingView;
    protected VideoResInfo videoInfo;
    protected PlayerView playerView;
    protected VideoController controller;
    /**
     * Bound to the main looper so that the delayed runnable changes loadingView on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Milliseconds before the loading indicator appears. If setState moves to paused or error
     * within 800 ms, hideLoading removes the pending runnable and the indicator never shows.
     */
    private static final long SHOW_LOADING_DELAY = 800;

    public VideoIdleLayout(Context context) {
        super(context);
    }

    public VideoIdleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoIdleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public void setPlayer(VideoController controller, PlayerView playerView) {
        this.controller = controller;
        this.playerView = playerView;
    }

    public void setCurrentVideo(VideoResInfo vi) {
        this.videoInfo = vi;
        /*更新视图信息*/
        bindVideoInfo(vi);
    }

    /**
     * A value other than the three constants leaves the loading, play and error views unchanged,
     * but the finish button is still re-evaluated below.
     */
    public void setState(int state) {
        if (STATE_LOADING == state) {
            /*加载视图*/
            showLoadingDelayed();
            playButton.setVisibility(GONE);
            errorContainer.setVisibility(GONE);
        } else if (STATE_PAUSED == state) {
            hideLoading();
            errorContainer.setVisibility(GONE);
            playButton.setVisibility(VISIBLE);
        } else if (STATE_ERROR == state) {
            /*播放错误状态*/
            hideLoading();
            playButton.setVisibility(GONE);
            errorContainer.setVisibility(VISIBLE);
        }
        if (isFinishButtonVisible()) {
            finishButton.setVisibility(VISIBLE);
        } else {
            finishButton.setVisibility(GONE);
        }
    }

    /**
     * Each call posts the same Runnable instance again, and one removeCallbacks in hideLoading
     * clears every pending post of it.
     */
    private void showLoadingDelayed() {
        handler.postDelayed(showLoadingRunnable, SHOW_LOADING_DELAY);
    }

    private void hideLoading() {
        handler.removeCallbacks(showLoadingRunnable);
        loadingView.setVisibility(GONE);
    }

    private Runnable showLoadingRunnable = new Runnable() {
        @Override
        public void run() {
            if (loadingView != null) {
                loadingView.setVisibility(VISIBLE);
            }
        }
    };

    public void setErrorText(String text) {
        errorText.setText(text);
    }

    /**
     * With no controller the button shows. Otherwise it is hidden for the normal, batch, subject
     * list, list and topic styles and shown for every other style.
     */
    private boolean isFinishButtonVisible() {
        if (controller == null) return true;
        return !(controller.getUiStyle() == PlayerView.UI_STYLE_NORMAL || controller.getUiStyle() == PlayerView.UI_STYLE_BATCH || controller.getUiStyle() == PlayerView.UI_STYLE_SUBJECT_LIST || controller.getUiStyle() == PlayerView.UI_STYLE_LIST || controller.getUiStyle() == PlayerView.UI_STYLE_TOPIC);
    }

    private void bindVideoInfo(VideoResInfo info) {
        // The normal, subject list, list and topic styles show metadata, and info must then be
        // non-null. Any other style, batch included, makes title, description and duration
        // INVISIBLE so their space is kept, while the tag is removed with GONE.
        if (controller.getUiStyle() == PlayerView.UI_STYLE_NORMAL || controller.getUiStyle() == PlayerView.UI_STYLE_SUBJECT_LIST || controller.getUiStyle() == PlayerView.UI_STYLE_LIST || controller.getUiStyle() == PlayerView.UI_STYLE_TOPIC) {
            titleView.setText(info.title);
            updateTag(info);
            descView.setText(VideoUrlFetcher.buildInfoText(getContext(), info));
            durationView.setText(info.durationText);
            titleView.setVisibility(VISIBLE);
            descView.setVisibility(VISIBLE);
            durationView.setVisibility(VISIBLE);
        } else {
            titleView.setVisibility(INVISIBLE);
            tagLayout.setVisibility(GONE);
            descView.setVisibility(INVISIBLE);
            durationView.setVisibility(INVISIBLE);
        }
    }

    /**
     * The tag comes from TagManager by tagType, and an unknown type hides it. The tag layout's
     * background must be a GradientDrawable for the cast, and Color.parseColor throws
     * IllegalArgumentException on a color string it cannot parse.
     */
    private void updateTag(VideoResInfo vi) {
        if (vi == null) {
            tagLayout.setVisibility(GONE);
            return;
        }
        TagInfo tag = TagManager.getInstance().getTag(vi.tagType);
        if (tag == null) {
            tagLayout.setVisibility(GONE);
        } else {
            tagView.setText(tag.name);
            GradientDrawable drawable = (GradientDrawable) tagLayout.getBackground();
            drawable.setColor(Color.parseColor(tag.color));
            tagLayout.setVisibility(VISIBLE);
        }
    }

    protected void initViews() {
        titleView = findViewById(R.id.video_title);
        tagLayout = findViewById(R.id.video_tag_layout);
        tagView = findViewById(R.id.video_tag);
        descView = findViewById(R.id.video_desc);
        durationView = findViewById(R.id.video_duration);
        loadingView = findViewById(R.id.img_ic_loding);

        playButton = findViewById(R.id.img_ic_play);
        playButton.setOnClickListener(this);

        finishButton = findViewById(R.id.btn_finish);
        finishButton.setOnClickListener(this);

        errorContainer = findViewById(R.id.error_tip_container);
        continueButton = findViewById(R.id.error_btn_continue);
        continueButton.setOnClickListener(this);
        errorText = findViewById(R.id.error_tip_text);
        // Taps anywhere on the layout also arrive in onClick, where they count as play when this
        // layout's id is video_idle.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_finish) {
            onBackPressed();
        } else if (id == R.id.img_ic_play || id == R.id.video_idle) {
            // With list play on, playback resumes directly and a scream_click stat is sent.
            // buildRefer always returns two elements, so the report goes out whenever videoInfo is
            // set.
            if(VideoHelper.get().getSetting().isListplay()) {
                prepareForPlay();
                if(videoInfo != null){
                    String[] refer = VideoStatHelper.buildRefer(videoInfo, controller.getUiStyle(), false);
                    if (refer != null && refer.length == 2) {
                        Logger2.debug(TAG,"click_video:" + videoInfo.videoId + ",refer:"  + refer[0] + ",ext:" + refer[1]);
                        StatReporter.report(AppContextHolder.getContext(),"scream_click",videoInfo.videoId,"click_video","timeline_" + videoInfo.rank,refer[0],refer[1]);
                    }
                }
            }else {
                if (controller != null) {
                    controller.onPlayRequested();
                }
            }
        } else if (id == R.id.error_btn_continue) {
            // Retry resumes playback and reports retryvideo with the URL as category, tagLabel as
            // source, timelinePos as rank and sourceTag as ext. Controller and videoInfo must both
            // be set here.
            prepareForPlay();
            VideoStatHelper.reportAction(controller.getUiStyle(), "retryvideo",videoInfo.getUrl(),videoInfo.videoId,videoInfo.tagLabel,videoInfo.timelinePos,"",videoInfo.sourceTag);
        }
    }

    private void prepareForPlay() {
        if (controller != null) {
            controller.resumePlay();
        }
    }

    /**
     * The player view gets the back event first. When it is absent or declines it, the host
     * context must be an Activity, which is then finished.
     */
    protected void onBackPressed() {
        if (playerView == null || !playerView.onBackPressed()) {
            ((Activity) getContext()).finish();
        }
    }
}
