/*
 * Base for list screens that build an AbsListView with a load-more footer and lay a refresh layout
 * with loading, retry and empty views over it, both driven by a DataLoader's load state. Loading
 * starts from onResume, setUserVisibleHint, retry clicks, reaching the end of the list and network
 * reconnects. Most of these paths go through loadData, which starts the loader and then calls
 * updateViewState to pick the visible views from the state and the empty flag. The list is built
 * in onCreateView, the refresh layout is added in onViewCreated and the loader is created in
 * onActivityCreated. Views and the network observer are released in onDestroyView.
 */
package com.dalvavex.video.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.dalvavex.net.NetworkMonitor;
import com.dalvavex.utils.thread.ThreadUtils2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.image.PauseOnScrollListener;
import com.dalvavex.video.video.BaseVideoListFragment;
import com.dalvavex.video.widget.GridViewWithHeader;
import com.dalvavex.video.widget.NoSaveStateFrameLayout;

/**
 * 列表页基类
 */
public abstract class BaseListFragment extends BaseFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, NetworkMonitor.NetworkChangeListener {

    /**
     * the observable data source class object
     */
    protected DataLoader dataLoader;
    protected AbsListView listView;
    protected View footerView;
    /**
     * Last value from onScrollStateChanged, which is only stored here.
     */
    protected int scrollState = SCROLL_STATE_IDLE;
    protected View refreshRootView;
    protected View refreshLayout;
    // 外层容器
    protected ViewGroup rootContainer;
    protected ViewGroup customContainer;
    /**
     * The scroll position is saved in onPause and restored in onResume. It is not cleared in
     * onDestroyView, so it carries over to a recreated list.
     */
    private Parcelable savedListState;
    /**
     * Chooses which of the two loading indicators onViewCreated hides and updateViewState shows.
     */
    private boolean useHomeLayout = true;

    protected abstract void onLoadStart();

    protected abstract void onListViewCreated(AbsListView listView);

    protected abstract void releaseResources();

    protected abstract DataLoader createDataLoader();

    protected AbsListView createListView() {
        // Subclasses may return another AbsListView. addFooterViewToList handles only ListView and
        // GridViewWithHeader.
        return (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_view, null, false);
    }

