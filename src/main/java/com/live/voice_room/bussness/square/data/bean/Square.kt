package com.live.voice_room.bussness.square.data.bean

/**
 * A post of the square feed; url is the video of a video post (duration its length in ms), images the
 * pictures of a picture post, createTime when it was posted (ms).
 */
class Square : SquareItem() {
    var id: Long = 0
    var userId: Long = 0
    var nickname: String = ""
    var content: String = ""
    var labelName: String = ""
    var images: List<String> = emptyList()
    var voiceUrl: String = ""
    var voiceDuration: Int = 0
    var url: String = ""
    var coverUrl: String = ""
    var duration: Long = 0
    var createTime: Long = 0
    var price: Int = 0
}
