/*
 * Keeps two conversation summaries, a helper entry and an official entry, each stored as JSON in
 * PreferenceStore under a key that includes the current user id. When nothing is stored, the
 * getters build a default bean with a placeholder last message. Each update method loads the
 * stored bean or a new one, overwrites its display fields, date, unread total and last message,
 * saves it back, and then passes the saved bean to every registered listener. A separate boolean
 * flag records whether the helper dot shows, and setHelperDot must run before a new helper bean is
 * saved because it compares against the stored copy.
 */
package chat2

import com.privador.library.util.http.HttpErrorException
import com.privador.library.util.rx.RxTransformers
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.data.bean.ConversationBean.LastMessage
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean
import com.live.voice_room.bussness.chat.data.bean.SearchUserBean.UserBean
import com.live.voice_room.bussness.chat.data.bean.notice.AddFriendNotice
import com.live.voice_room.bussness.chat.data.bean.notice.OfficialNotice
import com.nanjg.nfgy.R
import friend.FriendApi
import json.JsonParser
import net.ApiObserver
import app.link.UserSession
import app.util.PreferenceStore
import app.util.ResourceStrings
import java.util.ArrayList

class ConversationManager {
    /**
     * Listeners are called in registration order, and addListener skips one that is already
     * present, so each listener is called at most once per change.
     */
    private val listeners: MutableList<ConversationListener> = ArrayList<ConversationListener>()

    interface ConversationListener {
        fun onConversationChanged(conversationBean: ConversationBean?)
    }

