/*
 * Keeps one shared list of neighbouring rooms that the viewer can switch to, ordered as earlier
 * rooms, then the current room, then later rooms. getHandoverListApi fetches that list for a room,
 * except for anchors and password rooms. Its result goes through asyncHandoverList, which rebuilds
 * the list and tells the listener where the current room sits. switchHandoverList takes a list
 * supplied from outside and either resets everything through destroy or rebuilds the list, but
 * only when it holds a room not seen yet. The current room id and image stored by
 * getHandoverListApi are reused as the centre of every later rebuild. checkHandoverList only
 * reports an empty list: it posts SwitchEvent(false) and shows a dialog.
 */
package com.live.voice_room.bussness.live.manager

import androidx.annotation.Keep
import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import com.live.voice_room.bussness.live.data.LiveApi
import com.live.voice_room.bussness.live.data.bean.LiveHandoverList
import com.live.voice_room.bussness.live.data.bean.LiveHandoverList.LiveInfo
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.LiveListIsEmptyDialog
import org.greenrobot.eventbus.EventBus
import me.ActivityHolder
import io.reactivex.disposables.Disposable
import net.ApiObserver

@Keep
class LiveSwitchManager private constructor() {
    /**
     * The listener receives this same list instance, so it sees every later clear and rebuild.
     */
    val handoverList = mutableListOf<LiveInfo>()
    private var checkDisposable: Disposable? = null
    private var getListDisposable: Disposable? = null
    private var currRoomId = 0L//当前房间id

    private var imgPath = ""
    /**
     * The default of 1 makes isVideoLive true, and destroy restores it.
     */
    private var roomType = 1 //房间类型
    var isScrolling = false

    fun getRoomType() = roomType

    fun setRoomType(roomType: Int) {
        this.roomType = roomType
    }

    fun isVideoLive(): Boolean {
        return roomType == 1
    }

    interface OnLiveSwitchListener {
        fun onSwitchRoom(flag: Boolean?, roomId: Long)

        fun onSwitchEmpty()

        /**
         * 同步主播列表
         */
        fun onHandoverListUpdated(
            list: MutableList<LiveInfo>,
            toRoomId: Long,
            currPosition: Int,
        )
    }

    companion object {
        fun getInstance() = SingletonHolder.instance
    }

    private object SingletonHolder {
        val instance = LiveSwitchManager()
    }

    var onLiveSwitchListener: OnLiveSwitchListener? = null

    /**
     * The list is rebuilt from scratch. For example, before [A, B] and after [C] give [A, B,
     * current, C] and report position 2. The current entry is a new LiveInfo holding only the room
     * id and image.
     */
    @Synchronized
    private fun asyncHandoverList(
        liveHandoverList: LiveHandoverList,
        toRoomId: Long,
        imgPath: String,
    ) {
        handoverList.clear()
        liveHandoverList.before?.let { before ->
            handoverList.addAll(0, before.toList())
        }
        val currentLive = LiveInfo()
        currentLive.roomId = toRoomId
        currentLive.img = imgPath
        currRoomId = toRoomId
        this.imgPath = imgPath
        handoverList.add(currentLive)
        liveHandoverList.after?.let { after ->
            handoverList.addAll(after)
        }
        onLiveSwitchListener?.onHandoverListUpdated(
            handoverList,
            toRoomId,
            handoverList.indexOf(currentLive),
        )
    }

    fun checkHandoverList(roomId: Long) {
        // Non-positive room ids are ignored, and any earlier check still in flight is cancelled,
        // so only the latest result is acted on.
        if (roomId <= 0) return
        checkDisposable?.dispose()
        LiveApi.getInstance().getLiveHandoverList(roomId)
            .`as`(RxTransformers.autoDisposeCurrent())
            .subscribe(object : ApiObserver<LiveHandoverList?>() {
                override fun onError(e: HttpErrorException) {

                }

                override fun onSuccess(data: LiveHandoverList?) {
                    // A null response counts as empty, the same as when both lists are null or
                    // empty.
                    if (data?.before.isNullOrEmpty() && data?.after.isNullOrEmpty()) {
                        EventBus.getDefault().post(LiveNewActivity.SwitchEvent(false))
                        ActivityHolder.getInstance()
                            .getActivity(LiveNewActivity::class.java)?.let { activity ->
                                LiveListIsEmptyDialog.show(activity)
                            }
                    }
                }

                override fun onSubscribe(disposable: Disposable) {
                    super.onSubscribe(disposable)
                    checkDisposable = disposable
                }
            })
    }

