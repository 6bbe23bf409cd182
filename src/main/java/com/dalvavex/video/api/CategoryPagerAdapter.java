/*
 * Supplies one fragment page and one tab title per category for a ViewPager with a sliding tab
 * strip. The category list passed in is kept by reference, and getItem picks the fragment type for
 * each category. setPrimaryItem tracks the current page so that its menu, visibility hint and
 * loading follow the selection. Pages are never destroyed and every notifyDataSetChanged rebuilds
 * them, while refresh, list visibility and user-visibility calls from the host reach only the
 * current fragment.
 */
package com.dalvavex.video.api;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.video.BaseVideoListFragment;
import com.dalvavex.video.video.RefreshableVideoList;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.video.category.CategoryDisplayManager;
import com.dalvavex.video.video.recycler.VideoRecyclerFragment;
import com.dalvavex.video.widget.PagerSlidingTab;

import java.util.List;

// 栏目布局Adapater
public class CategoryPagerAdapter extends FragmentStatePagerAdapter implements
        PagerSlidingTab.TabCategoryProvider {
    private List<CategoryInfo> categories;
    private Fragment currentFragment;
    /**
     * Host whose own visibility hint is copied to a newly selected page.
     */
    private Fragment hostFragment;

    public CategoryPagerAdapter(FragmentManager fragmentManager,
                                List<CategoryInfo> categorys,
                                Fragment hostFragment) {
        super(fragmentManager);
        this.categories = categorys;
        this.hostFragment = hostFragment;
    }

    /**
     * Without the super call, every fragment created stays in the FragmentManager, so pages swiped
     * away are not torn down.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // do not destroy
    }

    @Override
    public int getItemPosition(Object object) {
        // Causes adapter to reload all Fragments every time notifyDataSetChanged
        // is called.
        return POSITION_NONE;
    }

    /**
     * Position last handled by setPrimaryItem; -1 means none yet, so the first call always goes
     * ahead.
     */
    private int lastPosition = -1;

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The pager calls this repeatedly for the same page, so repeat calls return before any
        // hint or load change.
        if (lastPosition == position) {
            return;
        }
        lastPosition = position;
        final Fragment fragment = (Fragment) object;
        if (fragment != currentFragment) {
            if (currentFragment != null) {
                currentFragment.setMenuVisibility(false);
                currentFragment.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(hostFragment.getUserVisibleHint());
            }
            // The page losing focus cancels its pending loads and the new page schedules its own,
            // so only the visible list fetches data.
            if (currentFragment instanceof BaseVideoListFragment) {
                ((BaseVideoListFragment) currentFragment).cancelAllLoads();
            }
            if (fragment instanceof BaseVideoListFragment) {
                ((BaseVideoListFragment) fragment).scheduleLoad();
            }
            currentFragment = fragment;
        }
    }

    public void setCurrentUserVisibleHint(boolean isVisibleToUser) {
        if (currentFragment != null) {
            currentFragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    @Override
    public Fragment getItem(int index) {

        if (categories != null
                && index < categories.size()) {
            CategoryInfo category = categories.get(index);
            // Only type 0 categories get a video page. Two columns use the recycler fragment; any
            // other column count uses the list fragment, which also gets the 1-based position
            // (index 2 passes 3). Other types and out-of-range indexes fall through to an empty
            // Fragment.
            if (category.type == 0) {
                if (2 == category.columns) {
                    return VideoRecyclerFragment.newInstance(category.mId, category.name, category.columns);
                } else {
                    return VideoListFragment.newInstance
                            (category.mId, category.name, category.columns, index + 1, category.topics);
                }
            }
        }
        return new Fragment();
    }

    @Override
    public int getCount() {
        return categories != null ? categories.size() : 0;
    }

    @Override
    public CharSequence getPageTitle(int index) {

        if (categories != null
                && index < categories.size()) {
            return categories.get(index).name;
        }
        // Fallback title used when the list is null or the index is past its end.
        return "推荐";
    }

    public void setCurrentListVisible(boolean v) {
        if (currentFragment != null && currentFragment instanceof RefreshableVideoList) {
            ((RefreshableVideoList) currentFragment).setListVisible(v);
        }
    }

    public void refreshCurrentList() {
        if (currentFragment != null && currentFragment instanceof RefreshableVideoList) {
            ((RefreshableVideoList) currentFragment).refresh();
        }
    }

    @Override
    public int getIconRes(int position) {
        // Returns 0 for an invalid position or when the display manager says no corner should
        // show; otherwise returns the icon resource for the category's corner mark.
        CategoryInfo cateInfo = null;
        int res = 0;
        if (categories != null && position < categories.size()
                && position >= 0) {
            cateInfo = categories.get(position);
        }
        if (cateInfo == null) {
            return res;
        }
        if (CategoryDisplayManager.getInstance().shouldShowCorner(cateInfo)) {
            res = CategoryDisplayManager.getInstance().getCornerIconRes(cateInfo.cornerMark);
        }
        return res;
    }

    @Override
    public int getIconWidth(int position) {
        return 0;
    }

    @Override
    public CategoryInfo getCategoryInfo(int position) {
        // Null for negative or out-of-range positions and for a null list.
        CategoryInfo cateInfo = null;
        if (categories != null && position < categories.size()
                && position >= 0) {
            cateInfo = categories.get(position);
        }
        return cateInfo;
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }
}
