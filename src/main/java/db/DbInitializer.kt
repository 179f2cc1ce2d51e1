package db

import android.content.Context
import com.live.voice_room.bussness.db.AppDatabase

/** Opens the app's local database (Room, AppDatabase) at start-up. */
object DbInitializer {

    @JvmStatic
    fun init(context: Context) {
        AppDatabase.getInstance(context).openHelper.writableDatabase
    }
}
