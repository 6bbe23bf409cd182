/*
 * Process-wide holder of the home categories. load starts a background pass that reads the local
 * cache and then asks the network, and each result goes to setCategories. setCategories accepts
 * only the first result after a clear, using the loaded flag, then notifies every registered
 * listener on TaskExecutor with a copy of the list. So when the cache yields categories, the
 * network reply from the same pass is not shown; it is only written to the cache and appears after
 * the next refresh.
 */
package com.dalvavex.video.datamanager.category;

import com.dalvavex.utils.thread.TaskExecutor;
import com.dalvavex.utils.thread.ThreadExecutor;
import com.dalvavex.video.api.UrlBuilder;
import com.dalvavex.video.base.network.HttpClient2;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResponseListener;
import com.dalvavex.video.base.network.request.JsonObjectRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * 首页分类管理器
 */
public class CategoryManager {

    private static final CategoryManager INSTANCE = new CategoryManager();

    public static CategoryManager getInstance() {
        return INSTANCE;
    }

    private Set<CategoryQueryNotify> listeners = Collections.synchronizedSet(new HashSet<CategoryQueryNotify>());

    private List<CategoryInfo> categories = Collections.synchronizedList(new ArrayList<CategoryInfo>());
    /**
     * Set when setCategories accepts a result, including an empty one from a failed request, and
     * reset only by clear.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    /**
     * 加载首页的推荐分类
     * @param refresh true 清空已加载的分类后重新加载, false 已加载且有数据时直接回调
     * @return 始终返回true
     */
    public boolean load(boolean refresh) {
        // With refresh true the list is cleared, so the fast path below is skipped and a new
        // cache-then-network pass starts. With refresh false and a non-empty loaded list,
        // listeners are notified at once; a loaded but empty list, for example after an error,
        // triggers a reload.
        if (refresh) {
            clear();
        }

        if (isLoaded() && !categories.isEmpty()) {
            notifyListeners();
            return true;
        }

        clear();
        requestLoad();
        return true;
    }

    protected void clear() {
        loaded.set(false);
        categories.clear();
    }

    public boolean isLoaded() {
        return loaded.get();
    }

    public List<CategoryInfo> getCategories() {
        // Returns a copy, so callers can iterate while a load clears or refills the shared list.
        return new ArrayList<>(categories);
    }

    public void addListener(CategoryQueryNotify listener) {
        // Null is ignored, and the set drops repeated registrations of the same listener.
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void removeListener(CategoryQueryNotify listener) {
        listeners.remove(listener);
    }

    public void notifyListeners() {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {

                Set<CategoryQueryNotify> listeners2;
                // The copy is taken under the set's lock, so listeners added or removed during
                // callbacks cannot break this iteration.
                synchronized (listeners) {
                    listeners2 = new HashSet<>(listeners);
                }

                for (CategoryQueryNotify notify : listeners2) {
                    if (notify == null) {
                        continue;
                    }
                    List<CategoryInfo> categories2 = new ArrayList<>();

                    // Each listener gets its own copy, built under the list's lock.
                    synchronized (categories) {
                        for (CategoryInfo info : categories) {
                            categories2.add(info);
                        }
                    }
                    notify.onCategoryQueryFinish(!categories.isEmpty(), new ArrayList<>(categories2));
                }
            }
        });
    }

    protected void requestLoad() {
        // Cache first, then network, on one worker thread, so a non-empty cache result claims the
        // loaded flag before the network reply arrives.
        ThreadExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                // 从本地读取
                loadFromCache();
                // 然后尝试刷新分类
                requestFromNetwork();
            }
        });
    }

    protected void loadFromCache() {

        List<CategoryInfo> categories2 = CategoryListParser.parseCategories(CategoryCache.read());

        if (categories2 != null && !categories2.isEmpty()) {
            setCategories(categories2);
        }
    }

    protected String getCategoryUrl() {
        return UrlBuilder.getChannelUrl();
    }

    protected void requestFromNetwork() {
        JsonObjectRequest request = new JsonObjectRequest(getCategoryUrl(), hashCode(), new ResponseListener<JSONObject>() {


            @Override
            public void onSuccess(final JSONObject json) {
                List<CategoryInfo> categories2 = CategoryListParser.parseCategories(json);
                // Called even when parsing gives null, so an unparsable reply still ends the pass
                // and notifies listeners, unless the cache result already did.
                setCategories(categories2);
                // The raw JSON is written to the cache on another thread only when it parsed into
                // categories, so a reply with no categories does not overwrite the cache.
                if (categories2 != null && !categories2.isEmpty()) {

                    // 有了数据, 写到本地
                    ThreadExecutor.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            CategoryCache.write(json);
                        }
                    });
                }
            }

            @Override
            public void onError(HttpError error) {
                setCategories(null);
            }
        });
        request.setShouldCache(true);
        HttpClient2.send(request, true);
    }

    protected void setCategories(List<CategoryInfo> categories) {

        // The first result wins until clear resets the flag; later results in the same pass are
        // dropped without notifying.
        if (loaded.get()) {
            return;
        }

        loaded.set(true);

        // Null or empty input keeps whatever the list holds, which is normally empty after clear.
        if (categories != null && !categories.isEmpty()) {
            this.categories.clear();
            this.categories.addAll(categories);
        }

        notifyListeners();
    }
}
