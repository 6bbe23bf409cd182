/*
 * Adds a loader-driven refresh overlay to the tab pager. A DataLoader created once decides whether
 * the overlay (loading, retry or no-content) or the ViewPager is shown. Loading starts on resume
 * or when the page becomes visible, on a retry click, and on network recovery after a failed load;
 * each load calls refresh(false) after asking the loader. The overlay is created once and re-added
 * to each new view, placed below the tab layout when the view contains one.
 */
package com.dalvavex.video.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalvavex.net.NetworkMonitor;
import com.dalvavex.video.R;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.widget.NoSaveStateFrameLayout;

public abstract class MultiTabDataLoadFragment extends MultiTabBaseFragment implements
        View.OnClickListener, NetworkMonitor.NetworkChangeListener {
    private static final String TAG = "MultiTabDataLoadFragment";
    /**
     * 刷新布局容器
     */
    protected View mRefreshRoot;

    /**
     * 刷新布局
     */
    protected View mRefreshView;

    /**
     * 数据载入器
     */
    protected DataLoader loader;

    protected abstract DataLoader onCreateDataLoader();
    protected abstract void refreshViewpager();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        NetworkMonitor.getInstance().registerObserver(this);
        // The check is false only when mRoot is null, in which case null is returned instead of a
        // wrapper.
        return mRoot instanceof View? NoSaveStateFrameLayout.wrap(mRoot) :mRoot;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mRefreshRoot == null) {
            mRefreshRoot = LayoutInflater.from(getActivity()).inflate(R.layout.common_refresh_root,
                    null);
            mRefreshView = mRefreshRoot.findViewById(R.id.refresh_layout);
            mRefreshRoot.findViewById(R.id.common_retry_btn).setOnClickListener(this);
            if(mRefreshRoot!=null){
                // A new overlay starts with the home loading view shown in place of the standard
                // one.
                showView(mRefreshView.findViewById(R.id.common_loading_home), true);
                showView(mRefreshView.findViewById(R.id.common_loading), false);
            }
        }
        View parent = getView();
        if (parent != null && parent instanceof ViewGroup) {
            ViewGroup root = (ViewGroup) parent;
            // The kept overlay is detached from a previous view first, because addView rejects a
            // child that already has a parent.
            if (mRefreshRoot.getParent() instanceof ViewGroup) {
                ((ViewGroup) mRefreshRoot.getParent()).removeView(mRefreshRoot);
            }
            // The BELOW rule takes effect when the root is a RelativeLayout, keeping the tabs
            // visible above the overlay.
            if (null != parent.findViewById(R.id.tab_layout)) {
                android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.BELOW, R.id.tab_layout);
                root.addView(mRefreshRoot, params);
            } else {
                root.addView(mRefreshRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (loader == null) {
            loader = onCreateDataLoader();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the visible tab page loads on resume.
        if (getUserVisibleHint()) {
            loadDataIfEmpty();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (loader != null && getView() != null) {
                    loadDataIfEmpty();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The loader is cancelled but kept, so a recreated view reuses it.
        if (loader != null) {
            loader.cancel();
        }
        NetworkMonitor.getInstance().removeObserver(this);
        super.onDestroyView();
    }

    /**
     * An empty idle loader is reset to state 1 and loaded, and an empty loader that is already
     * loading is left alone. In other cases refresh(true) updates the views and rebuilds the
     * pager.
     */
    protected  void loadDataIfEmpty(){
        // 3: 加载中, 1: 可加载
        if (null != loader && loader.isEmpty()
                && loader.getLoadState() != 3) {
            loader.setLoadState(1);
            loadData();
        } else if (loader == null || !loader.isEmpty()) {
            refresh(true);
        }
    }

    private void loadDataIfFailed(){
        // 2: 加载失败
        if (null != loader && loader.getLoadState()== 2) {
            loadData();
        }
    }

    /**
     * Without a loader, only the pager may be rebuilt. Example: an empty loader in state 2 shows
     * the retry view and hides both loading views, the no-content view and the pager. A non-empty
     * loader hides the overlay and shows the pager whatever its state.
     */
    protected void refresh(boolean updateViewpager) {
        if (loader == null) {
            if(updateViewpager){
                refreshViewpager();
            }
            return;
        }
        int loadState = loader.getLoadState();
        boolean isEmpty = isDataEmpty();
        boolean isLoading = loadState == 3;
        boolean isFailed = loadState == 2;
        if (mRefreshView != null && isEmpty) {
            showView(mRefreshView.findViewById(R.id.common_loading_home), isLoading);
            showView(mRefreshView.findViewById(R.id.common_loading), false);
            showView(mRefreshView.findViewById(R.id.common_retry), isFailed);
            showView(mRefreshView.findViewById(R.id.common_no_content), !isLoading && !isFailed);
        }
        showView(mRefreshView, isEmpty);
        showView(mViewPager, !isEmpty);
        if (updateViewpager) {
            refreshViewpager();
        }
    }

    private boolean isDataEmpty() {
        return loader.isEmpty();
    }

    protected void showView(View view, boolean shown) {
        if (view != null) {
            view.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The overlay retry button is the only click handled.
        if (id == R.id.common_retry_btn) {
            loadData();
        }
    }

    protected void loadData() {
        if (null != loader) {
            loader.loadData();
        }
        refresh(false);
    }

    @Override
    public void onNetworkStatusChanged(boolean isNetworkAvailable) {
        // Only a newly available network can lead to a retry, and only after a failed load.
        if (isNetworkAvailable) {
            loadDataIfFailed();
        }
    }

}
