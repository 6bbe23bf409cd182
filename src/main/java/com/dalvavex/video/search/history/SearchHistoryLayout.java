/*
 * Hosts the search history list and keeps it in step with the stored history. After inflation it
 * builds an adapter over a list it owns and registers itself for delete and clear callbacks, then
 * loads the stored queries. Each reload rebuilds that list from SearchHelper and appends a
 * clear-all row. It then reports the result to an optional data listener, passing null when there
 * is no history.
 */
package com.dalvavex.video.search.history;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvavex.video.R;
import com.dalvavex.video.search.helper.SearchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于显示搜索历史记录布局
 */
public class SearchHistoryLayout extends RelativeLayout implements SearchHistoryAdapter.HistoryActionListener {

    private ListView listView;
    private SearchHistoryAdapter adapter;
    private List<SearchHistoryItem> items;
    private HistoryDataListener dataListener;

    public void setHistoryDataListener(HistoryDataListener listener) {
        dataListener = listener;
    }

    public SearchHistoryLayout(Context context) {
        this(context, null);
    }

    public SearchHistoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * initViews must run first, since refreshHistory pushes data into the adapter it creates.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        refreshHistory();
    }

    @Override
    public void onItemDelete(SearchHistoryItem item) {
        // Entries without text are ignored, because deletion is done by the query text.
        if (item == null || TextUtils.isEmpty(item.text)) {
            return;
        }
        SearchHelper.deleteSearchHistory(item.text);
        refreshHistory();
    }

    @Override
    public void onHistoryCleared() {
        refreshHistory();
    }

    /**
     * Usable only after inflation; before onFinishInflate the adapter is still null.
     */
    public void setHistoryItemClickListener(SearchHistoryAdapter.HistoryItemClickListener listener) {
        adapter.setItemClickListener(listener);
    }

    public void refreshHistory() {
        if (items == null) {
            items = new ArrayList<SearchHistoryItem>();
        }

        // The same list instance the adapter was built with is cleared and refilled in place.
        items.clear();
        List<String> localHistory = SearchHelper.getSearchHistory();
        if (localHistory != null && localHistory.size() > 0) {
            setVisibility(View.VISIBLE);
            SearchHistoryItem item;
            for (int i = 0; i < localHistory.size(); i++) {
                item = new SearchHistoryItem(localHistory.get(i), true);
                items.add(item);
            }
            // A clear-all row is appended after the queries, so three stored queries give four
            // rows; no more row is created here.
            String deleteAll = getResources().getString(R.string.search_history_delete_all);
            item = new SearchHistoryItem(deleteAll, HistoryTypeResolver.TYPE_DELETE_ALL, true);
            items.add(item);
            adapter.setItems(items);

            if (dataListener != null) {
                dataListener.onHistoryLoaded(items);
            }
        } else if (dataListener != null) {
            // With no history the list is cleared but visibility is left as it is, and the
            // listener gets null rather than an empty list.
            dataListener.onHistoryLoaded(null);
        }
    }

    private void initViews() {
        listView = findViewById(R.id.search_history_listview);
        items = new ArrayList<>();
        adapter = new SearchHistoryAdapter(getContext(), items, new HistoryTypeResolver());
        adapter.setActionListener(this);
        listView.setAdapter(adapter);
    }

    public interface HistoryDataListener {

        public void onHistoryLoaded(List<SearchHistoryItem> items);
    }
}
