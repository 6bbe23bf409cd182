/*
 * Request whose result is the response body as a stream, passed on without reading it here.
 */
package com.qihoo.livecloud.plugin.base.network.request;

import com.qihoo.livecloud.plugin.base.network.HttpListener;
import com.qihoo.livecloud.plugin.base.network.HttpRequest;
import com.qihoo.livecloud.plugin.base.network.HttpResponse;

import java.io.InputStream;

/**
 * 响应体按流读取的请求，如下载文件。
 */
public class InputStreamRequest extends HttpRequest<InputStream> {

    public InputStreamRequest(String url, HttpListener<InputStream> listener) {
        super(url, listener);
    }

    @Override
    protected InputStream parseResponse(HttpResponse response) {
        // No bytes are read here; whoever gets the stream consumes the body.
        return response.getByteStream();
    }
}
