package com.privador.library.ui.base

import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity

/** An activity whose content can be swiped away from the left edge. */
open class SwipeBackActivity : AppCompatActivity() {
    private var swipeBackLayout: SwipeBackLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (canSwipeBack()) swipeBackLayout = SwipeBackLayout(this, this)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        val layout = swipeBackLayout ?: return
        val content = findViewById<ViewGroup>(android.R.id.content)
        val child = content.getChildAt(0) ?: return
        content.removeView(child)
        layout.addView(child)
        content.addView(layout)
    }

    open fun canSwipeBack(): Boolean = true

    fun getSwipeBackLayout(): SwipeBackLayout? = swipeBackLayout

    fun setClosable(closable: Boolean) {
        swipeBackLayout?.closable = closable
    }

    fun setTitleBarShown(shown: Boolean) {
        if (shown) supportActionBar?.show() else supportActionBar?.hide()
    }
}
