/*
 * Base for ListView adapters that binds a list of items to rows built through ViewHolder, with
 * each subclass filling a row in convert. Each row's layout comes either from one fixed layout id
 * or, when an ItemTypeProvider is given, from the provider per position; the provider then also
 * supplies the view types and their count. A null item list is treated as empty.
 */
package com.dalvavex.video.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 适配器的基类
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected final Context context;

    private final int layoutId;
    protected List<T> items;

    private ItemTypeProvider<T> typeProvider;

    public BaseListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public BaseListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    /**
     * 标准构造器
     */
    protected BaseListAdapter(Context context, ItemTypeProvider<T> typeProvider) {
        this.context = context;
        // The -1 stands for "no fixed layout"; layoutId is not used while typeProvider is
        // non-null.
        this.layoutId = -1;
        this.typeProvider = typeProvider;
    }

    /**
     * 标准构造器
     */
    public BaseListAdapter(Context context, List<T> items, ItemTypeProvider<T> typeProvider) {
        this.context = context;
        this.items = items;
        this.layoutId = -1;
        this.typeProvider = typeProvider;
    }


    public List<T> getItems() {
        return items;
    }

    /**
     * The beforeDataChange hook runs before the swap, and the list is stored by reference, so the
     * caller and the adapter share it.
     */
    public void setItems(List<T> items) {
        beforeDataChange();
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Clears the shared list in place; with a null list only the hook runs, and no change is
     * notified.
     */
    public void clear() {
        beforeDataChange();
        if(items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        // Positions are not range-checked, so an index outside the list throws from List.get.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (typeProvider != null) {
            return typeProvider.getItemViewType(position, getItem(position));
        }
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        if (typeProvider != null) {
            return typeProvider.getViewTypeCount();
        }
        return super.getViewTypeCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses or inflates the row through createViewHolder, binds the item through convert, and
        // returns the row view.
        ViewHolder holder = createViewHolder(position, convertView, parent);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item);

    protected ViewHolder createViewHolder(int position, View convertView, ViewGroup parent) {
        if (typeProvider != null) {
            return ViewHolder.obtain(context, convertView, parent, typeProvider.getLayoutId(position, getItem(position)), position);
        }
        return ViewHolder.obtain(context, convertView, parent, layoutId, position);
    }

    protected void beforeDataChange() {

    }

}
