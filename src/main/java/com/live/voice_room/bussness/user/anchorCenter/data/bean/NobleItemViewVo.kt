package com.live.voice_room.bussness.user.anchorCenter.data.bean

/** One cell of the noble privilege grid. */
class NobleItemViewVo(val unlocked: Boolean, val name: String, var icon: Int, var desc: String)
