package app.util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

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

/** Observes only what is posted from now on: a channel keeps its last value, which a new observer would get at once. */
fun <T> LiveData<T>.observeNew(owner: LifecycleOwner, observer: Observer<T>) {
    val stale = value
    observe(owner) { if (it !== stale) observer.onChanged(it) }
}
