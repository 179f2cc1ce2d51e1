package com.live.voice_room.event

/** Asks the current screen for runtime permissions; the answer comes back as LivePremissionResBus(reqCode). */
class LivePremissionReqBus(val permission: Array<String>, val reqCode: Int)
