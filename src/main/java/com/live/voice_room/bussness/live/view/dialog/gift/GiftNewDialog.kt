/*
 * A LivePanelDialog whose inputs travel in its arguments Bundle. show packs the room, gift and
 * receiver into it, the getters read them back, and panelContent formats the receiver's name and
 * the gift id into live_gift_to.
 */
package com.live.voice_room.bussness.live.view.dialog.gift

import android.content.Context
import androidx.core.os.bundleOf
import com.live.voice_room.bussness.live.view.dialog.LivePanelDialog
import com.nanjg.nfgy.R

/** The gift panel, opened on a chosen gift for a chosen receiver. */
class GiftNewDialog : LivePanelDialog() {

    /**
     * These getters call requireArguments on every read, so they throw if the dialog was created
     * without arguments, as show would give it.
     */
    val roomId get() = requireArguments().getLong("roomId")
    val giftId get() = requireArguments().getLong("giftId")
    val receiveUserId get() = requireArguments().getLong("receiveUserId")

    override fun panelTitle() = getString(R.string.live_gift_title)

    /**
     * A missing receiveUserName reads as null and is passed to the format as such.
     */
    override fun panelContent() =
        getString(R.string.live_gift_to, requireArguments().getString("receiveUserName"), giftId)

    companion object {
        @JvmStatic
        fun show(
            context: Context?,
            roomId: Long,
            giftId: Long,
            receiveUserId: Long,
            receiveUserHead: String,
            receiveUserName: String,
        ) {
            val dialog = GiftNewDialog()
            dialog.arguments = bundleOf(
                "roomId" to roomId, "giftId" to giftId, "receiveUserId" to receiveUserId,
                "receiveUserHead" to receiveUserHead, "receiveUserName" to receiveUserName,
            )
            dialog.showDialog(context, GiftNewDialog::class.java.name)
        }
    }
}
