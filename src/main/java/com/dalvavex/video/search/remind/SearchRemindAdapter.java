/*
 * Binds each suggestion string into a HighlightedTextView, marking the current input in the theme
 * red color regardless of case. A row click reports that row's whole suggestion. The input and the
 * listener sit in fields and are read at bind time and at click time.
 */
package com.dalvavex.video.search.remind;

import android.content.Context;
import android.view.View;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.zensato.ui.HighlightedTextView;

import java.util.ArrayList;

/**
 * Suggestions for the text being typed, with that text highlighted in each.
 */
public class SearchRemindAdapter extends BaseListAdapter<String> {

    /**
     * SearchRemindLayout sets this before it replaces the items, so rows bound afterwards
     * highlight the new text.
     */
    private String input;
    private RemindItemClickListener listener;

    public SearchRemindAdapter(Context context) {
        super(context, new ArrayList<String>(), R.layout.search_remind_item);
    }

    public void setInput(String input) {
        this.input = input;
    }

    public void setRemindItemClickListener(RemindItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void convert(ViewHolder holder, final String item) {
        HighlightedTextView textView = (HighlightedTextView) holder.getView(R.id.search_remind_text);
        textView.setHighlightIgnoreCase(item, input, context.getResources().getColor(R.color.themeColorRed), true);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read when the click happens, so one set after binding still gets
                // the click. With no listener set, the click is ignored.
                if (listener != null) {
                    listener.onRemindItemClick(item);
                }
            }
        });
    }

    public interface RemindItemClickListener {
        void onRemindItemClick(String keyword);
    }
}
