/*
 * Holds per-request settings read by LiveCloudHttp and the retry wrappers: query parameters,
 * timeout, retry count, extra POST headers and chunked mode. The setters store the given map
 * references without copying them.
 */
package com.qihoo.livecloud.network;

import java.util.HashMap;

public class LiveCloudHttpParam {
	/**
	 * Values are turned into text by string concatenation when URLs are built, so a null value
	 * appears as "null".
	 */
	private HashMap<String, ?> mParameter;
	//设置请求的响应超时时间
	private int mTimeout;
	// 在出错情况下的重试次数
	private int mRetryTimes;
	/** post 请求设置的请求头 */
	private HashMap<String, String> mRequestProperty;
	//  Post 请求是否使用 chunked encoding
	private boolean mChunkMode;
	
	/**
	 * Milliseconds, used for both connect and read timeouts. If never set it stays 0, which
	 * HttpURLConnection treats as no timeout.
	 */
	public void setTimeout(int timeout) {
		mTimeout = timeout;
	}
	
	public int getTimeout() {
		return mTimeout;
	}
	
	/**
	 * 请求参数
	 */
	public void setParameter(HashMap<String, ?> param) {
		mParameter = param;
	}
	
	public HashMap<String, ?> getParameter() {
		return mParameter;
	}
	
	/**
	 * Only values above 0 replace the retry limit of 3 in LCHttpGet and LCHttpGetByte.
	 */
	public void setRetryTimes(int times) {
		mRetryTimes  = times;
	}
	
	public int getRetryTimes() {
		return mRetryTimes;
	}
	
	
	public void setRequestProperty(HashMap<String, String> Property) {
		mRequestProperty  = Property;
	}
	
	public HashMap<String, String> getRequestProperty() {
		return mRequestProperty;
	}
	
	/**
	 * When true, a POST uses chunked streaming instead of a fixed Content-Length.
	 */
	public void setUseChunkMode(boolean chunkMode) {
		mChunkMode = chunkMode;
	}
	
	public boolean isUseChunkMode() {
		return mChunkMode;
	}
}
