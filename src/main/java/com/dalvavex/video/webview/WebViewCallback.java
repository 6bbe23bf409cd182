package com.dalvavex.video.webview;

/**
 * Handed by the host page to the page's script bridge (JavascriptInterface).
 */
public interface WebViewCallback {
}
