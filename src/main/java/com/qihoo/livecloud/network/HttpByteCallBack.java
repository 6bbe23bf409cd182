/*
 * Receives a raw byte HTTP result: the body on success, or an error code and bytes on failure.
 */
package com.qihoo.livecloud.network;

public interface HttpByteCallBack {
	/**
	 * 操作成功的回调方法
	 * */
	void onSuccess(byte[] data);
	
	/**
	 * 操作失败的回调方法
	 * */
	void onFailed(int errCode, byte[] errData);
	
}
