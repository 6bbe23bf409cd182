/*
 * Gives page script a small set of host actions through its annotated methods: showing a toast,
 * closing the page, copying text, switching swipe-back, and opening another page. It also records
 * in a public field whether the page wants the back key. Each action works from the Context passed
 * at construction and checks that context's type before using activity-only features.
 */
package com.dalvavex.video.webview;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.utils.ClipboardUtils;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.MainActivity;
import com.dalvavex.video.base.BaseFragmentActivity;
import com.dalvavex.video.navigation.VideoNavigator;

/**
 * 用来和js交互的接口
 *
 */
public class JavascriptInterface {
    private static final String TAG = "JavascriptInterface";
    protected Context mContext;

    protected WebViewCallback mCallback;
    private WebViewWrapper mWebView;
    /**
     * Written only by setOnBackKeyDownListenner and false until the page calls it.
     */
    public boolean hasBackKeyDownListener;

    public JavascriptInterface(Context context, WebViewWrapper webview) {
        mContext = context;
        mWebView = webview;
    }

    public void setWebViewCallback(WebViewCallback callback) {
        mCallback = callback;
    }

    @android.webkit.JavascriptInterface
    public void showMessage(String message) {
        ToastUtil.showShort(mContext, message);
    }

    // 实现关闭页面
    @android.webkit.JavascriptInterface
    public void close() {
        // Acts only when the context is an Activity; any other context ignores the call.
        // MainActivity goes through onBackPressed instead of finish, so its own back handling
        // runs, on the UI thread, as the script calls in on a background thread.
        if (mContext instanceof Activity) {
            if (mContext instanceof MainActivity) {
                final MainActivity activity = (MainActivity) mContext;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.onBackPressed();
                    }
                });
            } else {
                ((Activity) mContext).finish();
            }
        }
    }

    // 重写webview的back键事件
    @android.webkit.JavascriptInterface
    public void setOnBackKeyDownListenner(int param) {
        // Any non-zero value counts as on: 1 or -1 gives true, and only 0 gives false.
        hasBackKeyDownListener = (param != 0);
    }

    @android.webkit.JavascriptInterface
    public void doCopy(String text) {
        // Null or empty text is ignored, so the clipboard keeps its old content.
        if (!TextUtils.isEmpty(text)) {
            ClipboardUtils.copy(mContext, text, null);
        }
    }

    // 2：禁用滑动返回；其他值：启用滑动返回
    @android.webkit.JavascriptInterface
    public void setScrollBackEnable(int mode) {
        // Swipe-back belongs to BaseFragmentActivity, so calls from any other context do nothing.
        if (!(mContext instanceof BaseFragmentActivity)) {
            return;
        }
        // Only 2 disables swipe-back; 1, 0, -5 or any other value enables it.
        switch (mode) {
            case 1:
                ((BaseFragmentActivity) mContext).setScrollbackEnabled(true);
                break;
            case 2:
                ((BaseFragmentActivity) mContext).setScrollbackEnabled(false);
                break;
            default:
                ((BaseFragmentActivity) mContext).setScrollbackEnabled(true);
        }

    }

    // 跳转到其他页面
    @android.webkit.JavascriptInterface
    public void jumpPage(String url) {
        // The url is passed unchanged, and VideoNavigator decides how to open it.
        VideoNavigator.openPage(mContext, url);
    }
}
