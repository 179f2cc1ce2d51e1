package com.live.voice_room.bussness.user.userInfo.data.bean

/** A gift the user has not received yet. */
class NoHaverGiftResult {
    var giftId = 0L
    var giftName: String? = null
    var giftImgUrl: String? = null
    var lableName: String? = null
}
