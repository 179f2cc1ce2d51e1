package com.live.voice_room.bussness.user.userInfo.data.bean

/** A noble dynamic background entry of a profile. */
class NobleDynamicVo
