/*
 * Maps each search history entry to a row view type and layout for the list adapter, using only
 * the entry's own type field, with three types in total.
 */
package com.dalvavex.video.search.history;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ItemTypeProvider;

public class HistoryTypeResolver implements ItemTypeProvider<SearchHistoryItem> {

    // 历史记录item
    public static final int TYPE_NORMAL = 0;
    // 更多item
    public static final int TYPE_MORE = 1;
    // 删除item
    public static final int TYPE_DELETE_ALL = 2;

    /**
     * Must equal the number of distinct values getItemViewType can return, here 0 to 2.
     */
    public static final int TYPE_COUNT = 3;

    @Override
    public int getLayoutId(int position, SearchHistoryItem data) {
        int type = getItemViewType(position, data);
        if (TYPE_MORE == type) {
            return R.layout.search_history_item_more;
        } else if (TYPE_DELETE_ALL == type) {
            // The clear-all row reuses the same layout as the more row; only its text differs, and
            // the adapter sets that text.
            return R.layout.search_history_item_more;
        } else {
            return R.layout.search_history_item_normal;
        }
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position, SearchHistoryItem data) {
        // The position is ignored, and any type value other than 1 or 2 falls back to TYPE_NORMAL.
        if (TYPE_MORE == data.type) {
            return TYPE_MORE;
        } else if (TYPE_DELETE_ALL == data.type) {
            return TYPE_DELETE_ALL;
        } else {
            return TYPE_NORMAL;
        }
    }
}
