/*
 * Generic callback that receives a typed HTTP response or an HttpError.
 */
package com.qihoo.livecloud.plugin.base.network;

public interface HttpListener<T> {

	void onResponse(T response);

	void onFailure(HttpError error);

}
