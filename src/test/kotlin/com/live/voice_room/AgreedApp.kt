package com.live.voice_room

import com.live.voice_room.app.App

/** The tests' Application (robolectric.properties): a process started after the user agreed to the privacy prompt. */
class AgreedApp : App() {
    override fun onCreate() {
        getSharedPreferences("app_prefs", MODE_PRIVATE).edit().putBoolean("userPrivatePermissionAgreed", true).commit()
        super.onCreate()
    }
}
