/*
 * Shows every topic as a "#name" row in an alert list and reports the tapped one.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import com.live.voice_room.bussness.square.data.bean.LabelBean
import com.nanjg.nfgy.R

/** Lists all topics; the one tapped goes to the listener. */
object PublishTopicDialog {

    interface OnTopicSelectedListener {
        fun onTopicSelected(item: LabelBean)
    }

    /**
     * The listener gets a copy of the tapped label, so setting check on it leaves the passed list
     * unchanged.
     */
    @JvmStatic
    fun show(activity: Activity, listener: OnTopicSelectedListener, labels: MutableList<LabelBean>): AlertDialog =
        AlertDialog.Builder(activity)
            .setTitle(R.string.add_topic)
            .setItems(labels.map { "#" + it.labelName }.toTypedArray()) { _, which -> listener.onTopicSelected(labels[which].copy()) }
            .show()
}
