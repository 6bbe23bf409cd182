/*
 * End screen with a tip line, a replay button and a next button that shows the next title. init
 * must be called after inflation and before anything else, because it finds the child views the
 * other methods use and starts with the tip and the next button hidden. setPlayer supplies the
 * controller that receives clicks. setEndState and showTip decide which optional parts are shown.
 */
package com.dalvavex.video.widget.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;

import tv.danmaku.ijk.media.PlayerView;

/**
 * The screen shown when a video has ended: replay, the next video when there is one, and a tip
 * line (for example that the video went offline).
 */
public class VideoEndLayout extends RelativeLayout implements View.OnClickListener {
    private TextView tipView;
    private View nextButton;
    private TextView nextTitleView;
    /**
     * Set by setPlayer; while it is null, clicks do nothing.
     */
    protected VideoController controller;
    protected PlayerView playerView;
    protected VideoResInfo videoInfo;

    public VideoEndLayout(Context context) {
        super(context);
    }

    public VideoEndLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoEndLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void init() {
        tipView = findViewById(R.id.video_end_tip);
        nextButton = findViewById(R.id.video_end_next);
        nextTitleView = findViewById(R.id.video_end_next_title);
        findViewById(R.id.video_end_replay).setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Leaves only replay showing until setEndState or showTip reveals more.
        reset();
    }

    public void setPlayer(VideoController controller, PlayerView playerView) {
        this.controller = controller;
        this.playerView = playerView;
    }

    public void setCurrentVideo(VideoResInfo vi) {
        this.videoInfo = vi;
    }

    /**
     * A null next video hides the next button. autoNext only changes the button's text, the
     * countdown itself runs in the control layer.
     */
    public void setEndState(boolean autoNext, VideoResInfo next) {
        if (next == null) {
            nextButton.setVisibility(GONE);
            return;
        }
        // The title is passed as the format argument of whichever string autoNext selects.
        nextTitleView.setText(getContext().getString(autoNext ? R.string.video_end_auto_next : R.string.video_end_next, next.title));
        nextButton.setVisibility(VISIBLE);
    }

    public void showTip(String tip) {
        tipView.setText(tip);
        // TextUtils.isEmpty covers null as well as "", so either hides the line.
        tipView.setVisibility(TextUtils.isEmpty(tip) ? GONE : VISIBLE);
    }

    public void reset() {
        tipView.setVisibility(GONE);
        nextButton.setVisibility(GONE);
    }

    @Override
    public void onClick(View v) {
        if (controller == null) {
            return;
        }
        // Both buttons share this listener and are told apart by view id.
        if (v.getId() == R.id.video_end_replay) {
            controller.replay();
        } else if (v.getId() == R.id.video_end_next) {
            controller.notifyPlayNext();
        }
    }
}