    /**
     * 兼容listView和gridView添加footerView
     */
    protected void addFooterViewToList(AbsListView listView, View footerView) {
        // Other AbsListView types get no footer, though footerView is still kept and its
        // visibility still changed.
        if (listView instanceof ListView) {
            ((ListView) listView).addFooterView(footerView);
        } else if (listView instanceof GridViewWithHeader) {
            ((GridViewWithHeader) listView).addFooterView(footerView);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The list is built only when none exists. onDestroyView sets it to null, so each new view
        // gets a fresh list.
        if (listView == null) {
            listView = createListView();

            listView.setOnScrollListener(new PauseOnScrollListener(
                    Fresco.getImagePipeline(), false, true, this));

            footerView = inflater.inflate(R.layout.common_list_foot, null);
            addFooterViewToList(listView, footerView);

            footerView.findViewById(R.id.footer_refresh_retry).setOnClickListener(this);
            // The footer stays hidden until updateViewState finds the list non-empty.
            footerView.setVisibility(View.GONE);

            onListViewCreated(listView);
        }

        // 如果没有createCustomContainer，则最后将得到NoSaveStateFrameLayout。
        rootContainer = createCustomContainer();
        if (rootContainer == null) {
            // Wraps customContainer if a subclass has set one, and the list itself otherwise.
            rootContainer = NoSaveStateFrameLayout.wrap(null == customContainer ? listView : customContainer);
        }

        // make sure network status changed works
        NetworkMonitor.getInstance().registerObserver(this);
        // The observer registered above is removed in onDestroyView, so there is one registration
        // per view.
        return rootContainer;
    }

    protected ViewGroup createCustomContainer() {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once per view, since onDestroyView clears it and the next view gets a new one.
        if (refreshRootView == null) {
            // add refresh view to root container
            refreshRootView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.common_refresh_root, null);
            refreshLayout = refreshRootView.findViewById(R.id.refresh_layout);
            initEmptyView((ViewGroup) refreshRootView.findViewById(R.id.common_no_content));
            // retry button
            refreshRootView.findViewById(R.id.common_retry_btn)
                    .setOnClickListener(this);

            if (refreshLayout != null) {
                // Hides the indicator that updateViewState does not use for this fragment type, so
                // only one loading view can appear.
                if (useHomeLayout) {
                    setViewVisible(refreshLayout.findViewById(
                            this instanceof BaseVideoListFragment ?
                                    R.id.common_loading : R.id.common_loading_home), false);
                } else {
                    setViewVisible(refreshLayout.findViewById(R.id.common_loading_home), false);
                }
            }
        }

        View rootView = getRootView();
        // The overlay is added last with match_parent size, so it covers the list. If the root is
        // not a ViewGroup, the overlay is not shown.
        if (rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).addView(refreshRootView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    protected void initEmptyView(ViewGroup view) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (dataLoader == null) {
            // The loader is created once and kept when the view is recreated, because
            // onDestroyView only cancels it.
            dataLoader = createDataLoader();
        }
    }

    // @formatter:off
    /************      加入了按最后的加载状态分别每个界面状态的加载机制         ****************/
    // @formatter:on
    @Override
    public void onResume() {
        super.onResume();
        if (savedListState != null && listView != null) {
            listView.onRestoreInstanceState(savedListState);
        }

        // Hidden ViewPager pages skip loading here, and setUserVisibleHint loads them once they
        // are shown.
        if (getUserVisibleHint()) {
            if (shouldForceRefresh()) {
                forceRefresh();
            } else {
                loadIfNeeded();
            }
        }
    }

    @Override
    public void onPause() {
        if (listView != null) {
            // Kept so that onResume can put the list back at the same scroll position.
            savedListState = listView.onSaveInstanceState();
        }
        ThreadUtils2.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        super.onPause();
    }

    /**
     * 当viewpager切换前进或后退到此页面时，会调用此函数通知
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // There is no loader before onActivityCreated and no view before onCreateView. onResume
        // covers those cases later.
        if (isVisibleToUser && dataLoader != null) {
            if (getView() != null) {
                loadIfNeeded();
            }
        }
    }

    protected boolean shouldForceRefresh() {
        return false;
    }

    protected void forceRefresh() {
        // Does nothing while a load (state 3) is running. Otherwise it runs the refresh hooks,
        // sets state 1 and loads.
        if (dataLoader != null && dataLoader.getLoadState() != 3) {
            onRefreshStart();
            onRefreshPrepared();
            dataLoader.setLoadState(1);
            loadData();
        }
    }

    protected void onRefreshStart() {
    }

    protected void onRefreshPrepared() {
    }

    protected void loadIfNeeded() {
        // If the loader is empty and idle, loading starts. If it is empty and already loading,
        // nothing happens. A filled loader, or no loader, only refreshes the views with the
        // loading callback.
        if (dataLoader != null && dataLoader.isEmpty()) {
            if (dataLoader.getLoadState() != 3) { // 如果加载还没开始
                loadData();
                return;
            }
        } else if (dataLoader == null || !dataLoader.isEmpty()) {
            requestLoad(true);
            return;
        }
    }

    private void loadDataIfFailed() {
        // Only a failed load (state 2) is started again.
        if (dataLoader != null && dataLoader.getLoadState() == 2) {
            // 加载失败后就要重新加载，加载新的
            loadData();
        }
    }

    @Override
    public void onDestroyView() {
        if (dataLoader != null) {
            // Cancels the loader's work, but the loader stays for the next view.
            dataLoader.cancel();
        }

        // Drops HTTP requests tagged with this fragment.
        HttpClient2.cancelByTag(this);

        releaseResources();
        refreshRootView = null;
        listView = null;
        refreshLayout = null;
        footerView = null;

        // Matches the registration in onCreateView.
        NetworkMonitor.getInstance().removeObserver(this);
        super.onDestroyView();
    }

    // @formatter:on
    /************      封装了对于不同情况下的界面状态的具体业务更新流程         ****************/
    // @formatter:off
    protected void updateViewState(final boolean showLoading, final DataLoader dataLoader) {
        if (showLoading) {
            onLoadStart();
        }
        // Without a loader, onLoadStart still runs but the view states are left as they are.
        if (dataLoader == null) {
            return;
        }

        int loadState = dataLoader.getLoadState();
        final boolean isEmpty = dataLoader.isEmpty();
        final boolean isLoading = loadState == 3;
        final boolean isLoadError = loadState == 2;
        final boolean isLoadCompleted = loadState == 4;

        // Until the views exist, only the closing visibility calls run, and setViewVisible skips
        // null views.
        if (refreshLayout != null && footerView != null) {
            // For an empty list, the refresh layout shows loading for state 3, retry for state 2,
            // and the no-content view for any other state.
            if (isEmpty) {
                if (useHomeLayout) {
                    setViewVisible(refreshLayout.findViewById(
                            this instanceof BaseVideoListFragment ?
                                    R.id.common_loading_home : R.id.common_loading), isLoading);
                } else {
                    setViewVisible(refreshLayout.findViewById(R.id.common_loading_home), false);
                    setViewVisible(refreshLayout.findViewById(R.id.common_loading), isLoading);
                }
                setViewVisible(refreshLayout.findViewById(R.id.common_retry), isLoadError);
                setViewVisible(refreshLayout.findViewById(R.id.common_no_content), !isLoading && !isLoadError);

                onEmptyStateChanged(!isLoading && !isLoadError);
            } else {
                // For a non-empty list, all refresh layout views are hidden and the footer shows
                // the state. Its progress shows unless loading completed (4) or failed (2). The
                // end text shows only when loading completed and isFooterEndEnabled is true, and
                // retry shows only after a failure.
                setViewVisible(refreshLayout.findViewById(R.id.common_loading_home), false);
                setViewVisible(refreshLayout.findViewById(R.id.common_loading), false);
                setViewVisible(refreshLayout.findViewById(R.id.common_retry), false);
                setViewVisible(refreshLayout.findViewById(R.id.common_no_content), false);

                // footer
                setViewVisible(footerView.findViewById(R.id.RefreshProgress), !isLoadCompleted && !isLoadError);

                TextView footerEndView = footerView.findViewById(R.id.footer_end);
                if (isLoadCompleted && isFooterEndEnabled()) {
                    setViewVisible(footerEndView, true);
                    footerEndView.setText(getResources().getString(R.string.footer_end_1));
                } else {
                    setViewVisible(footerEndView, false);
                }

                setViewVisible(footerView.findViewById(R.id.footer_refresh_retry), isLoadError);
            }
        }

        // Whatever the state, the refresh layout or the list with its footer is shown based only
        // on emptiness.
        setViewVisible(refreshLayout, isEmpty);
        setViewVisible(getScrollableView(), !isEmpty);
        setViewVisible(footerView, !isEmpty);
    }

    protected boolean isFooterEndEnabled() {
        return false;
    }

    protected void onEmptyStateChanged(boolean isEmpty) {
    }

    protected View getScrollableView() {
        return listView;
    }

    /**
     * 控制View显示与隐藏
     *
     * @param view    显隐View对象
     * @param visible 是否显示
     */
    protected void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    // @formatter:off
    /************      封装了在点击某些界面内的子控件的点击回调         ****************/
    // @formatter:on
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The footer retry goes through the overridable onRetryClicked, while the full-screen
        // retry calls loadData directly.
        if (id == R.id.footer_refresh_retry) {// footer retry 按钮
            onRetryClicked();
        } else if (id == R.id.common_retry_btn) {// 界面retry 按钮
            loadData();
        }
    }

