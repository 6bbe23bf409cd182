/*
 * Delivers the response text unchanged as a String.
 */
package com.dalvavex.video.base.network.request;

import com.dalvavex.video.base.network.BaseRequest;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResponseListener;
import com.dalvavex.video.base.network.exception.RetryException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 文本类型请求, 响应体原样交给 listener
 */
public class HttpRequest extends BaseRequest<String> {

    public HttpRequest(int method, String url, Object requestTag, ResponseListener<String> responseListener) {
        super(method, url, requestTag, responseListener);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            deliverSuccess(call, readBody(response));
        } catch (RetryException e) {
            // If this failure triggered a resend, stay silent and let the resent request report.
            // Otherwise report the HTTP status, for example 500.
            if (!isRetrying()) {
                deliverError(call, new HttpError("", resolveErrorCode(response, -500001)));
            }
        } catch (Exception e) {
            // Other failures, such as an I/O error while reading a 2xx body, report -500002.
            deliverError(call, new HttpError("", resolveErrorCode(response, -500002)));
        }
    }
}
