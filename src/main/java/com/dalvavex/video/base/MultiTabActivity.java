/*
 * Hosts a ViewPager with a PagerSlidingTab strip: onCreate inflates the shared wrapper layout,
 * looks up both views, styles the strip, and then binds the adapter that the subclass builds. Both
 * view fields stay null until setContentView and the lookups have run, so styling and binding must
 * come after them. Subclasses can override setupPager to change how the adapter is bound.
 */
package com.dalvavex.video.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;

import com.dalvavex.video.R;
import com.dalvavex.video.widget.PagerSlidingTab;

/**
 * Subclasses supply the pager adapter through createPagerAdapter(). It is called inside
 * super.onCreate(), so any subclass state set after that call returns is not yet available to it.
 */
public abstract class MultiTabActivity extends BaseFragmentActivity {

    protected ViewPager pager;

    protected PagerSlidingTab tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_multi_tab_wrapper);

        pager = findViewById(R.id.viewpager);
        tabs = findViewById(R.id.tabs);

        styleTabs();

        setupPager();
    }

    private void styleTabs() {
        // applyDimension turns dp into pixels for this display and the int cast drops any
        // fraction; 0 dp gives no underline, and 3 dp on a display with density 2.0 gives a 6 px
        // indicator.
        tabs.setUnderlineHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getResources().getDisplayMetrics()));
        tabs.setIndicatorHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics()));

        tabs.setSelectedTextColor(Color.BLACK);
        tabs.setTextColor(Color.parseColor("#999999"));
    }

    private void bindAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    protected void setupPager() {
        bindAdapter(createPagerAdapter());
    }

    protected abstract PagerAdapter createPagerAdapter();

}
