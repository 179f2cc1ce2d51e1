package com.live.voice_room.bussness.live.manager

import java.io.Serializable

/** The voice room's mic seats: where each seat's avatar sits on screen and who is seated. */
class LiveVoiceLinkerManager private constructor() {

    /** Screen position [x, y] of each seat's avatar, by seat number (0 the anchor). */
    val userImgLocalList = mutableListOf<IntArray>()
    val linkerList = mutableListOf<Linker>()

    class Linker(var userId: Long, var seatNum: Int, var headimgUrl: String = "") : Serializable

    companion object {
        private val instance = LiveVoiceLinkerManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
