package com.dalvavex.video.sdk;

import com.dalvavex.video.api.CategoryListLoader;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.category.CategoryQueryNotify;

import java.util.List;

/**
 * 封装CategoryInfo的加载流程，提供了分类加载的快捷方式
 */
public class VideoTypesLoader extends CategoryListLoader {

	/**
	 * 分类列表是否空
	 * 
	 * @return true表示分类列表为空；false表示非空
	 */
	@Override
	public boolean isEmpty() {
		// Every method in this class only delegates to CategoryListLoader, so loading, callbacks
		// and the returned data all come from the superclass.
		return super.isEmpty();
	}

	/**
	 * <p>
	 * 开始加载分类列表。
	 * 如果要以回调方式加载分类，参考 {@link #Init(
	 * CategoryQueryNotify)}
	 * </p>
	 */
	@Override
	public void loadData() {
		super.loadData();
	}

	/**
	 * <p>初始化频道列表加载器。</p>
	 * 
	 * @param notify
	 *            加载分类后的回调
	 */
	@Override
	public void Init(CategoryQueryNotify notify) {
		super.Init(notify);
	}

	/**
	 * 获取当前频道列表
	 * 
	 * @return 频道列表
	 */
	@Override
	public List<CategoryInfo> getCategoryInfos() {
		return super.getCategoryInfos();
	}

	/**
	 * 判断当前频道列表是不为空
	 * 
	 * @return true表示频道列表有数据；false表示频道列表为空数据
	 */
	@Override
	public boolean HasData() {
		return super.HasData();
	}
}
