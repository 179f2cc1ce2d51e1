/*
 * Keeps the signed-in account's profile and a set of app flags in PreferenceStore; the in-memory
 * currentUser is the only state held outside the store. saveUserInfo writes each profile field
 * from a UserInfo, and loadUserInfo rebuilds a new UserInfo from those stored values. On logout,
 * clearUserData writes fixed reset values over them. Most getters read the store on every call, so
 * nothing is cached here. Several keys are built from the current userId, which is itself read
 * from the store, so those keys change whenever saveUserInfo or clearUserData rewrite "id".
 */
package app.link

import android.text.TextUtils
import com.live.voice_room.bussness.live.data.bean.EventBusVo
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.login.activity.LoginMainActivity
import com.live.voice_room.bussness.login.dialog.ToLoginDialog
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import event.EventBusHelper
import me.ActivityHolder
import push.notify.PushNavigator
import app.util.PreferenceStore
import events.AppEventHub
import java.util.UUID

object UserSession {

    /**
     * Set by saveUserInfo, read back from the stored values on a start with a stored login
     * (AppInitializer.initApp), and nulled by clearUserData.
     */
    @JvmField
    var currentUser: UserInfo? = null

    /**
     * Returns only the in-memory copy and never falls back to loadUserInfo, so it stays null until
     * currentUser is assigned.
     */
    fun getUserInfo(): UserInfo? {
        return currentUser
    }

    /**
     * 是否开启未成年模式
     */
    @JvmStatic
    fun isJuvenileModeOpen(): Boolean {
        return PreferenceStore.getInstance().getBoolean("isOpenJuvenileMode", false)
    }

    @JvmStatic
    fun isJuvenileModeRestricted(): Boolean {
        return PreferenceStore.getInstance().getBoolean("isOpenJuvenileModeRestrict", false)
    }

    /**
     * The key uses the userId stored at the time of the call; after clearUserData resets the id to
     * 0, the same call writes the key ending in 0.
     */
    fun setOpenMysteryManStatus(status: Boolean) {
        PreferenceStore.getInstance().putBoolean("openMysteryManStatus$userId", status)
    }

    /**
     * Returns 0 when nothing is stored; setDiamondBalance, saveUserInfo and clearUserData are the
     * writers in this object.
     */
    val diamondBalance: Long
        get() = PreferenceStore.getInstance().getLong("diamondBalance", 0)

    fun setPhone(num: Long) {
        PreferenceStore.getInstance().putLong("phone", num)
    }

    val userVerifiedStatus: Int
        get() = PreferenceStore.getInstance().getInt("userVerifiedStatus", 0)

    fun setRedNameIcon(url: String?) {
        // A null url is stored as an empty string, so redNameIcon returns "" both when the icon
        // was never set and when it was cleared.
        if (url == null) PreferenceStore.getInstance().putString("redNameIcon", "") else PreferenceStore.getInstance()
            .putString("redNameIcon", url)
    }

    val wealthLevel: Int
        get() = PreferenceStore.getInstance().getInt("wealthLevel", 0)

    fun saveUpdateTime() {
        PreferenceStore.getInstance().putString("update", NumberUtils.currentTimeText())
    }

    //勾选过直播间协议
    val isLiveProtocolChecked: Boolean
        get() = PreferenceStore.getInstance().getBoolean("isCheckLiveProtocol", false)

    fun setUserId(id: Long) {
        PreferenceStore.getInstance().putLong("id", id)
    }

    fun setRegisterLoginProcessState(status: Boolean) {
        PreferenceStore.getInstance().putBoolean("registerLoginProcessState", status)
    }

    /**
     * Null and negative amounts are ignored, so neither the store nor the room copy changes; 0 is
     * accepted.
     */
    fun setDiamondBalance(num: Long?) {
        if (num == null) return
        if (num < 0) return
        // While a live room is open, its info also gets the balance as text, e.g. 250 becomes
        // "250", so the room matches the stored value.
        if (LiveRoomManager.getInstance().roomInfo != null) {
            val roomInfo = LiveRoomManager.getInstance().roomInfo
            roomInfo?.diamondAalance = num.toString()
        }
        PreferenceStore.getInstance().putLong("diamondBalance", num)
    }

