/*
 * Shows video categories as pages of a view pager with a sliding tab strip, using a
 * VideoTypesLoader as its data loader. The loader is created in initView and given this fragment
 * as its CategoryQueryNotify, and a finished query triggers a refresh. While no adapter exists and
 * the loader has data, refreshViewpager loads the adapter, keeping only the categories in the tab
 * filter, then updates the tab strip. Tab clicks update the tab's icon, the adapter's list
 * visibility and the strip's scroll position, and report stat events. onDestroy removes the loader
 * from CategoryManager's listeners.
 */
package com.dalvavex.video.video;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.api.CategoryPagerAdapter;
import com.dalvavex.video.base.MultiTabDataLoadFragment;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.category.CategoryManager;
import com.dalvavex.video.datamanager.category.CategoryQueryNotify;
import com.dalvavex.video.sdk.CategoryInfoBase;
import com.dalvavex.video.sdk.VideoTypesLoader;
import com.dalvavex.video.video.category.CategoryDisplayManager;
import com.dalvavex.video.widget.PagerSlidingTab;

import java.util.ArrayList;
import java.util.List;

public class TabCategoryFragment extends MultiTabDataLoadFragment
        implements CategoryQueryNotify, PagerSlidingTab.TabItemClickListener, PagerSlidingTab.TabScrollListener {
    private static final String TAG = "TabCategoryFragment";
    public VideoTypesLoader mloader;
    public CategoryPagerAdapter mPagerAdapter;


    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint is forwarded only after getAdapter has created the adapter.
        if (mPagerAdapter != null) {
            mPagerAdapter.setCurrentUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        mPagerSlidingTab.setOnTabItemClickListener(this);
        mPagerSlidingTab.setOnTabScrollListener(this);
        initLoader();
    }

    protected void initLoader() {
        // Keeps a single loader across repeated initView calls, so Init is not repeated.
        if (mloader != null) {
            return;
        }
        mloader = new VideoTypesLoader();
        if (mloader != null) {
            mloader.Init(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {

        CategoryManager.getInstance().removeListener(mloader);
        super.onDestroy();
    }

    @Override
    protected DataLoader onCreateDataLoader() {

        return mloader;
    }

    @Override
    protected void refreshViewpager() {
        // The body runs only while no adapter exists; later calls leave the pager as it is.
        if (null == mPagerAdapter) {
            if (mloader.HasData()) {
                loadAdapter();
                notifyDataSetChanged();
                // With one page or none the strip is hidden. Otherwise showTabAnim runs, which
                // does nothing unless getTabAnimation returns an animation.
                if (mPagerAdapter.getCount() <= 1) {
                    mPagerSlidingTab.setVisibility(View.GONE);
                } else {
                    showTabAnim();
                }
                setCurrentItem();
            }
        }
    }

    private void setCurrentItem() {
        if (mViewPager != null) {
            mViewPager.setCurrentItem(0);
        }
    }

    protected Animation getTabAnimation() {
        return null;
    }

    private void showTabAnim() {
        final Animation animation = getTabAnimation();
        if (animation != null) {
            // Posted so that the strip is shown and animated on a later pass of the message queue.
            mPagerSlidingTab.post(new Runnable() {
                @Override
                public void run() {
                    mPagerSlidingTab.setVisibility(View.VISIBLE);
                    mPagerSlidingTab.startAnimation(animation);
                }
            });
        }
    }

    @Override
    protected PagerAdapter getAdapter() {
        if (mViewPager != null) {
            // Keeps two pages on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(2);
        }

        List<CategoryInfo> list = new ArrayList<CategoryInfo>();
        List<Integer> needCategory = VideoHelper.get().GetVideoTabFilter();
        List<CategoryInfo> allCategory = mloader.getCategoryInfos();
        // A null filter keeps every category; otherwise only the categories whose mId the filter
        // lists are kept, in the loader's order. Example: a filter of [3, 7] over ids 1, 3 and 5
        // keeps only 3.
        if (needCategory == null) {
            list = allCategory;
        } else {
            for (CategoryInfo info : allCategory) {
                if (needCategory.contains(info.mId)) {
                    list.add(info);
                }
            }
        }

        mPagerAdapter = new CategoryPagerAdapter(getChildFragmentManager(), list, this);
        return mPagerAdapter;
    }

    @Override
    public void onTabItemClickListener(View view, int lastPosition, int newPosition) {
        if (view == null) {
            return;
        }
        // The tab view's tag holds its CategoryInfo.
        CategoryInfo info = (CategoryInfo)view.getTag();
        ImageView newIcon = view.findViewById(R.id.tab_item_icon);
        if (newIcon != null) {
            // The icon is shown exactly when CategoryDisplayManager reports the category as
            // selected, and visibility is written only when it differs.
            if (CategoryDisplayManager.getInstance().isSelected(info)) {
                if (newIcon.getVisibility() != View.VISIBLE) {
                    newIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (newIcon.getVisibility() == View.VISIBLE) {
                    newIcon.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (mPagerAdapter != null && mViewPager != null) {
            Logger2.debug(TAG, "lastPosition" + lastPosition + ",newPosition:" + newPosition);

            // Tapping the tab that is already current sets the current list visible; switching to
            // another tab sets it not visible.
            if (lastPosition == newPosition) {
                mPagerAdapter.setCurrentListVisible(true);
            } else {
                mPagerAdapter.setCurrentListVisible(false);
            }
            scrollToShowWholeTab(view, newPosition);
        }

        CategoryDisplayManager.getInstance().recordClick(info);
        StatReporter.reportEvent(getActivity(), "scream_channel", "click");
    }

    @Override
    public void onTabScroll(boolean dxScroll) {
        Logger2.debug(TAG, "onTabScroll scroll:" + dxScroll);
        // Only scrolls with dxScroll true are reported.
        if (dxScroll) {
            StatReporter.reportEvent(getActivity(), "scream_channel", "slip");
        }
    }

    private void notifyDataSetChanged() {
        Logger2.debug(TAG, "notifyDataSetChanged");
        if (mPagerAdapter != null) {
            mPagerAdapter.notifyDataSetChanged();
        }

        if (mPagerSlidingTab != null) {
            mPagerSlidingTab.populateTabs();
        }
    }

    @Override
    public void onCategoryQueryFinish(boolean succ, List<CategoryInfoBase> resultList) {
        // Any finished query, successful or not, triggers a refresh; the result list is not read
        // here.
        refresh(true);
    }

    /**
     * Scroll to let whole view be visible{x,w}
     */
    private void scrollToShowWholeTab(View view, int tabIndex) {
        int stripWidth = mPagerSlidingTab.getWidth();
        int tabWidth = view.getWidth();
        int[] stripLocation = new int[2];
        mPagerSlidingTab.getLocationOnScreen(stripLocation);
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        // Example: a strip 720 wide and a tab 120 wide at screen x 650 give dx 50, so the strip
        // scrolls 50 to the right. A tab whose left edge is 30 left of the strip's left edge gives
        // leftDx -30 and a scroll of 30 to the left. Both checks use positions measured before
        // either scroll.
        int dx = loc[0] + tabWidth - stripWidth;
        if (dx > 0) {
            mPagerSlidingTab.smoothScrollBy(dx, 0);
        }
        float leftDx = loc[0] - stripLocation[0];
        if (leftDx < 0) {
            mPagerSlidingTab.smoothScrollBy((int)leftDx, 0);
        }
    }
}
