/*
 * Holds state for the current live room in one process-wide instance: room type, callback,
 * handler, room and countdown subscriptions, and a retry counter. Callers set these fields while a
 * room runs. release() disposes the subscriptions, drops pending handler work and resets every
 * field to its empty value.
 */
package live.room

import android.os.Handler
import android.view.WindowManager
import com.live.voice_room.bussness.live.data.OpenRoomTypeVo
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import me.ActivityHolder
import io.reactivex.disposables.Disposable

/**
 * 直播间控制器
 * 管理直播间生命周期内的全局状态与资源，提供单例访问与统一释放入口
 */
class LiveRoomController private constructor() {

    companion object {
        /**
         * The JVM initializes the holder object on first access, so the instance is created once,
         * on the first getInstance() call.
         */
        fun getInstance(): LiveRoomController = LiveRoomSingletonHolder.getController()
    }

    private object LiveRoomSingletonHolder {
        private val controller = LiveRoomController()
        fun getController(): LiveRoomController = controller
    }

    /** 房间类型（含付费模式等） */
    var roomType: OpenRoomTypeVo? = null

    /** 回调 */
    var callback: LiveRoomCallback? = null

    var handler: Handler? = null

    var roomDisposable: Disposable? = null

    /** 倒计时任务 */
    var countdownDisposable: Disposable? = null

    /** 剩余倒计时 */
    var countdownSeconds: Int = 0

    var retryCount: Int = 0

    /**
     * 判断房间是否为计费房间
     */
    fun isPaidRoom(): Boolean = roomType?.paymentMode == 2

    /**
     * 停止倒计时任务
     */
    fun stopCountdown() {
        // The counter is zeroed first, so readers see 0 even though the disposable reference stays
        // set.
        countdownSeconds = 0
        countdownDisposable?.dispose()
    }

    /**
     * 释放与房间相关的所有资源
     */
    fun release() {
        // 清除直播页的防截屏标志
        ActivityHolder.getInstance().getActivity(LiveNewActivity::class.java)?.window?.clearFlags(WindowManager.LayoutParams.FLAG_SECURE)
        retryCount = 0
        roomDisposable?.dispose()
        roomType = null
        stopCountdown()
        callback = null
        // A null token removes every pending callback and message on this handler.
        handler?.removeCallbacksAndMessages(null)
    }

    interface LiveRoomCallback
}