    fun addListener(listener: ConversationListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    /**
     * Holds the single shared manager; the Kotlin object is created on first access, which comes
     * through the companion's instance.
     */
    object SingletonHolder {
        val instance = ConversationManager()
    }


    /**
     * Returns the stored helper bean exactly as parsed; when nothing is stored or parsing throws,
     * it builds a default helper entry with zero unread count, zero last date and a placeholder
     * last message.
     */
    val helperConversation: ConversationBean
        get() {
            val json = PreferenceStore.getInstance().getString(helperKey)
            val bean: ConversationBean
            val msg: LastMessage
            if (json.isNullOrEmpty()) {
                bean = ConversationBean()
                bean.setNickname(ResourceStrings.getString(R.string.you_helper))
                bean.setHeadimgUrl("")
                bean.setHelperItem()
                bean.setLastDate(0)
                bean.setMUnreadTotal(0)
                msg = LastMessage()
            } else {
                try {
                    return JsonParser.parseObject(json, ConversationBean::class.java)
                } catch (e: Exception) {
                    bean = ConversationBean()
                    bean.setNickname(ResourceStrings.getString(R.string.you_helper))
                    bean.setHeadimgUrl("")
                    bean.setHelperItem()
                    bean.setLastDate(0)
                    bean.setMUnreadTotal(0)
                    msg = LastMessage()
                }
            }

            // Reached only for the default beans built above; a parsed bean keeps its own last
            // message.
            msg.setType(-1)
            msg.setMsgInfo(ResourceStrings.getString(R.string.message_empty))
            bean.setLastMessage(msg)
            return bean
        }

    /**
     * Reads false until setHelperDot has written the flag; unlike the two conversation keys, this
     * key is not per user.
     */
    val isHelperDotShown: Boolean
        get() = PreferenceStore.getInstance().getBoolean("helperMessageDot", false)

    /**
     * Each logged-in user reads and writes a separate entry, e.g. user id 42 gives
     * helperMessage42.
     */
    val helperKey: String
        get() = "helperMessage" + UserSession.userId

    /**
     * Builds the same default shape as the helper getter but marks it with setVShowItem; there is
     * no catch around parsing here, so any exception from parseObject reaches the caller.
     */
    val officialConversation: ConversationBean
        get() {
            val json = PreferenceStore.getInstance().getString(officialKey)
            val bean: ConversationBean
            if (json.isNullOrEmpty()) {
                bean = ConversationBean()
                bean.setNickname(ResourceStrings.getString(R.string.v_show_office))
                bean.setHeadimgUrl("")
                bean.setVShowItem()
                bean.setLastDate(0)
                bean.setMUnreadTotal(0)
                val msg = LastMessage()
                msg.setType(-1)
                msg.setMsgInfo(ResourceStrings.getString(R.string.message_empty))
                bean.setLastMessage(msg)
            } else {
                bean = JsonParser.parseObject(json, ConversationBean::class.java)
            }

            return bean
        }

    /**
     * Keyed by user id, like the helper key; every official method reads and writes under it.
     */
    val officialKey: String
        get() = "officialMessage" + UserSession.userId

    /**
     * Removing a listener that was never added does nothing.
     */
    fun removeListener(listener: ConversationListener) {
        if (listeners.contains(listener)) listeners.remove(listener)
    }

    /**
     * Replaces the helper entry with the bean as given, then passes that same instance to each
     * listener.
     */
    fun saveHelperConversation(conversationBean: ConversationBean) {
        PreferenceStore.getInstance()
            .putString(this.helperKey, JsonParser.toJSONString(conversationBean))
        for (listener in listeners) listener.onConversationChanged(conversationBean)
    }

    /**
     * A null userBean means there are no pending applies: the stored entry is blanked so the
     * helper getter falls back to its default, and listeners receive that default. Otherwise the
     * unread total is set to totalCount outright rather than incremented, and the last message
     * names the applicant.
     */
    fun onFriendApply(userBean: UserBean?, totalCount: Int) {
        if (userBean == null) {
            PreferenceStore.getInstance().putString(this.helperKey, "")
            for (listener in listeners) listener.onConversationChanged(this.helperConversation)
            return
        }
        val json = PreferenceStore.getInstance().getString(this.helperKey)
        // Fields not overwritten below are kept from the stored bean.
        val bean: ConversationBean = if (json
                .isNullOrEmpty()
        ) ConversationBean() else JsonParser.parseObject(
            json,
            ConversationBean::class.java
        )
        bean.setNickname(ResourceStrings.getString(R.string.you_helper))
        bean.setHeadimgUrl("2131689662")
        bean.setHelperItem()
        bean.setLastDate(userBean.getApplyTime())
        bean.setMUnreadTotal(totalCount)
        val msg = LastMessage()
        msg.setType(-1)
        msg.setMsgInfo(userBean.getNickname() + ResourceStrings.getString(R.string.add_you_friend))
        bean.setLastMessage(msg)
        val addFriend = AddFriendNotice()
        addFriend.setHeadimgUrl(userBean.getHeadimgUrl())
        addFriend.setNickname(userBean.getNickname())
        bean.setExtraInfo(JsonParser.toJSONString(addFriend))
        // Must come before the save below: setHelperDot compares this bean's extra info with the
        // stored entry's, so saving first would make them always equal and the dot would never be
        // set.
        setHelperDot(true, bean)
        PreferenceStore.getInstance().putString(this.helperKey, JsonParser.toJSONString(bean))
        for (listener in listeners) listener.onConversationChanged(bean)
    }


    /**
     * Unlike onFriendApply, this adds one to the stored unread total: a stored total of 3 becomes
     * 4, and with nothing stored it starts from whatever a new ConversationBean holds.
     */
    fun onAddFriendNotice(notice: AddFriendNotice) {
        val json = PreferenceStore.getInstance().getString(this.helperKey)
        val bean: ConversationBean = if (json
                .isNullOrEmpty()
        ) ConversationBean() else JsonParser.parseObject(
            json,
            ConversationBean::class.java
        )
        bean.setNickname(ResourceStrings.getString(R.string.you_helper))
        bean.setHeadimgUrl("2131689662")
        bean.setHelperItem()
        bean.setLastDate(notice.getOperateTime())
        bean.setMUnreadTotal(bean.getMUnreadTotal() + 1)
        val msg = LastMessage()
        msg.setType(-1)
        msg.setMsgInfo(notice.getNickname() + ResourceStrings.getString(R.string.add_you_friend))
        bean.setLastMessage(msg)
        // The whole notice becomes the extra info that setHelperDot then compares with the stored
        // entry.
        val extra = JsonParser.toJSONString(notice)
        bean.setExtraInfo(extra)
        setHelperDot(true, bean)
        PreferenceStore.getInstance().putString(this.helperKey, JsonParser.toJSONString(bean))
        for (listener in listeners) listener.onConversationChanged(bean)
    }


    /**
     * Turning the dot off always writes false. Turning it on is skipped when a helper entry is
     * stored and its extra info equals the given bean's, so a repeated notice leaves the flag as
     * it was, e.g. still false after an earlier setHelperDot(false, ...).
     */
    fun setHelperDot(toShow: Boolean, bean: ConversationBean?) {
        if (toShow) {
            val json = PreferenceStore.getInstance().getString(this.helperKey)
            if (!json.isEmpty() && JsonParser.parseObject(
                        json,
                        ConversationBean::class.java
                    )
                    .getExtraInfo() == bean?.getExtraInfo()
            ) return
        }
        PreferenceStore.getInstance().putBoolean("helperMessageDot", toShow)
    }

    /**
     * Adds a plain-text official message: the unread total grows by one, and any link set by an
     * earlier onOfficialNotice is cleared.
     */
    fun addOfficialMessage(time: Long, content: String) {
        val json = PreferenceStore.getInstance().getString(this.officialKey)
        val bean = if (json.isNullOrEmpty()) ConversationBean() else JsonParser.parseObject(
            json,
            ConversationBean::class.java
        )
        bean.setNickname(ResourceStrings.getString(R.string.v_show_office))
        bean.setHeadimgUrl("")
        bean.setVShowItem()
        bean.setLastDate(time)
        bean.setMUnreadTotal(bean.getMUnreadTotal() + 1)
        bean.setExtraLinker("")
        val msg = LastMessage()
        msg.setType(-1)
        msg.setMsgInfo(content)
        bean.setLastMessage(msg)

        PreferenceStore.getInstance().putString(this.officialKey, JsonParser.toJSONString(bean))
        for (listener in listeners) listener.onConversationChanged(bean)
    }

    /**
     * Overwrites the official entry with the bean as given and notifies listeners with it.
     */
    fun saveOfficialConversation(conversationBean: ConversationBean) {
        PreferenceStore.getInstance()
            .putString(officialKey, JsonParser.toJSONString(conversationBean))
        for (listener in listeners) listener.onConversationChanged(conversationBean)
    }

    /**
     * Works like addOfficialMessage, but the time, text and link all come from the notice.
     */
    fun onOfficialNotice(notice: OfficialNotice) {
        val json = PreferenceStore.getInstance().getString(officialKey)
        val bean: ConversationBean = if (json
                .isNullOrEmpty()
        ) ConversationBean() else JsonParser.parseObject(
            json,
            ConversationBean::class.java
        )
        bean.setNickname(ResourceStrings.getString(R.string.v_show_office))
        bean.setHeadimgUrl("")
        bean.setVShowItem()
        bean.setLastDate(notice.getMsgTime())
        bean.setMUnreadTotal(bean.getMUnreadTotal() + 1)
        // The notice must carry its nested official notice; the !! throws before anything is saved
        // if it is missing.
        val officialNotice = notice.getOfficialNotive()!!
        bean.setExtraLinker(officialNotice.getLinkUrl())
        val msg = LastMessage()
        msg.setType(-1)
        msg.setMsgInfo(notice.getMess())
        bean.setLastMessage(msg)
        PreferenceStore.getInstance().putString(officialKey, JsonParser.toJSONString(bean))
        for (listener in listeners) listener.onConversationChanged(bean)
    }

    fun fetchFriendApplies(listener: FriendSearch.FriendSearchListener) {
        // Returns without calling the listener when no user is logged in.
        if (!UserSession.isLoggedIn) return
        FriendApi.getApi().getApplyList(1, 1)
            .`as`(RxTransformers.autoDisposeCurrent<SearchUserBean>())
            .subscribe(object : ApiObserver<SearchUserBean>() {
                override fun onError(e: HttpErrorException) {
                    // Only error code 2 is handled: it clears the helper entry and reports zero,
                    // while any other error leaves both the entry and the listener untouched.
                    if (e.getCode() == 2) {
                        onFriendApply(null, 0)
                        listener.onResult(0)
                    }
                }

                public override fun onSuccess(t: SearchUserBean) {
                    // Requires a non-null result with at least one item; only the first applicant
                    // is shown, while the full total becomes the unread count.
                    onFriendApply(t.getResult()!!.get(0), t.getTotalCount())
                    // Caps the reported count at one: a total of 7 reports 1, 1 reports 1, and 0
                    // reports 0.
                    listener.onResult(if (t.getTotalCount() <= 1) t.getTotalCount() else 1)
                }
            })
    }

    companion object {
        val instance: ConversationManager
            get() = SingletonHolder.instance
    }
}
