/*
 * Enforces the juvenile-mode limits for the logged-in user from one shared instance: a tip shown
 * once per day while the mode is off, and, while it is on, a daily play-time cap and a night-hours
 * window. Per-user state is a JSON JuvenileModeManageBean in UserSession that holds a date and a
 * list of user entries; each entry point parses it, edits it and writes it back. The record is
 * wiped and rebuilt when its date is no longer today. trackPlayTime drives the limits: it counts
 * one minute per call, opens a non-closable JuvenileModeActivity when a limit is hit, and later
 * ends the lock through closeRestrictionActivity and clearRestriction. The restricting and
 * nightRestricting flags live only in memory and carry the current lock between calls.
 */
package com.live.voice_room.bussness.juvenile

import com.privador.library.util.rx.RxTransformers
import com.live.voice_room.bussness.juvenile.activity.JuvenileModeActivity
import com.live.voice_room.bussness.juvenile.activity.JuvenileModePassActivity
import com.live.voice_room.bussness.juvenile.activity.VerifyCodeActivity
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeEvent
import com.live.voice_room.bussness.juvenile.data.bean.JuvenileModeManageBean
import com.live.voice_room.bussness.juvenile.dialog.JuvenileModeTipsDialog
import json.JsonParser
import app.link.UserSession
import me.ActivityHolder
import io.reactivex.Single
import org.greenrobot.eventbus.EventBus
import io.reactivex.disposables.Disposable
import app.util.Logger
import app.util.TimeUtils
import java.util.Calendar
import java.util.concurrent.TimeUnit

class JuvenileModeManage {

    companion object {
        private val instanceLazy = lazy {
            JuvenileModeManage()
        }

        fun getInstance() = instanceLazy.value
    }

    /**
     * Delay in seconds before the one-shot timer in startCountdown fires.
     */
    private val timerPeriod: Long = 60

    /**
     * Holds the latest countdown from startCountdown; clearRestriction disposes it.
     */
    private var timerDisposable: Disposable? = null

    /**
     * True from the moment a limit opens the lock screen until clearRestriction runs; while it is
     * set, trackPlayTime counts nothing and only manages the lock.
     */
    private var restricting = false

    /**
     * Set together with restricting when the night window caused the lock, so trackPlayTime ends
     * the lock when the night hours are over instead of on the next day.
     */
    private var nightRestricting = false

    fun checkAndShowTips() {
        if (!UserSession.isLoggedIn) return
        if (UserSession.isJuvenileModeOpen()) return
        val juvenileModeDuration: Long = UserSession.juvenileModeDuration
        // A duration of 0 means no cap is in force, so no tip is shown.
        if (juvenileModeDuration == 0L) return

        var juvenileModeManageBean = UserSession.juvenileModeManageBean
        // With no stored record, a fresh one dated now is built that already holds the current
        // user, so the same-day branch below is taken.
        val manageBean = if (!juvenileModeManageBean.isNullOrEmpty()) {
            JsonParser.parseObject(juvenileModeManageBean, JuvenileModeManageBean::class.java)
        } else {
            JuvenileModeManageBean(System.currentTimeMillis(), mutableListOf(
                JuvenileModeManageBean.JuvenileUserInfo(UserSession.userId)
            ))
        }
        if (TimeUtils.isSameDay(manageBean.date, System.currentTimeMillis())) {
            var isExist = false
            for (userInfo in manageBean.userInfo) {
                if (userInfo.userId == UserSession.userId) {
                    isExist = true
                    // isShow marks that today's tip was already shown to this user, so the dialog
                    // appears at most once per user per day.
                    if(!userInfo.isShow){
                        userInfo.isShow = true
                        JuvenileModeTipsDialog.show(ActivityHolder.getInstance().currentActivity()!!)
                    }
                }
            }
            if (!isExist) {
                JuvenileModeTipsDialog.show(ActivityHolder.getInstance().currentActivity()!!)
                manageBean.userInfo.add(JuvenileModeManageBean.JuvenileUserInfo(UserSession.userId, true))
            }
            // Saving the record keeps the isShow flags; without this write the tip would show
            // again on the next call.
            UserSession.juvenileModeManageBean = JsonParser.toJSONString(manageBean)
        } else {
            // A record from another day is dropped, and the recursive call then builds a fresh
            // record dated now, which passes the same-day check, so the recursion stops after one
            // level.
            UserSession.juvenileModeManageBean = ""
            //重新执行
            checkAndShowTips()
        }
    }

