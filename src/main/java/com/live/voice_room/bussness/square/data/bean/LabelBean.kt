package com.live.voice_room.bussness.square.data.bean

/** A post topic; check marks the one picked on the publish screen. */
data class LabelBean(var labelName: String = "", var check: Boolean = false)
