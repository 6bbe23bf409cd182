/*
 * Binds search history entries to list rows and routes their clicks. Normal rows show the query
 * and get a delete icon, while more and clear-all rows show their label in a shared text view. A
 * click on a more row expands hidden entries in place. A click on a clear-all row empties both the
 * list and the stored history, and a click on a normal row goes to the item click listener.
 * Deletes and clears are reported through HistoryActionListener so the owner can reload its data.
 */
package com.dalvavex.video.search.history;

import android.content.Context;
import android.view.View;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ItemTypeProvider;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.search.helper.SearchHelper;

import java.util.Iterator;
import java.util.List;

public class SearchHistoryAdapter extends BaseListAdapter<SearchHistoryItem> {

    /**
     * Both listeners are optional; every call site checks for null, so an unset listener only
     * drops that callback while stats are still reported.
     */
    private HistoryItemClickListener itemClickListener;
    private HistoryActionListener actionListener;

    public void setItemClickListener(HistoryItemClickListener l) {
        itemClickListener = l;
    }

    public void setActionListener(HistoryActionListener listener) {
        actionListener = listener;
    }

    public SearchHistoryAdapter(Context context, List<SearchHistoryItem> items, ItemTypeProvider<SearchHistoryItem> typeProvider) {
        super(context, items, typeProvider);
    }

    /**
     * 用于处理更新列表
     */
    @Override
    public void convert(final ViewHolder holder, final SearchHistoryItem item) {
        // Hidden entries keep their adapter position and are collapsed with GONE rather than
        // removed from the list.
        if (item.visible) {
            holder.getConvertView().setVisibility(View.VISIBLE);
            // The row layout is chosen by view type, so this branch must agree with the item.type
            // checks in the click handler below.
            int type = getItemViewType(holder.getPosition());
            if (HistoryTypeResolver.TYPE_MORE == type) {
                // 展开更多记录
                holder.setText(R.id.search_history_more, item.text);
            } else if (HistoryTypeResolver.TYPE_DELETE_ALL == type) {
                // 全部清除
                holder.setText(R.id.search_history_more, item.text);
            } else {
                holder.setText(R.id.search_history_name, item.text);
                // Only normal rows wire the delete icon, and the tap is forwarded through
                // notifyDelete so the owner removes the stored entry.
                holder.setChildClickListener(R.id.right_icon, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        notifyDelete(item);
                    }

                });
            }
            // The listener is replaced on each bind, so a recycled row acts on the item it now
            // shows.
            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 直接调转到搜索
                    if (HistoryTypeResolver.TYPE_MORE == item.type) {
                        expandItems();
                    } else if (HistoryTypeResolver.TYPE_DELETE_ALL == item.type) {
                        clearHistory(holder);
                    } else {
                        handleItemClick(item);
                    }
                }
            });
        } else {
            holder.getConvertView().setVisibility(View.GONE);
        }
    }

    /**
     * 处理点击事件
     */
    private void handleItemClick(SearchHistoryItem item) {
        if (itemClickListener != null) {
            itemClickListener.onItemClick(item);
        }

        // 统计
        StatReporter.report(AppContextHolder.getContext(), "scream_search", "history", "click");
    }

    /**
     * 通知删除
     */
    private void notifyDelete(SearchHistoryItem item) {
        if (actionListener != null) {
            actionListener.onItemDelete(item);
        }
    }

    /**
     * 清空搜索历史记录
     */
    private void clearHistory(ViewHolder holder) {
        // The in-memory list is emptied and pushed back to the adapter before the stored history
        // is cleared.
        items.clear();
        setItems(items);
        SearchHelper.clearSearchHistory();
        if (holder != null && holder.getConvertView() != null) {
            // Walks two levels up from the row view, past the list itself, and hides that
            // container so the whole history section disappears.
            View parent = (View) holder.getConvertView().getParent();
            if (parent != null) {
                parent = (View) parent.getParent();
                if (parent != null) {
                    parent.setVisibility(View.GONE);
                }
            }
        }
        // The owner is told last, after storage is empty, so a reload at that point finds nothing
        // to show.
        if (actionListener != null) {
            actionListener.onHistoryCleared();
        }
        // 统计
        StatReporter.report(AppContextHolder.getContext(), "scream_search", "history", "clear");
    }

    /**
     * 展开全部个数
     */
    private void expandItems() {
        // Removes each more row and marks every remaining entry visible; for example three shown
        // entries, two hidden ones, a more row and a clear-all row become six visible rows.
        Iterator<SearchHistoryItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            SearchHistoryItem item = iterator.next();
            if (HistoryTypeResolver.TYPE_MORE == item.type) {
                iterator.remove();
            }
            item.visible = true;
        }
        setItems(items);
    }

    public interface HistoryItemClickListener {

        public void onItemClick(SearchHistoryItem item);
    }

    public interface HistoryActionListener {
        public void onItemDelete(SearchHistoryItem item);

        public void onHistoryCleared();
    }
}
