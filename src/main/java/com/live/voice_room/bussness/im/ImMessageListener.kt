package com.live.voice_room.bussness.im

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.link.LogoutListener
import app.link.UserSession
import banner.PacketBean
import chat2.ConversationManager
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import com.live.voice_room.bussness.chat.data.bean.notice.AddFriendNotice
import com.live.voice_room.bussness.chat.data.bean.notice.OfficialNotice
import com.google.gson.JsonObject
import com.live.voice_room.bussness.live.data.imresult.AudienceEnterNotice
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.data.imresult.RoomInfoNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.tencent.imsdk.v2.V2TIMGroupMemberInfo
import com.tencent.imsdk.v2.V2TIMManager
import com.tencent.imsdk.v2.V2TIMSDKConfig
import com.tencent.imsdk.v2.V2TIMSDKListener
import com.tencent.imsdk.v2.V2TIMSimpleMsgListener
import com.tencent.imsdk.v2.V2TIMUserInfo
import event.EventBusHelper
import json.JsonParser
import live.tips.LiveTipsDialogs
import me.ActivityHolder
import org.greenrobot.eventbus.Subscribe

/**
 * The app's one IM listener. The session's user logs in to IM when the main screen starts (the launcher and every
 * login open it) and out on logout; a room joins its group on entering and quits on leaving. Each custom message
 * {"type":N,"data":{...}} becomes the app's call: room messages reach the open room screen of their group, user
 * messages come to this user alone. Another kind of message is one more TYPE_ constant and one more branch.
 */
object ImMessageListener : V2TIMSimpleMsgListener() {

    // Room messages; data: AudienceEnterNotice, {"viewers","likes"}, RoomInfoNotice, none, none, GiftNotice (flies to
    // the seats), GiftNotice (the broadcast banner), PacketBean.
    const val TYPE_AUDIENCE_ENTER = 1
    const val TYPE_COUNTS = 2
    const val TYPE_ROOM_INFO = 3
    const val TYPE_LIVE_START = 4
    const val TYPE_LIVE_END = 5
    const val TYPE_GIFT = 6
    const val TYPE_GIFT_BROADCAST = 7
    const val TYPE_PACKET = 8

    // User messages; data: {"roomId"}: this user was removed from that room; SearchUserBean (the newest applicant and
    // the count), AddFriendNotice, OfficialNotice: kept by ConversationManager.
    const val TYPE_ROOM_REMOVED = 9
    const val TYPE_FRIEND_APPLY = 10
    const val TYPE_ADD_FRIEND = 11
    const val TYPE_OFFICIAL = 12

    /** The product's IM app id. */
    private const val SDK_APP_ID = 0

    private class Message(val type: Int = 0, val data: JsonObject = JsonObject())

    private val kickListener = object : V2TIMSDKListener() {
        override fun onKickedOffline() {
            val activity = ActivityHolder.getInstance().currentActivity() as? FragmentActivity
                ?: return UserSession.clearUserData()
            LiveTipsDialogs.showKickedOfflineDialog(activity.supportFragmentManager) { UserSession.clearUserData() }
        }
    }

    /** At process start. */
    fun init(context: Context) {
        V2TIMManager.getInstance().initSDK(context, SDK_APP_ID, V2TIMSDKConfig())
        V2TIMManager.getInstance().addIMSDKListener(kickListener)
        EventBusHelper.getInstance().register(this)
    }

    fun login() {
        if (!UserSession.isLoggedIn) return
        V2TIMManager.getInstance().addSimpleMsgListener(this)
        V2TIMManager.getInstance().login(UserSession.userId.toString(), UserSession.imPassword, null)
    }

    @Subscribe
    fun onLogout(event: LogoutListener) {
        V2TIMManager.getInstance().removeSimpleMsgListener(this)
        V2TIMManager.getInstance().logout(null)
    }

    fun joinRoom(roomId: Long) = V2TIMManager.getInstance().joinGroup(roomId.toString(), "", null)

    fun quitRoom(roomId: Long) = V2TIMManager.getInstance().quitGroup(roomId.toString(), null)

    override fun onRecvGroupCustomMessage(msgID: String, groupID: String, sender: V2TIMGroupMemberInfo, customData: ByteArray) {
        val room = room(groupID.toLong()) ?: return
        val message = parse(customData)
        when (message.type) {
            TYPE_AUDIENCE_ENTER -> room.showAudienceEnter(message.bean(AudienceEnterNotice::class.java))
            TYPE_COUNTS -> room.updateCounts(message.data["viewers"].asInt, message.data["likes"].asInt)
            TYPE_ROOM_INFO -> room.updateRoomInfo(message.bean(RoomInfoNotice::class.java))
            TYPE_LIVE_START -> room.onLiveStart()
            TYPE_LIVE_END -> room.onLiveEnd()
            TYPE_GIFT -> room.flyGift(message.bean(GiftNotice::class.java))
            TYPE_GIFT_BROADCAST -> room.showBroadcast(message.bean(GiftNotice::class.java))
            TYPE_PACKET -> room.showPacket(message.bean(PacketBean::class.java))
        }
    }

    override fun onRecvC2CCustomMessage(msgID: String, sender: V2TIMUserInfo, customData: ByteArray) {
        val message = parse(customData)
        when (message.type) {
            TYPE_ROOM_REMOVED -> room(message.data["roomId"].asLong)?.onRemovedFromRoom()
            TYPE_FRIEND_APPLY -> message.bean(SearchUserBean::class.java).let {
                ConversationManager.instance.onFriendApply(it.result?.firstOrNull(), it.totalCount)
            }
            TYPE_ADD_FRIEND -> ConversationManager.instance.onAddFriendNotice(message.bean(AddFriendNotice::class.java))
            TYPE_OFFICIAL -> ConversationManager.instance.onOfficialNotice(message.bean(OfficialNotice::class.java))
        }
    }

    /** The room screen, while it shows that room. */
    private fun room(roomId: Long) = (ActivityHolder.getInstance().getActivity(LiveNewActivity::class.java) as? LiveNewActivity)
        ?.takeIf { LiveRoomManager.getInstance().roomId == roomId }

    private fun parse(customData: ByteArray) = JsonParser.parseObject(String(customData, Charsets.UTF_8), Message::class.java)

    private fun <T> Message.bean(type: Class<T>): T = JsonParser.parseObject(data.toString(), type)
}
