package com.live.voice_room.bussness.live.view.activity

import android.widget.TextView
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.nanjg.nfgy.R
import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter

/** The live room screen (plain: shows the room it was opened for; the live area completes it). */
class LiveNewActivity : HActivity<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = R.layout.activity_live_new

    override fun initView() {
        val builder = intent.getSerializableExtra("liveStartConfigBuilder") as? LiveStartConfigBuilder
        findViewById<TextView>(R.id.tv_room_title).text = getString(R.string.live_room_title, builder?.roomId ?: 0L)
    }
}
