/*
 * Last-in, first-out AdQueue: poll returns the newest ad first, so after addAll of [a, b, c] c
 * comes out before a. After clear the stack is null, so later addAll does nothing and poll returns
 * null.
 */
package com.dalvavex.video.income.listener;

import com.dalvavex.video.income.NativeAdInfo;

import java.util.List;
import java.util.Stack;

public class StackAdQueue implements AdQueue {
    private Stack<NativeAdInfo> stack = new Stack<>();

    @Override
    public void addAll(List<NativeAdInfo> list) {
        if (list == null || list.size() < 1 || stack == null) {
            return;
        }

        for (NativeAdInfo adInfo : list) {
            stack.push(adInfo);
        }
    }

    @Override
    public NativeAdInfo poll() {
        if (stack != null && !stack.isEmpty()) {
            return stack.pop();
        }

        return null;
    }

    @Override
    public void clear() {
        if (stack == null) {
            return;
        }

        stack.clear();
        stack = null;
    }
}
