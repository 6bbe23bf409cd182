/*
 * Request whose body is parsed as a JSONObject and handed to the listener through deliverSuccess.
 * Each failure goes through deliverError with an HttpError carrying the request URL and, once it
 * has been read, the raw body. Nothing is done when no listener is set.
 */
package com.dalvavex.video.base.network.request;

import com.dalvavex.utils.LogUtils;
import com.dalvavex.video.base.network.BaseRequest;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResponseListener;
import com.dalvavex.video.base.network.exception.RetryException;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * json类型解析 <br/>
 * 解析为JsonObject类型
 *
 */
public class JsonObjectRequest extends BaseRequest<JSONObject> {
    private static final String TAG = JsonObjectRequest.class.getSimpleName();

    public JsonObjectRequest(String url,
                             Object requestTag, ResponseListener responseListener) {
        this(0, url, requestTag, responseListener);
    }

    public JsonObjectRequest(int method, String url,
                             Object requestTag, ResponseListener responseListener) {
        super(method, url, requestTag, responseListener);
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (responseListener == null) {
            return;
        }

        // The URL is used only in error reports, so a failure while reading it leaves an empty
        // string and does not abort the response.
        String urlStr = "";
        try {
            urlStr = call.request().url().url().toString();
        } catch (Exception e) {
            // ignore
        }

        if (response == null) {
            deliverError(call, new HttpError("", -500001, urlStr, "")); // 服务端返回异常
            return;
        }

        String bodyStr = "";
        try {
            bodyStr = readBody(response);
            LogUtils.debug(TAG, "bodyStr:" + bodyStr);

            JSONObject jsonObject = new JSONObject(bodyStr);
            if (jsonObject == null) {
                deliverError(call, new HttpError("", resolveErrorCode(response, -500002), urlStr, bodyStr)); // 数据流异常
                return;
            }

            deliverSuccess(call, jsonObject);
        } catch (RetryException retryException){
            LogUtils.debug(TAG, "parseJsonObj retryException, is trying retry request so ignore listener", retryException);
            if (! isRetrying()) {
                deliverError(call, new HttpError("", resolveErrorCode(response, -500002), urlStr, bodyStr)); // 数据流异常
            }
        } catch (Exception e) {
            LogUtils.debug(TAG, "parseJsonObj error, request url:" + response.request().url().toString(), e);
            deliverError(call, new HttpError("", resolveErrorCode(response, -500002), urlStr, bodyStr)); // 数据流异常
        }
    }
}
