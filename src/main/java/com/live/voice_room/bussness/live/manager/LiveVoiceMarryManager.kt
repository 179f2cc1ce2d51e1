package com.live.voice_room.bussness.live.manager

/** The marry room's stage (4: the ceremony, no seat animations). */
class LiveVoiceMarryManager private constructor() {

    var currState = 0

    companion object {
        private val instance = LiveVoiceMarryManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