    /**
     * Returns true when the flag was never written, so a stored id and token are enough on their
     * own; clearUserData writes false.
     */
    val isRegisterLoginProcessing: Boolean
        get() =//默认true
            PreferenceStore.getInstance().getBoolean("registerLoginProcessState", true)

    fun setUserVerifiedStatusValue(integer: Int?) {
        if (integer == null) return
        PreferenceStore.getInstance().putInt("userVerifiedStatus", integer)
    }

    //是否存在未成年模式密码
    fun setExistJuvenileModePass(status: Boolean) {
        PreferenceStore.getInstance().putBoolean("existJuvenileModePass", status)
    }

    /**
     * Returns without doing anything when already logged in or when no activity is on top.
     */
    fun showLoginIfNeeded() {
        if (isLoggedIn) return

        val topActivity = ActivityHolder.getInstance().currentActivity()
        topActivity?.let {
            // The login screen gets no dialog; an EventBusVo with type 10002 is posted through
            // EventBusHelper instead.
            if (it is LoginMainActivity) {
                val eventBusVo = EventBusVo()
                eventBusVo.type = 10002
                EventBusHelper.getInstance().post(eventBusVo)
            } else {
                ToLoginDialog.show(it, false)
            }
        }
    }

    val isExistJuvenileModePass: Boolean
        get() = PreferenceStore.getInstance().getBoolean("existJuvenileModePass", false)

    /**
     * Each negative argument is skipped, so -1 leaves that value as it is; e.g. updateLevels(5,
     * -1, 3, -1, -1) writes only platformLevel 5 and wealthLevel 3. Nothing is written while
     * logged out.
     */
    fun updateLevels(
      platformLevel: Int,
      wealthNum: Int,
      wealthLevel: Int,
      charmNum: Int,
      charmLevel: Int
    ) {
        if (!isLoggedIn) return
        if (platformLevel >= 0) {
            PreferenceStore.getInstance().putInt("platformLevel", platformLevel)
        }
        if (wealthNum >= 0) {
            PreferenceStore.getInstance().putInt("wealthNum", wealthNum)
        }
        if (wealthLevel >= 0) {
            PreferenceStore.getInstance().putInt("wealthLevel", wealthLevel)
        }
        if (charmNum >= 0) {
            PreferenceStore.getInstance().putInt("charmNum", charmNum)
        }
        if (charmLevel >= 0) {
            PreferenceStore.getInstance().putInt("charmLevel", charmLevel)
        }
    }

    //婚恋功能首开
    val isMarryFirst: Boolean
        get() = PreferenceStore.getInstance().getBoolean("marryFirst", true)

    /**
     * Unlike updateLevels, a negative num is stored as given; only the login check applies.
     */
    fun setWealthNum(num: Int) {
        if (!isLoggedIn) return
        PreferenceStore.getInstance().putInt("wealthNum", num)
    }

    //添加好友账号是否首次打开弹窗
    val isFirstOpenAddFriendDialog: Boolean
        get() = PreferenceStore.getInstance().getBoolean("FirstOpenAddFriendDialog", true)


    //是否首次开启神秘人
    val isFirstOpenMysteryMen: Boolean
        get() = PreferenceStore.getInstance().getBoolean("firstOpenMysteryMen$userId", true)

    //清屏展示, 默认为展示
    val isClearScreen: Boolean
        get() = PreferenceStore.getInstance().getBoolean("clearScreen", true)

    //是否允许切换直播, 默认为允许
    val isSwitchLive: Boolean
        get() = PreferenceStore.getInstance().getBoolean("switchLive", true)

    fun checkVoiceLiveGuideFirstStart(): Boolean {
        //读取引导状态，但始终返回false
        PreferenceStore.getInstance().getBoolean("isFirstStartVoiceLiveGuide$userId", true)
        return false
    }

    /**
     * True only when all three hold: a stored id above 0, a non-empty token and the register/login
     * flag. clearUserData breaks all three at once by writing id 0, token "" and flag false.
     */
    val isLoggedIn: Boolean
        get() = userId > 0 && !TextUtils.isEmpty(getToken()) && isRegisterLoginProcessing

