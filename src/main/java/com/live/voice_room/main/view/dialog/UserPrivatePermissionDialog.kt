/*
 * Shows the agreement prompt with fixed texts and two buttons. Either button stores the answer in
 * PreferenceStore, closes the dialog, then tells the listener. isAgreed reads the stored answer
 * back and returns false when nothing is stored, so the prompt stays due until an agreement is
 * saved; a stored refusal reads the same as no answer. show builds a non-cancelable instance, so a
 * back press cannot close it without an answer.
 */
package com.live.voice_room.main.view.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.util.PreferenceStore
import com.nanjg.nfgy.R
import com.privador.library.ui.base.BaseDialogFragment

/** The user agreement and privacy policy prompt; the answer is kept, and reaches the listener. */
class UserPrivatePermissionDialog : BaseDialogFragment() {

    fun interface OnResultListener {
        fun onResult(agreed: Boolean)
    }

    /**
     * Set only by show; an instance the system recreates from its no-argument constructor has
     * none, so its answer is stored but reaches no listener.
     */
    private var listener: OnResultListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_user_private_permission

    override fun setDialogSize() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Outside taps cannot close it either, on top of isCancelable being set to false in show.
        dialog?.setCanceledOnTouchOutside(false)
        view.findViewById<TextView>(R.id.tv_dialog_title).setText(R.string.privacy_title)
        view.findViewById<TextView>(R.id.tv_dialog_content).setText(R.string.privacy_content)
        view.findViewById<TextView>(R.id.btn_dialog_cancel).apply {
            setText(R.string.privacy_disagree)
            setOnClickListener { answer(false) }
        }
        view.findViewById<TextView>(R.id.btn_dialog_ok).apply {
            setText(R.string.privacy_agree)
            setOnClickListener { answer(true) }
        }
    }

    private fun answer(agreed: Boolean) {
        // The answer is stored first, so isAgreed already returns it by the time the listener
        // runs.
        PreferenceStore.getInstance().putBoolean(KEY, agreed)
        dismissAllowingStateLoss()
        listener?.onResult(agreed)
    }

    companion object {
        private const val KEY = "userPrivatePermissionAgreed"

        @JvmStatic
        fun isAgreed(): Boolean = PreferenceStore.getInstance().getBoolean(KEY, false)

        @JvmStatic
        fun show(activity: FragmentActivity, listener: OnResultListener): UserPrivatePermissionDialog {
            return UserPrivatePermissionDialog().also {
                it.listener = listener
                it.isCancelable = false
                it.show(activity.supportFragmentManager, UserPrivatePermissionDialog::class.java.name)
            }
        }
    }
}
