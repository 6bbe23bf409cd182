/*
 * Passes per-request retry counts from the code that sets them to RetryInterceptor, keyed by
 * Request.hashCode(). A count is read once: getRetryCount removes the entry it returns, so a
 * second lookup for the same request yields 0, and setting 0 also removes the entry.
 */
package com.dalvavex.video.base.network.interceptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Request;

public class RetryCountMap {
    Map<Integer, Integer> retryCounts = new ConcurrentHashMap<>();

    public RetryCountMap() {

    }

    public void setRetryCount(Request request, int count) {
        if (request == null) {
            return;
        }

        if (count == 0) {
            retryCounts.remove(request.hashCode());
            return;
        }
        retryCounts.put(request.hashCode(), Integer.valueOf(count));
    }

    public int getRetryCount(Request request) {
        if (request == null) {
            return 0;
        }

        Integer integer = retryCounts.get(request.hashCode());
        if (integer != null) {
            retryCounts.remove(request.hashCode());
        }
        return integer == null ? 0 : integer.intValue();
    }

}