    /**
     * Returns true at once when logged in; otherwise it opens ToLoginDialog over the top activity,
     * if there is one, and returns false so the caller can stop.
     */
    fun requireLogin(): Boolean {
        val loggedIn = isLoggedIn
        if (loggedIn) return true

        val topActivity = ActivityHolder.getInstance().currentActivity()
        topActivity?.let { ToLoginDialog.show(it) }
        return false
    }

    /**
     * Follows the same steps and gives the same result as requireLogin.
     */
    fun requireLoginAgain(): Boolean {
        val loggedIn = isLoggedIn
        if (loggedIn) return true

        val topActivity = ActivityHolder.getInstance().currentActivity()
        topActivity?.let { ToLoginDialog.show(it) }
        return false
    }

    /**
     * Null, 0 and any id other than the stored one give false, so after logout, with stored id 0,
     * no id matches.
     */
    fun isCurrentUser(userId: Long?): Boolean {
        return userId != null && 0L != userId && userId == this.userId
    }

    fun setJuvenileModeOpen(open: Boolean) {
        PreferenceStore.getInstance().putBoolean("isOpenJuvenileMode", open)
    }

    fun setJuvenileModeRestricted(restricted: Boolean) {
        PreferenceStore.getInstance().putBoolean("isOpenJuvenileModeRestrict", restricted)
    }

    /**
     * The push alias and tag sync run only after the profile has been written.
     */
    fun saveUser(userInfo: UserInfo) {
        saveUserInfo(userInfo)
        PushNavigator.syncAlias()
        PushNavigator.syncTag()
    }

    /**
     * Overwrites keys with fixed values rather than removing them, so later reads get these values
     * and not the getters' defaults; e.g. phone becomes -1 and platformLevel 1.
     */
    fun clearUserData() {
        // Runs before "id" is reset, so it clears the flag under the departing account's key;
        // placed after the id reset, it would write the key ending in 0.
        setOpenMysteryManStatus(false)
        PushNavigator.clearAlias()
        currentUser = null
        PreferenceStore.getInstance().putString("token", "")
        PreferenceStore.getInstance().putLong("id", 0)
        PreferenceStore.getInstance().putLong("numNewId", 0)
        PreferenceStore.getInstance().putString("nickname", "")
        PreferenceStore.getInstance().putString("headimgUrl", "")
        PreferenceStore.getInstance().putLong("diamondBalance", 0)
        PreferenceStore.getInstance().putInt("attentionTotal", 0)
        PreferenceStore.getInstance().putInt("fanTotal", 0)
        PreferenceStore.getInstance().putLong("phone", -1)
        PreferenceStore.getInstance().putString("im_password", "")
        PreferenceStore.getInstance().putInt("platformLevel", 1)
        PreferenceStore.getInstance().putInt("wealthNum", 1)
        PreferenceStore.getInstance().putInt("wealthLevel", 1)
        PreferenceStore.getInstance().putInt("charmNum", 0)
        PreferenceStore.getInstance().putInt("charmLevel", 0)
        // Goes through the existPass setter, which writes the "existPass" key.
        existPass = 0
        PreferenceStore.getInstance().putInt("isoNum", 86)
        PreferenceStore.getInstance().putInt("nobleType", 0)
        PreferenceStore.getInstance().putInt("cardStatus", 0)
        PreferenceStore.getInstance().putInt("headimgStatus", 0)
        PreferenceStore.getInstance().putInt("medalStatus", 0)
        PreferenceStore.getInstance().putInt("approachStatus", 0)
        PreferenceStore.getInstance().putInt("vipStatus", 0)
        PreferenceStore.getInstance().putInt("bubbleStatus", 0)
        PreferenceStore.getInstance().putString("anim_url", "")
        PreferenceStore.getInstance().putInt("userVerifiedStatus", 0)
        PreferenceStore.getInstance().putString("icon", "")
        PreferenceStore.getInstance().putInt("type", 0)
        PreferenceStore.getInstance().putLong("expiredTime", 0)
        PreferenceStore.getInstance().putString("imgUrl", "")
        PreferenceStore.getInstance().putString("helperMessage", "")
        PreferenceStore.getInstance().putString("officialMessage", "")
        // With this flag false, isLoggedIn stays false even if an id and token are written again,
        // until the flag is set back to true.
        setRegisterLoginProcessState(false)
        setRedNameIcon("")
        // Dispatched after the profile keys above are reset but before the juvenile-mode settings
        // below are reset.
        AppEventHub.dispatch(LogoutListener())
        setOtherType(0)
        setExistJuvenileModePass(false)
        setJuvenileModeOpen(false)
        // -1 is also what juvenileModeDuration returns when the key is unset.
        setJuvenileModeDuration(-1L)
    }

