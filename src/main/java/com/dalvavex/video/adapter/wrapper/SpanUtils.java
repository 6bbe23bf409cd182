/*
 * Helpers for wrapper adapters that need some rows to span a whole grid. attachGridSpan replaces a
 * GridLayoutManager's span lookup with one that asks a callback, passing it the lookup that was
 * set before. setFullSpan does the same job for one holder on a staggered grid.
 */
package com.dalvavex.video.adapter.wrapper;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.ViewGroup;

public class SpanUtils {

    public static void attachGridSpan(final RecyclerView.Adapter adapter, RecyclerView recyclerView, final SpanSizeCallback callback) {
        // The wrapped adapter is attached first, so its own span lookup is in place before it is
        // captured below.
        adapter.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager wrapperLayoutManager = recyclerView.getLayoutManager();
        // With any layout manager other than a grid, only the attach call above takes effect.
        if (wrapperLayoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) wrapperLayoutManager;
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return callback.resolveSpanSize(gridLayoutManager, originalLookup, position);
                }
            });
            gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
        }
    }


    public static void setFullSpan(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // The layout params may be missing or belong to another manager type, and then the holder
        // is left alone.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
        }
    }

    public interface SpanSizeCallback {
        int resolveSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup originalLookup, int position);
    }

}
