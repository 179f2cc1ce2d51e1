package utils

import android.content.Context

/**
 * Marks the app's first start. isInitialized tells whether the app had been started before this
 * process ran init (so first-install work, e.g. install attribution, runs once).
 */
object InitHelper {

    private const val PREFS = "init_helper"
    private var startedBefore: Boolean? = null

    @JvmStatic
    fun init(context: Context) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (startedBefore == null) startedBefore = prefs.getBoolean("initialized", false)
        prefs.edit().putBoolean("initialized", true).apply()
    }

    @JvmStatic
    fun isInitialized(context: Context): Boolean {
        return startedBefore ?: context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("initialized", false)
    }
}
