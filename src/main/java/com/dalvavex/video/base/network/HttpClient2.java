/*
 * Process-wide wrapper that turns BaseRequest objects into calls on two OkHttp clients. The single
 * instance holds a default client with 15-second timeouts and a backup client with 5-second
 * timeouts; both share one in-memory cookie manager and the retry interceptor. send runs a request
 * asynchronously through CallTask and keeps a weak reference to the call, and executeSync runs it
 * on the calling thread. cancelByTag cancels queued, running and tracked calls whose OkHttp tag
 * matches. Every request passes through the interceptor registry before it gets a User-Agent, a
 * method body and a Cookie header.
 */
package com.dalvavex.video.base.network;

import android.net.Uri;
import android.text.TextUtils;

import com.dalvavex.utils.Logger2;
import com.dalvavex.video.base.network.cookie.CookieManager;
import com.dalvavex.video.base.network.cookie.MemoryCookieStore;
import com.dalvavex.video.base.network.cookie.RequestListener;
import com.dalvavex.video.base.network.interceptor.InterceptorRegistry;
import com.dalvavex.video.base.network.interceptor.RetryInterceptor;
import com.dalvavex.video.base.url.UrlBuilder;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient2 implements NetworkCallback {
	public final static int LONG_TIMEOUT_MS = 15000;
	public final static int SHORT_TIMEOUT_MS = 5000;
	public final static int	DEFAULT_TIMEOUT_MS = SHORT_TIMEOUT_MS;
	public final static int	BACKUP_TIMEOUT_MS = SHORT_TIMEOUT_MS;

	public static  String cookieHeader = "Cookie";
	public static  String userAgentHeader = "User-Agent";

	/**
	 * Created at class load, so both clients and the cookie jar exist before the first static
	 * call.
	 */
	private static HttpClient2 INSTANCE = new HttpClient2();
	private OkHttpClient client;
	private OkHttpClient	backupClient;



	public HttpClient2(){
		// This must come before the client builders, which pass cookieJar to OkHttp; the other
		// order would hand them a null jar.
		cookieJar = new CookieManager(new MemoryCookieStore());
		client = createDefaultClient();
		backupClient = createBackupClient();
	}

	public static HttpClient2 getInstance(){
		return INSTANCE;
	}
	private CookieManager cookieJar;

	/**
	 * Weak references let finished calls be collected. Access is guarded by synchronizing on the
	 * set itself, and trackCall prunes cleared entries each time it runs.
	 */
	private final Set<WeakReference<Call>> activeCalls = new HashSet<>();

	public static void send(BaseRequest baseRequest){
		send(baseRequest, false);
	}

	/**
	 * enableHttp2Backup selects the backup client and adds the header X-REQ-TRY "1/2";
	 * NetDataLoader passes its cacheEnabled flag here. The call is tracked before it is enqueued.
	 * The singleton is the NetworkCallback, and its onResponse saves cookies.
	 */
	public static void send(BaseRequest baseRequest, boolean enableHttp2Backup){
		if(baseRequest == null){
			return;
		}

		OkHttpClient httpClient;

		if(enableHttp2Backup){
			baseRequest.addHeader("X-REQ-TRY", "1/2");
			httpClient = getInstance().getBackupClient();
		} else {
			httpClient = getInstance().getClient();
		}
		Logger2.debug("HttpClient", "HttpClient.addRequest url = " + baseRequest.getUrl());
		Call call = httpClient.newCall(buildRequest(baseRequest));
		CallTask task = new CallTask();
		task.setRequest(baseRequest);
		getInstance().trackCall(call);
		task.setCallback(getInstance());
		task.enqueue(call);
	}

	private static void rewriteHost(BaseRequest baseRequest) {
		if(baseRequest == null){
			return;
		}

		String url = baseRequest.getUrl();
		if(TextUtils.isEmpty(url)){
			return;
		}

		String originHost = Uri.parse(url).getHost();
		String host = UrlBuilder.getDefaultHost();
		if(!TextUtils.isEmpty(host) && !host.equals(originHost)) {
			url = UrlBuilder.replaceHost(url, host);
			baseRequest.setUrl(url);
		}
	}

	// 把请求转发到测试机器，并保留原Host头
	private static void redirectToTestHost(BaseRequest baseRequest) {
		String oldWords = "http://api.video.example/";
		String newWords = "http://10.143.139.93/";

		String url = baseRequest.getUrl();
		if (url.startsWith(oldWords)) {
			url = newWords + url.substring(oldWords.length());
			baseRequest.setUrl(url);
			baseRequest.addHeader("Host", "api.video.example");
		}
	}

	public static HttpResponse2 executeSync(BaseRequest baseRequest) {
		return executeSync(baseRequest, false);
	}


	/**
	 * 同步调用，直接返回httpresponse对象
	 */
	public static HttpResponse2 executeSync(BaseRequest baseRequest, boolean enableHttp2Backup) {
		// Blocks the calling thread. Unlike send, it adds no X-REQ-TRY header and does not record
		// the call in activeCalls. A null request or an IOException gives null.
		if(baseRequest == null){
			return null;
		}
		OkHttpClient httpClient;
		if(enableHttp2Backup){
			httpClient = getInstance().getBackupClient();
		} else {
			httpClient = getInstance().getClient();
		}

		Call call = httpClient.newCall(buildRequest(baseRequest));
		try{
			Response originRes = call.execute();
			return new HttpResponse2(originRes);
		}catch(IOException e){
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 通过tag取消请求
	 */
	public static void cancelByTag(Object tag) {
		// Tags are compared with equals, so the boxed Integer hashCode that NetDataLoader passes
		// matches an equal tag object. The same call can be found both in a dispatcher and in the
		// tracked set, and cancelling it a second time does no harm in OkHttp.
		if(tag == null) return;

		for (Call c : getInstance().getClient().dispatcher().queuedCalls()) {
			if (tag.equals(c.request().tag())) {
				c.cancel();
			}
		}
		for (Call c : getInstance().getClient().dispatcher().runningCalls()) {
			if (tag.equals(c.request().tag())) {
				c.cancel();
			}
		}

		for (Call c : getInstance().getBackupClient().dispatcher().queuedCalls()) {
			if (tag.equals(c.request().tag())) {
				c.cancel();
			}
		}
		for (Call c : getInstance().getBackupClient().dispatcher().runningCalls()) {
			if (tag.equals(c.request().tag())) {
				c.cancel();
			}
		}
		
		getInstance().cancel(tag);
	}

	/**
	 * 保存cookie
	 */
	public static void saveCookies(String url, String cookieName, String cookieValue){
		// Any null argument makes this a no-op.
		if(url == null || cookieName == null || cookieValue == null
				|| getInstance().cookieJar == null){
			return;
		}
		List<Cookie> cookies = new ArrayList<Cookie>();
		cookies.add(HttpUtils2.createCookie(url, cookieName, cookieValue));
		getInstance().cookieJar.saveCookies(HttpUtils2.buildCookieUrl(url), cookies);
	}

	/**
	 * 设置cookies监听
	 */
	public static void addListener(RequestListener listener){
		if(getInstance().cookieJar != null) {
			getInstance().cookieJar.addListener(listener);
		}
	}

	/**
	 * 删除cookies监听
	 */
	public static void removeListener(RequestListener listener){
		if(getInstance().cookieJar != null) {
			getInstance().cookieJar.removeListener(listener);
		}
	}

	/**
	 * Interceptors run first and may change the URL or headers read below. Any User-Agent already
	 * in the request headers is replaced with UserAgentUtils'.
	 */
	private static Request buildRequest(BaseRequest baseRequest){
		if (baseRequest == null) {
			return null;
		}
		preprocessRequest(baseRequest);
		Request.Builder builder = new Request.Builder();
		builder.url(baseRequest.getUrl());
		builder.tag(baseRequest.getTag());
		builder.headers(baseRequest.getHeaders());
		builder.removeHeader(userAgentHeader).addHeader(userAgentHeader, UserAgentUtils.getUserAgent());

		// Method 0 is GET, and 1 is POST with a multipart or form body. Any other value throws,
		// and because send builds the request on the caller's thread, NetDataLoader.startLoad
		// turns that into load state 2.
		switch (baseRequest.method) {
			case 0: // GET
				builder.get();
				break;
			case 1: // POST
				if (baseRequest.isMultipart()) {
					builder.post(baseRequest.getMultipartBody());
				} else {
					builder.post(baseRequest.getFormBody());
				}
				break;
			default:
				throw new RuntimeException("Unsupported http method.");
		}

		addCookieHeader(builder, baseRequest);
		Request req = builder.build();
		RetryInterceptor.getInstance().setRetryCount(req, baseRequest.getRetryCount());
		return req;
    }

	private static void preprocessRequest(BaseRequest baseRequest) {
		InterceptorRegistry.getInstance().process(baseRequest);
	}

	/**
	 * Cookies are read from the default client's jar even when the backup client sends; this works
	 * because both clients share one CookieManager. A failure while adding the header is printed
	 * only in debug builds.
	 */
	private static Request.Builder addCookieHeader(Request.Builder builder, BaseRequest	baseRequest){
		HttpUrl httpUrl = HttpUtils2.parseUrl(baseRequest.getUrl());
		String cookies = HttpUtils2.getCookieString(getInstance().getClient(), httpUrl);
		if(TextUtils.isEmpty(cookies)){
			return builder;
		}
		try{
			builder.addHeader(cookieHeader, cookies);
		}catch(Exception e){
			if(Logger2.isDebug()){
				e.printStackTrace();
			}
		}
		return builder;
	}

	/**
	 * Removes references whose call has been collected before adding the new one, which keeps the
	 * set from growing without limit.
	 */
	public void trackCall(Call call) {
		if (call == null) {
			return;
		}
		synchronized (activeCalls) {
			Iterator<WeakReference<Call>> it = activeCalls.iterator();
			while (it.hasNext()) {
				if (it.next().get() == null) {
					it.remove();
				}
			}
			activeCalls.add(new WeakReference<>(call));
		}
	}

	/**
	 * Iterates over a copy taken under the lock, so trackCall can run meanwhile. A null tag would
	 * throw here, but cancelByTag returns early on null.
	 */
	public void cancel(Object tag) {
		for (WeakReference<Call> reference : snapshotCalls(activeCalls)) {
			if (reference == null) {
				continue;
			}
			Call call = reference.get();
			if (call == null) {
				continue;
			} else if (tag.equals(call.request().tag())) {
				call.cancel();
			}
		}
	}

	private Set<WeakReference<Call>> snapshotCalls(Set<WeakReference<Call>> originalCalls) {
		Set<WeakReference<Call>> refCallSet;
		synchronized (activeCalls) {
			refCallSet = new HashSet<>(originalCalls);
		}
		return refCallSet;
	}

	private OkHttpClient createDefaultClient(){
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(LONG_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		builder.readTimeout(LONG_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		builder.writeTimeout(LONG_TIMEOUT_MS, TimeUnit.MILLISECONDS);

		// OkHttp's own retry on connection failure is turned off, and retries are left to
		// RetryInterceptor.
		builder.retryOnConnectionFailure(false);
		builder.addInterceptor(RetryInterceptor.getInstance());
		builder.cookieJar(cookieJar);
		return builder.build();
	}

	private OkHttpClient createBackupClient() {
		OkHttpClient.Builder builder = new OkHttpClient.Builder();
		builder.connectTimeout(BACKUP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		builder.readTimeout(BACKUP_TIMEOUT_MS, TimeUnit.MILLISECONDS);
		builder.writeTimeout(BACKUP_TIMEOUT_MS, TimeUnit.MILLISECONDS);

		builder.retryOnConnectionFailure(false);
		builder.addInterceptor(RetryInterceptor.getInstance());
		builder.cookieJar(cookieJar);
		return builder.build();
	}

	protected OkHttpClient getClient(){
		return client;
	}

	protected OkHttpClient getBackupClient() {
		return backupClient;
	}

	@Override
	public void onRequestFailure(BaseRequest request, Call call, IOException e) {

	}

	/**
	 * Parses Set-Cookie headers against the request URL and stores the cookies in the default
	 * client's jar, the one shared with the backup client.
	 */
	@Override
	public void onResponse(BaseRequest request, Call call, okhttp3.Response response) {
		//To save cookie manually
		if(request == null || response == null){
			return;
		}
		HttpUrl httpUrl = HttpUtils2.parseUrl(request.getUrl());
		List<Cookie> cookies = Cookie.parseAll(httpUrl, response.headers());
		if(cookies == null || cookies.isEmpty()){
			return;
		}
		getClient().cookieJar().saveFromResponse(httpUrl, cookies);
	}
}
