package com.privador.library.ui.common

import android.app.Activity
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.nanjg.nfgy.R
import com.privador.library.widget.titlebar.TitleBar
import web.bridge.ProgressWebChromeClient

/**
 * The web page's chrome: progress goes to the progress client, the page title to the activity's
 * title bar, and file choosing to openFileChooserCallBack21 (Android 5+) / openFileChooserCallBack.
 */
open class H5ChromeClient(private val progress: ProgressWebChromeClient, private val activity: Activity) : WebChromeClient() {

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        progress.onProgressChanged(view, newProgress)
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        super.onReceivedTitle(view, title)
        if (!title.isNullOrEmpty()) activity.findViewById<TitleBar?>(R.id.titleBar)?.setTitle(title)
    }

    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
        openFileChooserCallBack21(filePathCallback, fileChooserParams)
        return true
    }

    /** The chooser of WebViews before Android 5 (called by them by this name). */
    fun openFileChooser(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
        openFileChooserCallBack(uploadMsg, acceptType)
    }

    /** No file is handed back unless a subclass picks one. */
    open fun openFileChooserCallBack(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
        uploadMsg?.onReceiveValue(null)
    }

    open fun openFileChooserCallBack21(filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams) {
        filePathCallback.onReceiveValue(null)
    }
}
