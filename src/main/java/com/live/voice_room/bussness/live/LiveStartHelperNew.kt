package com.live.voice_room.bussness.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.util.ToastUtil
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.privador.library.util.http.HttpErrorException
import net.ApiObserver

/** Enters a room: loads its info when the builder has none, then opens (or switches) the room screen. */
object LiveStartHelperNew {

    @JvmStatic
    fun enterRoom(context: Context?, builder: LiveStartConfigBuilder) {
        context ?: return
        val info = builder.roomInfo
        if (info != null) {
            open(context, builder, info)
            return
        }
        if (builder.roomId <= 0) return
        LiveApi.getInstance().getRoomInfo(builder.roomId).subscribe(object : ApiObserver<LiveRoomInfo>() {
            override fun onSuccess(roomInfo: LiveRoomInfo?) {
                if (roomInfo != null) open(context, builder, roomInfo)
            }

            override fun onError(e: HttpErrorException) {
                ToastUtil.show(e.message)
            }
        })
    }

    @JvmStatic
    fun startLive(context: Context?, builder: LiveStartConfigBuilder) = enterRoom(context, builder)

    private fun open(context: Context, builder: LiveStartConfigBuilder, info: LiveRoomInfo) {
        builder.roomId = info.roomId
        builder.roomInfo = info
        builder.isBlackLive = info.black
        LiveRoomManager.getInstance().roomInfo = info
        val intent = Intent(context, LiveNewActivity::class.java).putExtra("liveStartConfigBuilder", builder)
        if (context is LiveNewActivity) {
            context.switchRoom(intent)
            return
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