    /**
     * Each call with trackStatus true counts one minute (60,000 ms) of play; with false it only
     * rechecks the limits without counting.
     */
    fun trackPlayTime(trackStatus: Boolean = true) {
        if (!UserSession.isLoggedIn) return
        val juvenileModeDuration = UserSession.juvenileModeDuration
        //不存在使用青少年时长
        if (juvenileModeDuration == 0L) return
        //未开启青少年模式
        if (!UserSession.isJuvenileModeOpen()) return
        var juvenileModeManageBean = UserSession.juvenileModeManageBean
        var manageBean = if (!juvenileModeManageBean.isNullOrEmpty()) {
            JsonParser.parseObject(juvenileModeManageBean, JuvenileModeManageBean::class.java)
        } else {
            JuvenileModeManageBean(
                System.currentTimeMillis(),
                mutableListOf(JuvenileModeManageBean.JuvenileUserInfo(UserSession.userId))
            )
        }
        //已限制
        if (restricting) {
            //展示限制页面
            showRestrictionScreen()
            //是否是夜间时间段限制
            if (nightRestricting) {
                //是否是夜间时间段
                if (checkNightRestriction()) return
            } else {
                //是否同一天
                if (TimeUtils.isSameDay(manageBean.date, System.currentTimeMillis())) {
                    // A duration lock lasts until the stored record's date is no longer today.
                    return
                }
                // The new day's count starts once the lock screen is back in front to be closed.
                if (ActivityHolder.getInstance().currentActivity() !is JuvenileModeActivity) return
                //清空之前计数
                UserSession.juvenileModeManageBean = ""
            }
            //关闭限制页面
            closeRestrictionActivity()
            // If the current activity is not the lock screen, closeRestrictionActivity does
            // nothing and restricting stays true, so a later call tries again.
            return

        } else {
            //检查夜间时间段
            if (checkNightRestriction()) return
        }
        //是否同一天
        if (TimeUtils.isSameDay(manageBean.date, System.currentTimeMillis())) {
            var isExist = false
            for (userInfo in manageBean.userInfo) {
                if (userInfo.userId == UserSession.userId) {
                    isExist = true
                    if (trackStatus) {
                        // playTime is in milliseconds, the unit the stored duration is compared in
                        // below; the log divides by 1000 to show seconds.
                        userInfo.playTime += 60_000
                    }
                    var totalSeconds = userInfo.playTime / 1000
                    Logger.log("当前累计使用时长(s)：$totalSeconds")
                    // Example: with a duration of 3,600,000 ms, the lock starts on the call that
                    // brings playTime to 3,600,000, which is the sixtieth counted minute of the
                    // day.
                    if (UserSession.juvenileModeDuration > 0 && userInfo.playTime >= UserSession.juvenileModeDuration && !restricting) {
                        Logger.log("已达使用时长，开始限制用")
                        JuvenileModeActivity.start(ActivityHolder.getInstance().currentActivity()!!, false)
                        restricting = true
                        //启动计时
                        startCountdown()
                    }
                }
            }
            // A user not yet in today's record gets a new entry, but no minute is added on this
            // call.
            if (!isExist) {
                manageBean.userInfo.add(
                    JuvenileModeManageBean.JuvenileUserInfo(UserSession.userId)
                )
            }
            UserSession.juvenileModeManageBean = JsonParser.toJSONString(manageBean)
        } else {
            // Dropping a stale record and calling again lets this same call count toward today's
            // fresh record.
            UserSession.juvenileModeManageBean = ""
            //重新执行
            trackPlayTime(trackStatus)
        }
    }

