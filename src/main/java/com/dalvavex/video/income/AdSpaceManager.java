/*
 * Gives the app one AdLoader per ad slot, looked up by a fixed slot name. The constructor builds a
 * loader for each non-empty ad space id read from VideoHelper's setting, each loader with its own
 * LinkedAdQueue. The static getters go through getInstance() first, and refreshAds() asks three of
 * the slots to load ads.
 */
package com.dalvavex.video.income;

import android.text.TextUtils;

import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.income.listener.AdQueue;
import com.dalvavex.video.income.listener.LinkedAdQueue;
import com.dalvavex.video.income.loader.AdLoader;

import java.util.HashMap;
import java.util.Map;

public class AdSpaceManager {

    public static AdSpaceManager instance;
    /**
     * Keyed by the entries of slotNames. A slot whose id is empty maps to null, so every lookup
     * can return null and callers must check.
     */
    private Map<String, AdLoader> adSlots;

    public static AdSpaceManager getInstance() {
        // Built again while empty: before the app's setup has run there is no setting to read.
        if (instance == null || instance.adSlots.isEmpty()) {
            instance = new AdSpaceManager();
        }

        return instance;
    }

    public static AdLoader getVideoListSlot() {
        return getInstance().findVideoListSlot();
    }

    public static AdLoader getBeforePlaySlot() {
        return getInstance().findBeforePlaySlot();
    }

    public static AdLoader getAfterPlaySlot() {
        return getInstance().findAfterPlaySlot();
    }

    public static AdLoader getDetailBigImageSlot() {
        return getInstance().findDetailBigImageSlot();
    }

    public static AdLoader getDetailListSlot() {
        return getInstance().findDetailListSlot();
    }

    /**
     * Order matters: index i picks the id through getAdSpaceId(i) and the queue queues[i], so 0 is
     * the video list and 4 the detail list. The queue array must be as long as this one.
     */
    private String[] slotNames = {"videolist", "beforplay", "afterplay", "detail_bigimage", "detail_list"};

    private AdSpaceManager() {
        adSlots = new HashMap<>();
        if (VideoHelper.get().getSetting() == null) {
            return;
        }

        AdQueue[] queues = new AdQueue[] {
                new LinkedAdQueue(),new LinkedAdQueue(),new LinkedAdQueue(),new LinkedAdQueue(),new LinkedAdQueue()
        };

        // Once the setting exists, all five names are put, even with null values. The map is then
        // non-empty, so getInstance() stops rebuilding even if every id is empty.
        for (int i = 0 ; i < slotNames.length; i++) {
            String adSlotId = VideoHelper.get().getSetting().getAdSpaceId(i);
            if (TextUtils.isEmpty(adSlotId)) {
                adSlots.put(slotNames[i], null);
            } else {
                AdLoader loader = new AdLoader(adSlotId);
                loader.setAdQueue(queues[i]);
                adSlots.put(slotNames[i], loader);
            }
        }
    }

    /**
     * Requests 4 ads for the video list and 1 each for the before-play and big-image detail slots.
     * After-play and detail-list loaders are not loaded here, and slots mapped to null are
     * skipped.
     */
    public void refreshAds() {
        AdLoader videoListSlot = findVideoListSlot();
        if (videoListSlot != null) {
            videoListSlot.loadAds(4);
        }

        AdLoader beforePlaySlot = findBeforePlaySlot();
        if (beforePlaySlot != null) {
            beforePlaySlot.loadAds(1);
        }

        AdLoader detailBigImageSlot = getDetailBigImageSlot();
        if (detailBigImageSlot != null) {
            detailBigImageSlot.loadAds(1);
        }
    }

    private AdLoader findVideoListSlot() {
        return adSlots.get(slotNames[0]);
    }

    private AdLoader findBeforePlaySlot() {
        return adSlots.get(slotNames[1]);
    }

    private AdLoader findAfterPlaySlot() {
        return adSlots.get(slotNames[2]);
    }

    private AdLoader findDetailBigImageSlot() {
        return adSlots.get(slotNames[3]);
    }

    private AdLoader findDetailListSlot() {
        return adSlots.get(slotNames[4]);
    }

}
