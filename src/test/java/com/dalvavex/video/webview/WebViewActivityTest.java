/*
 * Opens WebViewActivity with a url extra and checks what it loads, how its script bridge behaves,
 * and how it handles being offline. The first test reads the title bar, the WebView's last loaded
 * URL and its JavaScript setting. It then calls the bridge registered under
 * WebViewFragment.JS_NAME to open another page and to close this one. The second test starts with
 * no active network and expects no WebView, then restores Wi-Fi and uses the retry button to load
 * the same URL.
 */
package com.dalvavex.video.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvavex.net.NetworkMonitor;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.AppServerSupport;
import com.dalvavex.video.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A web page (as an ad's landing page opens it) and the script bridge its page calls.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void opensTheUrlWithItsTitleAndTheBridgeReachesTheApp() {
        // Both tests set the app context holder before the activity is built.
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", "http://api.video.example/ad/landing/ad1");
        intent.putExtra("title", "学吉他就上弦音课堂");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Runs the work posted during setup so the page has started loading before it is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("学吉他就上弦音课堂", ((TextView) activity.findViewById(R.id.title_bar_title)).getText().toString());
        // firstView searches under fragment_webview for a WebView and returns null when there is
        // none, which the offline test relies on.
        WebView web = AppServerSupport.firstView(activity.findViewById(R.id.fragment_webview), WebView.class);
        assertEquals("http://api.video.example/ad/landing/ad1", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        // This is the object the fragment registered as its JavaScript interface, as recorded by
        // Robolectric's WebView shadow.
        JavascriptInterface bridge = (JavascriptInterface) shadowOf(web).getJavascriptInterface(WebViewFragment.JS_NAME);
        // jumpPage starts a new WebViewActivity and passes the given URL under KEY_URL.
        bridge.jumpPage("http://api.video.example/ad/landing/ad2");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("http://api.video.example/ad/landing/ad2", next.getStringExtra(WebViewActivity.KEY_URL));
        // close finishes this activity.
        bridge.close();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineThePageOffersARetryThatLoadsItOnceOnline() {
        AppContextHolder.setContext(RuntimeEnvironment.getApplication());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network set, the monitor is asked again right after, before the activity
        // is built.
        shadowOf(cm).setActiveNetworkInfo(null);
        NetworkMonitor.getNetworkInfo(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class);
        intent.putExtra("url", "http://api.video.example/ad/landing/ad1");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // While offline, the fragment creates no WebView.
        assertNull(AppServerSupport.firstView(activity.findViewById(R.id.fragment_webview), WebView.class));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The network is restored only in the shadow, and the retry click is what makes the page
        // load.
        activity.findViewById(R.id.common_retry_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = AppServerSupport.firstView(activity.findViewById(R.id.fragment_webview), WebView.class);
        assertEquals("http://api.video.example/ad/landing/ad1", shadowOf(web).getLastLoadedUrl());
        // After the retry succeeds, the retry button is no longer shown.
        assertFalse(activity.findViewById(R.id.common_retry_btn).isShown());
    }
}