    /**
     * The night time is "start-end" in hours of the day. For "22-6", it is restricted when the
     * hour is at least 22 or below 6; for "1-5", when it is at least 1 and below 5. A part that is
     * not a number throws on toInt().
     */
    fun checkNightRestriction(): Boolean {
        // Night limits apply only while the mode is on and the stored value contains a dash.
        if (UserSession.isJuvenileModeOpen() && UserSession.getJuvenileModeNightTime().isNotEmpty() && UserSession.getJuvenileModeNightTime().contains(
                "-"
            )
        ) {
            val timeRanges: List<String> =
                UserSession.getJuvenileModeNightTime().split("-")
            if (timeRanges.size <= 1) return false
            val calendar: Calendar = Calendar.getInstance()
            val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
            val (start, end) = timeRanges[0].toInt() to timeRanges[1].toInt()
            // Equal start and end values take the second branch, which is true for every hour.
            if (if (start < end) currentHour in start until end else currentHour >= start || currentHour < end) {
                // Only the first match opens the lock and starts the timer; later matches just
                // report true.
                if (!restricting) {
                    Logger.log("夜间时间，开始限制  $currentHour    ${timeRanges[0]}     ${timeRanges[1]}")
                    JuvenileModeActivity.start(ActivityHolder.getInstance().currentActivity()!!, false)
                    nightRestricting = true
                    restricting = true
                    //启动计时
                    startCountdown()
                }
                // True is returned whenever the hour lies in the window, even when the lock is
                // already open; this is what stops trackPlayTime from counting.
                return true

            }
        }
        return false
    }

    /***
     * 关闭限制页面
     */
    fun closeRestrictionActivity() {
        // Only a lock screen currently in front is finished, and the restriction is cleared only
        // in that case.
        ActivityHolder.getInstance().currentActivity().let {
            if (it is JuvenileModeActivity) {
                it.finish()
                //清除限制
                clearRestriction()
                Logger.log("退出限制界面")
            }
        }
    }

    /***
     * 清除限制
     */
    fun clearRestriction() {
        // Resets the persisted flag that JuvenileModeActivity.start sets for a non-closable lock,
        // as well as both in-memory flags.
        UserSession.setJuvenileModeRestricted(false)
        restricting = false
        nightRestricting = false
        //关闭定时器
        timerDisposable?.dispose()
    }

    /**
     * 开启定时任务
     *
     */
    fun startCountdown() {
        // Single.timer emits once after timerPeriod seconds, so each call posts a single
        // JuvenileModeEvent(true); the new disposable replaces the previously held one.
        timerDisposable = Single.timer(timerPeriod, TimeUnit.SECONDS)
            .compose(RxTransformers.singleTransformer())
            .subscribe {
                EventBus.getDefault().post(JuvenileModeEvent(true))
            }
    }

    /***
     * 展示限制页面
     */
    fun showRestrictionScreen() {
        Logger.log("已显示限制界面")
        ActivityHolder.getInstance().apply {
            val activity = currentActivity()
            // The password and verify-code screens are left in front, so the user can work through
            // them without the lock screen being pushed over them.
            if (activity !is JuvenileModeActivity && activity !is JuvenileModePassActivity && activity !is VerifyCodeActivity
            ) {
                Logger.log("限制界面未打开，进行打开")
                JuvenileModeActivity.start(currentActivity()!!, false)
            }
        }
    }

    /**
     * Sets the current user's play time to zero and keeps the record's date; it does nothing when
     * no record is stored.
     */
    fun resetPlayTime() {
        var juvenileModeManageBean = UserSession.juvenileModeManageBean
        if (juvenileModeManageBean.isNullOrEmpty()) {
            return
        }
        val manageBean = JsonParser.parseObject(juvenileModeManageBean, JuvenileModeManageBean::class.java)
        for (userInfo in manageBean.userInfo) {
            if (userInfo.userId == UserSession.userId) {
                userInfo.playTime = 0
            }
        }
        UserSession.juvenileModeManageBean = JsonParser.toJSONString(manageBean)
    }

}
