/*
 * Checked exception that carries the underlying cause of a failed request.
 */
package com.qihoo.livecloud.plugin.base.network;

/**
 * 请求失败的原因。
 */
public class HttpError extends Exception {

    public HttpError(Throwable cause) {
        super(cause);
    }
}
