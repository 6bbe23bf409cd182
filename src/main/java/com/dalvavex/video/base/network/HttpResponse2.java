/*
 * Copies a synchronous response's code, headers and full body text, then closes it in every case,
 * so the object stays usable afterwards; a null body reads as empty.
 */
package com.dalvavex.video.base.network;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Response;

/**
 * 同步请求的结果: 状态码, 头部与响应体文本
 */
public class HttpResponse2 {
    public int code;
    public Headers headers;
    public String body;

    public HttpResponse2(Response response) throws IOException {
        try {
            code = response.code();
            headers = response.headers();
            body = response.body() == null ? "" : response.body().string();
        } finally {
            response.close();
        }
    }
}
