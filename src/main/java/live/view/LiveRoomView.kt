/*
 * Contract for a live room screen: dismiss loading, and receive room info through three callbacks
 * that share one LiveRoomInfo type.
 */
package live.view

import android.content.Context
import app.lifecycle.BaseView
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo

interface LiveRoomView : BaseView {
    
    fun getContext(): Context
    
    fun dismissLoading()
    
    fun showRoomInfo(roomInfo: LiveRoomInfo)
    
    fun updateRoomInfo(roomInfo: LiveRoomInfo)
    
    fun onRoomInfoChanged(roomInfo: LiveRoomInfo)
}
