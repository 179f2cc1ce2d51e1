package db

import android.content.Context

/**
 * Opens the app's local database at start-up. The Room database for the first commit's
 * AcheChatEnableResult table (bussness/db) is built here once its DAO is in the build.
 */
object DbInitializer {

    @JvmStatic
    var context: Context? = null
        private set

    @JvmStatic
    fun init(context: Context) {
        this.context = context.applicationContext
    }
}
