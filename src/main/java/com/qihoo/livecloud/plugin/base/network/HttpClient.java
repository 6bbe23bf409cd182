/*
 * Static entry point for HTTP calls. It appends default extra query parameters and default headers
 * to an HttpRequest, then hands it to HttpClientNative to run asynchronously or synchronously. A
 * raw OkHttp Request skips these defaults and runs directly on the native client's OkHttpClient.
 */
package com.qihoo.livecloud.plugin.base.network;

import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
	
	private static HttpClient sInstance = new HttpClient();
	
	public static HttpClient getInstance() {
		return sInstance;
	}

	public static HttpTask addRequest(HttpRequest request){
		request = addDefaultInfo(request);
		return HttpClientNative.addRequest(request);
	}

	public static HttpResponse addRequestSync(HttpRequest request) {
		request = addDefaultInfo(request);
		return HttpClientNative.addRequestSync(request);
	}

    public static Response addRequestSync(Request request) throws IOException {
        return HttpClientNative.getInstance().getClient().newCall(request).execute();
    }

	private static HttpRequest addDefaultInfo(HttpRequest request) {

		// A null request or an invalid URL yields null before any defaults are added. Extras go on
		// before headers, so the headers are built from the final URL.
		if (null == request || !URLUtil.isValidUrl(request.getUrl())) {
			return null;
		}

		addDefaultExtends(request);
		addDefaultHeader(request);

		return request;
	}

	private static void addDefaultExtends(HttpRequest request) {
		// 添加扩展信息
		String reqUrl = request.getUrl();
		if (TextUtils.isEmpty(reqUrl)) {
			return;
		}

		if(!reqUrl.contains("?")){
			reqUrl += "?";
		}
		if( !reqUrl.endsWith("&") && !reqUrl.endsWith("?")){
			reqUrl += "&";
		}

		String extras = HttpUtils.getExtra(reqUrl);
		// A leading "?" in the extras is dropped because the URL already has one.
		if (extras.indexOf("?") == 0) {
			extras = extras.substring(1);
		}

		reqUrl += extras;

		request.setUrl(reqUrl);
	}

	private static void addDefaultHeader(HttpRequest request) {
		HashMap<String, String> headers = null;

		try {
			URL serverUrl = new URL(request.getUrl());
			headers = HttpUtils.getDefaultHttpHeader(serverUrl);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// A malformed URL leaves headers null, so the request goes out without default headers.
		if (headers == null || headers.isEmpty()) {
			return;
		}

		Set<Map.Entry<String, String>> headerSet = headers.entrySet();
		for (Iterator<Map.Entry<String, String>> it = headerSet.iterator(); it
				.hasNext();) {
			Map.Entry<String, String> entry = it.next();
			String key = entry.getKey();

			// Entries with empty keys are skipped.
			if (TextUtils.isEmpty(key)) {
				continue;
			}

			request.addHeader(key, entry.getValue());
		}
	}

}
