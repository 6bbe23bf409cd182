/*
 * Callback receiving whether the channel list loaded and the resulting categories.
 */
package com.dalvavex.video.datamanager.category;

import com.dalvavex.video.sdk.CategoryInfoBase;

import java.util.List;

/**
 * 频道列表加载完成的回调
 */
public interface CategoryQueryNotify {
    void onCategoryQueryFinish(boolean success, List<CategoryInfoBase> categories);
}
