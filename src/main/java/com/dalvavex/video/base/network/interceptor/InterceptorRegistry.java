/*
 * Process-wide ordered list of RequestInterceptor objects: callers register them through
 * getInstance().addInterceptor, and process runs every registered interceptor on a request in the
 * order they were added, each seeing the URL left by the one before.
 */
package com.dalvavex.video.base.network.interceptor;

import com.dalvavex.video.base.network.BaseRequest;

import java.util.LinkedList;
import java.util.List;

public class InterceptorRegistry {
    private final List<RequestInterceptor> interceptors = new LinkedList<>();
    private static final InterceptorRegistry INSTANCE = new InterceptorRegistry();

    public static InterceptorRegistry getInstance() {
        return INSTANCE;
    }

    public void addInterceptor(RequestInterceptor interceptor) {
        interceptors.add(interceptor);
    }

    public void process(BaseRequest request) {
        for (RequestInterceptor interceptor : interceptors) {
            interceptor.process(request);
        }
    }

    public void clear() {
        if (interceptors != null) {
            interceptors.clear();
        }
    }
}
