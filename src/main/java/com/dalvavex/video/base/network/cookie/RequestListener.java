package com.dalvavex.video.base.network.cookie;

/**
 * cookie 监听者的标记接口
 */
public interface RequestListener {
}
