/*
 * Supplies the home pager's single page, a HomeFragment at position 0, and remembers which page
 * ViewPager last made primary so callers can reach it through getCurrentFragment.
 */
package com.dalvavex.video.home;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

public class HomePagerAdapter extends FragmentPagerAdapter {
    public static final int TAB_HOME = 0;
    public static final int TAB_SECOND = 1;
    private Fragment currentFragment;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }
    public Fragment getCurrentFragment(){
        return currentFragment;
    }
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Updated on each setPrimaryItem call; getCurrentFragment returns null until the first
        // one.
        currentFragment = (Fragment) object;
    }
    @Override
    public long getItemId(int position) {
        // Item ids equal positions, so FragmentPagerAdapter tags and reuses each page by its
        // index.
        return position;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        // Only TAB_HOME builds a fragment; other positions return null, and a count of 1 limits
        // requests to position 0.
        switch (position) {
            case TAB_HOME:
                fragment = new HomeFragment();
                break;
            default:
                break;
        }
        return fragment;
    }
    @Override
    public int getCount() {
        return 1;
    }

}