    fun saveUserInfo(userInfo: UserInfo) {
        currentUser = userInfo
        // Read before "id" is overwritten below, so it still holds the previous account's id for
        // the existPass check.
        val lastUserId = userId
        // An empty token keeps the stored one, so saving a profile that carries no token leaves
        // isLoggedIn unchanged.
        if (!TextUtils.isEmpty(userInfo.token)) {
            PreferenceStore.getInstance().putString("token", userInfo.token)
        }
        PreferenceStore.getInstance().putLong("id", userInfo.id)
        PreferenceStore.getInstance().putLong("numNewId", userInfo.numId)
        PreferenceStore.getInstance().putString("nickname", userInfo.nickname)
        PreferenceStore.getInstance().putString("headimgUrl", userInfo.headimgUrl)
        PreferenceStore.getInstance().putLong("diamondBalance", userInfo.diamondBalance)
        PreferenceStore.getInstance().putInt("attentionTotal", userInfo.attentionTotal)
        PreferenceStore.getInstance().putInt("fanTotal", userInfo.fanTotal)
        PreferenceStore.getInstance().putInt("sex", userInfo.sex)
        // A zero or negative phone is stored as -1, the same value that clearUserData writes and
        // that getPhone falls back to.
        val phone = if (userInfo.phone > 0) userInfo.phone else -1L
        PreferenceStore.getInstance().putLong("phone", phone)
        // As with the token, an empty imPassword keeps the previously stored password.
        if (!TextUtils.isEmpty(userInfo.imPassword)) {
            PreferenceStore.getInstance().putString("im_password", userInfo.imPassword)
        }
        PreferenceStore.getInstance().putInt("platformLevel", userInfo.platformLevel)
        PreferenceStore.getInstance().putInt("wealthNum", userInfo.wealthNum)
        PreferenceStore.getInstance().putInt("wealthLevel", userInfo.wealthLevel)
        PreferenceStore.getInstance().putInt("charmNum", userInfo.charmNum)
        PreferenceStore.getInstance().putInt("charmLevel", userInfo.charmLevel)
        // Keeps a stored existPass of 1 while the same account saves again; a new id, or any other
        // stored value, takes userInfo.existPass. E.g. stored 1, same id, incoming 0 stays 1; a
        // different id with incoming 0 writes 0.
        if (userInfo.id != lastUserId || existPass != 1)
        {
            existPass = userInfo.existPass
        }
        PreferenceStore.getInstance().putInt("isoNum", userInfo.isoNum)
        PreferenceStore.getInstance().putInt("userVerifiedStatus", userInfo.userVerifiedStatus)
        //区域信息及贵族信息
        PreferenceStore.getInstance().putInt("nobleType", userInfo.nobleType)
        // Without a nobleConfig, the six status keys keep their previous values; headimgInfo below
        // resets its keys instead.
        if (userInfo.nobleConfig != null) {
            PreferenceStore.getInstance().putInt("cardStatus", userInfo.nobleConfig.cardStatus)
            PreferenceStore.getInstance().putInt("headimgStatus", userInfo.nobleConfig.headimgStatus)
            PreferenceStore.getInstance().putInt("medalStatus", userInfo.nobleConfig.medalStatus)
            PreferenceStore.getInstance().putInt("approachStatus", userInfo.nobleConfig.approachStatus)
            PreferenceStore.getInstance().putInt("vipStatus", userInfo.nobleConfig.vipStatus)
            PreferenceStore.getInstance().putInt("bubbleStatus", userInfo.nobleConfig.bubbleStatus)
        }
        if (userInfo.headimgInfo != null) {
            PreferenceStore.getInstance().putString("icon", userInfo.headimgInfo.icon)
            PreferenceStore.getInstance().putInt("type", userInfo.headimgInfo.type)
            PreferenceStore.getInstance().putLong("expiredTime", userInfo.headimgInfo.expiredTime)
            PreferenceStore.getInstance().putString("imgUrl", userInfo.headimgInfo.imgUrl)
        } else {
            PreferenceStore.getInstance().putString("icon", "")
            PreferenceStore.getInstance().putInt("type", 0)
            PreferenceStore.getInstance().putLong("expiredTime", 0)
            PreferenceStore.getInstance().putString("imgUrl", "")
        }
        //未成年信息
        val youngModeBean = userInfo.youthModeResp
        // Without youthModeResp, the juvenile-mode keys keep their previous values.
        if (youngModeBean != null) {
            // Only the exact string "1" sets the password flag, and only status 1 opens the mode;
            // any other value writes false.
            setExistJuvenileModePass("1" == youngModeBean.password)
            setJuvenileModeOpen(1 == youngModeBean.status)
            // Type 3 entries set the duration from getDescValue parsed as a Long, and type 2
            // entries store their text as the night time. Other types are ignored, and a later
            // entry of the same type overwrites an earlier one. Text that is not a whole number
            // makes toLong throw, which ends the save at that point.
            for (restriction in youngModeBean.restrictions) {
                when (restriction.type) {
                    3 -> setJuvenileModeDuration(
                        restriction.getDescValue().toLong()
                    )

                    2 -> setJuvenileModeNightTime(
                        restriction.getDescValue()
                    )

                    else -> {}
                }
            }
        }

        // Written last, through setRedNameIcon, so a null icon is stored as "".
        setRedNameIcon(userInfo.liangTypeIcon)
    }

