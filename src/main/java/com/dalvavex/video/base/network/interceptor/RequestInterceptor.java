/*
 * Hook that may change a request, such as its url, before sending.
 */
package com.dalvavex.video.base.network.interceptor;

import com.dalvavex.video.base.network.BaseRequest;

/**
 * 发送前处理请求(改写url等)
 */
public interface RequestInterceptor {
    void process(BaseRequest request);
}
