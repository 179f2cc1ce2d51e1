package app.item

import android.content.Context
import android.view.View
import android.view.ViewGroup

/**
 * Makes the view of one queued item (a banner, a notice) and adds it to rootView. Items given to show() are shown
 * one after another: the next when the view of the one before calls onItemEnd().
 */
abstract class BaseItemFactory<T> {
    private val waiting = ArrayDeque<T>()
    private var rootView: ViewGroup? = null
    private var showing = false

    abstract fun createView(context: Context, rootView: ViewGroup, t: T): View

    fun show(rootView: ViewGroup, t: T) {
        this.rootView = rootView
        waiting.addLast(t)
        if (!showing) showNext()
    }

    fun onItemEnd() {
        showing = false
        showNext()
    }

    private fun showNext() {
        val root = rootView ?: return
        val t = waiting.removeFirstOrNull() ?: return
        showing = true
        createView(root.context, root, t)
    }
}
