/*
 * Wraps a text GET in a retry loop. Each attempt starts a new LiveCloudHttp thread with this
 * object as its callback. A failure starts another attempt until the attempt count passes the
 * limit, and only then reaches the caller. Successes and progress go straight to the caller's
 * callback.
 */
package com.qihoo.livecloud.network;

import com.qihoo.livecloud.tools.Logger;

public class LCHttpGet implements HttpCallBack {
	static final String TAG = "LCHttpGet";	
	private LiveCloudHttpParam mParam;
	private HttpCallBack mCallBack;
	private String mUrl;
	private int maxRetryTimes = 3;  // 默认请求的次数
	private int mCurrRetryTimes = 0; // 当前请求的次数
	
	public LCHttpGet(String url, 
			         LiveCloudHttpParam param, 
			         HttpCallBack callback) {
		this.mCallBack = callback;	
		this.mParam = param;
		this.mUrl = url;
		init();
	}
		
	private void init() {		
		if (mParam != null) {
			int times = mParam.getRetryTimes();
			// Only a positive retry count from the param replaces the default of 3.
			if (times > 0) {
				this.maxRetryTimes = times;
			}
		}
		
		mCurrRetryTimes = 0;
	}
	
	public void get() {
		// The count goes up before each start. A fresh LiveCloudHttp is built every time because a
		// thread can be started only once.
		mCurrRetryTimes = mCurrRetryTimes + 1;
		LiveCloudHttp lcHttp = new LiveCloudHttp(mUrl, mParam, this);
		lcHttp.get();
	}

	@Override
	public void onSuccess(String result) {
		if (mCallBack != null) {
			mCallBack.onSuccess(result);
		}
	}

	@Override
	public void onFailed(int errCode, String errMsg) {
		Logger.i(TAG, "onFailed  mCurrRetryTimes = " + mCurrRetryTimes);
		
		// With the limit at 3, failures at counts 1, 2 and 3 retry and the failure at count 4 is
		// reported, so up to four requests are made. The retry runs on the failed attempt's worker
		// thread.
		if (mCurrRetryTimes <= maxRetryTimes) {
			get();
		} else {
			if (mCallBack != null) {
				mCallBack.onFailed(errCode,errMsg);
			}
		}		
	}

	@Override
	public void onProgressAdd(int progress) {
		if (mCallBack != null) {
			mCallBack.onProgressAdd(progress);
		}
	}	
}
