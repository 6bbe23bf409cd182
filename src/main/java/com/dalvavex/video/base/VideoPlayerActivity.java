/*
 * Base activity for screens that show a video player: it inflates the video wrapper layout, asks
 * PlayerHolder for a player view tied to this activity, and forwards resume, pause, back and
 * destroy events to that player. A registered BackPressHandler gets the first chance at the back
 * key, then the player view, then the default activity behavior. The full-screen control layer is
 * inflated lazily and kept for reuse.
 */
package com.dalvavex.video.base;

import android.content.Intent;
import android.view.LayoutInflater;

import com.dalvavex.video.R;
import com.dalvavex.video.video.bean.PlayerOptions;
import com.dalvavex.video.widget.video.VideoCtrlLayer;
import com.dalvavex.video.widget.video.VideoFullCtrlLayer;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

public abstract class VideoPlayerActivity extends BaseSingleTabActivity {

	protected PlayerView playerView;
    private VideoCtrlLayer controlLayer;
    private BackPressHandler backPressHandler;

    private boolean resumePending = false;
    @Override
    protected void setupContentView() {
        setContentView(R.layout.activity_video_wrapper);
        createPlayerView();
    }

	protected void createPlayerView() {
		// The holder creates the view for this activity; onBackPressed looks the player up again
		// through the holder by this activity, and onDestroy releases it there.
		playerView = PlayerHolder.getInstance().createPlayerView(this, PlayerOptions.getUserId());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (playerView != null) {
			playerView.onResume();
            if(resumePending) {
                resumePending = false;
            }
        }
	}

	@Override
	protected void onPause() {
		if (playerView != null) {
			playerView.onPause();
        }
        super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

    public void setBackPressHandler(BackPressHandler handler) {
        this.backPressHandler = handler;
    }

	@Override
	public void onBackPressed() {
        if(null != backPressHandler) {
            if(backPressHandler.interceptBackPress()) {
                return;
            }
        }
		PlayerView playerView = PlayerHolder.getInstance().getPlayerView(this);
		if(playerView != null) {
			if(playerView.onBackPressed()) {
				return;//videoview 自己消化这个事件并且做了操作
			}
		}
		super.onBackPressed();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		PlayerHolder.getInstance().destroy(this);
		playerView = null;
        super.onDestroy();
	}

	public VideoCtrlLayer getControlLayer() {
		if (controlLayer == null) {
            // Inflated with no parent, so the view is not attached here; the cast requires the
            // layout root to be a VideoFullCtrlLayer, otherwise a ClassCastException is thrown.
            controlLayer = (VideoFullCtrlLayer) LayoutInflater.from(this).inflate(R.layout.video_controller_full_imp_layout, null, false);
		}
		return controlLayer;
	}

    public interface BackPressHandler {
        /**
         * Return true to consume the back press; false lets the player view and then the activity
         * handle it.
         */
        boolean interceptBackPress();
    }

}
