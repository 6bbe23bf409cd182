/*
 * Builds the home screen on top of TabCategoryFragment: it inflates the home layout, styles the
 * sliding tab strip, wires the search button and owns a PlayerView whose lifecycle follows the
 * fragment's. The player is created in onCreate, resumed and paused with the fragment, given key
 * presses through onKeyDown, and released through PlayerHolder in onDestroy. Activity results are
 * passed on to whichever page the pager adapter currently reports as its current fragment.
 */
package com.dalvavex.video.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtil;
import com.dalvavex.utils.ResourceUtil;
import com.dalvavex.utils.SharedPrefs;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.VideoListCallback;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.video.TabCategoryFragment;
import com.dalvavex.video.video.bean.PlayerOptions;
import com.dalvavex.video.widget.PagerSlidingTab;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

public class HomeFragment extends TabCategoryFragment implements View.OnClickListener, VideoListCallback {
    private ImageView mTabIV;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is written on the first creation only; once stored as true, later creations
        // skip the block.
        if (!SharedPrefs.getBoolean("has_upload_pk_success", false)) {
            SharedPrefs.putBoolean("has_upload_pk_success", true);

        }
        // Runs in onCreate, before onCreateView, so mPlayer already exists when onResume, onPause
        // and onKeyDown read it.
        initPlayer();
    }

    /**
     * 获取播放器view
     */
    protected void initPlayer() {
        // Asks the PlayerHolder singleton for a player view with default options; onDestroy hands
        // the same context back to PlayerHolder.destroy.
        mPlayer = PlayerHolder.getInstance().createPlayerView(getContext(), PlayerOptions.getDefault());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPlayer != null) {
            mPlayer.onResume();
        }
    }
    @Override
    public void onPause() {
        // The player pauses before the superclass pause, the reverse of onResume, where it resumes
        // after the superclass.
        if (mPlayer != null) {
            mPlayer.onPause();
        }
        super.onPause();
    }
    @Override
    public void onDestroy() {
        PlayerHolder.getInstance().destroy(getContext());
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mRoot must be set before initView runs, because initView finds every view through it.
        mRoot = inflater.inflate(R.layout.home_content, container, false);
        initView();
        return mRoot;
    }

    @Override
    public void onClick(View v) {
        if (R.id.tab_search == v.getId()) {
            VideoNavigator.openSearch(getActivity());
            // The search-entry event is reported after the search screen has been requested.
            StatReporter.onEvent(AppContextHolder.getContext(), "scream_search", "entersearch");
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        // When VideoHelper turns the tab UI off, the tab bar is set to GONE so it takes no space;
        // a layout without tab_layout is left alone.
        if(!VideoHelper.get().isShowTabUI()){
            RelativeLayout mTabLayout = mRoot.findViewById(R.id.tab_layout);
            if (mTabLayout != null) {
                mTabLayout.setVisibility(View.GONE);
            }
        }
        mTabIV = mRoot.findViewById(R.id.tab_float);
        // 16 sp is converted to pixels for the current screen density before the tab strip gets
        // it.
        mPagerSlidingTab.setTextSize(DensityUtil.sp2px(getContext(), 16.0F));
        mPagerSlidingTab.setSelectedTextColor(ResourceUtil.getColor(getResources(), R.color.white));
        int colorSecondary = ResourceUtil.getColor(getResources(), R.color.tab_un_select_color);
        mPagerSlidingTab.setTextColor(colorSecondary);

        mPagerSlidingTab.setTabScrollToEdgeListener(new PagerSlidingTab.TabScrollToEdgeListener() {
            @Override
            public void onEdgeReached(PagerSlidingTab.EdgeType edgeType) {
                // The floating tab icon hides only when the strip reaches its right edge; any
                // other edge type shows it again.
                switch (edgeType) {
                    case RightEdge:
                        mTabIV.setVisibility(View.INVISIBLE);
                        break;
                    default:
                        mTabIV.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        mRoot.findViewById(R.id.tab_search).setOnClickListener(this);
    }

    @Override
    protected Animation getTabAnimation() {
        // Slides horizontally from one parent width to the right (offset 1.0) to its laid-out
        // place (0.0), with no vertical movement.
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        // Tension 1.5 lets the strip pass its end point and spring back within the 800 ms run;
        // fillAfter keeps it at the final position.
        Interpolator interpolator = new OvershootInterpolator(1.5f);
        translateAnimation.setInterpolator(interpolator);
        translateAnimation.setDuration(800);
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once the slide ends, the strip is laid out to the left of the search button from
                // then on.
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPagerSlidingTab.getLayoutParams();
                lp.addRule(RelativeLayout.LEFT_OF, R.id.tab_search);
                mPagerSlidingTab.setLayoutParams(lp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return translateAnimation;
    }
    protected PlayerView mPlayer;

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Returns false when there is no player, leaving the key to other handlers; otherwise the
        // player decides.
        return mPlayer != null && mPlayer.onKeyDown(i,keyEvent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes to the page the adapter currently reports; nothing is forwarded while
        // the adapter or that page is null.
        if (mPagerAdapter != null && mPagerAdapter.getCurrentFragment() != null) {
            mPagerAdapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

}
