package com.live.voice_room.bussness.juvenile.data.bean

/** Today's juvenile-mode record (stored as JSON): the day it was made and each user's tip and play time. */
class JuvenileModeManageBean(
    val date: Long = 0,
    val userInfo: MutableList<JuvenileUserInfo> = mutableListOf()
) {
    class JuvenileUserInfo(
        val userId: Long = 0,
        var isShow: Boolean = false,
        var playTime: Long = 0
    )
}
