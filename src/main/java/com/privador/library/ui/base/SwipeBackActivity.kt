/*
 * Lets a subclass wrap its content in a SwipeBackLayout. onCreate creates the layout when
 * canSwipeBack returns true, and onPostCreate, which runs after setContentView, moves the
 * content's first child into it. setClosable keeps the flag in closable and passes it on once the
 * layout exists.
 */
package com.privador.library.ui.base

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

/** An activity whose content can be swiped away from the left edge. */
open class SwipeBackActivity : AppCompatActivity() {
    private var swipeBackLayout: SwipeBackLayout? = null
    private var closable = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (canSwipeBack()) swipeBackLayout = SwipeBackLayout(this, this).also { it.closable = closable }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val layout = swipeBackLayout ?: return
        val content = findViewById<ViewGroup>(android.R.id.content)
        // With no content child, nothing is wrapped.
        val child = content.getChildAt(0) ?: return
        // The child is removed first because a view can have only one parent.
        content.removeView(child)
        layout.addView(child)
        content.addView(layout)
    }

    /**
     * Override to return false to keep the plain content; it is read once, in onCreate.
     */
    open fun canSwipeBack(): Boolean = true

    fun getSwipeBackLayout(): SwipeBackLayout? = swipeBackLayout

    /** May be called before onCreate; the layout made there takes it. */
    fun setClosable(closable: Boolean) {
        this.closable = closable
        swipeBackLayout?.closable = closable
    }

    fun setTitleBarShown(shown: Boolean) {
        if (shown) supportActionBar?.show() else supportActionBar?.hide()
    }
}
