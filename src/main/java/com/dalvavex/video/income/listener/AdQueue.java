/*
 * Storage for loaded ads: bulk add, take one, and discard.
 */
package com.dalvavex.video.income.listener;

import com.dalvavex.video.income.NativeAdInfo;

import java.util.List;

public interface AdQueue {
    void addAll(List<NativeAdInfo> list);
    NativeAdInfo poll();
    void clear();
}
