/*
 * Caches lists of VideoResInfo per string key, both in memory and in a SQLite table of the same
 * name reached through a VideoCacheTable. Reads (queryById, loadForward, loadBackward,
 * filterExisting) run on a worker through ThreadUtils2 and post their results to the main thread;
 * the load methods also merge those results into the memory list before calling back. Writes
 * update the memory list at once and change the table later on a worker, except deleteItem, which
 * deletes on the calling thread. Only the latest read per key is tracked in pendingTasks, and
 * starting a new read cancels the previous one.
 */
package com.dalvavex.video.datamanager.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.thread.ThreadUtils2;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class VideoCacheManager {

    private static final String TAG = "VideoCacheDB";

    private static volatile VideoCacheManager INSTANCE;

    /**
     * Per-key list of items already delivered or saved. Every access locks this map, because
     * workers read it through isCached while the main thread writes it.
     */
    private final Map<String, List<VideoResInfo>> memoryCache = new HashMap<>();

    /**
     * One VideoCacheTable per key, built lazily by getTable and reached from both workers and the
     * caller's thread.
     */
    private Map<String, VideoCacheTable> tableCache = new ConcurrentHashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Latest read task per key, kept so that the next read or cancelTask can cancel it.
     */
    private Map<String, ThreadUtils2.Cancellable> pendingTasks = new HashMap<>();

    private static final int MIN_COUNT = 5;//最小缓存5条数据
    public static final int DEFAULT_PAGE_SIZE = 20;

    private VideoCacheManager() {
    }

    public static VideoCacheManager getInstance() {
        if (INSTANCE == null) {
            synchronized (VideoCacheManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new VideoCacheManager();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Builds the table object on first use; its constructor runs the create statement for this key
     * on the database.
     */
    private VideoCacheTable getTable(String key) {
        if (tableCache.containsKey(key)) {
            return tableCache.get(key);
        } else {
            VideoCacheTable table = new VideoCacheTable(key);
            tableCache.put(key, table);
            return table;
        }
    }

    /**
     * Cancels the key's pending read and drops its memory list and table object; the rows in the
     * database stay.
     */
    public void release(String key) {
        cancelTask(key);
        synchronized (memoryCache) {
            memoryCache.remove(key);
        }
        tableCache.remove(key);
    }

    /**
     * Releases every key, as release(String) does for one.
     */
    public static void release() {
        VideoCacheManager manager = getInstance();
        // Keys from all three maps are gathered into a separate set first, because release(String)
        // removes entries from those maps during the loop.
        Set<String> keys = new HashSet<>(manager.memoryCache.keySet());
        keys.addAll(manager.tableCache.keySet());
        keys.addAll(manager.pendingTasks.keySet());
        for (String key : keys) {
            manager.release(key);
        }
    }

    public interface QueryCallback {
        void onResult(List<VideoResInfo> result, boolean isEnd);
    }

    public void queryById(String key, VideoResInfo info, QueryCallback callback) {
        // Returns without any callback when info or its id is missing.
        if (info == null || TextUtils.isEmpty(info.videoId)) {
            return;
        }
        if (pendingTasks.containsKey(key)) {
            pendingTasks.get(key).cancel();
        }

        ThreadUtils2.CancellableTask task = ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                // 设置默认为true
                boolean isEnd = true;
                List<VideoResInfo> dataList = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = getTable(key).query(key, VideoCacheTable.buildItemUri(info.videoId),
                            null, null, null, null);

                    // Walks backward from the last matching row until one valid item is collected.
                    // isEnd is true when the cursor ran past the first row or nothing was found;
                    // for example, a single matching row yields one item and isEnd true.
                    if (cursor != null && cursor.moveToLast()) {
                        do {
                            if (cursor.isBeforeFirst()) {
                                break;
                            }
                            VideoResInfo db = VideoResMapper.fromCursor(cursor);
                            if (db != null && !TextUtils.isEmpty(db.videoId)) {
                                dataList.add(db);
                            }
                            cursor.moveToPrevious();
                        } while(dataList.size() < 1);
                        isEnd = cursor.isBeforeFirst() || dataList.isEmpty();
                    }

                } catch (Exception ignore) {

                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    // The post runs even after an exception, which then delivers whatever was
                    // collected, with isEnd still true.
                    final boolean isEndFinal = isEnd; // 确保在后续操作中使用的是最终状态
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cacheList(key, dataList);// 放入内存里
                            callback.onResult(dataList, isEndFinal);
                        }
                    });
                }
            }
        });
        pendingTasks.put(key, task);
    }

    // 过滤存在记录
    public void filterExisting(String key, final List<VideoResInfo> items, final QueryCallback callback) {
        // Returns without any callback for an empty key or an empty list.
        if (TextUtils.isEmpty(key) || items == null || items.isEmpty()) {
            return;
        }

        if (pendingTasks.containsKey(key)) {
            pendingTasks.get(key).cancel();
        }
        // Copied so that later changes to the caller's list cannot affect the worker's loop.
        final List<VideoResInfo> copy = new ArrayList<>(items);

        ThreadUtils2.CancellableTask task = ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                // Keeps, in input order, the items that already have a row, using one item-URI
                // query per item. The callback always gets isEnd true, and the result is not
                // merged into memory.
                List<VideoResInfo> dataList = new ArrayList<>();
                for (VideoResInfo item : copy) {
                    if (item == null) {
                        continue;
                    }
                    Cursor cursor = null;
                    try {
                        cursor = getTable(key).query(key,
                                VideoCacheTable.buildItemUri(item.videoId),
                                null, null, null, null);
                        if (cursor != null && cursor.moveToFirst() && !cursor.isAfterLast()) {
                            // 已存在就进行过滤
                            dataList.add(item);
                        }
                    } catch (Exception ignore) {
                    } finally {
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(dataList, true);
                    }
                });
            }
        });
        pendingTasks.put(key, task);
    }

    // 通用保存方法
    public void saveList(final String key, final List<VideoResInfo> result,
                         final int pageSize, final boolean forward) {
        // Memory is updated at once and the insert runs later on a worker.
        cacheList(key, result);// 放入内存里
        // Because memory is merged first, isCached already reports these items before their rows
        // exist, and a loadForward with includeCached false will skip them.
        ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                insertAndTrim(key, result, pageSize, forward);
            }
        });
    }

    public void appendList(String key, List<VideoResInfo> result, int pageSize) {
        // forward is false, so insertAndTrim inserts the list from its last item to its first.
        saveList(key, result, pageSize, false);
    }

    public void prependList(String key, List<VideoResInfo> result, int pageSize) {
        // forward is true, so the list is inserted in its own order.
        saveList(key, result, pageSize, true);
    }

    public void loadForward(final String key, final QueryCallback callback,
                            final int pageSize, final boolean includeCached) {
        if (pendingTasks.containsKey(key)) {
            pendingTasks.get(key).cancel();
        }
        // Holds this task so the posted result can check that it is still the key's current task.
        final ThreadUtils2.CancellableTask[] self = new ThreadUtils2.CancellableTask[1];
        ThreadUtils2.CancellableTask task = ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                boolean isEnd = true;
                List<VideoResInfo> dataList = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = getTable(key).query(key, VideoCacheTable.CONTENT_URI, null, null, null, null);
                    // Collects up to pageSize items starting at the first row. With includeCached
                    // false, rows whose video_id is already in memory are skipped, so repeated
                    // calls page through the table: with 45 rows, pageSize 20 and nothing cached,
                    // calls return rows 0–19, then 20–39 (both with isEnd false), then 40–44 with
                    // isEnd true.
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            if (cursor.isAfterLast()) {
                                break;
                            }
                            VideoResInfo db = VideoResMapper.fromCursor(cursor);
                            if (db != null && !TextUtils.isEmpty(db.videoId)) {
                                if (includeCached || !isCached(key, db)) {
                                    dataList.add(db);
                                }
                            }
                            cursor.moveToNext();
                        } while (dataList.size() < pageSize);
                        // A page that fills exactly at the last row also reports isEnd true,
                        // because the cursor has already moved past it.
                        isEnd = cursor.isAfterLast() || dataList.isEmpty();
                    }
                } catch (Exception ignore) {

                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                    final boolean isEndFinal = isEnd; // 确保在后续操作中使用的是最终状态
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Drops the result without calling back when a later read replaced
                            // this task or cancelTask removed it.
                            if (pendingTasks.get(key) != self[0]) {
                                return;
                            }
                            cacheList(key, dataList);// 放入内存里
                            callback.onResult(dataList, isEndFinal);
                        }
                    });
                }
            }
        });
        self[0] = task;
        pendingTasks.put(key, task);
    }

    public void loadBackward(final String key, final QueryCallback callback,
                             final int pageSize, final boolean includeCached) {

        if (pendingTasks.containsKey(key)) {
            pendingTasks.get(key).cancel();
        }

        ThreadUtils2.CancellableTask task = ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                boolean isEnd = true;
                List<VideoResInfo> dataList = new ArrayList<>();
                Cursor cursor = null;
                try {
                    cursor = getTable(key).query(key, VideoCacheTable.CONTENT_URI, null, null, null, null);
                    // Pages the same way as loadForward, but backward from the last row, so items
                    // arrive in reverse cursor order. The posted result has no current-task check,
                    // so it is delivered even after a newer read has replaced this task.
                    if (cursor != null && cursor.moveToLast()) {
                        do {
                            if (cursor.isBeforeFirst()) {
                                break;
                            }
                            VideoResInfo db = VideoResMapper.fromCursor(cursor);
                            if (db != null && !TextUtils.isEmpty(db.videoId)) {
                                if (includeCached || !isCached(key, db)) {
                                    dataList.add(db);
                                }
                            }
                            cursor.moveToPrevious();
                        } while(dataList.size() < pageSize);
                        isEnd = cursor.isBeforeFirst() || dataList.isEmpty();
                    }
                } catch (Exception ignore) {

                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                    final boolean isEndFinal = isEnd; // 确保在后续操作中使用的是最终状态
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            cacheList(key, dataList);// 放入内存里
                            callback.onResult(dataList, isEndFinal);
                        }
                    });
                }
            }
        });
        pendingTasks.put(key, task);
    }

    public List<VideoResInfo> getCached(String key) {
        // Returns a copy of the key's memory list, or null for an empty key or when nothing is
        // cached.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        synchronized (memoryCache) {
            List<VideoResInfo> data = memoryCache.get(key);
            if (data == null || data.size() <= 0) {
                return null;
            }
            List<VideoResInfo> dateCache = new ArrayList<>();
            dateCache.addAll(data);
            return dateCache;
        }
    }

    // 外部传入缓存
    private void cacheList(String key, List<VideoResInfo> list) {
        // Merges into the key's list, skipping items that contains finds (which uses
        // VideoResInfo.equals). When no list exists yet, the given list object itself is stored,
        // so later merges grow that same object.
        if (list == null || list.size() == 0) {
            return;
        }
        synchronized (memoryCache) {
            List<VideoResInfo> cachedList = memoryCache.get(key);
            if (cachedList != null) {
                for (VideoResInfo video : list) {
                    if (!cachedList.contains(video)) {
                        cachedList.add(video);
                    }
                }
            } else {
                cachedList = list;
            }
            memoryCache.put(key, cachedList);
        }
    }

    public boolean isCached(String key, VideoResInfo video) {
        // Matches by videoId, not by equals; returns false for a null item or an empty id.
        if (video != null && !TextUtils.isEmpty(video.videoId)) {
            synchronized (memoryCache) {
                List<VideoResInfo> cachedList = memoryCache.get(key);
                if (cachedList != null) {
                    for (VideoResInfo item : cachedList) {
                        if (item != null && video.videoId.equals(item.videoId)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        }

        return false;
    }

    // 内部清除缓存
    private void removeFromCache(String key, VideoResInfo video) {
        synchronized (memoryCache) {
            final List<VideoResInfo> cachedList = memoryCache.get(key);
            // Removal goes by equals, so an item equal by videoId alone may stay.
            if (cachedList != null && cachedList.contains(video)) {
                cachedList.remove(video);
            }
        }
    }

    // 转换成contentvalue
    public static ContentValues toValues(VideoResInfo video) {
        // Used for inserts; updateRecord instead uses buildValues, which calls a different
        // VideoResMapper method.
        return VideoResMapper.toContentValues(video);
    }

    private ContentValues buildValues(VideoResInfo video) {
        return VideoResMapper.toValues(video);
    }

    public void replaceList(final String key, final List<VideoResInfo> items, final int maxCacheSize) {
        // Memory is merged, not replaced, while the table is cleared and refilled on a worker.
        cacheList(key, items);// 放入内存里

        ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                VideoCacheTable t = getTable(key);
                if (t != null) {
                    t.clearTable(key);
                }
                // 双重保证
                Set<String> insertedIds = new HashSet<>();
                // The limit counts indexes, skipped duplicates included: items [a, b, a, c] with
                // maxCacheSize 3 insert only a and b.
                for (int i = 0; i < items.size() && i < maxCacheSize; i++) {
                    VideoResInfo item = items.get(i);
                    if (!insertedIds.contains(item.videoId)) {
                        insertedIds.add(item.videoId);

                        ContentValues values = VideoCacheManager.toValues(item);

                        VideoCacheTable table = getTable(key);
                        if (table != null) {
                            table.insert(key, values);
                        }
                    }
                }
            }
        });
    }

    public void updateRecord(final String key, final VideoResInfo video) {
        ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                // Updates the row whose video_id equals video.videoId; an IllegalArgumentException
                // is printed and dropped.
                String where = String.format("%s = ?", "video_id");
                try {
                    VideoCacheTable t = getTable(key);
                    if (t != null) {
                        t.update(key, buildValues(video), where, new String[] {video.videoId});
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void insertAndTrim(String key, List<VideoResInfo> data, int pageSize, boolean forward) {
        // Never below MIN_COUNT: pageSize 20 keeps 20 rows, pageSize 3 keeps 5.
        int maxCount = Math.max(MIN_COUNT, pageSize);
        long rowId = 0;
        // 根据forward来判断这些数据的插入顺序
        if (forward) {
            for (int i = 0; i < data.size(); i++) {
                VideoResInfo item = data.get(i);
                ContentValues values = VideoCacheManager.toValues(item);
                rowId = getTable(key).insert(key, values);
            }
        } else {
            for (int i = data.size() - 1; i >= 0; i--) {
                VideoResInfo item = data.get(i);
                ContentValues values = VideoCacheManager.toValues(item);
                rowId = getTable(key).insert(key, values);
            }
        }

        Logger2.d(TAG, "insert rowId = " + rowId);
        // The row id of the last insert is checked first, and then the real row count decides how
        // many rows to remove.
        if (rowId > maxCount) {
            // 表里数据过多
            Cursor cursor = null;
            List<String> items = new ArrayList<>();
            try {
                cursor = getTable(key).query(key, VideoCacheTable.CONTENT_URI, null, null, null, null);
                if (cursor != null) {
                    // Example: maxCount 20 with 26 rows gives c = 6, so the first six rows the
                    // cursor returns are collected for deletion.
                    int c = cursor.getCount() - maxCount;
                    if (c > 0) {
                        Logger2.d(TAG, "data count = " + cursor.getCount());
                        if (cursor.moveToFirst()) {
                            do {
                                if (cursor.isAfterLast() || c <= 0) {
                                    break;
                                }
                                // 找到第一个需要删掉的数据
                                String itemId = cursor.getString(0);
                                items.add(itemId);
                                cursor.moveToNext();
                                c--;
                            } while (true);
                        }
                    }
                }
            } catch (Exception ignore) {

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            if (!items.isEmpty()) {

                VideoCacheTable t = getTable(key);
                if (t != null) {
                    for (String id : items) {
                        t.deleteById(key, id);
                    }
                }
            }
        }
    }

    public void removeItem(final String key, final VideoResInfo video) {
        // The memory entry goes at once and the row on a worker, unlike deleteItem, which deletes
        // the row on the calling thread.
        removeFromCache(key, video);
        ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                VideoCacheTable t = getTable(key);
                if (t != null) {
                    t.deleteById(key, video.videoId);
                }
            }
        });
    }

    public void deleteItem(String key, VideoResInfo video) {
        removeFromCache(key, video);
        VideoCacheTable t = getTable(key);
        if (t != null) {
            t.deleteById(key, video.videoId);
        }
    }

    public void cancelTask(String key) {
        // Removing the entry also makes a pending loadForward discard its result.
        if (pendingTasks.containsKey(key)) {
            pendingTasks.get(key).cancel();
            pendingTasks.remove(key);
        }
    }

    public void clearAll(final String key) {
        // After release, the worker's getTable builds a new table object and stores it in
        // tableCache again before deleting every row.
        release(key);
        ThreadUtils2.runAsync(new Runnable() {
            @Override
            public void run() {
                VideoCacheTable t = getTable(key);
                if (t != null) {
                    t.clearTable(key);
                }
            }
        });
    }
}