    /**
     * Returns the stored id; if the store gives null, a random UUID is returned in its place. Only
     * setDeviceId writes this key.
     */
    val deviceId: String
        get() {
            var deviceId = PreferenceStore.getInstance().getString("deviceId")
            if (deviceId == null) deviceId = UUID.randomUUID().toString()
            return deviceId
        }

    fun setLiveProtocolChecked(check: Boolean) {
        PreferenceStore.getInstance().putBoolean("isCheckLiveProtocol", check)
    }

    val diamondBalanceText: String
        get() = PreferenceStore.getInstance().getLong("diamondBalance", 0).toString()

    /**
     * A null or empty argument is replaced by a random UUID, so the stored value is never empty.
     */
    fun setDeviceId(deviceId: String?) {
        var deviceId = deviceId
        deviceId = if (deviceId.isNullOrEmpty()) UUID.randomUUID().toString() else deviceId
        PreferenceStore.getInstance().putString("deviceId", deviceId)
    }

    /**
     * saveUserInfo reads this value in its account check, and clearUserData resets it to 0.
     */
    var existPass: Int
        get() = PreferenceStore.getInstance().getInt("existPass", 0)
        set(pass) {
            PreferenceStore.getInstance().putInt("existPass", pass)
        }

    /**
     * Per-account value keyed by the current userId; 0 when unset.
     */
    val freeGiftAddFailNum: Int
        get() = PreferenceStore.getInstance().getInt("freeGiftAddFailNum$userId", 0)

    fun setMarryFirst(status: Boolean) {
        PreferenceStore.getInstance().putBoolean("marryFirst", status)
    }

    val freeGiftCountDownTime: Long
        get() = PreferenceStore.getInstance().getLong("freeGiftCountDownTime$userId", 0)

    fun setFirstOpenAddFriendDialog(status: Boolean) {
        PreferenceStore.getInstance().putBoolean("FirstOpenAddFriendDialog", status)
    }

    /**
     * The stored value may hold several comma-separated URLs, and only the first is returned; e.g.
     * "a.jpg,b.jpg" gives "a.jpg".
     */
    val headImgUrl: String
        get() {
            val headimgUrl = PreferenceStore.getInstance().getString("headimgUrl")
            return if (headimgUrl.contains(",")) {
                headimgUrl.split(",")[0]
            } else {
                headimgUrl
            }
        }

    fun setFirstOpenMysteryMen(status: Boolean) {
        PreferenceStore.getInstance().putBoolean("firstOpenMysteryMen$userId", status)
    }

    /**
     * Returns 86 when unset, the same value that clearUserData writes.
     */
    val isoNum: Int
        get() = PreferenceStore.getInstance().getInt("isoNum", 86)

