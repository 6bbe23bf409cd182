/*
 * Shows a captured recording or screenshot and lets the user send it to one of five share targets
 * or close the page. The arguments Bundle supplies the video info, an ext string, the file path,
 * whether the file is a video and its orientation, and initContent writes into views that
 * initViews has already bound. In video mode a PlayerViewProxy plays the file in the texture view,
 * pauses and resumes with the fragment, and rewinds on completion through the handler. In image
 * mode the file is decoded into the bitmap field. Closing, a player error and every share outcome
 * end the hosting activity.
 */
package com.dalvavex.video.share.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseFragment;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.player.PlayerEventAdapter;
import com.dalvavex.video.player.PlayerViewProxy;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareCallback;
import com.dalvavex.video.thirdpart.widget.ShareMenuItem;
import com.qihoo.videocloud.view.QHVCTextureView;

/**
 * 播放器分享页面
 */
public class PlayerViewShareFragment extends BaseFragment implements View.OnClickListener, ShareCallback {

    /**
     * onCompletion sends this message, and handleMessage answers it by seeking the player to 0.
     */
    private static final int MSG_START_PLAYBACK = 0;
    private VideoResInfo videoInfo;
    private String ext;
    private String filePath;
    private boolean isVideo;
    private boolean isPortrait;
    private RelativeLayout shareLayout;
    private ImageView shareImage;
    private QHVCTextureView videoView;
    private ImageView closeImage;
    private ImageView pengyouquanImage;
    private ImageView weixinImage;
    private ImageView weiboImage;
    private ImageView qqImage;
    private ImageView qqZoneImage;
    private TextView shareText;
    private Bitmap bitmap;
    private PlayerViewProxy player;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * the rewind runs later on that looper rather than inside the player's completion callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_PLAYBACK:
                    // This is the same guard that onResume, onPause and releasePlayer use: only
                    // video mode with a player already created is touched.
                    if (videoView != null && isVideo && null != player) {
                        player.seekTo(0);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private LinearLayout shareContainer;

    public static PlayerViewShareFragment newInstance(Bundle bundle) {
        PlayerViewShareFragment fragment = new PlayerViewShareFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_playerview_share_layout, container, false);
        initViews(view);
        initContent();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void initViews(View view) {
        shareLayout = view.findViewById(R.id.share_layout);
        shareImage = view.findViewById(R.id.share_image);
        videoView = view.findViewById(R.id.share_video);
        closeImage = view.findViewById(R.id.close_image);
        closeImage.setOnClickListener(this);
        pengyouquanImage = view.findViewById(R.id.share_pengyouquan_image);
        pengyouquanImage.setOnClickListener(this);
        weixinImage = view.findViewById(R.id.share_weixin_image);
        weixinImage.setOnClickListener(this);
        weiboImage = view.findViewById(R.id.share_weibo_image);
        weiboImage.setOnClickListener(this);
        qqImage = view.findViewById(R.id.share_qq_image);
        qqImage.setOnClickListener(this);
        qqZoneImage = view.findViewById(R.id.share_qq_zone_image);
        qqZoneImage.setOnClickListener(this);
        shareText = view.findViewById(R.id.share_text);
        shareContainer = view.findViewById(R.id.share_container);
    }

    /**
     * 调整横竖屏
     */
    private void adjustOrientation() {
        // Swaps the width and height in shareLayout's layout params, so 640 by 360 becomes 360 by
        // 640. Landscape keeps the inflated size. Special values such as MATCH_PARENT are swapped
        // as they stand.
        if (isPortrait) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) shareLayout.getLayoutParams();
            int width = params.width;
            params.width = params.height;
            params.height = width;
            shareLayout.setLayoutParams(params);
        }
    }

    private void initContent() {
        if (getArguments() != null) {
            videoInfo = getArguments().getParcelable("videoResInfo");
            ext = getArguments().getString("ext");
            filePath = getArguments().getString("filepath");
            isVideo = getArguments().getBoolean("isVideo", false);
            // isShareFileLandscape defaults to true, so when the key is absent the file is treated
            // as landscape and isPortrait is false.
            isPortrait = !getArguments().getBoolean("isShareFileLandscape", true);
        }

        // Without video info the activity is finished. Otherwise the layout is oriented and either
        // video mode or image mode is set up.
        if (videoInfo == null && getActivity() != null) {
            getActivity().finish();
        } else {
            adjustOrientation();
            // Video mode hides the still image and the share button row, shows a description
            // chosen by orientation, and starts playback.
            if (isVideo) {
                shareImage.setVisibility(View.GONE);
                shareContainer.setVisibility(View.GONE);

                if (isPortrait) {
                    shareText.setText(getResources().getString(R.string.palyerview_share_video_desc_portrait));
                } else {
                    shareText.setText(getResources().getString(R.string.palyerview_share_video_desc_landscape));
                }
                startPlayer();
            } else {
                // decodeFile returns null for a missing or undecodable file, and that ends the
                // activity instead of showing an empty image.
                bitmap = BitmapFactory.decodeFile(filePath);
                if (null != bitmap) {
                    shareImage.setImageBitmap(bitmap);
                } else {
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player only exists in video mode after startPlayer has run, so image mode never
        // reaches it.
        if (videoView != null && isVideo && null != player) {
            player.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && isVideo && null != player) {
            player.pause();
        }
    }

    private void startPlayer() {
        videoView.setVisibility(View.VISIBLE);
        // The player wraps the texture view made visible just above. It is kept in a field so the
        // lifecycle callbacks and the handler can reach it.
        player = new PlayerViewProxy(getActivity(), videoView);
        preparePlayer();
    }

    private void preparePlayer() {
        // Playback starts at position 0 before the listener is set. Errors end the page, and
        // completion is routed through the handler.
        player.startPlay(filePath, 0);
        player.setEventListener(new PlayerEventAdapter() {
            @Override
            public void onError(int what, long extra) {
                finishActivity();
            }

            @Override
            public void onCompletion() {
                handler.sendEmptyMessage(MSG_START_PLAYBACK);
            }
        });
    }

    private void releasePlayer() {
        if (videoView != null && isVideo && null != player) {
            player.stopPlay();
        }
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    public void onClick(View view) {
        // Close reports a cancel event whose name depends on the mode, and only the video variant
        // adds videoId and ext. It then ends the page.
        int id = view.getId();
        if (id == R.id.close_image) {
            if (isVideo) {
                StatReporter.reportEvent(getContext(), "scream_record", "record_cancel", "full", "", videoInfo.videoId, ext);
            } else {
                StatReporter.reportEvent(getContext(), "scream_shot", "shot_cancel", "full");
            }
            finishActivity();
        } else if (id == R.id.share_pengyouquan_image || id == R.id.share_weixin_image || id == R.id.share_weibo_image
                || id == R.id.share_qq_image || id == R.id.share_qq_zone_image) {
            // The recording goes as its file, the screenshot as its image, to the target the
            // button's tag names; the outcome comes back to this page.
            new ShareMenuItem(getContext(), videoInfo, ShareHelper.ShareType.SHARE_VIDEO, "",
                    isVideo ? filePath : null, ext, bitmap, this).onClick(view);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending rewind messages are dropped before the player is stopped, so none of them is
        // handled after stopPlay.
        handler.removeCallbacksAndMessages(null);
        releasePlayer();
    }

    private void finishActivity() {
        // This guard makes repeated calls harmless. For example, a player error followed by a
        // share result still finishes the activity only once.
        if (null != getActivity() && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onShareCancel() {
        // Only cancel shows a toast before the page closes, and it uses AppContextHolder's context
        // rather than the fragment's.
        ToastUtil.show(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.share_cancel), Toast.LENGTH_SHORT);
        finishActivity();
    }

    @Override
    public void onShareSuccess() {
        // Success and failure both close the page without any message.
        finishActivity();
    }

    @Override
    public void onShareFailure() {
        finishActivity();
    }
}
