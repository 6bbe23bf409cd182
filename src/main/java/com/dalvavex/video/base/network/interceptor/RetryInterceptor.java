/*
 * OkHttp interceptor that resends a request while its response is not successful, up to a count
 * registered for that request beforehand through setRetryCount. The count is fetched once per
 * intercept call from a shared RetryCountMap, which consumes it. A single instance is reached
 * through getInstance.
 */
package com.dalvavex.video.base.network.interceptor;

import android.os.Looper;

import com.dalvavex.net.NetUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryInterceptor implements Interceptor {
    protected RetryCountMap retryTracker = new RetryCountMap();
    private static final RetryInterceptor INSTANCE = new RetryInterceptor();

    public static RetryInterceptor getInstance() {
        return INSTANCE;
    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        int retryCount = retryTracker.getRetryCount(request);
        Response response = null;
        // With count n the loop makes up to n attempts, and if none succeeds one more send follows
        // below, so n = 2 means up to three sends and 0 means only that final send. Exceptions
        // from an attempt are swallowed, and an IOException also triggers a pause.
        for (int i=0 ;i < retryCount; i++) {
            try {
                response = chain.proceed(request);
            } catch (IOException ioException) {
                waitBeforeRetry();
            } catch (Exception e) {
                // ignore
            }
            if (isSuccessful(response)) {
                break;
            }
            // A failed response must be closed before the request is sent again.
            if (response != null) {
                response.close();
            }
        }

        if (!isSuccessful(response)) {
            response = chain.proceed(chain.request());
        }

        return  response;
    }

    /**
     * 请求失败时重试的次数
     */
    public void setRetryCount(Request request, int count) {
        retryTracker.setRetryCount(request, count);
    }

    private boolean isSuccessful(Response response) {
        return response != null && response.isSuccessful() ;
    }

    /**
     * Sleeps 2 s between attempts only when the network is reported connected and the call is off
     * the main thread, so the UI thread is never blocked here.
     */
    private void waitBeforeRetry() {
        if (NetUtils.isNetworkConnected(true)
                && Looper.getMainLooper().getThread() != Thread.currentThread()) {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
