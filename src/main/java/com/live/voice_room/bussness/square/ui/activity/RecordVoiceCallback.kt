package com.live.voice_room.bussness.square.ui.activity

import com.live.voice_room.bussness.square.ui.widget.PublishMediaControlView
import com.live.voice_room.bussness.square.ui.widget.PublishMediaVoiceView
import com.nanjg.nfgy.R

/** Hands a finished recording to the publish screen: the clip becomes the post's media. */
class RecordVoiceCallback(private val activity: SquarePublishActivity) {

    fun onRecordFinished(path: String, duration: Int) {
        activity.findViewById<PublishMediaControlView>(R.id.mediaControlView).setVoice(PublishMediaVoiceView.VoiceData(path, duration))
        activity.setMediaEnabled(false)
        activity.updatePublishButton()
    }
}