    /**
     * 加载数据
     */
    protected void loadData() {
        if (dataLoader != null) dataLoader.loadData();
        // The views update right after the loader starts, without the loading callback.
        requestLoad(false);
    }


    protected void requestLoad(boolean showLoading) {
        updateViewState(showLoading, dataLoader);
    }

    /**
     * 点击重试按钮的时候请求更新最新数据
     */
    protected void onRetryClicked() {
        loadData();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // A list holding only the footer counts one item, so an empty list never triggers
        // load-more.
        if (totalItemCount <= 1) {
            return;
        }
        // 滚动到底部时加载更多
        if (dataLoader != null && dataLoader.getLoadState() == 1
                && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            // For example, first 10, visible 5 and total 15 means the last row is on screen. Only
            // state 1 loads more, so states 2, 3 and 4 never start another load here.
            loadData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    protected View getRootView() {
        return getView();
    }

    @Override
    public void onNetworkStatusChanged(boolean isNetConnect) {
        if (isNetConnect) {
            // Only a failed load is started again on reconnect.
            loadDataIfFailed();
        }
    }

    public void scrollListBy(int y) {
        if (listView != null) {
            // Scrolls by y pixels over 200 milliseconds.
            listView.smoothScrollBy(y, 200);
        }
    }
}
