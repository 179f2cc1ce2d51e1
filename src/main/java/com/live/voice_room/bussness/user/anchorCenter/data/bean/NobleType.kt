package com.live.voice_room.bussness.user.anchorCenter.data.bean

import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo

/**
 * One noble tier as the server sends it: which of its privileges the user holds (status 1 = held),
 * its prices and animations.
 */
class NobleType {
    var type = 0
    var medalStatus = 0
    var approachStatus = 0
    var vipStatus = 0
    var empiricStatus = 0
    var bubbleStatus = 0
    var headimgStatus = 0
    var promotionNoticeStatus = 0
    var rebateStatus = 0
    var backdropStatus = 0
    var cardStatus = 0
    var defenseMuteStatus = 0
    var defenseKickStatus = 0
    var chatSpecialStatus = 0
    var mysteryManStatus = 0
    var carStatus = 0
    var customizeLiangStatus = 0
    var quantity = 0
    /** Experience bonus as a fraction (0.25 = 25 %). */
    var empiricRadio = 0.0
    var carAnimation: String? = null
    var moneyPrice = 0L
    var renewPrice = 0L
    var rebateDiamond = 0L
    var renewRebateDiamond = 0L
    var promotionNoticeType: Int? = null
    var promotionNoticeRenewType: Int? = null
    var backdropAnimations: MutableList<UserInfo.BackdropAnimationVo>? = null
}
