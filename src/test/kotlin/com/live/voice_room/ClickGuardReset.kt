package com.live.voice_room

import app.util.ClickGuard

/** ClickGuard keeps its last click across tests, whose clocks restart: forget it. */
fun forgetLastClick() {
    ClickGuard::class.java.getDeclaredField("lastClick").apply { isAccessible = true }.setLong(null, -1_000_000L)
}
