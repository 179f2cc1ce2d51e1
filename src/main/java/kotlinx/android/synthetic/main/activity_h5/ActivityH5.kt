package kotlinx.android.synthetic.main.activity_h5

import android.app.Activity
import android.webkit.WebView
import com.nanjg.nfgy.R

/** The views of layout activity_h5 by id, as the removed kotlin-android-extensions plugin generated them. */
val Activity.webview: WebView
    get() = findViewById(R.id.webview)
