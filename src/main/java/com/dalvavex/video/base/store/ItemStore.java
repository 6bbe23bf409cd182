/*
 * Declares a generic store of items of type E, where each operation takes a Context and reports
 * its outcome through a callback carrying a success flag and a list of items, while getAll returns
 * the current order directly. Each mutating call also returns a boolean.
 */
package com.dalvavex.video.base.store;

import android.content.Context;

import java.util.List;

public interface ItemStore<E> {
	
	/**
	 * 添加一项
	 */
	public boolean add(Context context, E item, ListResultListener<E> listener);

	/**
	 * 移除一项
	 */
	public boolean remove(Context context, E item, ListResultListener<E> listener);
	
	/**
	 * 新增一批
	 */
	public boolean addAll(Context context, List<E> item, ListResultListener<E> listener);
	
	/**
	 * 移除一批
	 */
	public boolean removeAll(Context context, List<E> item, ListResultListener<E> listener);
	
	/**
	 * 新增或更新一项
	 */
	public boolean update(Context context, E items, ListResultListener<E> listener);

	/**
	 * 替换全部
	 */
	public boolean replaceAll(Context context, List<E> items, ResultListener<E> listener);

	/**
	 * 新增一项，并指定位置和来源
	 */
	public boolean addWithExtras(Context context, E item, Integer position, String from, ListResultListener<E> listener);

	/**
	 * 批量新增并指定位置和来源
	 */
	public boolean addAllWithExtras(Context context, List<E> items, List<Integer> positions, List<String> froms, ListResultListener<E> listener);

	/**
	 * 加载一页
	 */
	public boolean loadPage(Context context, int start, ResultListener<E> listener);

	/**
	 * 清空
	 */
	public boolean clear(Context context, ListResultListener<E> listener);

	/**
	 * 标记已删除
	 */
	public boolean markDeleted(Context context, E item, ListResultListener<E> listener);

	/**
	 * 返回当前list顺序
	 */
	public List<E> getAll(Context context);

	/**
	 * Callback for the single-item, batch, clear and mark-deleted operations; replaceAll and
	 * loadPage use ResultListener instead.
	 */
	public interface ListResultListener<E> {

		public void onListResult(boolean success, List<E> items);
	}

	/**
	 * Same shape as ListResultListener but a separate type, so the two callbacks are not
	 * interchangeable.
	 */
	public interface ResultListener<E> {

		public void onResult(boolean success, List<E> item);
	}
}
