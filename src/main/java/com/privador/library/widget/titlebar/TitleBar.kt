/*
 * Builds the title row in code from two text views: a back label pinned to the start and a title
 * centred over the whole width. The title's first text comes from the layout's android:title.
 */
package com.privador.library.widget.titlebar

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.nanjg.nfgy.R

/** A screen's title row: a back button on the left and the title in the middle. */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnClickLeftListener {
        fun onClick(view: View, isClick: Boolean)
    }

    private val leftView = TextView(context).apply {
        setText(R.string.title_bar_back)
        gravity = Gravity.CENTER
        setPadding(24, 0, 24, 0)
    }
    private val titleView = TextView(context).apply { gravity = Gravity.CENTER }

    init {
        addView(leftView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.START))
        addView(titleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        // The attribute array has one entry, so index 0 is android:title; when the layout leaves
        // it out, getString gives null and the title starts empty.
        val a = context.obtainStyledAttributes(attrs, intArrayOf(android.R.attr.title))
        titleView.text = a.getString(0)
        a.recycle()
    }

    fun setTitle(title: String?) {
        titleView.text = title
    }

    fun setOnClickLeftListener(listener: OnClickLeftListener) {
        // The second argument passed to the listener is always true.
        leftView.setOnClickListener { listener.onClick(it, true) }
    }
}
