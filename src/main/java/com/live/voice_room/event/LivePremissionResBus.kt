package com.live.voice_room.event

/** The answer to a LivePremissionReqBus with the same reqCode. */
data class LivePremissionResBus(val granted: Boolean, val reqCode: Int)
