package com.dalvavex.video.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebView;

/**
 * The web view of a web page, with script on.
 */
public class WebViewWrapper extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewWrapper(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }
}
