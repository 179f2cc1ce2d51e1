package event

import org.greenrobot.eventbus.EventBus

/** The app's events, posted on EventBus's default bus. */
class EventBusHelper private constructor() {

    fun post(event: Any) {
        EventBus.getDefault().post(event)
    }

    fun register(subscriber: Any) {
        if (!EventBus.getDefault().isRegistered(subscriber)) EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    companion object {
        private val instance = EventBusHelper()

        @JvmStatic
        fun getInstance(): EventBusHelper = instance
    }
}
