/*
 * Builds and shows the daily juvenile-mode notice as a two-button tips dialog. Its strings and
 * accent color are read from the given activity.
 */
package com.live.voice_room.bussness.juvenile.dialog

import android.app.Activity
import androidx.core.content.ContextCompat
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity
import com.nanjg.nfgy.R
import com.privador.library.ui.dialog.tips.TipsDialog

/** The daily note on juvenile mode; its first button opens the juvenile mode screen. */
object JuvenileModeTipsDialog {

    @JvmStatic
    fun show(activity: Activity) {
        // Buttons are numbered in the order they are added. 0 is the colored enter button, which
        // starts JuvenileModeActivity. 1 is the plain acknowledge button, which triggers nothing
        // more here.
        TipsDialog.Builder()
            .setTitle(activity.getString(R.string.str_juvenile_mode))
            .setContent(activity.getString(R.string.str_juvenile_mode_tips))
            .addColorButton(activity.getString(R.string.str_juvenile_mode_enter), ContextCompat.getColor(activity, R.color.accent))
            .addButton(activity.getString(R.string.str_juvenile_mode_know))
            .build(activity)
            .show { index -> if (index == 0) JuvenileModeActivity.start(activity) }
    }
}
