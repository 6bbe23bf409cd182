/*
 * A ListView that owns its SearchRemindAdapter and passes the click listener and each suggestion
 * update through to it.
 */
package com.dalvavex.video.search.remind;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The suggestion list shown while typing.
 */
public class SearchRemindLayout extends ListView {

    private final SearchRemindAdapter adapter;

    public SearchRemindLayout(Context context) {
        this(context, null);
    }

    public SearchRemindLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new SearchRemindAdapter(context);
        setAdapter(adapter);
    }

    public void setRemindItemClickListener(SearchRemindAdapter.RemindItemClickListener listener) {
        adapter.setRemindItemClickListener(listener);
    }

    public void showReminds(String input, List<String> reminds) {
        // The input is set before the items, so rows bound after setItems already highlight the
        // new text.
        adapter.setInput(input);
        adapter.setItems(reminds);
    }

    public void clearReminds() {
        // Only the rows go; the last input stays in the adapter until the next showReminds.
        adapter.setItems(new ArrayList<String>());
    }
}
