/*
 * Turns push notification data into navigation, and keeps the stored push alias and tag in step
 * with the session. openFromNotification parses the notification's JSON extras into jpush_* bundle
 * keys and starts SplashActivity with them. handleNotificationIntent reads those same keys from an
 * intent. In the foreground it forwards them to MainActivity; otherwise it opens the target
 * itself. The priority order is a link URL, then an H5 URL, room, chat user and recharge request.
 * The alias and tag helpers compare the values saved in PreferenceStore with the current user ID
 * and the fixed app tag, and write them when they differ.
 */
package push.notify

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.privador.library.ui.common.H5Activity
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.pay.activity.RechargeMasonryNewActivity
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.activity.SplashActivity
import app.link.DeepLinkHandler
import app.link.UserSession
import app.util.PreferenceStore
import json.JsonParser
import me.ActivityHolder
import events.AppEventHub

/**
 * 推送导航器
 * 处理通知意图的跳转逻辑、别名/标签的读写与检查等
 */
object PushNavigator {

    @JvmField
    var state: Int = 1

    /**
     * 处理通知意图
     */
    fun handleNotificationIntent(
        mContext: Context?,
        intent: Intent,
        isForeGround: Boolean = false,
        allowRoomJump: Boolean = false,
        linkURL: String = "",
        transType: Int = 0
    ) {
        // A null context ends handling with no navigation.
        if (mContext == null) return

        // These are local copies because intent extras can override both below.
        var mTransType = transType
        var mJumpUiUrl = linkURL

        // Missing extras become empty strings, so every branch below can test them with
        // TextUtils.isEmpty.
        val userId = intent.getStringExtra("jpush_userId") ?: ""
        val nickName = intent.getStringExtra("jpush_nickName") ?: ""
        val roomId = intent.getStringExtra("jpush_roomId") ?: ""
        var h5Url = intent.getStringExtra("jpush_h5url") ?: ""
        val rechargeType = intent.getStringExtra("to_recharge_masonry_new_activity") ?: ""

        // A non-empty linkUrl extra replaces the linkURL argument; an empty or missing one leaves
        // the argument as it is.
        if (!TextUtils.isEmpty(intent.getStringExtra("linkUrl"))) {
            mJumpUiUrl = intent.getStringExtra("linkUrl") ?: ""
        }
        // A transferType of 0 counts as absent: an extra of 3 replaces the argument, while 0 keeps
        // it.
        if (intent.getIntExtra("transferType", 0) != 0) {
            mTransType = intent.getIntExtra("transferType", 0)
        }

        // The branches are exclusive by priority. If both linkUrl and jpush_roomId are set, only
        // the link is followed.
        if (!TextUtils.isEmpty(mJumpUiUrl)) {
            // In the foreground the target is not opened here; it goes to MainActivity in a bundle
            // under the same keys.
            if (isForeGround) {
                val mBundle = Bundle()
                mBundle.putString("linkUrl", mJumpUiUrl)
                mBundle.putInt("transferType", mTransType)
                MainActivity.startWithBundle(mContext, mBundle)
            } else {
                // Type 1 routes through DeepLinkHandler.handleUrl, 2 opens an external viewer and
                // 3 uses DeepLinkHandler.openPage. Any other type does nothing.
                when (mTransType) {
                    1 -> DeepLinkHandler.handleUrl(mContext, mJumpUiUrl)
                    2 -> {
                        // Only URLs starting with "http" (https included) reach ACTION_VIEW; any
                        // other link is dropped.
                        if (mJumpUiUrl.startsWith("http")) {
                            mContext.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse(mJumpUiUrl))
                            )
                        }
                    }
                    3 -> DeepLinkHandler.openPage(mContext, mJumpUiUrl)
                }
            }
        } else if (!TextUtils.isEmpty(h5Url)) {
            if (isForeGround) {
                val mBundle = Bundle()
                mBundle.putString("jpush_h5url", h5Url)
                MainActivity.startWithBundle(mContext, mBundle)
            } else {
                H5Activity.start(mContext, h5Url)
            }
        } else if (!TextUtils.isEmpty(roomId)) {
            if (isForeGround) {
                val mBundle = Bundle()
                mBundle.putString("jpush_roomId", roomId)
                MainActivity.startWithBundle(mContext, mBundle)
            } else {
                // Background room jumps need allowRoomJump; without it the notification is
                // ignored.
                if (!allowRoomJump) return
                // Ensures AppEventHub is initialized before a room or chat is opened from the
                // background.
                ensurePushStarted()
                // An unparsable room ID is logged and the room starts with ID 0, so "abc" gives
                // 0L.
                var roomIdLong = 0L
                try {
                    roomIdLong = roomId.toLong()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                LiveStartHelperNew.startLive(
                    mContext,
                    LiveStartConfigBuilder().apply {
                        setRoomId(roomIdLong)
                    }
                )
            }
        } else if (!TextUtils.isEmpty(userId)) {
            if (isForeGround) {
                val mBundle = Bundle()
                mBundle.putString("jpush_userId", userId)
                mBundle.putString("jpush_nickName", nickName)
                MainActivity.startWithBundle(mContext, mBundle)
            } else {
                ensurePushStarted()
                ChatNewActivity.start(mContext, userId, nickName)
            }
        } else if (!TextUtils.isEmpty(rechargeType)) {
            if (isForeGround) {
                val mBundle = Bundle()
                mBundle.putString("to_recharge_masonry_new_activity", rechargeType)
                MainActivity.startWithBundle(mContext, mBundle)
            } else {
                // A logged-out user is sent to the login screen instead of recharge.
                if (UserSession.isLoggedIn) {
                    RechargeMasonryNewActivity.start(mContext)
                } else {
                    LoginMainActivity.start(mContext)
                }
            }
        } else if (isForeGround) {
            MainActivity.start(mContext)
        }
    }

    /**
     * 从通知唤起应用
     */
    fun openFromNotification(mContext: Context?, notificationExtras: String) {
        if (mContext == null) return
        // The current activity, if there is one, is the launch context; otherwise the given
        // context is used.
        val mAct = ActivityHolder.getInstance().currentActivity()
        val intent = Intent(mAct ?: mContext, SplashActivity::class.java)

        val bundle = Bundle()
        val json = JsonParser.parseObject(notificationExtras)
        val linkUrl = json.getString("linkUrl")

        if (!TextUtils.isEmpty(linkUrl)) {
            // 仅当链接含用户 ID 占位符时，替换后的链接才作为 H5 地址
            var h5Url = if (linkUrl.contains("userid=*")) {
                val ssUserId = "userid=" + UserSession.userId
                linkUrl.replace("userid=*", ssUserId)
            } else {
                ""
            }
            if (linkUrl.contains("userId=*")) {
                val ssUserId = "userId=" + UserSession.userId
                h5Url = linkUrl.replace("userId=*", ssUserId)
            }
            // An h5Url containing "http" wins. An empty h5Url falls through to the scheme checks
            // on the raw link.
            if (h5Url.contains("http")) {
                bundle.putString("jpush_h5url", h5Url)
            } else if (linkUrl.startsWith("hihi:enteruserimmsg")) {
                // The text after the first '=' is the user ID. With no '=', indexOf gives -1 and
                // substring(0) takes the whole link.
                val index = linkUrl.indexOf("=")
                val userId = linkUrl.substring(index + 1)
                if (!TextUtils.isEmpty(userId)) {
                    val nickName = json.getString("sendNickname")
                    bundle.putString("jpush_userId", userId)
                    bundle.putString("jpush_nickName", nickName)
                }
            } else if (linkUrl.startsWith("hihi:enterRoom")) {
                val index = linkUrl.indexOf("=")
                val roomId = linkUrl.substring(index + 1)
                if (!TextUtils.isEmpty(roomId)) {
                    try {
                        // Only IDs that parse to a positive long are kept. Zero, negatives and
                        // non-numbers leave the bundle without a room.
                        if (roomId.toLong() > 0) {
                            bundle.putString("jpush_roomId", roomId)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        // An empty bundle still starts SplashActivity, just without any jpush_ keys.
        intent.putExtras(bundle)
        // NEW_TASK allows a start from a non-activity context; CLEAR_TOP finishes activities above
        // an existing SplashActivity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        (mAct ?: mContext).startActivity(intent)
    }

    /**
     * Initializes AppEventHub once; later calls see isInitialized() and skip.
     */
    fun ensurePushStarted() {
        if (!AppEventHub.isInitialized()) {
            AppEventHub.initialize()
        }
    }

    fun getAppTag(): String = "vvshow"

    /**
     * The alias is the user ID as a string when logged in, and empty otherwise.
     */
    fun getUserIdAlias(): String {
        return if (UserSession.isLoggedIn) {
            UserSession.userId.toString()
        } else {
            ""
        }
    }

    fun getStoredAlias(): String = PreferenceStore.getInstance().getString("jpush_alia")

    fun getStoredTag(): String = PreferenceStore.getInstance().getString("jpush_tag")

    fun saveAlias(alia: String) {
        PreferenceStore.getInstance().putString("jpush_alia", alia)
    }

    fun clearAlias() {
        saveAlias("")
    }

    /**
     * True when nothing is stored or the stored alias differs from the current one.
     */
    fun needsAliasUpdate(): Boolean {
        val lastAlia = getStoredAlias()
        return TextUtils.isEmpty(lastAlia) || getUserIdAlias() != lastAlia
    }

    fun needsTagUpdate(): Boolean {
        val lastTag = getStoredTag()
        return TextUtils.isEmpty(lastTag) || getAppTag() != lastTag
    }

    /**
     * Writes only for logged-in users, so this never overwrites the stored alias after logout;
     * clearAlias does that.
     */
    fun syncAlias() {
        if (UserSession.isLoggedIn && needsAliasUpdate()) {
            saveAlias(getUserIdAlias())
        }
    }

    /**
     * Stores the fixed app tag when it is missing or different. After one call, needsTagUpdate()
     * returns false until the preference changes.
     */
    fun syncTag() {
        if (needsTagUpdate()) PreferenceStore.getInstance().putString("jpush_tag", getAppTag())
    }
}
