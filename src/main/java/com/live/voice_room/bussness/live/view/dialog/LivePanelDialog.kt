/*
 * Base for simple room panels: subclasses supply the title and text, and onViewCreated writes them
 * into the shared dialog_live_panel layout and wires up the close button.
 */
package com.live.voice_room.bussness.live.view.dialog

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.nanjg.nfgy.R
import com.privador.library.ui.base.BaseDialogFragment

/** A room panel at its plainest: a title, a text and a close button. */
abstract class LivePanelDialog : BaseDialogFragment() {

    override fun getLayoutId(): Int = R.layout.dialog_live_panel

    /**
     * Called from onViewCreated, so subclasses can already read their arguments here.
     */
    abstract fun panelTitle(): String

    abstract fun panelContent(): String

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tv_panel_title).text = panelTitle()
        view.findViewById<TextView>(R.id.tv_panel_content).text = panelContent()
        // dismissAllowingStateLoss lets the panel close even after the host's state has been
        // saved.
        view.findViewById<View>(R.id.tv_panel_close).setOnClickListener { dismissAllowingStateLoss() }
    }
}
