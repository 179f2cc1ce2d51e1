package app.util

import android.os.SystemClock

/** Tells a click that comes too soon after the last one. */
object ClickGuard {
    private var lastClick = 0L

    @JvmStatic
    fun isFastClickWithin(interval: Int): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = now - lastClick < interval
        if (!fast) lastClick = now
        return fast
    }

    @JvmStatic
    fun isFastClick(): Boolean = isFastClickWithin(500)
}
