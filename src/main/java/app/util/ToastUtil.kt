/*
 * Shows a short toast with AppContextHolder's context; null or empty text shows nothing, and
 * resource ids resolve first.
 */
package app.util

import android.widget.Toast
import core.AppContextHolder

object ToastUtil {
    @JvmStatic
    fun show(text: String?) {
        if (text.isNullOrEmpty()) return
        Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(res: Int) = show(AppContextHolder.context.getString(res))
}
