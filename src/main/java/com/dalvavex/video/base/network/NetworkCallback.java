/*
 * Hook that CallTask calls with a request's failure or raw response before the request itself
 * handles it.
 */
package com.dalvavex.video.base.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 网络层收到结果时的回调, 在请求自身处理结果之前调用.
 */
public interface NetworkCallback {
    void onRequestFailure(BaseRequest request, Call call, IOException e);

    void onResponse(BaseRequest request, Call call, Response response);
}
