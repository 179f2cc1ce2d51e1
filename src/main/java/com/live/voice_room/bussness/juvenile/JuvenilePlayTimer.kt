package com.live.voice_room.bussness.juvenile

import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.concurrent.TimeUnit

/**
 * Counts juvenile play time while the app runs: a JuvenileModeEvent each minute (and the one
 * JuvenileModeManage posts during a lock) drives the next trackPlayTime.
 */
object JuvenilePlayTimer {

    private var ticker: Disposable? = null

    @JvmStatic
    fun start() {
        if (ticker != null) return
        EventBus.getDefault().register(this)
        ticker = Observable.interval(1, TimeUnit.MINUTES, AndroidSchedulers.mainThread())
            .subscribe { EventBus.getDefault().post(JuvenileModeEvent(true)) }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onJuvenileModeEvent(event: JuvenileModeEvent) {
        JuvenileModeManage.getInstance().trackPlayTime(event.trackStatus)
    }
}
