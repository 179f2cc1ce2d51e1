/*
 * Shows web content in a WebView, loading the address given in the "url" extra. It catches
 * custom-scheme links to close the screen, and for the payment links it also posts the outcome on
 * the event bus before closing. It loads http(s) links itself with the JS bridge exposed, and
 * passes any other link to the system as ACTION_VIEW. A page's image upload request goes through
 * openFileChooser and comes back in onActivityResult. onDestroy empties the WebView and removes it
 * from its parent before the activity is destroyed.
 */
package com.privador.library.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.net.http.SslError
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient.FileChooserParams
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import app.lifecycle.BaseView
import app.util.AppUtils
import app.util.Logger
import core.AppContextHolder
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter
import com.privador.library.ui.common.web.LineIndicator
import event.EventBusHelper
import java.io.Serializable
import java.net.URLDecoder
import kotlinx.android.synthetic.main.activity_h5.*
import loading.LoadingDialogManager
import model.DataModel
import web.bridge.JsBridge
import web.bridge.exposeBridgeTo
import web.bridge.ProgressWebChromeClient

class H5Activity : HActivity<HMvpPresenter<BaseView>>() {

    /**
     * payResult holds one of the companion's codes: resultSuccess, resultFailure or resultCancel.
     */
    data class PayResult(var payResult: Int)

    /**
     * Holds the t, money, id and mess values read from a payment link in shouldOverrideUrlLoading.
     */
    @DataModel
    data class ActivityPay(
        var t: String,
        var money: String,
        var id: String,
        var mess: String,
    ) : Serializable

    override fun getLayoutId() = R.layout.activity_h5

    override fun onDestroy() {
        // Loads an empty page, clears the history and removes the view from its parent, all before
        // super.onDestroy.
        if (webview != null) {
            webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
            webview.clearHistory()
            val parent: ViewGroup = webview.parent as ViewGroup
            parent.removeView(webview)
        }
        super.onDestroy()
    }

    /**
     * onActivityResult compares against this code, so that other results do not reach
     * filePathCallback.
     */
    var fileChooserRequestCode = 0

    /**
     * Created on first use, which is the first exposeBridgeTo call in initView.
     */
    private val bridge by lazy { JsBridge(this) }

    /**
     * Kept between openFileChooser and onActivityResult, and set to null after a value is
     * delivered, so each request is answered once.
     */
    var filePathCallback: ValueCallback<Array<Uri>>? = null