    fun setClearScreen(status: Boolean) {
        PreferenceStore.getInstance().putBoolean("clearScreen", status)
    }

    var imPassword: String
        get() = PreferenceStore.getInstance().getString("im_password")
        set(pass) {
            PreferenceStore.getInstance().putString("im_password", pass)
        }

    fun setSwitchLive(status: Boolean) {
        PreferenceStore.getInstance().putBoolean("switchLive", status)
    }

    var inviteCode: String
        get() = PreferenceStore.getInstance().getString("inviteCode", "")
        set(inviteCode) {
            PreferenceStore.getInstance().putString("inviteCode", inviteCode)
        }

    fun setFreeGiftAddFailNum(freeGiftAddFailNum: Int) {
        PreferenceStore.getInstance().putInt("freeGiftAddFailNum$userId", freeGiftAddFailNum)
    }

    /**
     * -1 when unset; saveUserInfo fills it from type 3 restrictions.
     */
    val juvenileModeDuration: Long
        get() = PreferenceStore.getInstance().getLong("juvenileModeDuration", -1)

    /**
     * Unlike the other string getters here, this passes null as the default, so callers get null
     * when nothing was stored.
     */
    var juvenileModeManageBean: String?
        get() = PreferenceStore.getInstance().getString("juvenileModeManageBean", null)
        set(json) = PreferenceStore.getInstance().putString("juvenileModeManageBean", json)

    fun setFreeGiftCountDownTime(count: Long) {
        PreferenceStore.getInstance().putLong("freeGiftCountDownTime$userId", count)
    }

    fun setHeadImgUrl(img: String) {
        PreferenceStore.getInstance().putString("headimgUrl", img)
    }

    fun getJuvenileModeNightTime(): String {
        return PreferenceStore.getInstance().getString("juvenileModeNightTime", "")
    }

    fun setIsoNum(code: Int) {
        PreferenceStore.getInstance().putInt("isoNum", code)
    }

    var lastRoomId: Long
        get() = PreferenceStore.getInstance().getLong("lastRoomId", 0)
        set(roomId) {
            PreferenceStore.getInstance().putLong("lastRoomId", roomId)
        }

    var lookOneMinuteTime: Long
        get() = PreferenceStore.getInstance().getLong("lookOneMinuteTime", 0)
        set(lookOneMinuteTime) {
            PreferenceStore.getInstance().putLong("lookOneMinuteTime", lookOneMinuteTime)
        }

    /**
     * Per-account flag that reads true until set otherwise for that userId.
     */
    var isLoveOpenAnimPlayed: Boolean
        get() = PreferenceStore.getInstance().getBoolean("loveOpenAnimState$userId", true)
        set(state) {
            PreferenceStore.getInstance().putBoolean("loveOpenAnimState$userId", state)
        }

    fun setFirstStartVoiceLiveGuide(isFirstStartVoiceLiveGuide: Boolean) {
        PreferenceStore.getInstance()
          .putBoolean("isFirstStartVoiceLiveGuide$userId", isFirstStartVoiceLiveGuide)
    }

    var nickname: String
        get() = PreferenceStore.getInstance().getString("nickname")
        set(nickName) {
            PreferenceStore.getInstance().putString("nickname", nickName)
        }

    fun setJuvenileModeDuration(time: Long) {
        PreferenceStore.getInstance().putLong("juvenileModeDuration", time)
    }

    /**
     * The userId is a prefix here rather than a suffix; e.g. id 42 uses the key "42nobleOpenType".
     */
    var nobleOpenType: Int
        get() = PreferenceStore.getInstance().getInt("$userId" + "nobleOpenType", 0)
        set(status) {
            PreferenceStore.getInstance().putInt("$userId" + "nobleOpenType", status)
        }

    fun getNobleType(): Int {
        return PreferenceStore.getInstance().getInt("nobleType", 0)
    }

    fun setJuvenileModeNightTime(scope: String) {
        PreferenceStore.getInstance().putString("juvenileModeNightTime", scope)
    }

    var numNewId: Long
        get() = PreferenceStore.getInstance().getLong("numNewId", 0)
        set(id) {
            PreferenceStore.getInstance().putLong("numNewId", id)
        }

