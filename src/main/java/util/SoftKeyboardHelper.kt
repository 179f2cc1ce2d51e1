/*
 * Each register adds a global layout listener on the activity's decor view. The listener measures
 * how far the visible frame's bottom sits above the view's height and reports only changes.
 * unregister removes the listener by activity.
 */
package util

import android.app.Activity
import android.graphics.Rect
import android.view.ViewTreeObserver

/** Reports the soft keyboard's height (0 when hidden) each time it changes. */
object SoftKeyboardHelper {
    /**
     * Each entry keeps its activity reachable until unregister removes it.
     */
    private val listeners = mutableMapOf<Activity, ViewTreeObserver.OnGlobalLayoutListener>()

    @JvmStatic
    fun register(activity: Activity, onHeight: (Int) -> Unit) {
        val root = activity.window.decorView
        // Starting at -1 makes the first layout always report, even a height of 0.
        var last = -1
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            root.getWindowVisibleDisplayFrame(visible)
            val height = (root.height - visible.bottom).coerceAtLeast(0)
            if (height != last) {
                last = height
                onHeight(height)
            }
        }
        listeners[activity] = listener
        root.viewTreeObserver.addOnGlobalLayoutListener(listener)
    }

    @JvmStatic
    fun unregister(activity: Activity) {
        listeners.remove(activity)?.let { activity.window.decorView.viewTreeObserver.removeOnGlobalLayoutListener(it) }
    }
}