    // Opens the system picker for images; the result is delivered in onActivityResult
    private fun openFileChooser(callback: ValueCallback<Array<Uri>>?) {
        filePathCallback = callback
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = "image/*"
        val chooserIntent = Intent(Intent.ACTION_CHOOSER)
        chooserIntent.putExtra(Intent.EXTRA_INTENT, i)
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser")
        startActivityForResult(chooserIntent, fileChooserRequestCode)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == fileChooserRequestCode) {
            if (filePathCallback == null) {
                return
            }
            // Any result other than RESULT_OK, or one with no data, sends the page an empty array.
            // Only the single URI in data.data is passed on.
            val result = if (data == null || resultCode != RESULT_OK) null else data.data
            if (result != null) {
                filePathCallback!!.onReceiveValue(arrayOf(result))
            } else {
                filePathCallback!!.onReceiveValue(arrayOf())
            }
            filePathCallback = null
        }
    }

    companion object {
        fun start(context: Context, url: String) {
            // Sets only "url", so screens opened this way get no "title" extra to apply in
            // onPageFinished.
            context.startActivity(Intent(context, H5Activity::class.java).putExtra("url", url))
        }

        var resultSuccess = 0
        var resultFailure = 1
        var resultCancel = 2
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        setTitleBarShown(false)

        val progressLine = LineIndicator(this)
        val webProgress = ProgressWebChromeClient(progressLine)
        val layoutParams = progressLine.layoutParams() as FrameLayout.LayoutParams
        layoutParams.gravity = Gravity.TOP

        webview.setBackgroundColor(Color.TRANSPARENT)
        val webSettings = webview.settings
        webSettings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true

            /*支持本地存储*/
            cacheMode = (WebSettings.LOAD_NO_CACHE)
            domStorageEnabled = true
            // For example, this gives "AppName/1.0(Phone:Model,Android:30)" built from the app
            // name, version, device model and SDK level.
            userAgentString = "${AppUtils.getAppName(this@H5Activity)}/${AppContextHolder.versionName}(Phone:${AppUtils.getDeviceModel()},Android:${AppUtils.getSdkVersion()})"
        }

        webview.addView(progressLine, layoutParams)
        webview.clearCache(true)
        /*设置webchrome client*/webview.webChromeClient = object : H5ChromeClient(webProgress, this) {
            override fun openFileChooserCallBack(uploadMsg: ValueCallback<Uri>?, acceptType: String?) {
                super.openFileChooserCallBack(uploadMsg, acceptType)
            }

            // Only this array-based callback goes to openFileChooser; the single-URI overload
            // keeps the parent's behaviour.
            override fun openFileChooserCallBack21(filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams) {
                openFileChooser(filePathCallback)
            }
        }

        /*设置webviewclient*/
        webview.webViewClient = object : WebViewClient() {

            override fun onPageFinished(view: WebView?, url: String?) {//在页面加载结束时调用。
                super.onPageFinished(view, url)
                // The title bar is hidden only for "background=alpha" urls, which is also the only
                // case where the loading dialog was shown, so the dialog is closed just for those.
                if (titleBar.visibility != View.VISIBLE) LoadingDialogManager.getInstance().dismissLoading()
                if (url != null) {
                    Logger.log("url", url)
                    // On PayPal pages, a script runs that replaces the header and the guest-button
                    // text with this app's own string resources.
                    if (url.contains("paypal.com")) {
                        val token = getString(R.string.use_credit_card)
                        val paypal = getString(R.string.welcome_pay)
                        val js = "javascript:{" +
                                "document.getElementById(\"headerText\").innerText='${paypal} V-SHOW';" +
                                "var parent=document.getElementById(\"signupContainer\");" +
                                "parent.setAttribute('position', 'relative');" +
                                "var div = document.createElement(\"div\"); " +
                                " \n" +
                                "div.setAttribute('position', 'absolute'); " +
                                "\n" +
                                "div.innerHTML = '${token}'; " +
                                " \n" +
                                "div.setAttribute('z-index', '9999');" +
                                "\n" +
                                "div.setAttribute('pointer-events', 'none');" +
                                "\n" +
                                "div.style.marginTop=-33+\"px\";" +
                                "\n" +
                                "var pay=document.getElementById(\"startGuestOnboardingFlow\").innerText='${token}';" +
                                "\n" +
                                "pay.innerHTML = '${token}'; " +
                                " \n" +
                                "document.getElementById(\"slLanding\").style.marginTop='0';" +
                                "}"
                        if (webview == null) return
                        webview.loadUrl(js)
                    }
                }
                // The "title" extra is applied again after each page finishes, so it replaces any
                // title set for the page in between.
                val title = intent.getStringExtra("title")
                if (!title.isNullOrEmpty()) titleBar.setTitle(title)
            }

            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError?) {
                // Any certificate error cancels the load instead of going on.
                handler.cancel()
            }

            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Logger.log("open webView", "url: $url")
                // The custom schemes are checked first, each under both prefixes. Returning true
                // stops the WebView from loading the link itself.
                when {
                    (url.startsWith("mengyinggxmy://close") || url.startsWith("mengying://close")) -> {//关闭界面
                        finish()
                        return true
                    }
                    (url.startsWith("mengyinggxmy://paypalnotify") || url.startsWith("mengying://paypalnotify"))
                    -> {//paypal支付完成
                        finish()
                        // For example, "...paypalnotify?code=1" posts resultSuccess and
                        // "...paypalnotify?code=0" posts resultFailure.
                        if (url.contains("code=1")) {
                            EventBusHelper.getInstance().post(PayResult(resultSuccess))
                        } else {
                            EventBusHelper.getInstance().post(PayResult(resultFailure)) //支付失败
                        }
                        return true
                    }
                    (url.startsWith("mengyinggxmy://codapaynotify") || url.startsWith("mengying://codapaynotify")) -> {//CODA 支付完成回调
                        finish()
                        // A CODA callback always posts resultCancel, whatever its parameters.
                        EventBusHelper.getInstance().post(PayResult(resultCancel))
                        return true
                    }
                    url.startsWith("mengyinggxmy://payment") || url.startsWith("mengying://payment") -> {
                        val token = url.substring(url.indexOf("t=") + 2, url.indexOf("&money"))
                        val money = url.substring(url.indexOf("money=") + 6, url.indexOf("&id"))
                        val id = url.substring(url.indexOf("id=") + 3, url.indexOf("&mess"))
                        val mess = URLDecoder.decode(url.substring(url.indexOf("mess=") + 5), "utf-8")
                        EventBusHelper.getInstance().post(ActivityPay(token, money, id, mess))
                        finish()
                        return true
                    }
                }

                // Checking "http" also covers "https". The bridge is exposed for the new address
                // before that address is loaded.
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.exposeBridgeTo(url, bridge)
                    view.loadUrl(url)
                    return true
                } else {
                    // Other schemes are opened by the system. If no app can open them, the
                    // exception is printed. Both paths return true, so the WebView never tries to
                    // load the link itself.
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        this@H5Activity.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    return true
                }
            }
        }

        // A missing extra loads an empty string.
        val url = intent.getStringExtra("url") ?: ""
        webview.exposeBridgeTo(url, bridge)
        webview.loadUrl(url)
        // "background=alpha" hides the title bar and shows a loading dialog, which onPageFinished
        // closes.
        if (url.contains("background=alpha")) {
            titleBar.visibility = View.GONE
            LoadingDialogManager.getInstance().showDefaultLoading()
        }
    }
}
