package com.live.voice_room.main.view.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/** The launcher: hands its extras (push keys) on to the main screen. */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MainActivity.startWithBundle(this, intent.extras ?: Bundle())
        finish()
    }
}
