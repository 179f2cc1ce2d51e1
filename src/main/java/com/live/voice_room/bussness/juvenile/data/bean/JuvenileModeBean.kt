package com.live.voice_room.bussness.juvenile.data.bean

/** The juvenile mode's state as the server answers it: status 1 open, 2 closed, with its limits. */
class JuvenileModeBean(
    val status: Int = 0,
    val restrictions: List<Restriction> = emptyList()
) {
    /** type 2: night window "22-6" (hours); type 3: daily play time in milliseconds. */
    class Restriction(val type: Int = 0, val descValue: String = "")
}
