/*
 * A single instance counts watched seconds on a main-thread handler. startValidWatch cancels any
 * running tick, records the room and starts a one-second tick; stopValidWatch cancels it.
 * getFreeGiftInfo fetches the free-gift state and copies its countdown and failed-add count into
 * UserSession.
 */
package com.live.voice_room.bussness.live.manager

import app.link.UserSession
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.FreeGiftInfo
import android.os.Handler
import android.os.Looper
import net.ApiObserver

/** Counts how long the viewer watches a room, and fetches the free gift state. */
class LiveStatisticsManager private constructor() {

    /** Seconds watched in the current room. */
    var sumTime = 0
    var watchRoomId = 0L
        private set
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Each run adds one and schedules itself again, so the count grows until removeCallbacks. For
     * example, 90 seconds of watching raises sumTime by 90.
     */
    private val tick = object : Runnable {
        override fun run() {
            sumTime++
            handler.postDelayed(this, 1000)
        }
    }

    fun startValidWatch(roomId: Long) {
        // Removing first keeps a single tick chain when start is called twice, so seconds are not
        // counted twice.
        handler.removeCallbacks(tick)
        watchRoomId = roomId
        handler.postDelayed(tick, 1000)
    }

    fun stopValidWatch() {
        handler.removeCallbacks(tick)
    }

    fun getFreeGiftInfo() {
        LiveApi.getInstance().getFreeGiftInfo().subscribe(object : ApiObserver<FreeGiftInfo>() {
            override fun onSuccess(info: FreeGiftInfo?) {
                // A null answer leaves the session values unchanged.
                if (info == null) return
                UserSession.setFreeGiftCountDownTime(info.countDownTime)
                UserSession.setFreeGiftAddFailNum(info.addFailNum)
            }
        })
    }

    companion object {
        private val instance = LiveStatisticsManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
