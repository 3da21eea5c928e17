/*
 * Hosts one full-screen WebView that opens a fixed URL, or shows a connection-error panel instead
 * when the device is offline. onCreate configures the WebView, wires the retry button and calls
 * checkAndLoad, which picks between the panel and loading currentURL. SupportWebViewClient reports
 * page start and finish to toggle the progress indicator, and routes every link through handleUri.
 * A link tapped while offline replaces currentURL, so the next retry loads that link.
 */
package com.cynenex.id.app

import android.annotation.TargetApi
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.crashlytics.android.Crashlytics
import io.fabric.sdk.android.Fabric
import kotlinx.android.synthetic.main.activity_entry_point.*

class EntryPointActivity : AppCompatActivity() {

    // Loaded by checkAndLoad, and overwritten with any link tapped while offline, so a retry
    // resumes at that link.
    private var currentURL = "https://m.shop.example/welcome/WELCOME_KEY_PLACEHOLDER"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Crash reporting starts before the layout is inflated, so failures during inflation and
        // WebView setup are also reported.
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_entry_point)

        setupWebView()
        // Retry repeats the same connectivity check, so pressing it while still offline keeps the
        // error panel shown.
        coba_lagi_button?.setOnClickListener {
            checkAndLoad()
        }
        checkAndLoad()
    }

    private fun checkAndLoad() {
        if (!DetectConnection.checkInternetConnection(this)) {
            webview?.visibility = View.GONE
            web_load_progress?.visibility = View.GONE
            error_connection_container?.visibility = View.VISIBLE
        } else {
            webview?.visibility = View.VISIBLE
            error_connection_container?.visibility = View.GONE
            loadURL()
        }
    }

    private fun loadURL() {
        webview?.loadUrl(currentURL)
    }

    override fun onResume() {
        super.onResume()
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // A back press is consumed only when the WebView has history; otherwise, or when webview
        // is null, default key handling applies.
        webview?.let { v ->
            if (keyCode == KeyEvent.KEYCODE_BACK && v.canGoBack()) {
                v.goBack()
                return true
            }
            return super.onKeyDown(keyCode, event)
        }

        return super.onKeyDown(keyCode, event)
    }

    private fun setupWebView() {
        webview?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        webview?.settings?.javaScriptEnabled = true
        webview?.setInitialScale(1)
        webview?.settings?.loadWithOverviewMode = true
        webview?.settings?.useWideViewPort = true
        webview?.webViewClient = SupportWebViewClient({
            // true comes from onPageFinished and false from onPageStarted.
            if (it) {
                web_load_progress?.visibility = View.GONE
                Log.d("MAIN ACT", "LOAD URL FINISHED")
            } else {
                web_load_progress?.visibility = View.VISIBLE
                Log.d("MAIN ACT", "START LOADING URL...")
            }
        }, { url, offline ->
            currentURL = url
            // handleUri only calls this with offline set to true, so the page is hidden whenever a
            // link is tapped without a connection.
            if (offline) {
                webview?.visibility = View.GONE
                web_load_progress?.visibility = View.GONE
                error_connection_container?.visibility = View.VISIBLE
            }
        }, { })

    }


    private class SupportWebViewClient(
            private val callback: (Boolean) -> Unit,
            private val urlCallback: (String, Boolean) -> Unit,
            private val errorCallback: (Boolean) -> Unit
    ) : WebViewClient() {
        override fun onPageFinished(view: WebView?, url: String?) {
            callback.invoke(true)
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            callback.invoke(false)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            // A null URL becomes an empty string, and handleUri still returns true.
            return handleUri(view, url ?: "")
        }

        @TargetApi(Build.VERSION_CODES.N)
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            return handleUri(view, request?.url?.toString() ?: "")
        }

        // Keeps every link inside the WebView; when offline, reports the URL instead of loading it.
        private fun handleUri(view: WebView?, url: String): Boolean {
            view?.let {
                it.context?.let { context ->
                    if(!DetectConnection.checkInternetConnection(context)) {
                        urlCallback.invoke(url, true)
                    } else {
                        view.loadUrl(url)
                    }
                }
            }
            // Returning true cancels the WebView's own navigation, so links load only through the
            // explicit loadUrl above. Nothing loads when view or its context is null.
            return true
        }

        override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
            errorCallback.invoke(true)
        }
    }
}
