/*
 * Keeps a list of video categories in step with the shared CategoryManager and mirrors the result
 * in the base loader's load state. Init registers this object as a manager listener and takes over
 * a list that is already loaded. loadData asks the manager to load, and onCategoryQueryFinish
 * re-reads the manager's list, sets the state and passes the result on to the notifier given to
 * Init.
 */
package com.dalvavex.video.api;

import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.category.CategoryManager;
import com.dalvavex.video.datamanager.category.CategoryQueryNotify;
import com.dalvavex.video.sdk.CategoryInfoBase;
import com.dalvavex.video.video.BaseListLoader;

import java.util.ArrayList;
import java.util.List;

// 视频栏目加载数据

public class CategoryListLoader extends BaseListLoader
        implements CategoryQueryNotify {
    private CategoryQueryNotify mNotity;
    private List<CategoryInfo> categoryInfos = new ArrayList<CategoryInfo>();
    @Override
    public boolean isEmpty() {
        return categoryInfos.isEmpty();
    }

    @Override
    public void loadData() {
        // 开始加载标识
        setLoadState(3);
        CategoryManager.getInstance().load(false);
    }

    public void Init(CategoryQueryNotify notify) {
        mNotity = notify;
        CategoryManager.getInstance().addListener(this);
        if (CategoryManager.getInstance().isLoaded()) {
            categoryInfos = CategoryManager.getInstance().
                    getCategories();
            // State 1 when the list taken over has entries, 2 when it is empty.
            setLoadState(categoryInfos.isEmpty() ? 2 : 1);
        }
    }



    @Override
    public void onCategoryQueryFinish(boolean succ, List<CategoryInfoBase> categorynew
    ) {
        // The list is read from the manager, not from the callback argument; the argument is only
        // passed on.
        categoryInfos = CategoryManager.getInstance().getCategories();
        setLoadState(succ ? 1 : 2);
        if(mNotity != null)
        mNotity.onCategoryQueryFinish(succ,categorynew);
    }

    public List<CategoryInfo> getCategoryInfos() {
        return categoryInfos;
    }

    public boolean HasData() {
        return categoryInfos != null && !categoryInfos.isEmpty();
    }
}
