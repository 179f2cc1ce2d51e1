/*
 * Fills the shared room panel with the love title and content strings. The static show opens it
 * from any context, tagged with this class's name.
 */
package com.live.voice_room.bussness.live.features.love

import android.content.Context
import com.live.voice_room.bussness.live.view.dialog.LivePanelDialog
import com.nanjg.nfgy.R

/** The room's heartbeat (love) panel. */
class LoveNewMainDialog : LivePanelDialog() {

    override fun panelTitle() = getString(R.string.live_love_title)

    override fun panelContent() = getString(R.string.live_love_content)

    companion object {
        @JvmStatic
        fun show(context: Context) {
            LoveNewMainDialog().showDialog(context, LoveNewMainDialog::class.java.name)
        }
    }
}
