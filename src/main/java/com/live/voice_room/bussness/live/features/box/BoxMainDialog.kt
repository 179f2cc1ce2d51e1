/*
 * Fills the shared room panel with the treasure box's title and content strings. The static show
 * opens it from any context, tagged with the class name.
 */
package com.live.voice_room.bussness.live.features.box

import android.content.Context
import com.live.voice_room.bussness.live.view.dialog.LivePanelDialog
import com.nanjg.nfgy.R

/** The room's treasure box panel. */
class BoxMainDialog : LivePanelDialog() {

    override fun panelTitle() = getString(R.string.live_box_title)

    override fun panelContent() = getString(R.string.live_box_content)

    companion object {
        @JvmStatic
        fun show(context: Context) {
            BoxMainDialog().showDialog(context, BoxMainDialog::class.java.name)
        }
    }
}