    val isOpenMysteryManStatus: Boolean
        get() = PreferenceStore.getInstance().getBoolean("openMysteryManStatus$userId", false)

    fun setOtherType(type: Int) {
        PreferenceStore.getInstance().putInt("otherType", type)
    }

    /**
     * Returned as text, so a missing phone gives "-1".
     */
    fun getPhone(): String {
        return PreferenceStore.getInstance().getLong("phone", -1).toString()
    }

    val platformLevel: Int
        get() = PreferenceStore.getInstance().getInt("platformLevel", 0)

    val redNameIcon: String
        get() = PreferenceStore.getInstance().getString("redNameIcon", "")

    fun getToken(): String {
        return PreferenceStore.getInstance().getString("token")
    }

    /**
     * Only ever raises the stored type: with 3 stored, updateNobleType(2) changes nothing and
     * updateNobleType(4) writes 4.
     */
    fun updateNobleType(type: Int) {
        if (getNobleType() >= type) return
        PreferenceStore.getInstance().putInt("nobleType", type)
    }

    /**
     * Builds a new UserInfo from stored values on each call and never assigns currentUser; fields
     * not read here keep UserInfo's own defaults.
     */
    fun loadUserInfo(): UserInfo {
        val userInfo = UserInfo()
        userInfo.id = userId
        //旧版本可能以int或long保存numId
        val numId: Long = try {
            PreferenceStore.getInstance().getInt("numId", 0).toLong()
        } catch (e: Exception) {
            PreferenceStore.getInstance().getLong("numId", 0)
        }
        // A positive legacy value is moved to "numNewId" and the legacy key is removed. E.g. numId
        // 1234 becomes numNewId 1234; the next call finds 0 under "numId" and reads 1234 from
        // "numNewId".
        if (numId > 0) {
            numNewId = numId
            PreferenceStore.getInstance().remove("numId")
        }
        // The legacy value serves only as the fallback default when "numNewId" is unset.
        userInfo.numId = PreferenceStore.getInstance().getLong("numNewId", numId)
        userInfo.sex = PreferenceStore.getInstance().getInt("sex", 0)
        userInfo.token = getToken()
        userInfo.nickname = nickname
        userInfo.headimgUrl = headImgUrl
        userInfo.imPassword = imPassword
        // The fallback is the new object's own value, so an unset key leaves the UserInfo default
        // in place.
        userInfo.attentionTotal =
            PreferenceStore.getInstance().getInt("attentionTotal", userInfo.attentionTotal)
        userInfo.fanTotal = PreferenceStore.getInstance().getInt("fanTotal", userInfo.fanTotal)
        userInfo.diamondBalance =
            PreferenceStore.getInstance().getLong("diamondBalance", userInfo.diamondBalance)
        // Reads 1 when unset, while the platformLevel getter returns 0 for the same missing key.
        userInfo.platformLevel = PreferenceStore.getInstance().getInt("platformLevel", 1)
        userInfo.wealthNum = PreferenceStore.getInstance().getInt("wealthNum", 1)
        userInfo.wealthLevel = PreferenceStore.getInstance().getInt("wealthLevel", 1)
        userInfo.charmNum = PreferenceStore.getInstance().getInt("charmNum", 0)
        userInfo.charmLevel = PreferenceStore.getInstance().getInt("charmLevel", 0)
        userInfo.nobleType = PreferenceStore.getInstance().getInt("nobleType", 0)
        userInfo.cardStatus = PreferenceStore.getInstance().getInt("cardStatus", 0)
        userInfo.headimgStatus = PreferenceStore.getInstance().getInt("headimgStatus", 0)
        userInfo.medalStatus = PreferenceStore.getInstance().getInt("medalStatus", 0)
        userInfo.approachStatus = PreferenceStore.getInstance().getInt("approachStatus", 0)
        userInfo.vipStatus = PreferenceStore.getInstance().getInt("vipStatus", 0)
        userInfo.bubbleStatus = PreferenceStore.getInstance().getInt("bubbleStatus", 0)
        return userInfo
    }

    /**
     * Each per-account key in this object is built from this value; it is 0 when unset and after
     * clearUserData.
     */
    @JvmStatic
    val userId: Long
        get() = PreferenceStore.getInstance().getLong("id", 0)
}
