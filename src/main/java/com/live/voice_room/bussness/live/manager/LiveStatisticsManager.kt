package com.live.voice_room.bussness.live.manager

import app.link.UserSession
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.FreeGiftInfo
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import net.ApiObserver
import java.util.concurrent.TimeUnit

/** Counts how long the viewer watches a room, and fetches the free gift state. */
class LiveStatisticsManager private constructor() {

    /** Seconds watched in the current room. */
    var sumTime = 0
    var watchRoomId = 0L
        private set
    private var watchDisposable: Disposable? = null

    fun startValidWatch(roomId: Long) {
        watchDisposable?.dispose()
        watchRoomId = roomId
        watchDisposable = Observable.interval(1, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
            .subscribe { sumTime++ }
    }

    fun stopValidWatch() {
        watchDisposable?.dispose()
        watchDisposable = null
    }

    fun getFreeGiftInfo() {
        LiveApi.getInstance().getFreeGiftInfo().subscribe(object : ApiObserver<FreeGiftInfo>() {
            override fun onSuccess(info: FreeGiftInfo) {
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
