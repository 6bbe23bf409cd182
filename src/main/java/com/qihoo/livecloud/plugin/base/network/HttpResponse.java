/*
 * Wraps an OkHttp Response and reads its body as a string, a stream or a length, returning null or
 * 0 when no response is wrapped.
 */
package com.qihoo.livecloud.plugin.base.network;

import com.qihoo.livecloud.tools.Logger;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Response;

public class HttpResponse {

	private final Response mResponse;

	HttpResponse(Response response) {
		mResponse = response;
	}
	
	public String getString(){
		if(mResponse == null){
			return null;
		}
		try {
			// Reading the string consumes the body, so use only one of getString and getByteStream
			// per response.
			return mResponse.body().string();
		} catch (IOException e) {
			Logger.d("Logger", "Logger" + e.getMessage());
			return null;
		}
	}
	
	public InputStream getByteStream(){
		if(mResponse == null){
			return null;
		}
		return mResponse.body().byteStream();
	}
	
	public long getContentLength(){
		if(mResponse == null){
			return 0;
		}
		return mResponse.body().contentLength();
	}

}
