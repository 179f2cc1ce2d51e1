package com.live.voice_room.bussness.login.data.bean

/** A visitor account given to this device. */
class VisitorBean(val imPassword: String = "", val userId: Long = 0)
