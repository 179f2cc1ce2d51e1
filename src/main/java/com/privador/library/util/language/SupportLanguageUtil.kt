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

    /** Whether the language in use (the app's choice, else the device's) is one the app ships texts for. */
    @JvmStatic
    fun isSupportedLanguage(context: Context?): Boolean =
        getAppLanguage(context).ifEmpty { java.util.Locale.getDefault().language }.substringBefore('-') in listOf("en", "ar")
}
