package util

import android.app.Activity
import android.graphics.Color
import android.view.View

object StatusBarUtil {
    /** A transparent status bar lets the content draw under it; otherwise the bar keeps its colour. */
    @JvmStatic
    fun applyStatusBar(activity: Activity, transparent: Boolean) {
        if (!transparent) return
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
