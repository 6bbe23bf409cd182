/*
 * Receives text HTTP results and upload progress from LiveCloudHttp.
 */
package com.qihoo.livecloud.network;

public interface HttpCallBack {
	/**
	 * These local failure codes are negative, so they cannot clash with the HTTP status codes that
	 * onFailed also receives for a non-200 reply.
	 */
	int ERROR_MALFORMEDURLEXCEPTION = -602;
	int ERROR_PROTOCOLEXCEPTION = -603;
	int ERROR_IOEXCEPTION = -604;
	int ERROR_EXCEPTION = -605;
	int ERROR_ONSUCCESS_RESULT_NULL = -606;
	int ERROR_ONSUCCESS_PARSE_RESULT_FAILED = -607; // 把字符串转换成json对象出错

	/**
	 * 操作成功的回调方法
	 * */
	void onSuccess(String result);
	
	/**
	 * 操作失败的回调方法
	 * */
	void onFailed(int errCode, String errMsg);

	/**
	 * 添加上传进度
	 *
	 * @param progress 进度，单位字节
	 */
	void onProgressAdd(int progress);
}
