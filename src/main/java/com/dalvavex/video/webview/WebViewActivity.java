/*
 * Shows a web page in a WebViewFragment, set up from intent extras for url, title, page id and
 * full-screen mode. If the network is down at creation, no fragment is made; a retry layout is
 * shown instead, and the retry button creates the fragment later. The url, callback, injected
 * script and download listener are kept in fields and passed to the fragment only once it exists,
 * so values set earlier are replayed when the fragment is first created. Subclasses can change the
 * script bridge, the scroll bar and the inner title layout by overriding the protected hooks.
 */
package com.dalvavex.video.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;

import com.dalvavex.net.NetUtils;
import com.dalvavex.utils.ActivityTracker;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseFragmentActivity;
import com.dalvavex.video.widget.CommonTitleBar;

public class WebViewActivity extends BaseFragmentActivity implements View.OnClickListener {

    protected CommonTitleBar titleBar;

    private WebViewFragment fragment;
    private String url;
    private String pageId;
    private String title;
    private boolean hideTitle;
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";
    public static final String KEY_PAGE_ID = "page_id";
    public static final String KEY_HIDE_TITLE = "hide_title";
    private View retryView;
    private WebViewCallback webViewCallback;
    private String injectedScript;
    private DownloadListener downloadListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read first: hideTitle decides requestWindowFeature, which Android accepts
        // only before setContentView.
        readIntentExtras();
        if (hideTitle) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.activity_webview);
        initContent();
    }

    /**
     * By default the inner title layout follows hideTitle; an override can hide just that layout
     * while the bar itself stays.
     */
    protected boolean isTitleBarLayoutHidden() {
        return hideTitle;
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.unregister(this);
        super.onDestroy();
    }

    @Override
    protected String getPageName() {
        // Comes from the page id extra and is null when the intent lacks it.
        return pageId;
    }

    @Override
    protected boolean shouldSkipStat() {
        return false;
    }

    public void setUrl(String url) {
        this.url = url;
        // The url is always stored, but it is passed on only when a fragment exists and the url is
        // non-empty; otherwise ensureFragmentCreated replays it later.
        if (fragment != null && !TextUtils.isEmpty(url)) {
            fragment.setUrl(url);
        }
    }

    public void setWebViewCallback(WebViewCallback callback) {
        this.webViewCallback = callback;
        if (fragment != null) {
            fragment.setWebViewCallback(callback);
        }
    }

    private void initContent() {
        initTitleBar();
        loadOrShowRetry();
    }

    private void loadOrShowRetry() {
        // Offline, the title bar is forced visible even when hideTitle is set, so the retry screen
        // still has a header.
        if (NetUtils.isNetworkConnected()) {
            addWebViewFragment();
            if (!TextUtils.isEmpty(url)) {
                setUrl(url);
            }
        } else {
            if (titleBar != null) {
                titleBar.findViewById(R.id.common_titlebar_layout).setVisibility(View.VISIBLE);
                titleBar.setVisibility(View.VISIBLE);
            }
            // A ViewStub inflates only once, and this runs only from onCreate, so there is one
            // inflation per activity.
            retryView = ((ViewStub) findViewById(R.id.common_retry_layout)).inflate();
            retryView.findViewById(R.id.common_retry_btn).setOnClickListener(this);
        }
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.web_view_title);
        if (titleBar != null) {
            titleBar.setTitle(title);
            titleBar.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
            titleBar.findViewById(R.id.common_titlebar_layout).setVisibility(
                    isTitleBarLayoutHidden() ? View.GONE : View.VISIBLE);
        }
    }

    private void addWebViewFragment() {
        // After recreation the fragment manager already holds the fragment, so it is reused and
        // given a new interface bound to this activity instead of adding a duplicate.
        Object restored = getSupportFragmentManager().findFragmentById(R.id.fragment_webview);
        if (restored instanceof WebViewFragment) {
            fragment = (WebViewFragment) restored;
            fragment.setJavascriptInterface(createJavascriptInterface());
            return;
        }
        Bundle args = new Bundle();
        // Passed as a fragment argument so the setting travels with the fragment's arguments.
        args.putBoolean("enable_scroll_bar", isScrollBarEnabled());
        fragment = WebViewFragment.newInstance(args);
        // The interface comes from createJavascriptInterface, which subclasses may override. It is
        // set before the fragment is added.
        fragment.setJavascriptInterface(createJavascriptInterface());
        // The commit runs asynchronously, but the fragment field is assigned at once, so later
        // setters already see a non-null fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_webview, fragment).commit();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // With no intent, every extra keeps its default: null url, title and page id, and
        // hideTitle false.
        if (intent == null) {
            return;
        }
        title = intent.getStringExtra(KEY_TITLE);
        url = intent.getStringExtra(KEY_URL);
        pageId = intent.getStringExtra(KEY_PAGE_ID);
        hideTitle = intent.getBooleanExtra(KEY_HIDE_TITLE, false);
    }

    /**
     * Same store-then-forward rule as setUrl: kept for replay if the fragment does not exist yet.
     */
    protected void setInjectedScript(String script) {
        this.injectedScript = script;
        if (fragment != null) {
            fragment.setInjectedScript(script);
        }
    }

    protected boolean isScrollBarEnabled() {
        return true;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.common_retry_btn) {
            retry();
        }
    }

    private void retry() {
        // While still offline, only a toast is shown and the retry view stays up.
        if (!NetUtils.isNetworkConnected(true)) {
            ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
            return;
        }
        if (retryView != null && retryView.getVisibility() == View.VISIBLE) {
            retryView.setVisibility(View.GONE);
        }
        // Undoes the forced-visible title bar from the offline path, going back to what the extras
        // asked for.
        updateTitleBarVisibility();
        ensureFragmentCreated();
    }

    private void ensureFragmentCreated() {
        // Returning early here keeps repeated retry taps from adding a second fragment.
        if (fragment != null) {
            return;
        }
        addWebViewFragment();
        // Replays the stored values; setUrl skips an empty url and setDownloadListener skips a
        // null listener.
        setUrl(url);
        setWebViewCallback(webViewCallback);
        setInjectedScript(injectedScript);
        setDownloadListener(downloadListener);
    }

    private void updateTitleBarVisibility() {
        if (titleBar != null) {
            titleBar.setVisibility(hideTitle ? View.GONE : View.VISIBLE);
            titleBar.findViewById(R.id.common_titlebar_layout).setVisibility(
                    isTitleBarLayoutHidden() ? View.GONE : View.VISIBLE);
        }
    }

    protected JavascriptInterface createJavascriptInterface() {
        return new JavascriptInterface(this, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for request code 100 go straight to the fragment; if no fragment was created
        // because the page was offline, the result is dropped.
        if (requestCode == 100) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        // A null listener is stored but not passed on, so the fragment keeps whatever listener it
        // already had.
        if (null != fragment && null != downloadListener) {
            fragment.setDownloadListener(downloadListener);
        }
    }
}
