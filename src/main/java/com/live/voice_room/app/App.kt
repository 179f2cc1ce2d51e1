package com.live.voice_room.app

import android.app.Application

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppInitializer.initApp(this)
    }
}
