/*
 * Sets up a live room screen from the LiveStartConfigBuilder carried in the launching Intent. It
 * initialises the room singletons (LiveRoomManager, LiveSettingManager, LiveSwitchManager,
 * LiveStatisticsManager) by whether the current user owns the room, then asks the view to show the
 * room info. Guild rooms take an extra network path: loadGuildRoomInfo stores the guild data,
 * syncGuildAnchorInfo copies its anchor into roomInfo, and only then is the start action
 * dispatched. Other rooms dispatch at the end of initFromIntent. Lifecycle callbacks keep a shared
 * foreground flag that isResumedState exposes.
 */
package com.live.voice_room.bussness.live.presenter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import com.live.voice_room.bussness.chat.data.bean.BaseChat
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveAnchorInfo
import com.live.voice_room.bussness.live.data.bean.VideoGuildRoomInfo
import com.live.voice_room.bussness.live.features.box.BoxMainDialog
import com.live.voice_room.bussness.live.features.love.LoveNewMainDialog
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.presenter.control.ILiveControl
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.WebCenterDialog
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import event.EventBusHelper
import app.link.UserSession
import me.ActivityHolder
import anchor.AnchorRoomStarter
import anchor.AnchorRoomChecker
import app.util.ToastUtil
import net.ApiObserver

/**
 * @description: 直播界面的核心Presenter
 * 负责处理直播间初始化、用户交互、数据同步等核心业务逻辑
 */
class LivePresenter : ILiveControl.ILivePresenter() {

    /**直播配置构建器，包含直播的各种初始化参数*/
    private lateinit var liveStartConfigBuilder: LiveStartConfigBuilder

    /**
     * resumed lives in the companion, so every LivePresenter instance shares one flag; it starts
     * true and holds whatever the latest onPause or onResume wrote.
     */
    companion object{
        /**当前界面是否处于resume状态*/
        private var resumed = true
        /**获取当前界面resume状态*/
        fun isResumedState(): Boolean{
            return resumed
        }
    }

    /**
     * 活动弹窗数据类
     */
    data class OpenActivityDialog(var dialogType: Int = 0, var isShow: Boolean = true)


