/*
 * A confirm dialog that fills the shared title, content and two buttons from string resources.
 * Cancel only dismisses; OK dismisses and then starts LoginMainActivity from the host activity.
 */
package com.live.voice_room.bussness.login.dialog

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.nanjg.nfgy.R
import com.privador.library.ui.base.BaseDialogFragment

/** Asks a logged-out user to log in; "Log in" opens the login screen. */
class ToLoginDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_to_login

    /**
     * The empty override skips the sizing step the base class would run, leaving the dialog at its
     * layout's size.
     */
    override fun setDialogSize() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.to_login_title)
        view.findViewById<TextView>(R.id.tv_dialog_content).setText(R.string.to_login_content)
        view.findViewById<TextView>(R.id.btn_dialog_cancel).apply {
            setText(R.string.dialog_cancel)
            setOnClickListener { dismissAllowingStateLoss() }
        }
        view.findViewById<TextView>(R.id.btn_dialog_ok).apply {
            setText(R.string.to_login_ok)
            setOnClickListener {
                dismissAllowingStateLoss()
                LoginMainActivity.start(requireActivity())
            }
        }
    }

    companion object {
        /** [cancelable] false keeps the dialog up on back and outside touches. */
        @JvmStatic
        @JvmOverloads
        fun show(activity: Activity, cancelable: Boolean = true) {
            // A host that is not a FragmentActivity has no supportFragmentManager, so nothing is
            // shown.
            val fm = (activity as? FragmentActivity)?.supportFragmentManager ?: return
            // If a dialog with this tag is already in the manager, the call does nothing, so
            // repeated calls do not stack dialogs.
            if (fm.findFragmentByTag(ToLoginDialog::class.java.name) != null) return
            ToLoginDialog().apply { isCancelable = cancelable }.show(fm, ToLoginDialog::class.java.name)
        }
    }
}
