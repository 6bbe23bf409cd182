/*
 * Takes no input, so each implementation decides from its own state.
 */
package com.dalvavex.video.datamanager.parser;

/**
 * 已有本地缓存时, 决定是否还要从网络刷新
 */
public interface FeedChecker {
    boolean check();
}
