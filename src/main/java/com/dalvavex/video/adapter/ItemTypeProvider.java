/*
 * Tells BaseListAdapter the layout id and view type for each row.
 */
package com.dalvavex.video.adapter;

/**
 * 该类负责告知adatper的条目对应的布局文件
 */

public interface ItemTypeProvider<T> {
    /**
     * 获取条目类型总数
     */
    int getViewTypeCount();
    /**
     * 获取条目xml布局文件的ID
     */
    int getLayoutId(int position, T data);

    int getItemViewType(int position, T data);
}
