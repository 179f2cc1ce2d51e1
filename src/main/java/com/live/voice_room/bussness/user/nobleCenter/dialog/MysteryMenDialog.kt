/*
 * Shows a static bottom sheet. The window sits at the screen bottom, slides in with a rising
 * animation and is sized full width by 346dp. The show helper does nothing when it is given no
 * context.
 */
package com.live.voice_room.bussness.user.nobleCenter.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.privador.library.ui.base.BaseDialogFragment
import com.nanjg.nfgy.R
import app.util.DensityUtil

class MysteryMenDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int {
        return R.layout.user_dialog_mystery_men
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.attributes?.windowAnimations = R.style.Animation_Bottom_Rising
    }

    override fun setDialogSize() {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp(346f))
    }

    companion object {
        fun show(context: Context?) {
            // A null context returns before any dialog instance is created.
            if (context == null) {
                return
            }
            MysteryMenDialog().showDialog(context, MysteryMenDialog::class.java.simpleName)
        }
    }
}
