/*
 * Tab-pager fragment base. It inflates a wrapper holding a ViewPager and a PagerSlidingTab, styles
 * the tab strip and receives page changes through it. Subclasses supply the adapter and call
 * loadAdapter to bind the pager to the tabs. The page-change callbacks are empty hooks.
 */
package com.dalvavex.video.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavex.video.R;
import com.dalvavex.video.widget.PagerSlidingTab;

public abstract class MultiTabBaseFragment extends BaseFragment implements
		ViewPager.OnPageChangeListener {
	protected View mRoot;
	protected ViewPager mViewPager;
	protected PagerSlidingTab mPagerSlidingTab;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRoot = inflater.inflate(R.layout.common_multi_tab_wrapper, null);
		// initView needs mRoot, so it runs only after the inflate.
		initView();
		return mRoot;
	}
	protected void initView() {
		mViewPager = mRoot.findViewById(R.id.viewpager);
		// 初始化tab
		initPageSlidingTab();
	}

	private void initPageSlidingTab() {
		// Built once per view; a recreated view gets its own tab strip set up.
		if (mPagerSlidingTab != mRoot.findViewById(R.id.tabs)) {
			mPagerSlidingTab = mRoot.findViewById(R.id.tabs);
			mPagerSlidingTab.setOnPageChangeListener(this);
			// An underline of 0 dp gives no underline; the indicator is 3 dp converted for this
			// display, for example 9 px at density 3.
			mPagerSlidingTab.setUnderlineHeight((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 0, getResources()
							.getDisplayMetrics()));
			mPagerSlidingTab.setIndicatorHeight((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 3, getResources()
							.getDisplayMetrics()));
			initPagerSlidingTab(mPagerSlidingTab);
		}
	}

	private void initPagerSlidingTab(PagerSlidingTab pagerSlidingTab) {
		pagerSlidingTab.setSelectedTextColor(Color.parseColor("#d33d3e"));
		pagerSlidingTab.setTextColor(Color.parseColor("#333333"));
	}

	protected abstract PagerAdapter getAdapter();

	/**
	 * Does nothing when getAdapter returns null; both views must exist, so it belongs after
	 * onCreateView.
	 */
	protected void loadAdapter() {
		PagerAdapter adapter = getAdapter();
		if (adapter != null) {
			mViewPager.setAdapter(adapter);
			mPagerSlidingTab.setViewPager(mViewPager);
		}
	}

	@Override
	protected boolean hasViewPagerChild() {
		return true;
	}

	@Override
	protected String getPageId() {
		return null;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// do nothing
		
	}

	@Override
	public void onPageSelected(int position) {
		// do nothing here
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// do nothing
	}
	
}
