/*
 * At process start, runs the app initializer, registers the live permission handler, then
 * initializes the IM listener, in that order.
 */
package com.live.voice_room.app

import android.app.Application
import app.effects.LivePermissionHandler
import com.live.voice_room.bussness.im.ImMessageListener

open class App : Application() {
    override fun onCreate() {
        super.onCreate()
        AppInitializer.initApp(this)
        LivePermissionHandler.register()
        ImMessageListener.init(this)
    }
}
