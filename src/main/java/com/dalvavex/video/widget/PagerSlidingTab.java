/*
 * Keeps a horizontally scrolling row of tabs in step with a ViewPager. setViewPager registers a
 * page listener and builds one tab per adapter page. From then on, page selections restyle and
 * center the chosen tab, and tab clicks switch the pager. currentPosition, shared by the styling
 * and drawing code, marks the selected tab. Page events are forwarded to a delegate listener, and
 * optional listeners hear of tab clicks, strip scrolling and which edge the strip has reached.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.category.CategoryInfo;

/**
 * The strip of page titles over a ViewPager. The current tab gets the selected colour and an
 * indicator line; a click on a tab shows its page.
 */
public class PagerSlidingTab extends HorizontalScrollView {

    public interface TabItemClickListener {
        /**
         * lastPosition is the tab selected before the click, and newPosition is the clicked one.
         */
        void onTabItemClickListener(View view, int lastPosition, int newPosition);
    }

    public interface TabScrollListener {
        /**
         * dxScroll is true when the horizontal scroll position changed.
         */
        void onTabScroll(boolean dxScroll);
    }

    public enum EdgeType {
        /**
         * Middle is reported whenever the strip can still scroll both ways.
         */
        LeftEdge, RightEdge, Middle
    }

    public interface TabScrollToEdgeListener {
        void onEdgeReached(EdgeType edgeType);
    }

    /**
     * Gives a tab its category and corner icon; the pager's adapter may implement it.
     */
    public interface TabCategoryProvider {
        /**
         * 0 means the tab gets no icon.
         */
        int getIconRes(int position);

        int getIconWidth(int position);

        CategoryInfo getCategoryInfo(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint paint = new Paint();
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private TabItemClickListener tabItemClickListener;
    private TabScrollListener tabScrollListener;
    private TabScrollToEdgeListener edgeListener;
    private int currentPosition = 0;
    private int underlineHeight = 0;
    private int indicatorHeight;
    private int selectedTextColor = Color.RED;
    private int textColor = Color.DKGRAY;
    private int textSize;

    public PagerSlidingTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // When the tabs are narrower than the strip, the tab container is stretched to the strip's
        // width.
        setFillViewport(true);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        // The indicator defaults to 3dp and the text to 15sp, both turned into pixels for this
        // screen. The text size is later applied as pixels.
        indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                getResources().getDisplayMetrics());
        textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15,
                getResources().getDisplayMetrics());
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // The pager must already have its adapter, because populateTabs below reads it. A later
        // adapter change needs another populateTabs call.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The tabs are restyled before the delegate hears of the selection.
                select(position);
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        populateTabs();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setOnTabItemClickListener(TabItemClickListener listener) {
        tabItemClickListener = listener;
    }

    public void setOnTabScrollListener(TabScrollListener listener) {
        tabScrollListener = listener;
    }

    public void setTabScrollToEdgeListener(TabScrollToEdgeListener listener) {
        edgeListener = listener;
    }

    public void setUnderlineHeight(int height) {
        underlineHeight = height;
        invalidate();
    }

    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    public void setSelectedTextColor(int color) {
        selectedTextColor = color;
        updateTabStyles();
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    /**
     * @param size in pixels
     */
    public void setTextSize(int size) {
        textSize = size;
        updateTabStyles();
    }

    /**
     * Builds one tab for each page of the pager's adapter.
     */
    public void populateTabs() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        // Without a pager or an adapter, the strip is left empty.
        if (adapter == null) {
            return;
        }
        // An adapter that is not a provider gets tabs with no icon and no tag.
        TabCategoryProvider provider = adapter instanceof TabCategoryProvider ? (TabCategoryProvider) adapter : null;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tab = LayoutInflater.from(getContext()).inflate(R.layout.pager_sliding_tab_item, tabsContainer, false);
            ((TextView) tab.findViewById(R.id.tab_item_title)).setText(adapter.getPageTitle(i));
            ImageView icon = tab.findViewById(R.id.tab_item_icon);
            int iconRes = provider == null ? 0 : provider.getIconRes(i);
            if (iconRes != 0) {
                icon.setImageResource(iconRes);
                icon.setVisibility(VISIBLE);
            }
            if (provider != null) {
                // The tag lets a click listener read the tab's category from the view it is
                // handed.
                tab.setTag(provider.getCategoryInfo(i));
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Captured before setCurrentItem, which moves currentPosition through
                    // onPageSelected, so the listener sees both the old and the new position.
                    int lastPosition = currentPosition;
                    if (tabItemClickListener != null) {
                        tabItemClickListener.onTabItemClickListener(v, lastPosition, position);
                    }
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab);
        }
        // Clamped to the last tab. Example: a pager at item 5 with 3 pages gives 2, and an empty
        // adapter gives 0.
        currentPosition = Math.min(pager.getCurrentItem(), Math.max(0, adapter.getCount() - 1));
        updateTabStyles();
    }

    private void select(int position) {
        currentPosition = position;
        updateTabStyles();
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // Scrolls so that the tab's center meets the strip's center. Example: a strip 1000
            // wide with a tab at left 600 and width 200 gives 600 - 400 = 200. Negative results
            // near the start are clamped by the scroll view.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView title = (TextView) tabsContainer.getChildAt(i).findViewById(R.id.tab_item_title);
            // COMPLEX_UNIT_PX, because textSize already holds pixels.
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            title.setTextColor(i == currentPosition ? selectedTextColor : textColor);
            title.setGravity(Gravity.CENTER);
        }
        invalidate();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (tabScrollListener != null) {
            tabScrollListener.onTabScroll(l != oldl);
        }
        if (edgeListener != null) {
            // Right is tested first, so a strip too short to scroll at all reports RightEdge. The
            // listener hears on every scroll change, not only when the edge changes.
            if (!canScrollHorizontally(1)) {
                edgeListener.onEdgeReached(EdgeType.RightEdge);
            } else if (!canScrollHorizontally(-1)) {
                edgeListener.onEdgeReached(EdgeType.LeftEdge);
            } else {
                edgeListener.onEdgeReached(EdgeType.Middle);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        paint.setColor(textColor);
        // Drawn in content coordinates, so both lines move with the tabs when scrolled. The base
        // line spans all tabs in the text colour; at the default underlineHeight of 0 it draws
        // nothing.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, paint);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab != null) {
            paint.setColor(selectedTextColor);
            // The indicator spans exactly the current tab's width, in the selected colour.
            canvas.drawRect(tab.getLeft(), height - indicatorHeight, tab.getRight(), height, paint);
        }
    }
}
