/*
 * A centred text view whose state decides both whether it shows and what it says.
 */
package com.privador.library.widget.viewstate

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.nanjg.nfgy.R

/** A page's state notice over its content: state 3 shows the empty notice, 0 hides it. */
class ViewState @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    var state = STATE_CONTENT
        private set

    init {
        gravity = Gravity.CENTER
    }

    /**
     * Any state other than 0 shows the view, but only 3 gets the empty notice text, so setState(2)
     * shows a visible blank view.
     */
    fun setState(state: Int) {
        this.state = state
        visibility = if (state == STATE_CONTENT) GONE else VISIBLE
        text = if (state == STATE_EMPTY) context.getString(R.string.view_state_empty) else ""
    }

    companion object {
        const val STATE_CONTENT = 0
        const val STATE_EMPTY = 3
    }
}
