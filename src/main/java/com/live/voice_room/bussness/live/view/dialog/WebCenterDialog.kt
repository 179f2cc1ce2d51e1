/*
 * A dialog whose WebView loads PAGE under ApiConfig.webUrl each time its view is created. Its
 * close button dismisses it, and show attaches it with the class name as tag.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.nanjg.nfgy.R
import com.privador.library.ui.base.BaseDialogFragment
import unnamed.ApiConfig

/** The marry room's introduction page, shown on a first visit. */
class WebCenterDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_web_center

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The address is plain string concatenation, so webUrl must end with a slash for PAGE to
        // become its own path segment.
        view.findViewById<WebView>(R.id.web_center).loadUrl(ApiConfig.webUrl + PAGE)
        view.findViewById<View>(R.id.tv_web_center_close).setOnClickListener { dismissAllowingStateLoss() }
    }

    companion object {
        const val PAGE = "marry.html"

        @JvmStatic
        fun show(context: Context?) {
            WebCenterDialog().showDialog(context, WebCenterDialog::class.java.name)
        }
    }
}
