package com.live.voice_room.app

import android.app.Application
import app.effects.LivePermissionHandler

open class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppInitializer.initApp(this)
        LivePermissionHandler.register()
    }
}
