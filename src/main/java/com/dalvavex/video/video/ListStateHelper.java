package com.dalvavex.video.video;

import com.dalvavex.video.base.dataloader.DataItem;

import java.util.List;

/**
 * Resets the seen flag of list rows; rows not seen are dropped when the next page is appended.
 */
public class ListStateHelper {

    public static void resetState(List<DataItem> items) {
        resetFooterState(items, items == null ? 0 : items.size());
    }

    /**
     * Marks the last count rows as not seen.
     */
    public static void resetFooterState(List<DataItem> items, int count) {
        if (items == null) {
            return;
        }
        for (int i = Math.max(0, items.size() - count); i < items.size(); i++) {
            DataItem item = items.get(i);
            if (item != null) {
                item.watched = false;
            }
        }
    }
}
