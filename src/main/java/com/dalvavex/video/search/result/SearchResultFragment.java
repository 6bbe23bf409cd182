/*
 * Shows paged video search results for one keyword at a time. search() stores the keyword, lazily
 * creates a network loader, clears the shared result list and restarts loading from a fresh
 * request. The loader appends each parsed page to the list the adapter also holds, then signals
 * the fragment. onLoadStart pushes that list into the adapter and, after a new search, jumps to
 * the top. Scrolling near the end fetches the next page while the load state allows it, and some
 * non-zero errno codes count as a normal end of results rather than errors.
 */
package com.dalvavex.video.search.result;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.stat.StatReporter;
import com.dalvavex.utils.ActivityStack;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.LogUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.api.UrlBuilder;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.parser.VideoListParser;
import com.dalvavex.video.videodetails.request.TopicRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResultFragment extends BaseListFragment {

    private static final String TAG = "SearchResultFragment";

    /**
     * Shared by reference with the adapter and the loader callbacks; releaseResources nulls it,
     * and the callbacks check for that.
     */
    private List<VideoResInfo> videoList = new ArrayList<VideoResInfo>();
    private SearchResultAdapter adapter;
    /**
     * Starts empty, so createDataLoader returns null until search() supplies a keyword.
     */
    private String keyword = "";
    /**
     * Set by a new search and cleared by paging, so only the first load of a new search resets the
     * scroll position.
     */
    private boolean shouldScrollToTop = false;
    private AbsListView resultListView;

    public void search(final String key) {
        // Must be stored before createDataLoader runs, because that method reads it.
        this.keyword = key;
        // 重新请求
        if (dataLoader == null) {
            dataLoader = createDataLoader();
        }

        // Results of the previous keyword are dropped before the reload so old and new pages are
        // not mixed.
        if (videoList != null) {
            videoList.clear();
        }
        if (adapter != null) {
            adapter.setKeyword(key);
        }
        // 1 is the state onScroll requires before paging, and checkError sets 2 on failure, so
        // this re-enables paging after an earlier error.
        dataLoader.setLoadState(1);
        dataLoader.resetQuery(buildRequest(this.keyword));
        dataLoader.reload();

        shouldScrollToTop = true;
        requestLoad(true);
    }

    @Override
    protected void initEmptyView(ViewGroup parent) {
        if (parent != null) {
            ImageView empty = parent.findViewById(R.id.common_no_content_img);
            TextView emptyTxt = parent.findViewById(R.id.common_no_content_title);

            if (empty != null) {
                ActivityStack.setImageDrawable(empty, ActivityStack.getDrawable(getResources(), R.drawable.search_no_content));
            }
            if (emptyTxt != null) {
                emptyTxt.setText(AppContextHolder.getContext().getString(R.string.search_no_content));
            }
        }
    }

    @Override
    protected void onListViewCreated(AbsListView listView) {
        // The adapter wraps the same videoList and also serves as the click handler.
        adapter = new SearchResultAdapter(getActivity(),
                videoList, new VideoResInfoTypeProvider());
        listView.setOnItemClickListener(adapter);
        listView.setAdapter(adapter);
        resultListView = listView;
    }

    @Override
    protected void onLoadStart() {
        if (adapter != null) {
            adapter.setItems(videoList);
            // The jump to the top happens only when there is something to show.
            if (shouldScrollToTop && !videoList.isEmpty()) {
                resultListView.setSelection(0);
            }
        }
    }

    @Override
    protected void onEmptyStateChanged(boolean empty) {
        if (empty) {
            // 统计
            StatReporter.report(AppContextHolder.getContext(), "scream_search",
                    "result", "empty", keyword);
        }
    }

    @Override
    protected void releaseResources() {
        adapter = null;
        videoList = null;
        customContainer = null;
    }

    @Override
    protected DataLoader createDataLoader() {
        // Without a keyword there is nothing to query; search() creates the loader later.
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }

        NetDataLoader dataLoader = new NetDataLoader(buildRequest(keyword)) {
            @Override
            protected void onDataParsed(JSONObject json, int page) {
                LogUtils.debug("SearchResultFragment", "json-->" + json);
                List<VideoResInfo> videos = VideoListParser.parseVideos(json);
                // Each parsed page is appended rather than replacing the list, and the page number
                // is not used.
                if (videos != null && videos.size() > 0 && videoList != null) {
                    videoList.addAll(videos);
                }
                // Called even when the page held no videos, so the fragment is signalled for empty
                // pages too.
                requestLoad(true);
            }

            @Override
            protected boolean checkError(JSONObject responseJson) {
                // A missing body is reported with a fixed error code and sets state 2, which stops
                // scroll paging.
                if (responseJson == null) {
                    setLoadState(2);
                    onError(-500006);
                    return true;
                }
                // A missing errno counts as "0"; codes 200002, 200003 and 200004 also pass, so
                // errno 200003 returns false here and then makes isLastPage true.
                String errorCodeStr = responseJson.optString("errno", "0");
                boolean error = !errorCodeStr.equals("0")
                        && !errorCodeStr.equals("200002")
                        && !errorCodeStr.equals("200003")
                        && !errorCodeStr.equals("200004");
                if (error) {
                    setLoadState(2);
                    onErrorCode(errorCodeStr);
                }
                return error;
            }

            @Override
            protected boolean isLastPage(JSONObject json) {
                // The non-short-circuit | keeps the base result and adds 200002 and 200003 as
                // end-of-list signals; 200004 passes checkError but does not end paging here.
                boolean b = super.isLastPage(json);
                if (json != null) {
                    b = b | json.optString("errno", "0").equals("200002")
                            | json.optString("errno", "0").equals("200003");
                }
                return b;
            }

            @Override
            protected void onError(int errCode) {
                // Failures signal the fragment with false instead of true.
                requestLoad(false);
            }

            @Override
            public boolean isEmpty() {
                // Emptiness follows the shared result list, not the loader's own data.
                return videoList == null || videoList.isEmpty();
            }
        };
        dataLoader.setPaged(true);
        return dataLoader;
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A list with at most one row is not paged from scroll events.
        if (totalItemCount <= 1) {
            return;
        }
        if (dataLoader != null
                && dataLoader.getLoadState() == 1) {
            // Prefetches when within three rows of the end; for example first 10, visible 8 and
            // total 20 give 10 + 8 + 3 = 21, which reaches 20 and loads.
            if (firstVisibleItem + visibleItemCount + 3 >= totalItemCount) {
                // 统计
                StatReporter.report(AppContextHolder.getContext(), "scream_search",
                        "slip", "search_result");
                // Paging appends rows, so the next load must not jump back to the top.
                shouldScrollToTop = false;
                loadData();
            }
        }
    }

    @Override
    protected String getPageId() {
        return null;
    }

    private TopicRequest buildRequest(String keyword) {
        // Each request is built from the search URL for the given keyword.
        return new TopicRequest(UrlBuilder.getSearchUrl(keyword));
    }

    @Override
    protected boolean isFooterEndEnabled() {
        return true;
    }

}
