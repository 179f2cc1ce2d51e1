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

    /** The app's language code, or the device's when the user chose none. */
    @JvmStatic
    fun getAppAliasLanguage(context: Context?): String = getAppLanguage(context).ifEmpty { java.util.Locale.getDefault().language }

    /** The url with "la=<language>" added to its query. */
    @JvmStatic
    fun urlAddLanguageParam(context: Context?, url: String): String =
        url + (if (url.contains("?")) "&" else "?") + "la=" + getAppAliasLanguage(context)

    /** Whether the language in use (the app's choice, else the device's) is one the app ships texts for. */
    @JvmStatic
    fun isSupportedLanguage(context: Context?): Boolean =
        getAppAliasLanguage(context).substringBefore('-') in listOf("en", "ar")
}
