package com.live.voice_room.main.data.bean

/** One rank list page as the server sends it, best first. */
class MainRank {
    var result: MutableList<RankInfo>? = null

    class RankInfo {
        var userId: Long = 0
        var nickname: String? = null
        var headimgUrl: String? = null
        var diamondNum: Long = 0
        var rankNum: Int = 0
        /** 2: the user hides as a mystery man. */
        var mysteryFlag: Int = 0
        /** The room the user is live in, 0 when not live. */
        var userFollowTag: Long = 0
    }
}
