/*
 * Shows a URL in a full-size WebView inside a plain Dialog, with JavaScript and DOM storage on.
 * The page's JsBridge calls closeActivity to dismiss the dialog, and dismissing destroys the
 * WebView.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import web.bridge.JsBridge
import web.bridge.exposeBridgeTo

/** A web page (with the app's JS bridge) shown in a dialog over the current screen. */
class CommonWebViewDialog(context: Context, val url: String) : Dialog(context) {

    /**
     * Declared before webView because properties initialise in declaration order, and webView's
     * setup already hands this bridge to the page.
     */
    private val bridge = object : JsBridge(context) { override fun closeActivity() = dismiss() }

    @SuppressLint("SetJavaScriptEnabled")
    val webView = WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        exposeBridgeTo(this@CommonWebViewDialog.url, bridge)
        webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load the link itself, once the bridge has been
            // exposed for the new URL.
            override fun shouldOverrideUrlLoading(view: WebView, url: String) = false.also { view.exposeBridgeTo(url, bridge) }
        }
    }

    init {
        setContentView(webView, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setOnDismissListener { webView.destroy() }
        webView.loadUrl(url)
    }

    companion object {
        @JvmStatic
        fun show(context: Context, url: String) {
            CommonWebViewDialog(context, url).show()
        }
    }
}
