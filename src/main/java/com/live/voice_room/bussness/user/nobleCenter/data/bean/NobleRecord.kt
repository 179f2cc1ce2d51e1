package com.live.voice_room.bussness.user.nobleCenter.data.bean

import java.io.Serializable

/** A noble purchase record handed to a tier page. */
class NobleRecord : Serializable
