package live.view

import android.content.Context
import app.lifecycle.BaseView
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.RoomInfoNotice
import com.live.voice_room.bussness.live.view.widget.GiftAnimationView
import com.live.voice_room.bussness.live.view.widget.player.MediaPlayerView
import com.live.voice_room.bussness.live.view.widget.publicscreen.LivePublicScreenView

/**
 * 观众直播间 View 接口
 */
interface LiveAudienceView : BaseView {

    /**
     * 显示观众进入动画
     */
    fun showAudienceEnter(notice: AudienceEnterNotice)

    /**
     * 更新观众数和点赞数
     */
    fun updateCounts(viewers: Int, likes: Int)

    /**
     * 更新房间信息
     */
    fun updateRoomInfo(notice: RoomInfoNotice)

    /**
     * 显示通知消息
     */
    fun showNotice(message: String)

    /**
     * 直播开始回调
     */
    fun onLiveStart()

    /**
     * 直播结束回调
     */
    fun onLiveEnd()

    /**
     * 显示加载状态
     */
    fun setLoading(show: Boolean)

    /**
     * 隐藏加载动画
     */
    fun hideLoading()

    /**
     * 显示在线人数
     */
    fun showViewerCount(count: Int)

    /**
     * 获取礼物动画 View
     */
    fun getGiftAnimationView(): GiftAnimationView

    /**
     * 获取公屏消息 View
     */
    fun getPublicScreenView(): LivePublicScreenView

    /**
     * 获取播放器 View
     */
    fun getMediaPlayerView(): MediaPlayerView

    /**
     * 获取 Context
     */
    fun getContext(): Context
}
