/*
 * Request interceptor that replaces each request URL with a signed one from HttpUtils2. It uses
 * signUrlV2 when UrlBuilder.matchesAppId matches the URL against the configured app id, and
 * signUrl otherwise. File downloads, empty URLs and URLs naming a listed host are left untouched.
 */
package com.dalvavex.video.base.network.interceptor;

import android.text.TextUtils;

import com.dalvavex.utils.LogUtils;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.base.network.BaseRequest;
import com.dalvavex.video.base.network.HttpUtils2;
import com.dalvavex.video.base.network.request.FileDownloadRequest;
import com.dalvavex.video.base.url.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 请求url加签名，跳过指定域名
 */
public class SignInterceptor implements RequestInterceptor {
    private static final String TAG = "SignInterceptor";
    /**
     * Hosts whose requests are never signed. shouldSkip matches them as plain substrings anywhere
     * in the URL, so a query value containing one also causes a skip.
     */
    private static final List<String> SKIP_HOSTS = new ArrayList<>(1);
    static {
        SKIP_HOSTS.add("u.api.host.example");
        SKIP_HOSTS.add("sdk.host.example");
    }

    @Override
    public void process(BaseRequest request) {
        if (request == null || request instanceof FileDownloadRequest) {
            return;
        }

        String url = request.getUrl();
        LogUtils.debug(TAG, "url : " + url);
        if (TextUtils.isEmpty(url) || shouldSkip(url)) {
            return;
        }
        String newUrl = "";
        if (UrlBuilder.matchesAppId(url, VideoHelper.get().getSetting().GetAppid())) {
            newUrl = HttpUtils2.signUrlV2(url);
        } else {
            newUrl = HttpUtils2.signUrl(url);
        }
        LogUtils.debug(TAG, "newurl : " + newUrl);

        request.setUrl(newUrl);
    }

    private boolean shouldSkip(String url) {
        for (String skipHost : SKIP_HOSTS) {
            if (url.contains(skipHost)) {
                return true;
            }
        }

        return false;
    }
}
