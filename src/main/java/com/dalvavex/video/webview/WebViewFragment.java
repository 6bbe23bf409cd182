/*
 * Hosts one web page in a fragment. Setters may run before or after the view exists: their values
 * are kept in fields and applied in onCreateView, while setUrl and setDownloadListener also act at
 * once on a live view. After each page finishes loading, the injected script, if any, runs through
 * a javascript: URL. The bridge object is exposed to page script under JS_NAME.
 */
package com.dalvavex.video.webview;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one URL in a web view, with the script bridge added under JS_NAME and an optional
 * script run after each page has loaded.
 */
public class WebViewFragment extends Fragment {

    public static final String JS_NAME = "VideoJsBridge";

    private WebViewWrapper webView;
    private JavascriptInterface javascriptInterface;
    private WebViewCallback callback;
    private String url;
    private String injectedScript;
    private DownloadListener downloadListener;

    public static WebViewFragment newInstance(Bundle args) {
        WebViewFragment fragment = new WebViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebViewWrapper(getActivity());
        // With no arguments, or no enable_scroll_bar flag, the vertical scroll bar stays on.
        webView.setVerticalScrollBarEnabled(getArguments() == null || getArguments().getBoolean("enable_scroll_bar", true));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String pageUrl) {
                // The script field is read on each finish, so a script set later applies from the
                // next page load on.
                if (!TextUtils.isEmpty(injectedScript)) {
                    view.loadUrl("javascript:" + injectedScript);
                }
            }
        });
        // The bridge is attached only here, so setJavascriptInterface must come before the view is
        // created. The callback is handed to it before it is exposed to the page.
        if (javascriptInterface != null) {
            javascriptInterface.setWebViewCallback(callback);
            webView.addJavascriptInterface(javascriptInterface, JS_NAME);
        }
        if (downloadListener != null) {
            webView.setDownloadListener(downloadListener);
        }
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
        return webView;
    }

    public void setJavascriptInterface(JavascriptInterface javascriptInterface) {
        this.javascriptInterface = javascriptInterface;
    }

    public void setUrl(String url) {
        this.url = url;
        if (webView != null && !TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    public void setWebViewCallback(WebViewCallback callback) {
        this.callback = callback;
        // Passed on to a bridge that is already set, so a callback replaced later still reaches
        // it.
        if (javascriptInterface != null) {
            javascriptInterface.setWebViewCallback(callback);
        }
    }

    public void setInjectedScript(String script) {
        this.injectedScript = script;
    }

    public void setDownloadListener(DownloadListener listener) {
        this.downloadListener = listener;
        if (webView != null) {
            webView.setDownloadListener(listener);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled after destroy, so later setUrl or setDownloadListener calls only store their
        // value until a new view is created.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
