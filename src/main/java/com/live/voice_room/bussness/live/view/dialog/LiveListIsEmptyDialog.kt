package com.live.voice_room.bussness.live.view.dialog

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.nanjg.nfgy.R
import com.privador.library.ui.dialog.tips.TipsDialog

/** Tells the viewer there is no other room to swipe to. */
object LiveListIsEmptyDialog {

    @JvmStatic
    fun show(activity: Activity) {
        val host = activity as? FragmentActivity ?: return
        TipsDialog.Builder()
            .setContent(activity.getString(R.string.live_list_empty))
            .addButton(activity.getString(R.string.ok))
            .show(host)
    }
}
