/*
 * Touches that start within edgeSize of the left edge are intercepted once they move right. The
 * content then follows the finger, and on release the activity either finishes or the content
 * springs back.
 */
package com.privador.library.ui.base

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.widget.FrameLayout

/** Wraps an activity's content: a drag from the left edge past a third of the width finishes it. */
class SwipeBackLayout(context: Context, private val activity: Activity) : FrameLayout(context) {
    /**
     * Zero until setEdgeSize is called, so until then only a touch down at x <= 0 can start a
     * swipe.
     */
    private var edgeSize = 0
    /**
     * -1 means the current gesture is not a swipe.
     */
    private var downX = -1f
    var closable = true

    fun setEdgeSize(size: Int) {
        edgeSize = size
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) downX = if (closable && ev.x <= edgeSize) ev.x else -1f
        // Example: with edgeSize 40, interception starts after a move of more than 10 px (integer
        // 40 / 4) to the right.
        return downX >= 0 && ev.action == MotionEvent.ACTION_MOVE && ev.x - downX > edgeSize / 4
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (downX < 0) return super.onTouchEvent(ev)
        when (ev.action) {
            MotionEvent.ACTION_MOVE -> getChildAt(0)?.translationX = (ev.x - downX).coerceAtLeast(0f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // width / 3 is integer division: on a 1080 px view, a release more than 360 px
                // right of the down point finishes the activity.
                if (ev.x - downX > width / 3) activity.finish() else getChildAt(0)?.translationX = 0f
                downX = -1f
            }
        }
        return true
    }
}
