/*
 * First-in, first-out AdQueue over a LinkedList: poll returns ads in the order they were added, or
 * null when none are left. clear empties the list and nulls it, after which addAll does nothing
 * and poll always returns null, so an instance serves one use.
 */
package com.dalvavex.video.income.listener;

import com.dalvavex.video.income.NativeAdInfo;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class LinkedAdQueue implements AdQueue {
    private Queue<NativeAdInfo> queue = new LinkedList<>();

    @Override
    public void addAll(List<NativeAdInfo> list) {
        if (list == null || list.size() < 1 || queue == null) {
            return;
        }

        for (NativeAdInfo adInfo : list) {
            queue.offer(adInfo);
        }
    }

    @Override
    public NativeAdInfo poll() {
        if (queue != null && !queue.isEmpty()) {
            return queue.poll();
        }

        return null;
    }

    @Override
    public void clear() {
        if (queue == null) {
            return;
        }

        queue.clear();
        queue = null;
    }
}
