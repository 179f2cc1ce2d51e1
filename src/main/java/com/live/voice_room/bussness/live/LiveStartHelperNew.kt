package com.live.voice_room.bussness.live

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity

/** Opens the live room screen for a room; inside a room it switches that screen to the new room. */
object LiveStartHelperNew {

    @JvmStatic
    fun startLive(context: Context?, builder: LiveStartConfigBuilder) {
        if (context == null) return
        val intent = Intent(context, LiveNewActivity::class.java).putExtra(LiveNewActivity.EXTRA, builder)
        if (context is LiveNewActivity) {
            context.switchRoom(intent)
            return
        }
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
