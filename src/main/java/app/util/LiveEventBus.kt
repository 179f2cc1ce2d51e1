package app.util

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import java.lang.ref.WeakReference

/** Keyed LiveData channels: observers of a key get the values posted under it. */
class LiveEventBus private constructor() {
    private val channels = HashMap<String, MutableLiveData<Any>>()

    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T> with(key: String, type: Class<T>): MutableLiveData<T> =
        channels.getOrPut(key) { MutableLiveData() } as MutableLiveData<T>

    companion object {
        private val instance = LiveEventBus()

        @JvmStatic
        fun get(): LiveEventBus = instance
    }
}

/** The screen in front: of the owners that observe through observeNew, the one resumed last. */
private var front = WeakReference<LifecycleOwner>(null)

/**
 * Observes only what is posted from now on: a channel keeps its last value, which a new observer would get at once.
 * Only the screen in front acts on a value; a screen below gets it when it is started again, before it is resumed.
 */
fun <T> LiveData<T>.observeNew(owner: LifecycleOwner, observer: Observer<T>) {
    val stale = value
    owner.lifecycle.addObserver(LifecycleEventObserver { _, event -> if (event == Lifecycle.Event.ON_RESUME) front = WeakReference(owner) })
    observe(owner) { if (it !== stale && front.get() === owner) observer.onChanged(it) }
}
