/*
 * Shows a loading dialog that showDialog builds by storing the title, cancelability and dismiss
 * listener before showing it. The title is kept in a field so it can be set before the view
 * exists; onViewCreated applies it, and later setTitle calls update the visible view directly. The
 * dismiss listener runs after the base class has handled the dismissal.
 */
package com.privador.library.ui.dialog.loading

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.nanjg.nfgy.R
import com.privador.library.ui.dialog.loading.leakcanary.DialogFragment

/** A spinner with an optional title over the current screen. */
class LoadingDialog : DialogFragment() {
    private var title: String? = null
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_loading, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(title)
    }

    fun setTitle(title: String?) {
        this.title = title
        // Before the view exists, view is null and only the field changes.
        view?.findViewById<TextView>(R.id.tv_loading_title)?.apply {
            text = title
            // A null or empty title hides the title line.
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }

    companion object {
        @JvmStatic
        fun showDialog(
            fm: FragmentManager, title: String?, cancelable: Boolean,
            onDismissListener: DialogInterface.OnDismissListener?,
        ): LoadingDialog {
            val dialog = LoadingDialog()
            dialog.title = title
            dialog.isCancelable = cancelable
            dialog.onDismissListener = onDismissListener
            dialog.show(fm, LoadingDialog::class.java.canonicalName)
            return dialog
        }
    }
}
