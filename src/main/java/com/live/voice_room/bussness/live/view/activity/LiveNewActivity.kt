package com.live.voice_room.bussness.live.view.activity

import com.privador.library.ui.base.HActivity
import com.privador.library.ui.base.mvp.HMvpPresenter

/** The live room screen; it is opened with a LiveStartConfigBuilder in the extra "liveStartConfigBuilder". */
class LiveNewActivity : HActivity<HMvpPresenter<*>>() {

    override fun getLayoutId(): Int = 0

    override fun initView() {}
}
