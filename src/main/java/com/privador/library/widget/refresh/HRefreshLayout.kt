/*
 * Wraps one list and turns gestures into refresh and load-more calls. A downward drag, intercepted
 * while the first child is at its top and released more than four touch slops below the down
 * point, calls autoRefreshLayout. A downward scroll that reaches the list's end calls loadMore.
 * isRefreshing and isLoading block repeat calls until finishRefreshLayout clears both, so the
 * listener's owner must call it when its work ends.
 */
package com.privador.library.widget.refresh

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView

/**
 * Pull-to-refresh and load-more around one list: pulling down at the top refreshes, scrolling to
 * the end (when load more is on) asks for the next page. Each runs once until finishRefreshLayout().
 */
class HRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnRefreshListener {
        fun onRefresh()
        fun onLoadMore()
    }

    private var listener: OnRefreshListener? = null
    private var loadMoreEnabled = true
    var isRefreshing = false
        private set
    var isLoading = false
        private set
    private var downY = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    fun setOnRefreshListener(listener: OnRefreshListener) {
        this.listener = listener
    }

    fun enableLoadMore(enabled: Boolean) {
        loadMoreEnabled = enabled
    }

    /** Starts a refresh; false when one is already running. */
    fun autoRefreshLayout(): Boolean {
        if (isRefreshing) return false
        isRefreshing = true
        listener?.onRefresh()
        return true
    }

    fun finishRefreshLayout() {
        isRefreshing = false
        isLoading = false
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        (getChildAt(0) as? RecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // dy > 0 limits this to scrolling toward the end, and canScrollVertically(1)
                // returning false means the last item has been reached.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) loadMore()
            }
        })
    }

    private fun loadMore() {
        // A load waits while a refresh runs, but autoRefreshLayout does not check isLoading, so a
        // refresh can start during a load.
        if (!loadMoreEnabled || isLoading || isRefreshing) return
        isLoading = true
        listener?.onLoadMore()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A child given plain LayoutParams gets the frame's own kind, which measuring needs.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.layoutParams !is LayoutParams) child.layoutParams = LayoutParams(child.layoutParams)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> downY = ev.y
            // For example, with a touch slop of 8 px, a move more than 8 px below the down point
            // takes over the gesture while the child cannot scroll up.
            MotionEvent.ACTION_MOVE -> if (ev.y - downY > touchSlop && getChildAt(0)?.canScrollVertically(-1) == false) return true
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The release must land more than 4 × slop below the down point (32 px for a slop of 8);
        // shorter pulls just end. Returning true keeps the rest of the gesture here.
        if (event.actionMasked == MotionEvent.ACTION_UP && event.y - downY > touchSlop * 4) autoRefreshLayout()
        return true
    }
}