    /**
     * 从Intent中初始化直播配置
     */
    override fun initFromIntent(intent: Intent?, savedInstanceState: Bundle?) {
        /**
         * This runs before the Intent is read, so it happens even when the extra is missing and
         * the method returns right after.
         */
        LiveSwitchManager.getInstance().destroy()

        /**
         * If the extra is absent or is not a LiveStartConfigBuilder, the method returns here and
         * the lateinit field stays unset.
         */
        liveStartConfigBuilder =
            intent?.getSerializableExtra(LiveNewActivity.EXTRA) as? LiveStartConfigBuilder
                ?: return

        val liveRoomInfo = liveStartConfigBuilder.roomInfo
        //先处理黑名单主播逻辑，单独的一个ui
        if (liveStartConfigBuilder.isBlackLive){
            // For a blacklisted anchor only the room info, which may be null, reaches the view;
            // all manager setup, statistics and action dispatch are skipped.
            view?.onRoomInfoChanged(liveRoomInfo)
            //黑名单主播，不再继续初始化
            return
        }

        //房间信息可能为空
        if(liveRoomInfo == null){
            // With no room info the role is set to 1 and loading is dismissed, but the later
            // checks still run against whatever state LiveRoomManager already holds.
            LiveRoomManager.getInstance().role = 1
            view?.dismissLoading()
        }else{
            //初始化直播数据
            if (liveRoomInfo.userId == UserSession.userId) {
                // When the current user owns the room, init gets 1 and the password flag is true
                // only for a non-empty password; other users get 2, and the room type goes to
                // LiveSwitchManager instead.
                LiveSettingManager.getInstance().setRoomPassword(liveRoomInfo.password.isNotEmpty())
                LiveRoomManager.getInstance().init(1, liveRoomInfo.roomId)
            } else {
                LiveSwitchManager.getInstance().setRoomType(liveRoomInfo.roomType)
                LiveRoomManager.getInstance().init(2, liveRoomInfo.roomId)
            }
            val liveRoomManager = LiveRoomManager.getInstance()
            // isGuildRoom is read after init, so it reflects the room just set up.
            if (liveRoomManager.isGuildRoom) {
                //公会房间单独获取房间信息
                loadGuildRoomInfo()
            } else { //VideoLive相关的房间信息，单独处理一下
                if (liveRoomInfo.isVideoLive) {
                    view?.showRoomInfo(liveRoomInfo)
                } else {
                    view?.updateRoomInfo(liveRoomInfo)
                }
            }

            //第一次进入房间时间大于0，表示需要更新个性化信息；
            val firstEnterRoomTime = liveRoomInfo.firstEnterRoomTime
            //距第一次进入房间已满5s才去执行
            if(firstEnterRoomTime > 0 && (System.currentTimeMillis() - firstEnterRoomTime) >= 5000){
                // Example: firstEnterRoomTime 1000 and now 7000 gives 6000 >= 5000, so the sync
                // runs; at now 4000 it is skipped. A value of 0 or less always skips it.
                liveRoomManager.asyncUserPersonalizedInfo()
            }
        }
        //被关禁言延迟发送个提示IM
        if (liveStartConfigBuilder.liveBanIM != null) {
            // Posted 800 ms later on the main thread. roomId is read when the callback fires, not
            // when it is posted.
            Handler(Looper.getMainLooper()).postDelayed({
                // The chat event carries the room id, converted to a string, in its userId field.
                val baseChat = BaseChat()
                baseChat.type = 521
                baseChat.userId = LiveRoomManager.getInstance().roomId.toString()
                EventBusHelper.getInstance().post(baseChat)
                // The ban payload is posted after the chat event and is read from the builder when
                // the callback fires.
                EventBusHelper.getInstance().postBanIm(liveStartConfigBuilder.liveBanIM)
            }, 800)
        }

        /**
         * These checks sit outside the null-room branch, so they also run when roomInfo was null.
         */
        val liveRoomManager = LiveRoomManager.getInstance()
        //观看直播开始计时
        if (liveRoomManager.isLiveRoom && !liveRoomManager.isAnchor) {
            // sumTime is reset before the timer starts, so each watched room counts from zero;
            // this happens only for viewers of live rooms, not anchors.
            LiveStatisticsManager.getInstance().sumTime = 0
            LiveStatisticsManager.getInstance().startValidWatch(liveRoomManager.roomId)
        }
        // 进房间第一次弹个web
        if (liveRoomManager.isVoiceMarryRoom) {
            if (UserSession.isLoggedIn && UserSession.isMarryFirst) {
                WebCenterDialog.show(view?.getContext())
                // The flag is cleared right after the dialog is shown, so later entries skip it;
                // users who are not logged in never see it and keep the flag.
                UserSession.setMarryFirst(false)
            }
        }
        //主播进房初始化
        if (liveRoomManager.isAnchor) {
            // The anchor starter runs before the checker.
            AnchorRoomStarter.getInstance().start()
            AnchorRoomChecker.getInstance().check()
        }
        //记录最近进入的直播间
        if (!liveRoomManager.isAnchor && liveRoomManager.isLiveRoom) {
            UserSession.lastRoomId = liveRoomManager.roomId
        }

        //派发请求
        val action = liveStartConfigBuilder.action
        // 公会房间在加载完房间信息后单独派发
        if (!liveRoomManager.isGuildRoom) {
            // Guild rooms dispatch from loadGuildRoomInfo's success callback, so if that request
            // fails the action is never dispatched.
            dispatchAction(action)
        }

        //获取免费礼物信息
        LiveStatisticsManager.getInstance().getFreeGiftInfo()
    }

    /**
     * 加载公会房间信息
     * 公会房间需要特殊的API接口获取详细信息
     */
    private fun loadGuildRoomInfo() {
        // If guildRoomInfo returns null, the safe-call chain skips the request, and neither
        // dispatch nor finish happens.
        val api = LiveApi.getInstance().guildRoomInfo(
            LiveRoomManager.getInstance().roomId
        )
        api?.`as`(RxTransformers.autoDisposeCurrent<VideoGuildRoomInfo>())
            ?.subscribe(object : ApiObserver<VideoGuildRoomInfo>(){
                override fun onSuccess(info: VideoGuildRoomInfo?) {
                    val liveRoomManager = LiveRoomManager.getInstance()
                    val roomInfo = liveRoomManager.roomInfo
                    // roomInfo comes from LiveRoomManager, not from the Intent; when it is null
                    // the room is torn down and LiveNewActivity is closed.
                    if(roomInfo != null){
                        liveRoomManager.guildRoomInfo = info
                        // guildRoomInfo must be stored first because syncGuildAnchorInfo reads it
                        // back from the manager.
                        syncGuildAnchorInfo()
                        view?.showRoomInfo(roomInfo)
                        //开始派发
                        dispatchAction(liveStartConfigBuilder.action)
                    }else{
                        // 如果房间信息为空，说明也是房间出现了异常
                        liveRoomManager.onDestroy()
                        ActivityHolder.getInstance().finishActivity(LiveNewActivity::class.java)
                    }
                }

                override fun onError(e: HttpErrorException) {
                    // Any request error shows its message, tears down the room state and closes
                    // the screen.
                    ToastUtil.show(e.message)
                    LiveRoomManager.getInstance().onDestroy()
                    //如果出现了异常，房间加载失败，那就直接退出
                    ActivityHolder.getInstance().finishActivity(LiveNewActivity::class.java)
                }

            })
    }

