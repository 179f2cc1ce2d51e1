/*
 * Forwards each progress value (0 to 100 from WebView) to the indicator after the base handler;
 * being open lets subclasses override other callbacks and keep this one.
 */
package web.bridge

import android.webkit.WebChromeClient
import android.webkit.WebView
import com.privador.library.ui.common.web.LineIndicator

/** Shows a page's loading progress on a LineIndicator. */
open class ProgressWebChromeClient(private val indicator: LineIndicator) : WebChromeClient() {
    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        super.onProgressChanged(view, newProgress)
        indicator.setProgress(newProgress)
    }
}
