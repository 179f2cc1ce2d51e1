/*
 * Asks the server to start the live room whose id LiveRoomManager holds, then stores the returned
 * room info in the manager.
 */
package anchor

import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import net.ApiObserver

/** Opens the anchor's own room on the server once the anchor is inside it. */
class AnchorRoomStarter private constructor() {

    fun start() {
        val manager = LiveRoomManager.getInstance()
        LiveApi.getInstance().startLive(manager.roomId).subscribe(object : ApiObserver<LiveRoomInfo>() {
            override fun onSuccess(info: LiveRoomInfo?) {
                // The reply is kept only if it matches the room the manager holds now, so a late
                // reply for an earlier room cannot overwrite the current room's info.
                if (info != null && info.roomId == manager.roomId) manager.roomInfo = info
            }
        })
    }

    companion object {
        private val instance = AnchorRoomStarter()

        @JvmStatic
        fun getInstance() = instance
    }
}
