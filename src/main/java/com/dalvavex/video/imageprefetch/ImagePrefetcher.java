/*
 * Prefetches images through ImageLoader while capping how many fetches run at once. prefetch
 * queues URLs and starts the first fetches; each fetch, whether it succeeds or fails, decrements
 * runningCount on ThreadExecutor and pulls the next URL, so the queue drains as fetches finish.
 * The state shared across threads is the atomic running counter and the pending list, which is
 * touched only through the synchronized enqueue and poll.
 */
package com.dalvavex.video.imageprefetch;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.dalvavex.utils.thread.ThreadExecutor;
import com.dalvavex.video.image.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/***
 *  图片的预加载，限制一下，防止同一时刻加载太多的图片
 */
public class ImagePrefetcher {
    public final static int MAX_CONCURRENT_LOADS = 5;
    AtomicInteger runningCount = new AtomicInteger(0);
    List<String> pendingUrls = Collections.synchronizedList(new ArrayList<String>());
    private static final ImagePrefetcher INSTANCE = new ImagePrefetcher();

    public static ImagePrefetcher getInstance() {
        return INSTANCE;
    }
    public void prefetch(List<String> imageUrls) {
        enqueue(imageUrls);
        // Tries up to five starts; loadNext reports true whenever the count is not above the
        // limit, even when the queue was empty, so the loop usually runs all five times.
        for (int i = 0; i < MAX_CONCURRENT_LOADS; i++){
            if (!loadNext()){
                break;
            }
        }
    }
    protected void fetchImage(String url){
        if (TextUtils.isEmpty(url)){
            return;
        }
        // The count rises before fetchBitmap is called, so the decrement from its callback always
        // follows this increment.
        runningCount.getAndIncrement();
        ImageLoader.fetchBitmap(url, new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                // Success and failure both call onImageDone, so a failed fetch frees its slot the
                // same way a successful one does.
                onImageDone();
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
                onImageDone();
            }
        });
    }
    protected void onImageDone() {
        ThreadExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Decrementing first frees the slot that the following loadNext then refills from
                // the queue.
                runningCount.getAndDecrement();
                loadNext();
            }
        });
    }
    protected boolean loadNext() {
        // Refuses only when the count is above the limit; a count equal to MAX_CONCURRENT_LOADS
        // still lets another fetch start.
        if (runningCount.get() > MAX_CONCURRENT_LOADS) {
            return false;
        }
        String url = poll();
        if (!TextUtils.isEmpty(url)) {
            fetchImage(url);
        }
        return true;
    }
    synchronized void enqueue(List<String> imageUrls) {
        if (imageUrls == null || imageUrls.isEmpty()) {
            return;
        }
        // 倒序一下，这样可以保证从前到后显示
        for (int i = imageUrls.size() - 1; i >= 0; --i) {
            // For [a, b, c] the list gets c, b, a; poll takes from the end, so a is fetched first.
            // A later batch is appended after this one and is polled before what remains of it.
            if (!TextUtils.isEmpty(imageUrls.get(i))) {
                pendingUrls.add(imageUrls.get(i));
            }
        }
    }
    synchronized String poll() {
        if (pendingUrls.isEmpty()) {
            return null;
        }
        // Taking from the tail makes the list a stack; the reversal in enqueue keeps a single
        // batch in its given order.
        String url = pendingUrls.get(pendingUrls.size() - 1);
        pendingUrls.remove(pendingUrls.size() - 1);
        return url;
    }
}
