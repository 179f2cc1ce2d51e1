/*
 * Tests the conversation list under Robolectric, logging users in through UserSession and pushing
 * messages through the stub server's im/send endpoint. openList logs a user in, builds
 * MainActivity, clicks its messages entry and builds ConversationListActivity from the intent
 * MainActivity started. rows() then reads each row back as one string. UserSession is shared
 * state, so each test ends logged out, and the test logs out again between its own phases.
 */
package com.live.voice_room

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.link.UserSession
import app.util.PreferenceStore
import com.live.voice_room.bussness.chat.view.activity.ConversationListActivity
import com.live.voice_room.bussness.im.ImMessageListener
import com.live.voice_room.bussness.user.userInfo.data.bean.UserInfo
import com.live.voice_room.main.view.activity.MainActivity
import com.nanjg.nfgy.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ConversationTest {

    init {
        // JUnit makes a new instance for each test method, so this runs before every test.
        StubServer.start()
    }

    @After
    fun logout() = UserSession.clearUserData()

    /**
     * userId is always 1001, so every message goes to that user whoever is logged in. data is
     * spliced in as raw JSON, not quoted: send(5, "{}") posts {"type":5,"data":{}}.
     */
    private fun send(type: Int, data: String) = post("im/send", "userId" to 1001, "data" to """{"type":$type,"data":$data}""")

    /** Logs that user in as the verify screen does, starts the main screen and opens the conversation list from it. */
    private fun openList(userId: Long): RecyclerView {
        UserSession.setRegisterLoginProcessState(true)
        UserSession.saveUser(UserInfo().apply { id = userId; token = "tok-$userId" })
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { true }
        // The click makes MainActivity start an activity. nextStartedActivity takes that intent,
        // so the list screen gets the same extras.
        main.getLiveCenterView().findViewById<View>(R.id.tv_live_center_messages).performClick()
        val list = Robolectric.buildActivity(ConversationListActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        return list.findViewById<RecyclerView>(R.id.rv_conversations)
    }

    /** Each row's name, message, time, unread count (or "-") and dot (or "-"). */
    private fun RecyclerView.rows(): List<String> {
        // Exact measure and layout make the RecyclerView bind its rows;
        // findViewHolderForAdapterPosition then finds them. Every row must fit in 1600 px, or the
        // !! below throws.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1600)
        return (0 until adapter!!.itemCount).map { i ->
            val row = findViewHolderForAdapterPosition(i)!!.itemView
            fun text(id: Int) = row.findViewById<TextView>(id).let { if (it.visibility == View.VISIBLE) it.text else "-" }
            listOf(text(R.id.tv_conversation_name), text(R.id.tv_conversation_message), text(R.id.tv_conversation_time),
                text(R.id.tv_conversation_unread), if (row.findViewById<View>(R.id.v_conversation_dot).visibility == View.VISIBLE) "dot" else "-")
                .joinToString(" | ")
        }
    }

    @Test
    fun friendAppliesAndOfficialNoticesSentToTheUserShowInItsListOnly() {
        val list = openList(1001)
        // The apply list reports totalCount 3, and one add-friend notice follows it; the helper
        // row is expected to show 4 unread.
        send(ImMessageListener.TYPE_FRIEND_APPLY, """{"result":[{"userId":1301,"nickname":"Zoe","applyTime":1765886400000}],"totalCount":3}""")
        send(ImMessageListener.TYPE_ADD_FRIEND, """{"nickname":"Ray","operateTime":1765886400000}""")
        send(ImMessageListener.TYPE_OFFICIAL, """{"msgTime":1765886400000,"mess":"Welcome aboard","officialNotive":{"linkUrl":"hihi:video"}}""")
        val expected = listOf("Friend helper | Ray wants to add you as a friend | 2025-12-16 | 4 | dot",
            "Official | Welcome aboard | 2025-12-16 | 1 | -")
        // Messages come back from the server asynchronously, so this polls until the rows match.
        waitFor { list.rows() == expected }

        UserSession.clearUserData()
        val other = openList(1002).rows()
        assertFalse(other.toString(), other.any { "Ray" in it || "Welcome" in it })
        // Index 1 is the official row. For the second user it holds only its default text, with no
        // time, unread count or dot.
        assertEquals("Official | No messages yet |  | - | -", other[1])

        UserSession.clearUserData()
        send(ImMessageListener.TYPE_OFFICIAL, """{"msgTime":1765886400000,"mess":"Missed","officialNotive":{}}""")
        // Real sleep, so a notice sent while logged out has time to arrive before the stores are
        // checked.
        Thread.sleep(600)
        waitFor { true }
        // The notice received with nobody logged in must not be stored under either key.
        assertEquals("" to "", PreferenceStore.getInstance().getString("helperMessage0") to PreferenceStore.getInstance().getString("officialMessage0"))
    }
}
