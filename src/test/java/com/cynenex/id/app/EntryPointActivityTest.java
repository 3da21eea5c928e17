/*
 * Robolectric tests drive EntryPointActivity through its WebView and simulate going online and
 * offline by setting the shadow ConnectivityManager's active network to either the network
 * captured at start or null. Every test calls start first, because it captures that network,
 * builds the activity and takes the WebView shadow that the helpers use. The tests call the
 * WebViewClient callbacks directly and then check the progress bar and error container visibility,
 * the last loaded URL and back-key handling.
 */
package com.cynenex.id.app;

import static android.view.View.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.net.*;
import android.view.KeyEvent;
import android.webkit.*;
import java.lang.reflect.Proxy;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class EntryPointActivityTest {
    static final String WELCOME = "https://m.shop.example/welcome/WELCOME_KEY_PLACEHOLDER", LINK = "https://m.shop.example/item";
    ConnectivityManager manager;
    NetworkInfo network;
    EntryPointActivity activity;
    WebView webView;
    ShadowWebView web;

    void start(boolean online) {
        manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // The network is captured before setOnline can replace it with null, so a later
        // setOnline(true) can restore it.
        network = manager.getActiveNetworkInfo();
        setOnline(online);
        // setup() runs the activity lifecycle, so the connection state set just above is already
        // in place while the activity starts.
        activity = Robolectric.buildActivity(EntryPointActivity.class).setup().get();
        webView = activity.findViewById(R.id.webview);
        web = shadowOf(webView);
    }

    void setOnline(boolean online) {
        // A null active network is what DetectConnection reports as offline.
        shadowOf(manager).setActiveNetworkInfo(online ? network : null);
    }

    void retry(boolean online) {
        setOnline(online);
        activity.findViewById(R.id.coba_lagi_button).performClick();
    }

    int shown(int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void browsesTheShop() {
        start(true);
        WebSettings settings = webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getUseWideViewPort() && settings.getLoadWithOverviewMode());
        assertEquals(WELCOME, web.getLastLoadedUrl());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Robolectric's WebView loads no pages, so the client's page callbacks are invoked by
        // hand.
        web.getWebViewClient().onPageStarted(webView, WELCOME, null);
        assertEquals(VISIBLE, shown(R.id.web_load_progress));
        web.getWebViewClient().onPageFinished(webView, WELCOME);
        assertEquals(GONE, shown(R.id.web_load_progress));
    }

    @Test
    public void recoversWhenOffline() {
        start(false);
        assertEquals(GONE, shown(R.id.webview));
        assertEquals(GONE, shown(R.id.web_load_progress));
        retry(false);
        assertEquals(VISIBLE, shown(R.id.error_connection_container));
        // A retry while still offline must load nothing.
        assertNull(web.getLastLoadedUrl());
        retry(true);
        assertEquals(WELCOME, web.getLastLoadedUrl());
        assertEquals(GONE, shown(R.id.error_connection_container));
        setOnline(false);
        // Following a link while offline is consumed and shows the error, and the retry below then
        // loads that link instead of the welcome page.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, LINK));
        assertEquals(VISIBLE, shown(R.id.error_connection_container));
        retry(true);
        assertEquals(LINK, web.getLastLoadedUrl());
    }

    @Test
    public void staysInsideTheApp() {
        start(true);
        // The proxy answers every WebResourceRequest method with the Uri of LINK, which is enough
        // for the URL lookup.
        Object request = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {WebResourceRequest.class}, (proxy, method, args) -> Uri.parse(LINK));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(webView, (WebResourceRequest) request));
        assertEquals(LINK, web.getLastLoadedUrl());
        // With history available, back goes back once; without it, the same key finishes the
        // activity.
        web.setCanGoBack(true);
        pressBack();
        assertEquals(1, web.getGoBackInvocations());
        web.setCanGoBack(false);
        pressBack();
        assertTrue(activity.isFinishing());
    }

    void pressBack() {
        // Both down and up events are sent, since a back press is the pair.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP})
            activity.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
    }
}
