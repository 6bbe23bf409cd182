/*
 * Wraps another RecyclerView adapter and places fixed header views before its rows and footer
 * views after them. Positions run as headers, then inner rows, then footers. Each header and
 * footer has its own view type key, which onCreateViewHolder uses to wrap the stored view. Every
 * other type, and every inner position shifted back by the header count, goes to the inner
 * adapter. On grid and staggered layouts, header and footer rows span the full width.
 */
package com.dalvavex.video.adapter.wrapper;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavex.video.adapter.base.CommonViewHolder;

/**
 * 具有HeaderView和FooterView功能的封装Adapter
 */
public class HeaderFooterAdapter<T> extends
        RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header keys start here and footer keys start at 200000. Inner view types must not equal
     * these keys, or onCreateViewHolder would return a header or footer view for them.
     */
    private static final int HEADER_ID_BASE = 100000;
    private static final int FOOTER_ID_BASE = 200000;
    private SparseArrayCompat<View> headerViews = new SparseArrayCompat<View>();
    private SparseArrayCompat<View> footerViews = new SparseArrayCompat<View>();
    private RecyclerView.Adapter innerAdapter;

    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (headerViews.get(viewType) != null) {
            return CommonViewHolder.wrap(parent.getContext(), headerViews.get((viewType)));
        } else if (footerViews.get(viewType) != null) {
            return CommonViewHolder.wrap(parent.getContext(), footerViews.get((viewType)));
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {

        if (isHeaderPosition(position)) {
            // Keys grow in insertion order, so the key at index position belongs to the
            // position-th header added.
            return headerViews.keyAt(position);
        } else if (isFooterPosition(position)) {
            // For example, with 2 headers, 5 inner rows and 1 footer, position 7 becomes footer
            // index 0, which is type 200000.
            position = position - getHeaderCount() - getInnerCount();
            return footerViews.keyAt(position);
        }
        return innerAdapter.getItemViewType(position - getHeaderCount());


    }

    private int getInnerCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders show their stored view unchanged, so nothing is bound for
        // them.
        if (isHeaderPosition(position)) {
            return;
        }
        if (isFooterPosition(position)) {
            return;
        }
        innerAdapter.onBindViewHolder(holder, position - getHeaderCount());
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getInnerCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // The inner adapter is attached first, so a span lookup it installs is passed in as
        // innerSpanLookup.
        SpanUtils.attachGridSpan(innerAdapter, recyclerView, new SpanUtils.SpanSizeCallback() {
            @Override
            public int resolveSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup innerSpanLookup, int position) {
                int viewType = getItemViewType(position);
                if (headerViews.get(viewType) != null) {
                    return layoutManager.getSpanCount();
                } else if (footerViews.get(viewType) != null) {
                    return layoutManager.getSpanCount();
                }
                // Inner rows use the lookup that was installed before this one, or one span each
                // if there was none.
                if (innerSpanLookup != null) {
                    return innerSpanLookup.getSpanSize(position);
                }
                return 1;
            }
        });
    }


    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        // Staggered grids take no span lookup, so headers and footers are marked full span when
        // attached instead.
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            SpanUtils.setFullSpan(holder);
        }
    }

    private boolean isHeaderPosition(int position) {
        return position < getHeaderCount();
    }

    private boolean isFooterPosition(int position) {
        return position >= getHeaderCount() + getInnerCount();
    }

    public void addHeaderView(View view) {
        // Keys use the current size, so the first header is 100000 and the next 100001. No method
        // here removes a view, so the keys stay unique.
        int key = headerViews.size() + HEADER_ID_BASE;
        headerViews.put(key, view);
    }

    public void addFooterView(View view) {
        int key = footerViews.size() + FOOTER_ID_BASE;
        footerViews.put(key, view);
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public int getFooterCount() {
        return footerViews.size();
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    public void notifyInnerItemRemoved(int location) {
        // The inner index is shifted past the headers, so with 2 headers, inner row 3 is removed
        // at position 5. The next call then rebinds every inner row, so rows bound with their
        // position get the new values.
        notifyItemRemoved(location + getHeaderCount());
        notifyItemRangeChanged(getHeaderCount(), getItemCount() - getHeaderCount() - getFooterCount());
    }
}
