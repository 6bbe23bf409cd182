/*
 * RecyclerView holder that wraps an item view, caches child lookups by id and offers chainable
 * setters for text, images, visibility and click listeners. The two image setters pass the URL to
 * ImageLoader, one through load and the other through loadDefault. A click on the item view itself
 * is forwarded to an optional ItemClickCallback.
 */
package com.dalvavex.video.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.video.image.ImageLoader;

public class CommonViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final View itemView;
    /**
     * Maps each view id to the child found under itemView. An id that is not found is stored as
     * null, so it is looked up again on the next call.
     */
    private final SparseArray<View> viewCache;
    private ItemClickCallback clickCallback;

    public CommonViewHolder(Context context, View view) {
        super(view);
        this.itemView = view;
        // Registering here means every item root sends its clicks to onClick, even before a
        // callback is set.
        this.itemView.setOnClickListener(this);
        viewCache = new SparseArray<>();
    }

    public static CommonViewHolder wrap(Context context, View view) {
        return new CommonViewHolder(context, view);
    }

    public static CommonViewHolder inflate(Context context, ViewGroup parent, final int layoutId) {
        // With attachToRoot false, the parent's layout params are applied without adding the view,
        // and RecyclerView adds it later.
        View view = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonViewHolder(context, view);
    }

    public View getItemView() {
        return itemView;
    }

    public View getView(int viewId) {
        return findCachedView(viewId);
    }

    private View findCachedView(int viewId) {
        View view = viewCache.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }

    public CommonViewHolder setText(int viewId, final CharSequence text) {
        // The id must name a TextView under the item. Another view type throws ClassCastException,
        // and an id that is not found throws NullPointerException.
        TextView textView = (TextView) findCachedView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonViewHolder setImageUrl(int viewId, final String imageUrl) {
        SimpleDraweeView view = (SimpleDraweeView) findCachedView(viewId);
        ImageLoader.load(view, imageUrl);
        return this;
    }

    public CommonViewHolder setImageUrlSecondary(int viewId, final String imageUrl) {
        SimpleDraweeView view = (SimpleDraweeView) findCachedView(viewId);
        ImageLoader.loadDefault(view, imageUrl);
        return this;
    }

    public CommonViewHolder setVisible(int viewId, boolean visible) {
        View view = findCachedView(viewId);
        // Hidden views use GONE, so they also give up their layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CommonViewHolder setOnClick(int viewId, View.OnClickListener listener) {
        View view = findCachedView(viewId);
        view.setOnClickListener(listener);
        return this;
    }

    public CommonViewHolder setClickCallback(ItemClickCallback callback) {
        this.clickCallback = callback;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Without a callback, item clicks are ignored.
        if (clickCallback != null) {
            clickCallback.onItemClicked();
        }
    }

    public interface ItemClickCallback {
        void onItemClicked();
    }
}
