package app.util

import android.widget.Toast
import core.AppContextHolder

object ToastUtil {
    @JvmStatic
    fun showText(text: String?) {
        if (text.isNullOrEmpty()) return
        Toast.makeText(AppContextHolder.context, text, Toast.LENGTH_SHORT).show()
    }

    @JvmStatic
    fun show(text: String?) = showText(text)

    @JvmStatic
    fun show(res: Int) = showText(AppContextHolder.context.getString(res))

    @JvmStatic
    fun showRes(res: Int) = show(res)

    @JvmStatic
    fun showToast(res: Int) = show(res)

    @JvmStatic
    fun showToast(text: String?) = showText(text)
}
