/*
 * Keeps a supply of native ads for one SDK slot. Requests go out through the SDK loader, one ad
 * per request; each success is converted to NativeAdInfo on a background thread, its images are
 * prefetched, and the result is appended to the AdQueue given to setAdQueue. Consumers take ads
 * with pollAd, which can request a replacement, and destroy tears down the loader and clears the
 * queue. The load callback, pollAd and destroy all lock on the AdLoader instance to reach the
 * queue.
 */
package com.dalvavex.video.income.loader;

import android.text.TextUtils;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.engine.nav.NativeAdLoaderListener;
import com.ak.android.engine.navbase.AdSpace;
import com.ak.android.engine.navbase.NativeAdLoader;
import com.ak.android.shell.AKAD;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.thread.ThreadExecutor;
import com.dalvavex.video.income.NativeAdInfo;
import com.dalvavex.video.income.VideoListCallback;
import com.dalvavex.video.income.convert.AdConverter;
import com.dalvavex.video.income.listener.AdQueue;
import com.dalvavex.video.income.loader.state.AdLoaderControl;
import com.dalvavex.video.income.loader.state.LoadStatus;
import com.dalvavex.video.imageprefetch.ImagePrefetcher;

import java.util.ArrayList;
import java.util.List;

public class AdLoader extends LoadStatus implements AdLoaderControl {
    private NativeAdLoader adLoader;
    /**
     * Without a queue, loaded ads are dropped and pollAd returns null.
     */
    private AdQueue adQueue;

    public AdLoader(String slotId) {
        initAdLoader(slotId);
    }

    public void setAdQueue(AdQueue adQueue) {
        this.adQueue = adQueue;
    }

    /**
     * 广告图片预加载
     */
    private void prefetchAdImages(List<NativeAdInfo> data) {
        if (data == null || data.isEmpty()) {
            return;
        }

        int size = data.size();
        NativeAdInfo ad = null;
        List<String> urls = new ArrayList<>();
        for (int i = 0; i < size; ++i) {
            ad = data.get(i);
            if (ad != null && !TextUtils.isEmpty(ad.imageUrl)) {
                urls.add(ad.imageUrl);
            }
        }

        if (urls != null && !urls.isEmpty()) {
            ImagePrefetcher.getInstance().prefetch(urls);
        }
    }

    private void initAdLoader(String slot) {
        AdSpace adSpace = new AdSpace(slot);
        adSpace.setAdNum(1);// load one ad at a time.

        adLoader = AKAD.getNativeAdLoader(AppContextHolder.getContext(), nativeAdListener, new AdSpace[]{adSpace});
    }

    private NativeAdLoaderListener nativeAdListener = new VideoListCallback() {
        @Override
        public void onAdLoadSuccess(final ArrayList<NativeAd> bannerAds) {
            if (bannerAds == null || bannerAds.size() <= 0) {
                return;
            }

            // Conversion and prefetching run on ThreadExecutor, off the SDK callback, and only the
            // queue append is done under the lock.
            ThreadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // convert ad format.
                    List<NativeAdInfo> data = AdConverter.fromNativeAds(bannerAds);

                    if (data != null && data.size() > 0) {
                        prefetchAdImages(data);
                    }

                    synchronized (AdLoader.this) {
                        if (adQueue != null) {
                            adQueue.addAll(data);
                        }
                    }
                }
            });
        }

        @Override
        public void onAdLoadFailed(int i, String s) {
            // do nothing
        }
    };

    @Override
    public void loadAds(int count) {
        if (adLoader == null) {
            return;
        }

        // Each request asks for a single ad because of setAdNum(1), so loadAds(3) asks for three
        // ads. The state is set to loaded once the requests are issued, not when results arrive.
        for (int i = 0; i < count; ++i) {
            adLoader.loadAds();
        }

        setState(LoadStatus.STATE_LOADED);
    }

    @Override
    public void destroy() {
        if (adLoader == null) {
            return;
        }

        nativeAdListener = null;
        adLoader.destroy();

        // clear ad queue.
        synchronized (this) {
            if (adQueue != null) {
                adQueue.clear();
            }
        }
    }

    /**
     * Takes the next ad in the queue's order and, when loadAd is true, issues one request to
     * replace it even if the queue was empty, so a slot polled this way refills one for one.
     */
    public synchronized NativeAdInfo pollAd(boolean loadAd) {
        if (adQueue == null) {
            return null;
        }

        NativeAdInfo adInfo = adQueue.poll();

        if (loadAd) {
            loadAds(1);
        }

        return adInfo;
    }
}
