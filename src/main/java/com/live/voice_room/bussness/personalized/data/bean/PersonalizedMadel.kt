package com.live.voice_room.bussness.personalized.data.bean

/** A medal: its icon and how much wider than high it is drawn. */
class PersonalizedMadel {
    var iconFile: String = ""
    var animScaleRate: Float = 1f
}
