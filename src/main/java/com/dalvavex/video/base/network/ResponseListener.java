package com.dalvavex.video.base.network;

/**
 * 请求结果回调. 回调在主线程执行.
 * onResponse 默认转给 onSuccess, onError 默认转给 onFailure, 调用方覆盖其中一对即可.
 */
public abstract class ResponseListener<T> {

    public void onResponse(T response) {
        onSuccess(response);
    }

    public void onSuccess(T response) {
    }

    public void onError(HttpError error) {
        onFailure(error);
    }

    public void onFailure(HttpError error) {
    }
}
