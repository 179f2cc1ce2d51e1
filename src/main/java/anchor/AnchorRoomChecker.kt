package anchor

import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import net.ApiObserver

/** Checks that the anchor's room is open on the server, and opens it again if not. */
class AnchorRoomChecker private constructor() {

    fun check() {
        LiveApi.getInstance().checkLive(LiveRoomManager.getInstance().roomId).subscribe(object : ApiObserver<Int>() {
            override fun onSuccess(state: Int?) {
                if (state != 1 && LiveRoomManager.getInstance().isAnchor) AnchorRoomStarter.getInstance().start()
            }
        })
    }

    companion object {
        private val instance = AnchorRoomChecker()

        @JvmStatic
        fun getInstance() = instance
    }
}
