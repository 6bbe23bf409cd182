/*
 * Checked exception for a non-2xx response; it carries only a message.
 */
package com.dalvavex.video.base.network.exception;

/**
 * 响应不可用(非2xx), 该请求需要重试或报错.
 */
public class RetryException extends Exception {
    public RetryException(String message) {
        super(message);
    }
}
