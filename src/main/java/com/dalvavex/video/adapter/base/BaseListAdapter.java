/*
 * Base RecyclerView adapter that holds a list of items and binds each position through the
 * subclass's bindItem(holder, item, position). onCreateViewHolder inflates a CommonViewHolder from
 * one fixed layout. When a ViewTypeSelector is given, it instead uses the layout the selector maps
 * to each view type. The methods that replace, clear or update the list first call the
 * onDataChanged hook, then change the list and notify RecyclerView.
 */
package com.dalvavex.video.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

/**
 * 列表数据Adapter基类
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {

    protected final Context context;
    /**
     * The list is stored by reference, not copied. Null is allowed and counts as zero items.
     */
    protected List<T> dataList;
    /**
     * The selector constructors set this to -1, and it goes unused there because inflateViewHolder
     * checks the selector first.
     */
    private final int layoutId;
    private ViewTypeSelector typeSelector;

    protected BaseListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public BaseListAdapter(Context context, List<T> dataList, int layoutId) {
        this.context = context;
        this.dataList = dataList;
        this.layoutId = layoutId;
    }

    protected BaseListAdapter(Context context, ViewTypeSelector typeSelector) {
        this.context = context;
        this.layoutId = -1;
        this.typeSelector = typeSelector;
    }

    public BaseListAdapter(Context context, List<T> dataList, ViewTypeSelector typeSelector) {
        this.context = context;
        this.dataList = dataList;
        this.layoutId = -1;
        this.typeSelector = typeSelector;
    }

    /**
     * With a selector, viewType is a value that the selector's getViewType returned, and it is
     * mapped back to a layout here.
     */
    public CommonViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        if (typeSelector != null) {
            return CommonViewHolder.inflate(context, parent, typeSelector.getLayoutId(viewType));
        }
        return CommonViewHolder.inflate(context, parent, layoutId);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        bindItem(holder, position);
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public abstract void bindItem(CommonViewHolder holder, T item, int position);

    /**
     * 更新整个列表数据
     */
    public void setData(List<T> dataList) {
        // The hook runs while the old list is still in place.
        onDataChanged();
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    protected void onDataChanged() {
    }

    /**
     * 清空列表
     */
    public void clearData() {
        onDataChanged();
        if (dataList != null) {
            // This empties the same list object that was handed in, so the caller's list is
            // cleared too. With no list, nothing is notified.
            dataList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * 更新部分数据
     */
    public void updateData(List<T> dataList, int positionStart, int itemCount) {
        onDataChanged();
        // Only a same-size list with itemCount below its size gets a ranged change. For example,
        // old 10 items, new 10, start 2, count 3 notifies rows 2 to 4. A new list of 12, or a null
        // one, falls back to a full refresh.
        if (dataList != null
                && this.dataList != null
                && dataList.size() == this.dataList.size()
                && itemCount < dataList.size()) {
            this.dataList = dataList;
            notifyItemRangeChanged(positionStart, itemCount);
        } else {
            this.dataList = dataList;
            notifyDataSetChanged();
        }
    }

    /**
     * 绑定数据到界面上的viewholder
     */
    public void bindItem(CommonViewHolder holder, int position) {
        // The position must lie within dataList, and getItemCount keeps RecyclerView's positions
        // in that range.
        bindItem(holder, dataList.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        if (typeSelector != null) {
            return typeSelector.getViewType(position, dataList.get(position));
        }

        // Without a selector, every row reports the default type, so one layout serves all rows.
        return super.getItemViewType(position);
    }

    @Override
    public int getItemCount() {
        return dataList != null ? dataList.size() : 0;
    }

    /**
     * getLayoutId must give a layout for every value that getViewType can return.
     */
    public interface ViewTypeSelector<T> {
        int getViewType(int position, T item);

        int getLayoutId(int viewType);
    }
}
