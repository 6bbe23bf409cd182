/*
 * Handle to one OkHttp call that lets its owner cancel it.
 */
package com.qihoo.livecloud.plugin.base.network;

import okhttp3.Call;

/**
 * 一个异步请求，可取消。
 */
public class HttpTask {

    private final Call mCall;

    HttpTask(Call call) {
        mCall = call;
    }

    public void cancel() {
        mCall.cancel();
    }
}
