package com.privador.library.util.language

import android.content.Context

/** The language the user chose inside the app (kept under "app_language" in the app's settings); empty when none. */
object SupportLanguageUtil {
    private const val KEY_APP_LANGUAGE = "app_language"

    @JvmStatic
    fun getAppLanguage(context: Context?): String =
        context?.getSharedPreferences("app_prefs", Context.MODE_PRIVATE)?.getString(KEY_APP_LANGUAGE, "") ?: ""

    @JvmStatic
    fun hasAppLanguage(context: Context?): Boolean = getAppLanguage(context).isNotEmpty()
}
