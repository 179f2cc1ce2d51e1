package com.live.voice_room.app

import android.app.Application
import app.effects.LivePermissionHandler

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppInitializer.initApp(this)
        LivePermissionHandler.register()
    }
}
