package com.live.voice_room.bussness.user.userInfo.data.bean

/** A user's fans, highest contribution first. userId is set by the client to the user they belong to. */
class FansRankListResult {
    var result: List<Item> = emptyList()
    var userId = 0L

    class Item {
        var userId = 0L
        var nickname: String? = null
        var headImg: String? = null
        /** 2 = the fan hides as a mystery man. */
        var mysteryFlag = 0
        var contribution = 0L
    }
}
