/*
 * Applies the same retry loop to GETs whose body is returned as raw bytes. Each attempt runs on a
 * new LiveCloudHttp thread with this object as its byte callback. Intermediate failures are
 * retried, and only success or the last failure reaches the caller.
 */
package com.qihoo.livecloud.network;

import com.qihoo.livecloud.tools.Logger;

public class LCHttpGetByte implements HttpByteCallBack{
	static final String TAG = "LCHttpGet";	
	private LiveCloudHttpParam mParam;
	private HttpByteCallBack mCallBack;
	private String mUrl;
	private int maxRetryTimes = 3;  // 默认请求的次数
	private int mCurrRetryTimes = 0; // 当前请求的次数
	
	public LCHttpGetByte(String url, 
			         LiveCloudHttpParam param, 
			         HttpByteCallBack callback) {
		this.mCallBack = callback;	
		this.mParam = param;
		this.mUrl = url;
		init();
	}
		
	private void init() {		
		if (mParam != null) {
			int times = mParam.getRetryTimes();
			if (times > 0) {
				this.maxRetryTimes = times;
			}
		}
		
		mCurrRetryTimes = 0;
	}
	
	public void getByte() {
		mCurrRetryTimes = mCurrRetryTimes + 1;
		// The text callback is null, so only the byte callback path of LiveCloudHttp can report
		// back here.
		LiveCloudHttp lcHttp = new LiveCloudHttp(mUrl, mParam,null ,this);
		lcHttp.getByte();
	}

	@Override
	public void onSuccess(byte[] result) {
		if (mCallBack != null) {
			mCallBack.onSuccess(result);
		}
	}

	@Override
	public void onFailed(int errCode, byte[] errMsg) {
		Logger.i(TAG, "onFailed  mCurrRetryTimes = " + mCurrRetryTimes);
		
		// With the default limit of 3, the fourth failure (count 4 > 3) is the one passed on,
		// after up to four requests.
		if (mCurrRetryTimes <= maxRetryTimes) {
			getByte();
		} else {
			if (mCallBack != null) {
				mCallBack.onFailed(errCode,errMsg);
			}
		}		
	}

}
