/*
 * Builds and shows a message dialog. Builder writes the title, content, gravity, buttons and
 * cancelability straight into one TipsDialog, and build or show hands out that same instance.
 * onCreateView turns the stored fields into views, inflating one button per entry in buttons in
 * the order they were added. A button tap dismisses the dialog, then passes its index to the
 * listener. Showing is skipped when the FragmentManager has already saved its state.
 */
package com.privador.library.ui.dialog.tips

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.nanjg.nfgy.R
import com.privador.library.ui.dialog.loading.leakcanary.DialogFragment
import me.ActivityHolder

/** A message with an optional title and a row of buttons; the tapped button's index reaches the listener. */
class TipsDialog : DialogFragment() {
    private var title: String? = null
    private var content: String? = null
    private var gravity = Gravity.CENTER
    /**
     * Each entry holds a label and an optional text colour, where null keeps the layout's colour;
     * the list index is the index the listener receives.
     */
    private val buttons = mutableListOf<Pair<String, Int?>>()
    private var listener: OnBtnClickListener? = null
    /**
     * The context given to Builder.build; show(listener) uses it only when it is a
     * FragmentActivity.
     */
    private var hostContext: Context? = null

    fun interface OnBtnClickListener {
        fun onClick(index: Int)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_tips, container, false)
        root.findViewById<TextView>(R.id.tv_tips_title).apply {
            text = title
            visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        root.findViewById<TextView>(R.id.tv_tips_content).apply {
            text = content
            gravity = this@TipsDialog.gravity
        }
        val row = root.findViewById<LinearLayout>(R.id.ll_tips_buttons)
        buttons.forEachIndexed { index, (text, color) ->
            val button = inflater.inflate(R.layout.item_tips_button, row, false) as TextView
            button.text = text
            color?.let { button.setTextColor(it) }
            button.setOnClickListener {
                // The dialog is dismissed before the listener is notified;
                // dismissAllowingStateLoss does not throw after the state is saved.
                dismissAllowingStateLoss()
                listener?.onClick(index)
            }
            row.addView(button)
        }
        return root
    }

    fun setOnBtnClickListener(listener: OnBtnClickListener?): TipsDialog {
        this.listener = listener
        return this
    }

    /** Shows this dialog over the activity it was built for (or the current one). */
    fun show(listener: OnBtnClickListener?): TipsDialog {
        this.listener = listener
        // Falls back to ActivityHolder's current activity; if neither is usable, nothing is shown,
        // but the dialog is still returned.
        val activity = (hostContext as? FragmentActivity) ?: (ActivityHolder.getInstance().currentActivity() as? AppCompatActivity)
        activity?.let { show(it.supportFragmentManager) }
        return this
    }

    private fun show(fm: FragmentManager) {
        // Showing after the state is saved would throw, so the call is dropped and the dialog does
        // not appear.
        if (!fm.isStateSaved) show(fm, TipsDialog::class.java.name)
    }

    class Builder {
        /**
         * Every Builder call edits this one instance, so calling build twice returns the same
         * dialog.
         */
        private val dialog = TipsDialog()

        fun setTitle(title: String?) = apply { dialog.title = title }

        fun setContent(content: String?) = apply { dialog.content = content }

        fun setGravity(gravity: Int) = apply { dialog.gravity = gravity }

        fun addButton(text: String) = apply { dialog.buttons.add(text to null) }

        fun addColorButton(text: String, color: Int) = apply { dialog.buttons.add(text to color) }

        fun setCancelable(cancelable: Boolean) = apply { dialog.isCancelable = cancelable }

        fun build(context: Context?): TipsDialog = dialog.also { it.hostContext = context }

        fun show(fm: FragmentManager): TipsDialog = dialog.also { it.show(fm) }

        fun show(activity: FragmentActivity): TipsDialog = show(activity.supportFragmentManager)
    }
}
