package com.dalvavex.video.video.datastructure;

import com.dalvavex.video.base.dataloader.DataItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of rows that appends a page of items itself.
 */
public class DataItemList extends ArrayList<DataItem> {

    public void addItems(List<DataItem> items) {
        if (items != null) {
            addAll(items);
        }
    }
}
