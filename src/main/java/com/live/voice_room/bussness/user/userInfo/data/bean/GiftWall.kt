package com.live.voice_room.bussness.user.userInfo.data.bean

/** A user's gift wall: the gifts received and those not received yet. */
class GiftWall {
    var haverGiftResultMap: HaverGifts? = null
    var noHaverGiftResultMap: NoHaverGifts? = null

    class HaverGifts {
        var total = 0
        var haverGiftResult: MutableList<HaverGiftResult>? = null
    }

    class NoHaverGifts {
        var total = 0
        var noHaverGiftResult: MutableList<NoHaverGiftResult>? = null
    }
}
