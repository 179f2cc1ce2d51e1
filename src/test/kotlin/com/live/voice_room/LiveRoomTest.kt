/*
 * Runs the live room screens under Robolectric against StubServer, entering rooms either through
 * LiveStartHelperNew or by tapping the live centre tab of MainActivity. Every activity a test
 * builds goes into controllers, and close() pauses, stops and destroys each one. Before each test,
 * reset() clears the room, switch and statistics singletons and stores user 1001 with a token.
 * Server-side events reach the room through posts to the server's im/send and im/kick endpoints,
 * and the tests wait for their effects on the main looper. Assertions read the views, dialogs and
 * fragments the screens show, plus the state kept by LiveRoomManager, LiveSwitchManager,
 * LiveRoomController and UserSession.
 */
package com.live.voice_room

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.effects.LivePermissionHandler
import app.link.UserSession
import app.util.PreferenceStore
import banner.PacketHolder
import com.live.voice_room.bussness.im.ImMessageListener
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.bean.LiveBanIM
import com.live.voice_room.bussness.live.data.bean.LiveHandoverList
import com.live.voice_room.bussness.live.features.box.BoxMainDialog
import com.live.voice_room.bussness.live.features.love.LoveNewMainDialog
import com.live.voice_room.bussness.live.features.rank.LiveRankFragment
import com.live.voice_room.bussness.live.features.rank.LiveRankVpFragment
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveSettingManager
import com.live.voice_room.bussness.live.manager.LiveStatisticsManager
import com.live.voice_room.bussness.live.manager.LiveSwitchManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.live.view.dialog.WebCenterDialog
import com.live.voice_room.bussness.live.view.dialog.gift.GiftNewDialog
import com.live.voice_room.event.LivePremissionReqBus
import com.live.voice_room.event.LivePremissionResBus
import com.live.voice_room.main.view.activity.MainActivity
import com.nanjg.nfgy.R
import com.privador.library.ui.dialog.tips.TipsDialog
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import io.reactivex.Observable
import live.room.LiveRoomController
import live.tips.LiveTipsDialogs
import live.tips.NobleTitles
import me.ActivityHolder
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LiveRoomTest {

    companion object {
        /**
         * Starts the shared StubServer once for the class; ownRoomMakesTheUserItsAnchorAndOpensIt
         * calls start() again to read its data.
         */
        @BeforeClass @JvmStatic
        fun server() {
            StubServer.start()
        }
    }

    /**
     * EventBus subscriber that keeps every permission answer in arrival order;
     * permissionRequestsAskTheCurrentScreenAndAnswer registers it and compares the list.
     */
    class Results {
        val got = mutableListOf<LivePremissionResBus>()
        @Subscribe fun on(e: LivePremissionResBus) { got.add(e) }
    }

    /**
     * Each built activity is added here so that close() can tear it down;
     * removedFromTheRoomLeavesItAndKickedOfflineLogsOut relies on MainActivity sitting at index 0
     * and the room at index 1.
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * A getter, so it is read on each use and always returns the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        // Clears singletons a previous test may have left set: LiveRoomManager and
        // LiveSwitchManager would otherwise keep the last room and neighbour list, and sumTime
        // would keep the counted watch time.
        ActivityHolder.getInstance().finishAll()
        LiveRoomManager.getInstance().onDestroy()
        LiveSwitchManager.getInstance().destroy()
        LiveStatisticsManager.getInstance().sumTime = 0
        // Stores user 1001 with a token as the logged-in user; the direct IM messages in the
        // removal test address this id.
        PreferenceStore.getInstance().putLong("id", 1001)
        PreferenceStore.getInstance().putString("token", "tok-123")
    }

    @After
    fun close() {
        // Walks each controller through pause, stop and destroy, so no activity built in this test
        // stays resumed into the next.
        controllers.forEach { it.pause().stop().destroy() }
    }

    /**
     * Runs the main-looper tasks due within the given milliseconds; with the default of 0 only
     * tasks already due run, so delayed panels stay pending.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Enters the room as the app does and shows the room screen it opens. */
    private fun enter(roomId: Long, setup: (LiveStartConfigBuilder) -> Unit = {}): LiveNewActivity {
        // The setup block runs after roomId is set, so it can add action, gift or ban data for the
        // test.
        val builder = LiveStartConfigBuilder().also { it.roomId = roomId; setup(it) }
        LiveStartHelperNew.startLive(app, builder)
        // startLive only starts an intent; the activity is then built from that intent, so the
        // room sees the same extras the app passes.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LiveNewActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(LiveNewActivity::class.java, intent).setup().also { controllers += it }.get()
    }

    /** Taps the room at that place of the live centre tab's list; the intent it starts. */
    private fun tapRoom(main: MainActivity, position: Int): Intent {
        val list: RecyclerView = main.getLiveCenterView().findViewById<HRefreshRecyclerLayout>(R.id.refresh_live_center).recyclerView
        // RecyclerView binds no view holders before it is measured and laid out, so without the
        // 1080 by 1600 layout the lookup by position would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1600)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        return shadowOf(main).nextStartedActivity
    }

    /** Starts the app's main screen (which logs in to IM) and enters the room at that place of the live centre tab. */
    private fun enterFromTab(position: Int): LiveNewActivity {
        // MainActivity goes into controllers just before the room, since it stays under the room.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers += it }.get()
        idle()
        return Robolectric.buildActivity(LiveNewActivity::class.java, tapRoom(main, position)).setup().also { controllers += it }.get()
    }

    /**
     * Posts to the server's im/send as sender 3001 in the room's group, wrapping the message type
     * and data in one JSON object; data defaults to an empty object.
     */
    private fun sendToRoom(roomId: Long, type: Int, data: String = "{}") =
        post("im/send", "groupId" to roomId, "from" to 3001, "data" to """{"type":$type,"data":$data}""")

    /** The newest tips dialog's view, once it shows that text. */
    private fun tips(activity: FragmentActivity, text: Int): View {
        var shown: View? = null
        // Each pass of the block records the newest TipsDialog's view and reports whether its
        // content matches the text, so the returned view is the one that matched.
        waitFor {
            shown = activity.supportFragmentManager.fragments.filterIsInstance<TipsDialog>().lastOrNull()?.view
            shown?.findViewById<TextView>(R.id.tv_tips_content)?.text == activity.getString(text)
        }
        return shown!!
    }

    private fun LiveNewActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun FragmentManager.has(tag: String) = findFragmentByTag(tag) != null

    private fun screenTexts(activity: LiveNewActivity): List<String> {
        // Each child of the public screen is read as a TextView, so the list follows the order in
        // which messages were added.
        val screen = activity.getPublicScreenView()
        return (0 until screen.childCount).map { (screen.getChildAt(it) as TextView).text.toString() }
    }

    /**
     * Collects texts depth-first: a TextView, buttons included, gives its own text, a group gives
     * its children's texts in order, and any other view gives nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun enteringAnotherRoomShowsItTimesTheWatchAndOpensTheBox() {
        val room = enter(2001) { it.action = 2 }
        assertEquals("Evening Chat", room.text(R.id.tv_live_title))
        assertEquals("Luna", room.text(R.id.tv_live_anchor))
        val manager = LiveRoomManager.getInstance()
        assertEquals(2, manager.role)
        assertEquals(2001L, manager.roomId)
        assertEquals(2001L, UserSession.lastRoomId)
        assertEquals(180L, UserSession.freeGiftCountDownTime)
        assertTrue(room.getMediaPlayerView().isPlaying)
        assertFalse(room.supportFragmentManager.has(BoxMainDialog::class.java.name))
        // The box dialog is posted with a delay: it is absent straight after entry and present
        // after 200 ms.
        idle(200)
        assertTrue(room.supportFragmentManager.has(BoxMainDialog::class.java.name))
        assertEquals(0, LiveStatisticsManager.getInstance().sumTime)
        // 200 ms plus 2800 ms is 3000 ms in the room, which the statistics count as 3; at 200 ms
        // the count was still 0.
        idle(2800)
        assertEquals(3, LiveStatisticsManager.getInstance().sumTime)
    }

    @Test
    fun ownRoomMakesTheUserItsAnchorAndOpensIt() {
        UserSession.lastRoomId = 0
        // Entering room 2007 makes the user its anchor; unlike entering another room, lastRoomId
        // stays 0 and no watch time is counted.
        enter(2007)
        val manager = LiveRoomManager.getInstance()
        assertTrue(manager.isAnchor)
        assertTrue(LiveSettingManager.getInstance().isRoomPassword)
        assertEquals(0L, UserSession.lastRoomId)
        idle(2000)
        assertEquals(0, LiveStatisticsManager.getInstance().sumTime)
        // The server's list of rooms then marks 2007 as open.
        assertTrue(StubServer.start().data["live:rooms"]!!.asJsonArray.first { it.asJsonObject["roomId"].asLong == 2007L }
            .asJsonObject["open"].asBoolean)
    }

    @Test
    fun blacklistedRoomShowsOnlyItsNotice() {
        // The blacklisted room shows its notice but leaves roomId and role at 0.
        val room = enter(2006)
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.tv_live_black).visibility)
        assertEquals(0L, LiveRoomManager.getInstance().roomId)
        assertEquals(0, LiveRoomManager.getInstance().role)
    }

    @Test
    fun guildRoomShowsTheGuildAnchorAndAFailedGuildClosesTheRoom() {
        val room = enter(2004)
        assertEquals("Nova", LiveRoomManager.getInstance().roomInfo!!.liveUserInfo!!.nickname)
        assertEquals("Nova", room.text(R.id.tv_live_anchor))
        assertEquals("Star Guild", LiveRoomManager.getInstance().guildRoomInfo!!.guildName)

        // Room 2009's guild request fails, so the entry shows the toast, finishes the screen and
        // clears roomInfo.
        val closed = enter(2009)
        assertEquals("The guild room is closed", ShadowToast.getTextOfLatestToast())
        assertTrue(closed.isFinishing)
        assertNull(LiveRoomManager.getInstance().roomInfo)
    }

    @Test
    fun marryRoomShowsItsPageOnTheFirstEntryOnly() {
        // The first entry shows the WebCenterDialog and clears the marryFirst flag, so the second
        // entry shows none.
        PreferenceStore.getInstance().putBoolean("marryFirst", true)
        val room = enter(2003)
        idle()
        assertTrue(room.supportFragmentManager.has(WebCenterDialog::class.java.name))
        assertFalse(UserSession.isMarryFirst)
        val again = enter(2003)
        idle()
        assertFalse(again.supportFragmentManager.has(WebCenterDialog::class.java.name))
    }

    @Test
    fun actionsOpenTheirPanelsAfterTheirDelay() {
        // Action 3 opens the love panel within 200 ms; action 4 opens the gift panel within 400
        // ms, with the receiver and gift id taken from openGiftExt.
        val love = enter(2002) { it.action = 3 }
        assertFalse(love.supportFragmentManager.has(LoveNewMainDialog::class.java.name))
        idle(200)
        assertTrue(love.supportFragmentManager.has(LoveNewMainDialog::class.java.name))
        val gift = enter(2002) {
            it.action = 4
            it.openGiftExt = LiveStartConfigBuilder.OpenGiftExt().apply { giftId = 7; receiveUserId = 3002; receiveUserName = "Kai" }
        }
        assertFalse(gift.supportFragmentManager.has(GiftNewDialog::class.java.name))
        idle(400)
        val dialog = gift.supportFragmentManager.findFragmentByTag(GiftNewDialog::class.java.name) as GiftNewDialog
        assertEquals(2002L, dialog.roomId)
        assertEquals(3002L, dialog.receiveUserId)
        assertEquals("To Kai · gift 7", dialog.requireView().findViewById<TextView>(R.id.tv_panel_content).text.toString())
    }

    @Test
    fun chatBanNoticeReachesThePublicScreenAfterEntering() {
        // The ban notice is held back: the public screen is empty at entry, and after 800 ms it
        // shows the fixed ban line followed by the content, which also becomes the notice.
        val room = enter(2002) { it.liveBanIM = LiveBanIM().apply { content = "Banned until 20:00" } }
        assertTrue(screenTexts(room).isEmpty())
        idle(800)
        assertEquals(listOf(room.getString(R.string.live_ban_im), "Banned until 20:00"), screenTexts(room))
        assertEquals("Banned until 20:00", room.text(R.id.tv_live_notice))
    }

    @Test
    fun swipingUsesTheNeighbourListAndAnEmptyListStopsIt() {
        // Room 2003 sits at index 2 of the five neighbours, so switchBy(1) moves to index 3, room
        // 2004.
        val room = enter(2003)
        assertEquals(listOf(2001L, 2002L, 2003L, 2004L, 2005L), room.handoverList.map { it.roomId })
        assertEquals(2, room.handoverIndex)
        room.switchBy(1)
        assertEquals("Guild Stage", room.text(R.id.tv_live_title))
        assertEquals(3, room.handoverIndex)

        val switch = LiveSwitchManager.getInstance()
        // before takes entries 0 to 2 and after takes entries from 4 on, leaving out the current
        // room at index 3; handing over this same list leaves the room's list unchanged.
        val same = LiveHandoverList().apply { before = switch.handoverList.take(3); after = switch.handoverList.drop(4) }
        val before = room.handoverList
        switch.switchHandoverList(same)
        assertEquals(before, room.handoverList)
        // Adding 2999 to after changes the list, and the room's list then ends with it.
        same.after = same.after!! + LiveHandoverList.LiveInfo().apply { roomId = 2999 }
        switch.switchHandoverList(same)
        assertEquals(2999L, room.handoverList.last().roomId)

        // Room 2008 has an empty neighbour list, so the room disables switching and shows the
        // live_list_empty tips.
        switch.checkHandoverList(2008)
        idle()
        assertFalse(room.switchEnabled)
        val empty = room.supportFragmentManager.findFragmentByTag(TipsDialog::class.java.name) as TipsDialog
        assertEquals(room.getString(R.string.live_list_empty), empty.requireView().findViewById<TextView>(R.id.tv_tips_content).text)

        // destroy empties the room's list and sets its index to -2.
        switch.destroy()
        assertEquals(-2, room.handoverIndex)
        assertTrue(room.handoverList.isEmpty())
    }

    @Test
    fun paidRoomIsSecureUntilTheControllerReleases() {
        val room = enter(2005)
        val controller = LiveRoomController.getInstance()
        assertTrue(controller.isPaidRoom())
        assertTrue(room.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        var ran = false
        // A task due at 1000 ms, a never-ending subscription and a countdown of 30 give release()
        // something to undo; idling 2000 ms shows the task was removed rather than run.
        controller.handler = Handler(Looper.getMainLooper()).apply { postDelayed({ ran = true }, 1000) }
        controller.countdownDisposable = Observable.never<Int>().subscribe()
        controller.countdownSeconds = 30
        controller.release()
        idle(2000)
        assertFalse(ran)
        assertTrue(controller.countdownDisposable!!.isDisposed)
        assertEquals(0, controller.countdownSeconds)
        assertFalse(controller.isPaidRoom())
        assertEquals(0, room.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
    }

    @Test
    fun tipsDialogsShowTheirTextsAndReportTheTappedButton() {
        // A bare room screen hosts the dialogs; no room is entered.
        val host = Robolectric.buildActivity(LiveNewActivity::class.java).setup().also { controllers += it }.get()
        val fm = host.supportFragmentManager
        val s = { id: Int -> host.getString(id) }
        // Each case pairs a show call with its expected title, content text id and button text ids
        // in row order.
        data class Case(val show: (TipsDialog.OnBtnClickListener) -> Unit, val title: String, val content: Int, val buttons: List<Int>)
        val cases = listOf(
            Case({ LiveTipsDialogs.showAuthRequiredDialog(fm, it) }, "", R.string.other_no_authentication, listOf(R.string.cancel, R.string.voice_link)),
            Case({ LiveTipsDialogs.showZeroCountDialog(fm, it) }, "", R.string.count_zero_info, listOf(R.string.cancel, R.string.ok)),
            Case({ LiveTipsDialogs.showLeaveChargeRoomDialog(fm, it) }, "", R.string.leave_charge_room_tip, listOf(R.string.leave, R.string.cancel)),
            Case({ LiveTipsDialogs.showCloseRoomDialog(fm, it) }, "", R.string.are_you_leave_room, listOf(R.string.cancel, R.string.ok)),
            Case({ LiveTipsDialogs.showClearListDialog(fm, it) }, "", R.string.are_you_clear_list, listOf(R.string.cancel, R.string.timepicker_finish)),
            Case({ LiveTipsDialogs.showLiveAuthDialog(fm, it) }, "", R.string.live_need_authentication, listOf(R.string.cancel, R.string.go_authentication)),
            Case({ LiveTipsDialogs.showGoAuthDialog(fm, it) }, "", R.string.no_authentication_please_go, listOf(R.string.cancel, R.string.go_authentication)),
            Case({ LiveTipsDialogs.showDownLinkDialog(fm, it) }, s(R.string.prompt), R.string.are_you_sure_down_linker, listOf(R.string.cancel, R.string.ok)),
            Case({ LiveTipsDialogs.showKickedOfflineDialog(fm, it) }, "", R.string.kicked_offline, listOf(R.string.timepicker_finish)),
            Case({ LiveTipsDialogs.showRoomInfoDialog(fm, it) }, "", R.string.tick_room_info, listOf(R.string.timepicker_finish)),
        )
        for (case in cases) {
            var tapped = -1
            // The listener records the index of the tapped button.
            case.show(TipsDialog.OnBtnClickListener { tapped = it })
            idle()
            val dialog = fm.findFragmentByTag(TipsDialog::class.java.name) as TipsDialog
            val view = dialog.requireView()
            assertEquals(case.title, view.findViewById<TextView>(R.id.tv_tips_title).text.toString())
            val content = view.findViewById<TextView>(R.id.tv_tips_content)
            assertEquals(s(case.content), content.text.toString())
            assertEquals(Gravity.CENTER, content.gravity)
            val row = view.findViewById<LinearLayout>(R.id.ll_tips_buttons)
            assertEquals(case.buttons.map(s), texts(row))
            // Only the kicked-offline dialog is not cancelable.
            assertEquals(case.content != R.string.kicked_offline, dialog.isCancelable)
            if (case.content == R.string.leave_charge_room_tip) {
                // The leave-charge dialog colours its first and second buttons with these two ARGB
                // values.
                assertEquals(listOf(0xFFFF2450.toInt(), 0xFF212122.toInt()), (0..1).map { (row.getChildAt(it) as TextView).currentTextColor })
            }
            // Tapping the last button must report its index, the button count minus one, to the
            // listener.
            row.getChildAt(case.buttons.size - 1).performClick()
            idle()
            assertEquals(case.buttons.size - 1, tapped)
        }
        // After init with role 1 and room 2007, the close-room dialog shows str_close_live_room
        // instead of are_you_leave_room.
        LiveRoomManager.getInstance().init(1, 2007)
        LiveTipsDialogs.showCloseRoomDialog(fm) {}
        idle()
        val anchor = fm.findFragmentByTag(TipsDialog::class.java.name) as TipsDialog
        assertEquals(s(R.string.str_close_live_room), anchor.requireView().findViewById<TextView>(R.id.tv_tips_content).text.toString())
    }

    @Test
    fun nobleTiersOneToFiveHaveTitlesOthersNone() {
        // A room screen is set up before the titles are read.
        Robolectric.buildActivity(LiveNewActivity::class.java).setup().also { controllers += it }
        // Tiers 1 to 5 give titles, while tiers 0 and 6 give an empty string.
        assertEquals(listOf("", "Lv.1 Knight", "Lv.2 Baron", "Lv.3 Count", "Lv.4 Marquis", "Lv.5 Duke", ""), (0..6).map { NobleTitles.getNobleTitle(it) })
        assertEquals("Duke", NobleTitles.getNobleDescription(5))
        assertEquals("", NobleTitles.getNobleDescription(6))
    }

    private fun openRank(room: LiveNewActivity, button: Int): LiveRankVpFragment {
        // Taps a rank button and returns the panel shown under RANK_TAG, laying out its pager at
        // 1080 by 1200 so that ViewPager2 creates the page fragments.
        room.findViewById<View>(button).performClick()
        idle()
        val panel = room.supportFragmentManager.findFragmentByTag(LiveNewActivity.RANK_TAG) as LiveRankVpFragment
        val pager = panel.requireView().findViewById<ViewPager2>(R.id.viewPagerRank)
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 1080, 1200)
        idle()
        return panel
    }

    @Test
    fun rankPanelTabsFollowTheRoomTypeAndPagesLoadTheirLists() {
        val video = enter(2001)
        val scene = openRank(video, R.id.btn_live_rank)
        // Room 2001's rank panel has three tabs with rankType 4, 1 and 2, and its first page lists
        // one user.
        assertEquals(listOf("This live", "Day", "Week"), texts(scene.requireView().findViewById(R.id.magicIndicator)))
        assertEquals(listOf(4, 1, 2), scene.fragments.map { it.requireArguments().getInt("rankType") })
        assertEquals(listOf("Cleo"), (scene.fragments[0] as LiveRankFragment).adapter.data.map { it.nickname })

        val voice = enter(2002)
        // Room 2002's popularity button opens day, week and month tabs with rankType 1, 2 and 3,
        // each with rankTypeVp 1 and the popularity title image.
        val popularity = openRank(voice, R.id.btn_live_popularity)
        assertEquals(listOf("Day", "Week", "Month"), texts(popularity.requireView().findViewById(R.id.magicIndicator)))
        assertEquals(listOf(1, 2, 3), popularity.fragments.map { it.requireArguments().getInt("rankType") })
        assertEquals(listOf(1, 1, 1), popularity.fragments.map { it.requireArguments().getInt("rankTypeVp") })
        val title = popularity.requireView().findViewById<AppCompatImageView>(R.id.ivRankTitle)
        assertEquals(R.mipmap.ic_rank_popularity, shadowOf(title.drawable).createdFromResId)
        assertEquals(listOf("Luna", "Kai"), (popularity.fragments[0] as LiveRankFragment).adapter.data.map { it.nickname })
    }

    @Test
    fun liveCentreTabListsRoomsRefreshesAndEntersATappedRoom() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers += it }.get()
        idle()
        val center = main.getLiveCenterView()
        // A non-null parent shows that the live centre view is attached to the main screen.
        assertNotNull(center.parent)
        assertEquals(listOf("Evening Chat", "Music Corner", "Wedding Hall", "Guild Stage", "Paid Show"), center.adapter.data.map { it.roomName })
        // The tab label carries the room count, 5 here.
        assertEquals("Live (5)", main.findViewById<RadioButton>(R.id.rb_main_live).text.toString())
        assertEquals(main.getString(R.string.live_center_title), center.findViewById<TextView>(R.id.tv_live_center_title).text.toString())
        assertEquals(View.GONE, center.findViewById<View>(R.id.tv_live_center_empty).visibility)

        val refresh = center.findViewById<com.privador.library.widget.refresh.HRefreshRecyclerLayout>(R.id.refresh_live_center)
        // Emptying the adapter and then refreshing shows that the refresh reloads all five rooms
        // before returning and ends the refreshing state.
        center.adapter.setList(emptyList())
        refresh.autoRefresh()
        assertEquals(5, center.adapter.data.size)
        assertFalse(refresh.isRefreshing)

        // Position 1 is the second room, 2002, which the started intent's builder carries.
        val started = tapRoom(main, 1)
        assertEquals(LiveNewActivity::class.java.name, started.component!!.className)
        assertEquals(2002L, (started.getSerializableExtra("liveStartConfigBuilder") as LiveStartConfigBuilder).roomId)
    }

    @Test
    fun permissionRequestsAskTheCurrentScreenAndAnswer() {
        val results = Results().also { EventBus.getDefault().register(it) }
        // try/finally unregisters the collector even when an assertion fails, so it receives no
        // events from later tests.
        try {
            val room = Robolectric.buildActivity(LiveNewActivity::class.java).setup().also { controllers += it }.get()
            // An already granted permission is answered at once with true and the same request
            // code 7.
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
            EventBus.getDefault().post(LivePremissionReqBus(arrayOf(Manifest.permission.RECORD_AUDIO), 7))
            assertEquals(listOf(LivePremissionResBus(true, 7)), results.got)

            shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
            // A denied permission goes through the request fragment; deny() feeds it a denied
            // result for request 8 and idles for the answer.
            fun deny() {
                EventBus.getDefault().post(LivePremissionReqBus(arrayOf(Manifest.permission.CAMERA), 8))
                val asker = room.supportFragmentManager.findFragmentByTag(permission.PermissionRequest.RequestFragment::class.java.name)!!
                @Suppress("DEPRECATION")
                asker.onRequestPermissionsResult(1, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
                idle()
            }
            deny()
            assertEquals(LivePremissionResBus(false, 8), results.got.last())

            // With a rationale to show, the denial still answers false and also shows the
            // request_permission_fail tips.
            room.packageManager.let { shadowOf(it).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true) }
            deny()
            // results.got now holds three answers: 7 granted, then two denials for 8.
            assertEquals(listOf(LivePremissionResBus(false, 8), LivePremissionResBus(false, 8)), results.got.drop(1))
            val tips = room.supportFragmentManager.findFragmentByTag(TipsDialog::class.java.name) as TipsDialog
            assertEquals(room.getString(R.string.request_permission_fail), tips.requireView().findViewById<TextView>(R.id.tv_tips_content).text)
            // Calling register() again must not answer a request twice, so request 9 gets exactly
            // one answer.
            LivePermissionHandler.register()
            EventBus.getDefault().post(LivePremissionReqBus(arrayOf(Manifest.permission.RECORD_AUDIO), 9))
            assertEquals(1, results.got.count { it.reqCode == 9 })
        } finally {
            EventBus.getDefault().unregister(results)
        }
    }

    @Test
    fun switchingFromAPaidRoomClearsWhatItSet() {
        // Position 4 is the paid room, entered from the tab with the secure flag set on the
        // window.
        val room = enterFromTab(4)
        val controller = LiveRoomController.getInstance()
        assertTrue(room.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
        controller.countdownSeconds = 30
        // Starting a room from inside the room screen switches that same screen to room 2002,
        // which clears the secure flag and the countdown.
        LiveStartHelperNew.startLive(room, LiveStartConfigBuilder().apply { roomId = 2002 })
        idle()
        assertEquals("Music Corner", room.text(R.id.tv_live_title))
        assertEquals(0, room.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE)
        assertEquals(0, controller.countdownSeconds)
        // Switching to the blacklisted room 2006 shows its notice and clears the previous room's
        // anchor, count and seats.
        LiveStartHelperNew.startLive(room, LiveStartConfigBuilder().apply { roomId = 2006 })
        idle()
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.tv_live_black).visibility)
        assertEquals(listOf("", ""), listOf(room.text(R.id.tv_live_anchor), room.text(R.id.tv_live_count)))
        assertEquals(0, room.findViewById<ViewGroup>(R.id.ll_live_seats).childCount)
    }

    @Test
    fun aGiftFliesToTheAnchorAndItsReceiversSeats() {
        val room = enterFromTab(1)
        // Room 2002 has three entries in the linker's image list.
        assertEquals(3, LiveVoiceLinkerManager.getInstance().userImgLocalList.size)
        val content = room.findViewById<ViewGroup>(android.R.id.content)
        sendToRoom(2002, ImMessageListener.TYPE_GIFT, """{"giveUserId":3001,"receiveUserIds":[3101],"iconUrl":"g.png"}""")
        // The first gift adds one view over the content, with two children for its targets.
        waitFor { content.childCount == 2 }
        assertEquals(2, (content.getChildAt(1) as ViewGroup).childCount)
        // a combo's hits fly on the window's overlay, which empties when they land
        val decor = room.window.decorView as ViewGroup
        var flown = 0
        // Views added straight to the decor view are overlay containers, so the listener hooks
        // onto them as well; each view added inside a container counts as one flying hit.
        decor.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                if (parent === decor) (child as ViewGroup).setOnHierarchyChangeListener(this) else flown++
            }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        sendToRoom(2002, ImMessageListener.TYPE_GIFT, """{"giveUserId":3002,"receiveUserIds":[3101,3102],"batterTotalQuantity":3}""")
        // The combo with two receivers must fly two hits.
        waitFor { flown == 2 }
    }

    @Test
    fun enterNoticeCountsAndLiveEndReachTheRoom() {
        val room = enterFromTab(1)
        sendToRoom(2002, ImMessageListener.TYPE_AUDIENCE_ENTER, """{"userId":5001,"nickname":"Zoe"}""")
        sendToRoom(2002, ImMessageListener.TYPE_COUNTS, """{"viewers":46,"likes":9}""")
        // The live-end message for room 2001 must be ignored; only the one for 2002, the entered
        // room, stops the player.
        sendToRoom(2001, ImMessageListener.TYPE_LIVE_END)
        sendToRoom(2002, ImMessageListener.TYPE_LIVE_END)
        waitFor { room.text(R.id.tv_live_notice) == room.getString(R.string.live_ended) }
        assertEquals(listOf("Zoe entered the room"), screenTexts(room))
        // The counts message sets the counter text from viewers and likes.
        assertEquals("46 online · 9 likes", room.text(R.id.tv_live_count))
        assertFalse(room.getMediaPlayerView().isPlaying)
    }

    @Test
    fun broadcastGiftBannersShowInTurnAndATapOpensTheReceiversRoom() {
        val room = enterFromTab(1)
        val layer = room.getGiftAnimationView()
        val banners = mutableListOf<View>()
        val alone = mutableListOf<Boolean>()
        // Records each banner and whether the layer held only that banner when it was added, which
        // shows the banners come one at a time.
        layer.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View, child: View) {
                banners += child
                alone += layer.childCount == 1
            }
            override fun onChildViewRemoved(parent: View, child: View) {}
        })
        for (giver in listOf("Ada", "Ben")) {
            sendToRoom(2002, ImMessageListener.TYPE_GIFT_BROADCAST, """{"giveNickname":"$giver","receiveNickname":"Luna","receiveRoomId":2001,"diamondNumTotal":600}""")
        }
        // each banner slides for 8 s as the layer is drawn, then the next one comes
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        // Drawing the layer moves the banner animation on; each pass then idles a second, until
        // the second banner has been added.
        waitFor {
            layer.draw(frame)
            idle(1000)
            banners.size == 2
        }
        assertEquals(listOf("Ada sent a gift to Luna", "Ben sent a gift to Luna"), banners.map { texts(it).first() })
        // Both banners were alone on the layer, so the second came only after the first was
        // removed.
        assertEquals(listOf(true, true), alone)
        // Tapping a banner enters its receiving room 2001.
        banners[1].findViewById<View>(R.id.fl_main).performClick()
        idle()
        assertEquals("Evening Chat", room.text(R.id.tv_live_title))
    }

    @Test
    fun redPacketsShowOnTheRoomsBanner() {
        val room = enterFromTab(1)
        val banner = room.findViewById<com.youth.banner.Banner<*, *>>(R.id.live_packet_banner)
        // A packet message with type 1 makes the banner visible with one page.
        sendToRoom(2002, ImMessageListener.TYPE_PACKET, """{"type":1}""")
        waitFor { banner.visibility == View.VISIBLE }
        assertEquals(1, banner.realCount)
        // The banner is laid out at 200 by 250 so that its adapter binds the page holder read
        // below.
        banner.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(250, View.MeasureSpec.EXACTLY))
        banner.layout(0, 0, 200, 250)
        val page = banner.adapter.viewHolder as PacketHolder
        assertEquals(View.GONE, page.layout.visibility)
        assertEquals(R.mipmap.ic_packet, shadowOf(page.image.drawable).createdFromResId)
    }

    @Test
    fun removedFromTheRoomLeavesItAndKickedOfflineLogsOut() {
        val room = enterFromTab(1)
        // This message goes to user 1001 directly rather than to the room group, and it names room
        // 2002.
        post("im/send", "userId" to 1001, "data" to """{"type":${ImMessageListener.TYPE_ROOM_REMOVED},"data":{"roomId":2002}}""")
        // Tapping the only button of the tick_room_info tips leaves the room.
        tips(room, R.string.tick_room_info).findViewById<LinearLayout>(R.id.ll_tips_buttons).getChildAt(0).performClick()
        assertTrue(room.isFinishing)

        // Index 1 is the room screen from enterFromTab; destroying it leaves MainActivity as the
        // current activity.
        controllers.removeAt(1).pause().stop().destroy()
        val main = ActivityHolder.getInstance().currentActivity() as MainActivity
        post("im/kick", "userId" to 1001)
        val kicked = tips(main, R.string.kicked_offline)
        // The user stays logged in while the kicked-offline tips show; only the tap logs out.
        assertTrue(UserSession.isLoggedIn)
        kicked.findViewById<LinearLayout>(R.id.ll_tips_buttons).getChildAt(0).performClick()
        assertFalse(UserSession.isLoggedIn)
    }

    @Test
    fun theAnchorIsAskedForTheMicrophoneInTheOwnRoom() {
        val room = enter(2007)
        // Entering the own room asks for RECORD_AUDIO through the request fragment.
        val asker = room.supportFragmentManager.findFragmentByTag(permission.PermissionRequest.RequestFragment::class.java.name)
            as permission.PermissionRequest.RequestFragment
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), asker.requested.toList())
        @Suppress("DEPRECATION")
        asker.onRequestPermissionsResult(1, asker.requested, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertEquals(room.getString(R.string.request_permission_fail), room.text(R.id.tv_live_notice))
    }
}
