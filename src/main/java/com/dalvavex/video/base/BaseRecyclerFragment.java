/*
 * Base fragment for paged lists. It builds a RecyclerView with a hidden footer and a full-size
 * refresh overlay, then drives a DataLoader from lifecycle, visibility, scrolling, retry clicks
 * and network changes. Every load goes through loadData, which asks the loader to load and then
 * calls refresh(false); updateLoadState turns the loader's state into which overlay children, list
 * and footer are shown. The loader is kept across view recreation. onDestroyView cancels it, nulls
 * the list, footer and overlay views so they are rebuilt, and unregisters the network observer
 * that onCreateView registered.
 */
package com.dalvavex.video.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.dalvavex.net.NetworkMonitor;
import com.dalvavex.utils.thread.ThreadUtils2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.image.ImageScrollListener;
import com.dalvavex.video.widget.NoSaveStateFrameLayout;

import java.lang.ref.WeakReference;

public abstract class BaseRecyclerFragment extends BaseFragment implements View.OnClickListener,
		NetworkMonitor.NetworkChangeListener {
	/**
	 * When a subclass sets this, it is wrapped as the content instead of the bare RecyclerView; a
	 * view from onCreateContentView takes precedence over both.
	 */
	protected ViewGroup contentParent;
	protected ViewGroup contentView;
	protected View refreshRoot;
	protected View refreshLayout;
	protected View footerView;
	protected RecyclerView recyclerView;
	/**
	 * Created once in onActivityCreated and never nulled, so a recreated view reuses it and its
	 * data.
	 */
	protected DataLoader dataLoader;
	private ImageScrollListener imageScrollListener;

	protected abstract DataLoader createDataLoader();
	protected abstract void configureRecyclerView(RecyclerView listView);
	protected abstract void releaseResources();
	protected abstract void refreshData();

	protected void onListViewCreated(RecyclerView recyclerView, View footerView) {
		// do nothing
	}

	// 产生列表的RecyclerView,不想用标准的,可复写
	protected RecyclerView createRecyclerView() {
		return (RecyclerView) LayoutInflater.from(getActivity()).inflate(
				R.layout.common_recycler_view, null, false);
	}

	// 通过弱引用把滚动事件转发给fragment
	private static class WeakScrollListener extends RecyclerView.OnScrollListener {
		private WeakReference<BaseRecyclerFragment> fragmentRef;

		public WeakScrollListener(BaseRecyclerFragment fragment) {
			this.fragmentRef = new WeakReference<BaseRecyclerFragment>(fragment);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			// Events that arrive after the fragment has been collected are ignored.
			if (fragmentRef.get() != null) {
				fragmentRef.get().onListScrolled(recyclerView, dx, dy);
			}
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			if (fragmentRef.get() != null) {
				fragmentRef.get().onListScrollStateChanged(recyclerView, newState);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The list and footer are built only when absent; because onDestroyView nulls
		// recyclerView, this happens once per view.
		if (recyclerView == null) {
			recyclerView = createRecyclerView();
			imageScrollListener = new ImageScrollListener(Fresco.getImagePipeline(), false, true,
					new WeakScrollListener(this));

			// The image listener wraps the weak listener, and onDestroyView removes this same
			// instance.
			recyclerView.addOnScrollListener(imageScrollListener);
			// 加载更多区域
			footerView = inflater.inflate(R.layout.common_list_foot, null);
			footerView.findViewById(R.id.footer_refresh_retry).setOnClickListener(this);
			// Stays hidden until updateLoadState finds the loader non-empty.
			footerView.setVisibility(View.GONE);

			configureRecyclerView(recyclerView);
			onListViewCreated(recyclerView, footerView);
		}
		contentView = onCreateContentView();
		// A subclass view wins; otherwise contentParent is wrapped, or the RecyclerView when
		// contentParent is null.
		if(null==contentView)
		contentView = NoSaveStateFrameLayout.wrap(null==contentParent?recyclerView:contentParent);
		NetworkMonitor.getInstance().registerObserver(this);
		return contentView;
	}

	@SuppressLint("InflateParams")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The overlay is built once per view and added over the content only when getRefreshParent
		// returns a ViewGroup.
		if (refreshRoot == null) {
			refreshRoot = LayoutInflater.from(getActivity()).inflate(R.layout.common_refresh_root,
					null);
			refreshLayout = refreshRoot.findViewById(R.id.refresh_layout);
			refreshRoot.findViewById(R.id.common_retry_btn).setOnClickListener(this);
		}
		View parent= getRefreshParent();
		if(parent instanceof ViewGroup){
			(( ViewGroup)parent).addView(refreshRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (dataLoader == null) {
			dataLoader = createDataLoader();
		}
	}

	/**
	 * An empty loader that is not loading is reset to state 1 and loaded. An empty loader that is
	 * already loading gets nothing. A non-empty loader, or no loader, only refreshes the views
	 * with updateData true, so refreshData runs as well.
	 */
	protected void loadDataIfEmpty() {
		// 3: 加载中, 1: 可加载
		if (null != dataLoader && dataLoader.isEmpty()
				&& dataLoader.getLoadState() != 3) {
			dataLoader.setLoadState(1);
			loadData();
		} else if (dataLoader == null || !dataLoader.isEmpty()) {
			refresh(true);
		}
	}

	/**
	 * Only the failed state 2 leads to another load.
	 */
	private void loadDataIfFailed(){
		// 2: 加载失败
		if (null != dataLoader && dataLoader.getLoadState()== 2) {
			loadData();
		}
	}

	/**
	 * Skipped while loading. Otherwise the subclass hooks clear old content before the state
	 * returns to 1 and a fresh load starts.
	 */
	private void restartLoading() {
		if (null != dataLoader && dataLoader.getLoadState() != 3) {
			onBeforeReload();
			onResetContent();
			dataLoader.setLoadState(1);
			loadData();
		}
	}

	protected boolean shouldReload() {
		return false;
	}

	protected void onBeforeReload() {
		// do nothing
	}

	protected void onResetContent() {
		// do nothing
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only a visible page loads on resume; hidden pager pages wait for
		// setUserVisibleHint(true).
		if (getUserVisibleHint()) {
			if (shouldReload()) {
				restartLoading();
			} else {
				loadDataIfEmpty();
			}
		}
	}

	@Override
	public void onPause() {
		// Posts a resume of the Fresco image pipeline to the main thread before the framework
		// pause runs.
		ThreadUtils2.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Fresco.getImagePipeline().resume();
			}
		});
		super.onPause();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// The hint can arrive before the loader or the view exists; in that case loading is
			// left to onResume.
			if (null != dataLoader&& null != getView()) {
					loadDataIfEmpty();
			}
		}
	}

	@Override
	public void onDestroyView() {
		// The loader is cancelled but kept, so its data survives into the next view.
		if (null != dataLoader) {
			dataLoader.cancel();
		}
		HttpClient2.cancelByTag(this);
		recyclerView.removeOnScrollListener(imageScrollListener);
		releaseResources();

		refreshRoot = null;
		recyclerView = null;
		refreshLayout = null;
		footerView = null;
		NetworkMonitor.getInstance().removeObserver(this);
		super.onDestroyView();
	}

	protected void refresh(boolean updateData) {
		updateLoadState(updateData, dataLoader);
	}

	/**
	 * The inner block needs both refreshLayout and footerView, while the last three calls always
	 * run and showView ignores nulls. Example: a non-empty loader in state 2 hides the three
	 * overlay children and the progress spinner, shows the footer retry, hides the overlay and
	 * shows the list and footer. An empty loader in state 1 shows only the no-content view.
	 */
	protected void updateLoadState(boolean updateData, DataLoader loader) {
		if (updateData) {
			refreshData();
		}
		if (loader == null) {
			return;
		}

		int loadState = loader.getLoadState();
		boolean isEmpty = loader.isEmpty();
		boolean isLoading = loadState == 3;
		boolean isFailed = loadState == 2;
		boolean isEnded = loadState == 4;
		if (refreshLayout != null && footerView != null) {
			if (isEmpty) {
				showView(refreshLayout.findViewById(R.id.common_loading), isLoading);
				showView(refreshLayout.findViewById(R.id.common_retry), isFailed);
				showView(refreshLayout.findViewById(R.id.common_no_content), !isLoading && !isFailed);
			} else {
				showView(refreshLayout.findViewById(R.id.common_loading), false);
				showView(refreshLayout.findViewById(R.id.common_retry), false);
				showView(refreshLayout.findViewById(R.id.common_no_content), false);
				showView(footerView.findViewById(R.id.RefreshProgress), !isEnded && !isFailed);
				TextView footEnd = footerView.findViewById(R.id.footer_end);
				if (isEnded && shouldShowFooterEnd()) {
					showView(footEnd, true);
					// Chooses between the two end strings by whether the current time in
					// milliseconds is even.
					String endString = getResources().getString(
							System.currentTimeMillis() % 2 == 0 ? R.string.footer_end_1
									: R.string.footer_end_2);
					footEnd.setText(endString);
				} else {
					showView(footEnd, false);
				}
				showView(footerView.findViewById(R.id.footer_refresh_retry), isFailed);
			}
		}
		showView(refreshLayout, isEmpty);
		showView(getListView(), !isEmpty);
		showView(footerView, !isEmpty);
	}

	protected boolean shouldShowFooterEnd() {
		return false;
	}

	protected View getListView() {
		return recyclerView;
	}

	protected void showView(View view, boolean shown) {
		if (view != null) {
			view.setVisibility(shown ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * The footer retry goes through the overridable onRetryClicked, while the overlay retry button
	 * calls loadData directly.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.footer_refresh_retry) {
			onRetryClicked();
		} else if (id == R.id.common_retry_btn) {
			loadData();
		}
	}

	/**
	 * refresh(false) runs right after the load starts, so the views reflect the new loader state
	 * without calling refreshData.
	 */
	protected void loadData() {
		if (null != dataLoader) {
			dataLoader.loadData();
		}
		refresh(false);
	}

	protected void onRetryClicked() {
		loadData();
	}

	/**
	 * Lists with zero or one item never trigger load more. For grid and linear managers, when no
	 * item is fully visible (-1), the last partly visible position is used instead. For staggered
	 * grids, the last position is the maximum over spans and the first is span 0's first visible
	 * item, written into the same array.
	 */
	public void onListScrolled(RecyclerView recyclerView, int dx, int dy) {
		RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
		int firstPosition = 0;
		int lastPosition = 0;
		int totalItemCount = lm.getItemCount();
		if (totalItemCount <= 1) {
			return;
		}
		if (lm instanceof GridLayoutManager) {
			GridLayoutManager layoutManager = (GridLayoutManager) lm;
			firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
			if (lastPosition == -1) {
				lastPosition = layoutManager.findLastVisibleItemPosition();
			}
		} else if (lm instanceof LinearLayoutManager) {
			LinearLayoutManager layoutManager = (LinearLayoutManager) lm;
			firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
			lastPosition = layoutManager.findLastCompletelyVisibleItemPosition();
			if (lastPosition == -1) {
				lastPosition = layoutManager.findLastVisibleItemPosition();
			}
		} else if (lm instanceof StaggeredGridLayoutManager) {
			StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) lm;
			int[] lastPositions = new int[((StaggeredGridLayoutManager) lm).getSpanCount()];
			layoutManager.findLastCompletelyVisibleItemPositions(lastPositions);
			lastPosition = findMaxPosition(lastPositions);
			firstPosition = layoutManager.findFirstVisibleItemPositions(lastPositions)[0];
		}
		// Only a positive dx or dy checks for load more.
		if (dx > 0 || dy > 0) {
			// 向下滑
			checkLoadMore(firstPosition, lastPosition, totalItemCount);
		}
	}

	// 可加载且已滑到最后一项时加载更多
	protected void checkLoadMore(int first,int lastPosition,int totalCount){
		// Example: with 20 items in state 1, reaching last position 19 starts a load; in any other
		// state the call does nothing.
		if (dataLoader != null && dataLoader.getLoadState() == 1) {
			if (lastPosition == totalCount - 1) {
				loadData();
			}
		}
	}

	/**
	 * Starts from the first element, so the array must not be empty.
	 */
	private int findMaxPosition(int[] positions) {
		int max = positions[0];
		for (int num : positions) {
			if (num > max) {
				max = num;
			}
		}
		return max;
	}

	public void onListScrollStateChanged(RecyclerView recyclerView, int scrollState) {

	}

	protected ViewGroup onCreateContentView(){
		return null;
	}

	protected View getRefreshParent(){
		return getView();
	}

	@Override
	public void onNetworkStatusChanged(boolean isNetworkAvailable) {
		if (isNetworkAvailable) {
			loadDataIfFailed();
		}
	}

	/**
	 * 判断第一个item是否在最顶端
	 */
	protected boolean isFirstItemAtTop(RecyclerView parent, int count) {
		/*在前count个列表项中找到第一个存在的item,按其顶端是否<=阀值返回*/
		for (int i = 0; i < count; i++) {
			// getChildAt counts attached child views, not adapter positions, and returns null past
			// the child count.
			if (null != parent.getChildAt(i)) {
				return parent.getChildAt(i).getY() <= 0.1f;
			}
		}
		return false;
	}

	/**
	 * Only the first topCount entries are checked. Example: {3, 0, 5} gives true with topCount 2
	 * and false with topCount 1; a null array gives false.
	 */
	protected boolean containsZero(int[] positions, final int topCount) {
		boolean contains = false;
		if (positions != null) {
			for (int i = 0; i < positions.length && i < topCount; i++) {
				if (positions[i] == 0) {
					contains = true;
					break;
				}
			}
		}
		return contains;
	}
}
