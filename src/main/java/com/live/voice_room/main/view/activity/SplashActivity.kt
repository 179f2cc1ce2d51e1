package com.live.voice_room.main.view.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.live.voice_room.app.AppInitializer
import com.live.voice_room.main.view.dialog.UserPrivatePermissionDialog

/**
 * The launcher: asks for the privacy agreement until an answer is stored, then hands its extras
 * (push keys) on to the main screen. Where no answer was stored when this process started, the
 * Application skipped init, so it runs here once the user agrees.
 */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!UserPrivatePermissionDialog.isAgreed()) {
            UserPrivatePermissionDialog.show(this) { agreed -> if (agreed) openMain() else finish() }
            return
        }
        openMain()
    }

    private fun openMain() {
        if (AppInitializer.initializedApp !== application) AppInitializer.init(application)
        MainActivity.startWithBundle(this, intent.extras ?: Bundle())
        finish()
    }
}
