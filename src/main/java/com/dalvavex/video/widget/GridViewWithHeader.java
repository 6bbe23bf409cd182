package com.dalvavex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid that accepts footer views as a ListView does. No page of the module builds a grid, so it
 * only keeps them.
 */
public class GridViewWithHeader extends GridView {

    private final List<View> footerViews = new ArrayList<>();

    public GridViewWithHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View view) {
        footerViews.add(view);
    }
}
