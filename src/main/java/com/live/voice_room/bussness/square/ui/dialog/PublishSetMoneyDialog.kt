/*
 * Shows a numeric-input alert dialog and reports the entered price to the listener when confirm is
 * pressed. Cancel only closes the dialog.
 */
package com.live.voice_room.bussness.square.ui.dialog

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import com.nanjg.nfgy.R

/** Asks the price (diamonds) of a paid post; an empty or invalid entry is 0. */
object PublishSetMoneyDialog {

    interface OnMoneySetListener {
        fun onMoneySet(money: Int)
    }

    @JvmStatic
    fun show(activity: Activity, listener: OnMoneySetListener): AlertDialog {
        val input = EditText(activity).apply { id = R.id.moneyEt; inputType = InputType.TYPE_CLASS_NUMBER }
        // toIntOrNull makes an empty field or a number too large for Int, such as "99999999999",
        // report 0.
        return AlertDialog.Builder(activity)
            .setTitle(R.string.set_paid_money)
            .setView(input)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.confirm) { _, _ -> listener.onMoneySet(input.text.toString().toIntOrNull() ?: 0) }
            .show()
    }
}
