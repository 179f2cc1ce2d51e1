package com.live.voice_room.bussness.live.presenter.control

import android.content.Intent
import android.os.Bundle
import com.privador.library.ui.base.mvp.HMvpPresenter
import live.view.LiveRoomView

/** The live room's MVP contract. */
interface ILiveControl {

    /** The room presenter: reads the start config from the intent the screen hands it. */
    abstract class ILivePresenter : HMvpPresenter<LiveRoomView>() {

        abstract fun initFromIntent(intent: Intent?, savedInstanceState: Bundle?)

        override fun handleIntent(intent: Intent?, savedInstanceState: Bundle?) {
            initFromIntent(intent, savedInstanceState)
        }
    }
}
