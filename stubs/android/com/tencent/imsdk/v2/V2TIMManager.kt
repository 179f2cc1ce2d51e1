// Stand-in for the Tencent IM SDK's com.tencent.imsdk.v2.V2TIMManager (a native SDK, not served here), with the members
// the app calls: init, login and logout, joining and quitting groups, the message and SDK listeners. While logged in it
// asks the stand-in backend (system property im.url, set by StubServer.start()) every 200 ms, off the main thread, for
// the custom messages of its user and of each joined group that came after the last it saw (for a group: since it
// joined), and hands each to the listeners on the main thread. A kick answer ends the login and tells the SDK
// listeners onKickedOffline. Without im.url a login receives nothing.
package com.tencent.imsdk.v2

import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.io.IOException
import java.net.URL
import java.net.URLEncoder
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArraySet
import kotlin.concurrent.timerTask

class V2TIMManager private constructor() {

    private val msgListeners = CopyOnWriteArraySet<V2TIMSimpleMsgListener>()
    private val sdkListeners = CopyOnWriteArraySet<V2TIMSDKListener>()
    /** Joined group -> how many of the server's messages came before the ones it still takes. */
    private val groups = ConcurrentHashMap<String, Int>()

    /** How many of the server's messages this client has been answered about. */
    @Volatile
    private var last = 0

    /** The poll timer of the current login; null when logged out. */
    @Volatile
    private var timer: Timer? = null
    private var loginUser: String? = null

    /** Starts the SDK afresh, as at process start: no login, no groups, no listeners. */
    fun initSDK(context: Context, sdkAppID: Int, config: V2TIMSDKConfig?): Boolean {
        endLogin()
        msgListeners.clear()
        sdkListeners.clear()
        return true
    }

    fun addIMSDKListener(listener: V2TIMSDKListener) {
        sdkListeners.add(listener)
    }

    fun addSimpleMsgListener(listener: V2TIMSimpleMsgListener) {
        msgListeners.add(listener)
    }

    fun removeSimpleMsgListener(listener: V2TIMSimpleMsgListener) {
        msgListeners.remove(listener)
    }

    /** The user logged in already stays logged in; another login ends first. */
    fun login(userID: String, userSig: String, callback: V2TIMCallback?) {
        if (userID != loginUser) endLogin()
        loginUser = userID
        val url = System.getProperty("im.url")
        if (url != null && timer == null) {
            val poller = Timer("im-poll", true)
            timer = poller
            poller.schedule(timerTask { poll(url, userID, poller) }, 0, POLL_MS)
        }
        callback?.onSuccess()
    }

    fun logout(callback: V2TIMCallback?) {
        endLogin()
        callback?.onSuccess()
    }

    fun joinGroup(groupID: String, message: String, callback: V2TIMCallback?) {
        groups.putIfAbsent(groupID, last)
        callback?.onSuccess()
    }

    fun quitGroup(groupID: String, callback: V2TIMCallback?) {
        groups.remove(groupID)
        callback?.onSuccess()
    }

    private fun endLogin() {
        timer?.cancel()
        timer = null
        loginUser = null
        groups.clear()
    }

    /**
     * One request on the timer's thread, which also moves on what was seen; what it brings is handled on the main
     * thread if that login still holds.
     */
    private fun poll(url: String, userID: String, poller: Timer) {
        val asked = HashMap(groups)
        val query = "messages?userId=" + URLEncoder.encode(userID, "UTF-8") + "&since=" + last +
            "&groups=" + URLEncoder.encode(asked.entries.joinToString(",") { it.key + ":" + it.value }, "UTF-8")
        val reply = try {
            JSONObject(URL(url + query).readText()).getJSONObject("data")
        } catch (e: IOException) {
            return // the server did not answer: asked again on the next tick
        }
        last = reply.getInt("last")
        asked.keys.forEach { groups.replace(it, last) }
        Handler(Looper.getMainLooper()).post {
            if (timer !== poller) return@post
            if (reply.optBoolean("kicked")) {
                endLogin()
                sdkListeners.forEach { it.onKickedOffline() }
                return@post
            }
            val messages = reply.getJSONArray("messages")
            for (i in 0 until messages.length()) deliver(messages.getJSONObject(i))
        }
    }

    private fun deliver(message: JSONObject) {
        val id = message.getString("id")
        val from = message.optString("from")
        val data = message.getString("data").toByteArray(Charsets.UTF_8)
        val group = message.optString("groupId")
        if (group.isEmpty()) {
            msgListeners.forEach { it.onRecvC2CCustomMessage(id, V2TIMUserInfo(from), data) }
        } else if (groups.containsKey(group)) {
            msgListeners.forEach { it.onRecvGroupCustomMessage(id, group, V2TIMGroupMemberInfo(from), data) }
        }
    }

    companion object {
        private const val POLL_MS = 200L
        private val instance = V2TIMManager()

        @JvmStatic
        fun getInstance(): V2TIMManager = instance
    }
}
