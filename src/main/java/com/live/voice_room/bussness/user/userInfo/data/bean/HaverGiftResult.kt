package com.live.voice_room.bussness.user.userInfo.data.bean

/** A received gift with its top giver ("0" or empty giveUserId: none). */
class HaverGiftResult {
    var giftId = 0L
    var giftName: String? = null
    var giftImgUrl: String? = null
    var lableName: String? = null
    var giveUserId: String? = null
    var mysteryFlag = 0
    var headimgUrl: String? = null
}
