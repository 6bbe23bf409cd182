/*
 * Request whose result is the whole response body parsed as one JSON object.
 */
package com.qihoo.livecloud.plugin.base.network.request;

import com.qihoo.livecloud.plugin.base.network.HttpListener;
import com.qihoo.livecloud.plugin.base.network.HttpRequest;
import com.qihoo.livecloud.plugin.base.network.HttpResponse;

import org.json.JSONObject;

/**
 * 响应体是 JSON 对象的请求。
 */
public class JsonRequest extends HttpRequest<JSONObject> {

    public JsonRequest(String url, HttpListener<JSONObject> listener) {
        super(url, listener);
    }

    @Override
    protected JSONObject parseResponse(HttpResponse response) throws Exception {
        // Body text that is not a JSON object makes the constructor throw, and the exception
        // leaves parseResponse.
        return new JSONObject(response.getString());
    }
}
