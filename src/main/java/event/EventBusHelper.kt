package event

import com.live.voice_room.bussness.live.data.bean.LiveBanIM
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

    /** The chat-ban notice of the room being entered. */
    fun postBanIm(banIm: LiveBanIM) {
        post(banIm)
    }

    companion object {
        private val instance = EventBusHelper()

        @JvmStatic
        fun getInstance(): EventBusHelper = instance
    }
}
