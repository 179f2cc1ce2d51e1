package com.live.voice_room.bussness.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.live.voice_room.bussness.db.bean.AcheChatEnableResult
import com.live.voice_room.bussness.db.dao.AcheChatEnableDao

/** The app's local database. Room builds AppDatabase_Impl, which hands out AcheChatEnableDao_Impl. */
@Database(entities = [AcheChatEnableResult::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract fun acheChatEnableDao(): AcheChatEnableDao

    companion object {
        const val NAME = "voice_room.db"

        @Volatile
        private var instance: AppDatabase? = null

        /** The one database of the app, opened on first use. The DAO calls are synchronous, so they may run on the main thread. */
        @JvmStatic
        fun getInstance(context: Context): AppDatabase = instance ?: synchronized(this) {
            instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, NAME)
                .allowMainThreadQueries()
                .build()
                .also { instance = it }
        }
    }
}
