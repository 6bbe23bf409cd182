/*
 * Control layer that keeps two end-of-playback layouts, one for landscape and one for other
 * orientations, and attaches the one matching the current orientation to a shared container.
 * Player, current video and end state are forwarded to both layouts, so either is ready when
 * swapped in. Before error, notice, switch-to-end and cancel-end events reach the base class, the
 * container is refreshed so that currentEndLayer is the attached layout. Setting a video also
 * resizes the cover from the video's width and height.
 */
package com.dalvavex.video.widget.video;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;

import tv.danmaku.ijk.media.PlayerView;
import tv.danmaku.ijk.media.support.ScreenHelper;

public class VideoFullCtrlLayer extends VideoCtrlLayer {
    private static final String TAG = "VideoFullCtrlLayer";
    private VideoEndLayout fullEndLayout;
    private VideoEndLayout endLayout;
    private FrameLayout endContainer;

    public VideoFullCtrlLayer(Context context) {
        this(context, null);
    }

    public VideoFullCtrlLayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoFullCtrlLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews() {
        idleLayout = findViewById(R.id.video_idle);
        endContainer = findViewById(R.id.video_end_container);
        // Both end layouts are inflated without a parent and stay detached until updateEndView
        // adds one of them to endContainer.
        fullEndLayout = (VideoEndLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_full_embed_end_layout, null);
        endLayout = (VideoEndLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_end_layout, null);
        fullEndLayout.init();
        endLayout.init();
        coverView = findViewById(R.id.adapter_video_iv_cover);
        // The empty listener makes the whole layer clickable, so taps on its background are
        // consumed here rather than passing to views below.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public void setPlayer(VideoController controller, PlayerView playerView) {
        super.setPlayer(controller, playerView);
        if (fullEndLayout != null) {
            fullEndLayout.setPlayer(controller, playerView);
        }
        if (endLayout != null) {
            endLayout.setPlayer(controller, playerView);
        }
    }

    @Override
    public void setCurrentVideo(VideoResInfo vi) {
        super.setCurrentVideo(vi);
        if (fullEndLayout != null) {
            fullEndLayout.setCurrentVideo(vi);
        }
        if (endLayout != null) {
            endLayout.setCurrentVideo(vi);
        }
        int ih = 0;
        int iw = 0;
        // Width and height arrive as strings. Text that is not a number leaves the value at 0,
        // which makes adjustCoverSize skip resizing.
        try {
            ih = Integer.parseInt(vi.getHeight());
        } catch (NumberFormatException e) {
        }
        try {
            iw = Integer.parseInt(vi.getWidth());
        } catch (NumberFormatException e) {
        }
        /*调整图片的大小*/
        adjustCoverSize(ih, iw);
    }

    /**
     * In portrait, width becomes the larger of screen width and video width, and height keeps the
     * aspect ratio: screen 1080 and video 720x1280 give 1080x1920, and the cover is never narrower
     * than the video. In any other orientation, a taller-than-wide video is scaled by height the
     * same way, while a wide one leaves both at -1, which is LayoutParams.MATCH_PARENT.
     */
    private void adjustCoverSize(int ih, int iw) {
        if (ih > 0 && iw > 0) {
            int screenWidth = DeviceInfo.getScreenWidth(AppContextHolder.getContext());
            int screenHeight = DeviceInfo.getScreenHeight(AppContextHolder.getContext());
            int height = -1;
            int width = -1;
            if (ScreenHelper.getScreenOrientation((Activity) getContext()) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                int max = Math.max(screenWidth, iw);
                width = max;
                height = (int) ((1.0f * max / iw * ih));
            } else {
                if (ih > iw) {
                    int max = Math.max(screenHeight, ih);
                    height = max;
                    width = (int) ((1.0f * max / ih * iw));
                }
            }
            // coverView's parent must be a RelativeLayout for this cast. The centering rules keep
            // a cover larger than the screen centered on both axes.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
            params.height = height;
            params.width = width;
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            coverView.setLayoutParams(params);
        }
    }

    @Override
    public void setEndState(boolean isEmbed, VideoResInfo vi) {
        if (fullEndLayout != null) {
            fullEndLayout.setEndState(isEmbed, vi);
        }
        if (endLayout != null) {
            endLayout.setEndState(isEmbed, vi);
        }
    }

    @Override
    public void onShowError(boolean showEnd, String msg) {
        updateEndView();
        // updateEndView runs first so that reset applies to the layout matching the current
        // orientation.
        currentEndLayer.reset();
        super.onShowError(showEnd, msg);
    }

    @Override
    public void onPlaybackNotice(String notice) {
        updateEndView();
        super.onPlaybackNotice(notice);
    }

    @Override
    public void onSwitchToEnd() {
        updateEndView();
        super.onSwitchToEnd();
    }

    @Override
    public void onCancelEnd() {
        updateEndView();
        super.onCancelEnd();
    }

    private void updateEndView() {
        // Only landscape picks the full layout; portrait and any other orientation value fall back
        // to endLayout.
        if (ScreenHelper.getScreenOrientation((Activity) getContext()) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            currentEndLayer = fullEndLayout;
        } else {
            currentEndLayer = endLayout;
        }
        // If the chosen layout is already the container's first child, nothing is re-added, which
        // avoids detaching and re-attaching the same view on every event.
        if (endContainer.getChildCount() > 0 && endContainer.getChildAt(0).equals(currentEndLayer)) {
            return;
        }
        endContainer.removeAllViews();
        currentEndLayer.setTag("player_control_end_view_tag");
        endContainer.addView(currentEndLayer);
    }
}
