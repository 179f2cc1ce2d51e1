package com.live.voice_room.bussness.live.manager

/** The anchor's room settings. */
class LiveSettingManager private constructor() {

    /** The own room is locked with a password. */
    var isRoomPassword = false
        private set

    fun setRoomPassword(locked: Boolean) {
        isRoomPassword = locked
    }

    companion object {
        private val instance = LiveSettingManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
