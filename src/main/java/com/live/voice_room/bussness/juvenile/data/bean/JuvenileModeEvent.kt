package com.live.voice_room.bussness.juvenile.data.bean

/** Posted to run the next play-time check; [trackStatus] true counts the minute. */
class JuvenileModeEvent(val trackStatus: Boolean)
