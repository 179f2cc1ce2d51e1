/*
 * Declares the publish presenter's contract, on top of the HMvpPresenter base bound to a
 * PublishDataSource view.
 */
package com.live.voice_room.bussness.square.presenter.control

import com.privador.library.ui.base.mvp.HMvpPresenter
import voice.publish.PublishDataSource

/** Contract of the publish screen's presenter. */
interface PublishControl {
    abstract class IPublishPresenter : HMvpPresenter<PublishDataSource>() {
        /**
         * Lets the screen ask before leaving whether typed text or media would be lost.
         */
        abstract fun hasUnsavedContent(): Boolean
        abstract fun stopVoice()
        abstract fun publish()
    }
}