    fun destroy() {
        roomType = 1
        currRoomId = 0L
        imgPath = ""
        handoverList.clear()
        // Listeners are told with the now empty list, room id 0 and position -2.
        onLiveSwitchListener?.onHandoverListUpdated(handoverList, currRoomId, -2)
        getListDisposable?.dispose()
        isScrolling = false
    }

    /**
     * Only the pending list request is cancelled; the stored list and room state stay as they are.
     */
    fun destroySwitchApi() {
        getListDisposable?.dispose()
    }

    fun getHandoverListApi(roomId: Long, imgPath: String) {
        getListDisposable?.dispose()
        // These are stored even when no request is made (anchor, password room or id ≤ 0), because
        // switchHandoverList later rebuilds around them.
        currRoomId = roomId
        this.imgPath = imgPath
        if (!LiveRoomManager.getInstance().isAnchor && roomId > 0) {
            val hasPassword =
                !LiveRoomManager.getInstance().password.isNullOrEmpty()
            if (!hasPassword) {
                LiveApi.getInstance().getLiveHandoverList(roomId)
                    .retry(2)
                    .`as`(RxTransformers.autoDisposeCurrent())
                    .subscribe(object : ApiObserver<LiveHandoverList?>() {
                        override fun onError(e: HttpErrorException) {

                        }

                        override fun onSuccess(liveHandoverList: LiveHandoverList?) {
                            liveHandoverList?.let {
                                // This uses the call's own roomId and imgPath parameters, not the
                                // fields, which a later call may have changed.
                                asyncHandoverList(it, roomId, imgPath)
                            }
                        }

                        override fun onSubscribe(disposable: Disposable) {
                            super.onSubscribe(disposable)
                            getListDisposable = disposable
                        }
                    })
            }
        }
    }

    /**
     * 提前同步是否有交接数据
     */
    @Synchronized
    fun switchHandoverList(liveHandoverList: LiveHandoverList?) {
        liveHandoverList ?: return
        // Both sides empty outside a live room means there is nowhere to switch, so the listener
        // is told and all state is reset.
        if (liveHandoverList.after.isNullOrEmpty() && liveHandoverList.before.isNullOrEmpty() && !LiveRoomManager.getInstance()
                .isLiveRoom
        ) {
            onLiveSwitchListener?.onSwitchEmpty()
            destroy()
            return
        }
        var needAsync = false
        val mergeHandoverList = mutableListOf<LiveInfo>()
        // After and before are merged only to test membership, so their order here does not
        // matter.
        mergeHandoverList.addAll(liveHandoverList.after ?: listOf())
        mergeHandoverList.addAll(liveHandoverList.before ?: listOf())
        // The loop stops at the first room id missing from the current list. For example, with [A,
        // cur, C], incoming [C] and [A] cause no rebuild, but incoming [D] does. A list whose
        // rooms are all already present, even if it is shorter, does not trigger a rebuild.
        for (newItem in mergeHandoverList) {
            var hasFound = false // 检查当前列表中是否已有相同的roomId

            for (oldItem in handoverList) {
                if (newItem.roomId == oldItem.roomId) {
                    hasFound = true
                    break // 找到相同的roomId，无需继续遍历
                }
            }

            if (!hasFound) {
                needAsync = true
                break
            }
        }

        // 有房间不在当前列表中，需要同步数据
        if (needAsync) {
            // The stored currRoomId and imgPath keep the current room as the pivot between the new
            // before and after lists.
            asyncHandoverList(liveHandoverList, currRoomId, imgPath)
        }
    }
}
