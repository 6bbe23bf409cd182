/*
 * Request interceptor that, when a request carries a des value, rewrites its URL to carry a psw
 * query parameter derived from that value by DesUtil.encryptKey. Requests with no des or no URL
 * pass through unchanged.
 */
package com.dalvavex.video.base.network.interceptor;

import android.text.TextUtils;

import com.dalvavex.utils.LogUtils;
import com.dalvavex.utils.des.DesUtil;
import com.dalvavex.video.base.network.BaseRequest;
import com.dalvavex.video.base.url.UrlBuilder;

public class EncryptInterceptor implements RequestInterceptor {
    private static final String TAG = "EncrypedInterceptor";
    private static final String PSW_PARAM = "psw";

    @Override
    public void process(BaseRequest request) {
        if (request == null) {
            return;
        }
        String des = request.getDes();
        LogUtils.debug(TAG, "des length : " + (des == null ? 0 : des.length()));
        if (TextUtils.isEmpty(des)) {
            LogUtils.debug(TAG, "des is null no need encrypt ");
            return;
        }
        String url = request.getUrl();
        LogUtils.debug(TAG, "url : " + url);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        String urlStr = UrlBuilder.removeParam(url, PSW_PARAM);
        String key = DesUtil.encryptKey(des);

        StringBuilder builder = new StringBuilder(urlStr);
        builder.append(urlStr.contains("?") ? "&" : "?").append(PSW_PARAM).append("=").append(key);
        LogUtils.debug(TAG, "newurl : " + builder.toString());

        request.setUrl(builder.toString());
    }
}
