package util

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** Runs a block after a delay on the main thread; dropped when the owner is destroyed. */
class DelayTimer {
    private val handler = Handler(Looper.getMainLooper())

    fun schedule(delay: Long, owner: LifecycleOwner, block: () -> Unit) {
        cancel()
        owner.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) = cancel()
        })
        handler.postDelayed(block, delay)
    }

    fun cancel() {
        handler.removeCallbacksAndMessages(null)
    }
}
