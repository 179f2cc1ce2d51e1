/*
 * Wraps a vertically laid-out RecyclerView and watches the touches passing to it for a downward
 * fling made while the list is already at its top, which starts a refresh. The refresh flag then
 * stays set, and further pulls do nothing, until the owner calls finishRefresh.
 */
package com.privador.library.widget.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/** A RecyclerView that refreshes when pulled down at its top. */
class HRefreshRecyclerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    fun interface OnRefreshListener {
        fun onRefresh()
    }

    val recyclerView = RecyclerView(context).also {
        it.layoutManager = LinearLayoutManager(context)
        addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    var isRefreshing = false
        private set
    private var listener: OnRefreshListener? = null

    private val pull = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A positive velocityY is a fling down the screen, and canScrollVertically(-1) is true
            // while rows sit above the visible ones, so only a fling at the very top counts.
            if (velocityY <= 0 || recyclerView.canScrollVertically(-1)) return false
            autoRefresh()
            return true
        }
    })

    fun setOnRefreshListener(listener: OnRefreshListener?) {
        this.listener = listener
    }

    /** Starts a refresh as a pull would. */
    fun autoRefresh() {
        if (isRefreshing) return
        isRefreshing = true
        listener?.onRefresh()
    }

    fun finishRefresh() {
        isRefreshing = false
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The detector only watches; returning super's answer leaves the touches going on to the
        // list.
        pull.onTouchEvent(ev)
        return super.onInterceptTouchEvent(ev)
    }
}