    /**
     * 根据不同的action执行对应的操作
     * @param action 操作类型
     */
    private fun dispatchAction(action: Int) {
        // Example: action 3 with a logged-in user shows LoveNewMainDialog 200 ms later and sets
        // action to 0. If requireLogin is false, the early return leaves action at 3. Values other
        // than 1 to 4 only reset it.
        when (action) {
            1 -> {
                //仅校验登录
                if (!UserSession.requireLogin()) {
                    return
                }
            }

            2 -> {
                //宝箱弹窗
                if (!UserSession.requireLogin()) return
                Handler(Looper.getMainLooper()).postDelayed({
                    // The context is read when the callback runs; if the view is gone by then, no
                    // dialog is shown.
                    view?.getContext()?.run {
                        BoxMainDialog.show(this)
                    }
                }, 200)
            }

            3 -> {
                //心动弹窗
                if (!UserSession.requireLogin()) {
                    return
                }
                Handler(Looper.getMainLooper()).postDelayed({
                    view?.getContext()?.run {
                        LoveNewMainDialog.show(this)
                    }
                }, 200)
            }

            4 -> {
                //礼物面板的展示
                if (!UserSession.requireLogin()) {
                    return
                }
                // A missing openGiftExt returns before the reset, so the action stays 4.
                val openGiftExt = liveStartConfigBuilder.openGiftExt ?: return
                Handler(Looper.getMainLooper()).postDelayed({
                    // The room id here comes from the builder rather than LiveRoomManager, and
                    // this dialog waits 400 ms where the others wait 200 ms.
                    GiftNewDialog.show(
                        view?.getContext(),
                        liveStartConfigBuilder.roomId,
                        openGiftExt.giftId,
                        openGiftExt.receiveUserId,
                        openGiftExt.receiveUserHead,
                        openGiftExt.receiveUserName
                    )
                }, 400)
            }
        }
        // Resetting to 0 makes a repeated dispatch a no-op, because 0 matches no branch.
        liveStartConfigBuilder.action = 0
    }


    /**
     * 将公会房间的主播信息同步到房间的主播信息中
     */
    private fun syncGuildAnchorInfo() {
        val liveRoomManager = LiveRoomManager.getInstance()
        if (liveRoomManager.roomInfo != null) {
            val guildRoomInfo = liveRoomManager.guildRoomInfo
            // The copy happens only when the guild data has paimaiAnchorUserInfo. An existing
            // liveUserInfo is overwritten in place, otherwise a new LiveAnchorInfo is filled; only
            // id, numId, nickname and avatar are copied.
            if(guildRoomInfo?.paimaiAnchorUserInfo != null){
                val anchorUserInfo =
                    liveRoomManager.roomInfo!!.liveUserInfo ?: LiveAnchorInfo()
                val anchor = liveRoomManager.guildRoomInfo?.paimaiAnchorUserInfo!!
                anchorUserInfo.userId = anchor.userId
                anchorUserInfo.numId = anchor.numId
                anchorUserInfo.nickname =  anchor.nickname
                anchorUserInfo.headimgUrl = anchor.headimgUrl
                // The assignment matters when a new LiveAnchorInfo was created; for an existing
                // one it reassigns the same object.
                liveRoomManager.roomInfo!!.liveUserInfo = anchorUserInfo
            }
        }
    }

    /**
     * 记录界面已不在前台
     */
    override fun onPause(owner: LifecycleOwner?) {
        super.onPause(owner)
        // Cleared on pause so isResumedState reports that the screen is not in the foreground.
        resumed = false
    }

    override fun onResume(owner: LifecycleOwner?) {
        super.onResume(owner)
        resumed = true
    }


    /**
     * Only delegates to the parent; the shared resumed flag is not reset here.
     */
    override fun onDestroy(owner: LifecycleOwner?) {
        super.onDestroy(owner)
    }

}
