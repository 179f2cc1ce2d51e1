/*
 * Drives the rank and search screens under Robolectric against a stub HTTP server, checking what
 * each screen shows and which activities its taps start. Each test builds an activity and clicks
 * through it. It then advances the main looper with idle so that loads and animations run, and
 * reaches into nested fragments by their fragmentList indices to read their views. The server's
 * base URL is set from the api.url system property before every test, and lastRequest lets a test
 * check the parameters a reload sent. Every name, count and id asserted here has to match the
 * server's canned data.
 */
package com.live.voice_room

import android.graphics.Typeface
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.link.UserSession
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.activity.SearchActivity
import com.live.voice_room.main.view.fragment.MainRankFragment
import com.live.voice_room.main.view.fragment.MainRankMainFragment
import com.live.voice_room.main.view.fragment.MainRankPagerFragment
import com.live.voice_room.main.view.fragment.SearchResultPagerFragment
import com.live.voice_room.main.view.fragment.SearchResultRoomFragment
import com.live.voice_room.main.view.fragment.SearchResultUserFragment
import com.nanjg.nfgy.R
import com.privador.library.widget.viewstate.ViewState
import core.AppContextHolder
import net.lucode.hackware.magicindicator.MagicIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import java.time.Duration

/**
 * Under this runner, main-looper work queued by clicks and replies runs only when a test idles the
 * looper, which is why every step is followed by idle().
 */
@RunWith(RobolectricTestRunner::class)
class RankSearchTest {

    /**
     * Kept per test so the filter step can read the parameters of the latest request through
     * lastRequest().
     */
    private val server = StubServer.start()

    @Before
    fun pointAtServer() {
        // Read before each test so that app code going through AppContextHolder.baseUrl reaches
        // the stub server started above.
        AppContextHolder.baseUrl = System.getProperty("api.url")
    }

    /** Lets animations end and the click guard's interval pass. */
    private fun idle(ms: Long = 600) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * Returns the current text of a TextView found under root, as a String.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    @Test
    fun rankTabLoadsListsSwitchesPeriodsAndOpensUsersAndRooms() {
        // Makes 2003 the logged-in user, so the later taps on the second-place name and the
        // third-place avatar cover the mystery and self cases and must start nothing.
        UserSession.setUserId(2003)
        // setup() runs the activity through create, start, resume and visible before any view
        // lookup.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rb_main_rank).performClick(); idle()
        // Index 2 of the main pager is the rank page; its first child is the first rank type,
        // whose own fragmentList holds one child per period, day first.
        val rank = (main.fragmentList[2] as MainRankPagerFragment).fragmentList[0] as MainRankMainFragment
        val root = rank.requireView()
        val day = rank.fragmentList[0] as MainRankFragment
        assertTrue(root.findViewById<View>(R.id.dayTv).isSelected)
        // assertSame works because defaultFromStyle hands back shared default Typeface instances,
        // so the selected tab must use that exact bold one.
        assertSame(Typeface.defaultFromStyle(Typeface.BOLD), root.findViewById<TextView>(R.id.dayTv).typeface)

        // Day, this period: podium (mystery second place, live first place), the rest in the list.
        val dv = day.requireView()
        assertEquals("Ava", text(dv, R.id.tvName1))
        assertEquals(main.getString(R.string.str_hide_person), text(dv, R.id.tvName2))
        // The score is shown with a comma grouping separator.
        assertEquals("98,000", text(dv, R.id.tvNumber1))
        assertEquals(View.VISIBLE, dv.findViewById<View>(R.id.liveTypeIv1).visibility)
        // Besides the podium rows, the list holds exactly two rows, and the empty-state view stays
        // gone because data arrived.
        assertEquals(2, dv.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertEquals(View.GONE, dv.findViewById<View>(R.id.vs_state).visibility)

        // Week tab: its own child shows, the day child hides.
        root.findViewById<View>(R.id.weekTv).performClick(); idle()
        val week = rank.fragmentList[1] as MainRankFragment
        assertTrue(root.findViewById<View>(R.id.weekTv).isSelected)
        assertFalse(root.findViewById<View>(R.id.dayTv).isSelected)
        assertSame(Typeface.defaultFromStyle(Typeface.NORMAL), root.findViewById<TextView>(R.id.dayTv).typeface)
        // Switching periods hides the day fragment instead of removing it, so dv stays valid for
        // the taps at the end of the test.
        assertTrue(day.isHidden)
        assertEquals("Cleo", text(week.requireView(), R.id.tvName1))

        // Filter: the pop-up offers this / last week, turns the arrow and reloads the week with period 2.
        root.findViewById<View>(R.id.filterLL).performClick(); idle()
        // The filter opens as a PopupWindow, which the application shadow records as the latest
        // one shown.
        val popup = shadowOf(main.application).latestPopupWindow
        assertTrue(popup.isShowing)
        assertTrue(popup.contentView.findViewById<View>(R.id.this_date).isSelected)
        // The arrow turns by 180 degrees on each open and close and is not reset, so it reads 180
        // while open and 360 after closing.
        assertEquals(180f, root.findViewById<View>(R.id.filterDownIv).rotation)
        popup.contentView.findViewById<View>(R.id.last_date).performClick(); idle()
        assertFalse(popup.isShowing)
        assertEquals(360f, root.findViewById<View>(R.id.filterDownIv).rotation)
        assertEquals(main.getString(R.string.last_week), text(root, R.id.dateTv))
        // Choosing last week reloads the week list with dataType 2, and the request carries
        // pageIndex 2 as well.
        assertEquals("2", server.lastRequest().params["dataType"])
        assertEquals("2", server.lastRequest().params["pageIndex"])
        val wv = week.requireView()
        // With no rows for last week, the podium shows the no_person text and the state view turns
        // visible in its empty state.
        assertEquals(main.getString(R.string.no_person), text(wv, R.id.tvName1))
        assertEquals(ViewState.STATE_EMPTY, wv.findViewById<ViewState>(R.id.vs_state).state)
        assertEquals(View.VISIBLE, wv.findViewById<View>(R.id.vs_state).visibility)

        // Back on the day tab its label is its own; taps open a user page, not for a mystery user or yourself.
        root.findViewById<View>(R.id.dayTv).performClick(); idle()
        // The date label follows the selected tab, so day shows this_day even though week was
        // switched to last week.
        assertEquals(main.getString(R.string.this_day), text(root, R.id.dateTv))
        // The activity shadow queues started intents, and nextStartedActivity returns the oldest
        // one or null when none are left.
        val app = shadowOf(main)
        dv.findViewById<View>(R.id.tvName2).performClick()
        dv.findViewById<View>(R.id.ivAvatar3).performClick()
        // Neither tap above queued an intent.
        assertNull(app.nextStartedActivity)
        dv.findViewById<View>(R.id.ivAvatar1).performClick()
        val user = app.nextStartedActivity
        assertEquals(UserMainActivity::class.java.name, user.component!!.className)
        // Ava, first on the day podium, opens a profile with userId 2001.
        assertEquals(2001L, user.getLongExtra("userId", 0))
        dv.findViewById<View>(R.id.liveTypeIv1).performClick()
        val room = app.nextStartedActivity
        assertEquals(LiveNewActivity::class.java.name, room.component!!.className)
        // The live icon on first place opens the room through a Serializable
        // LiveStartConfigBuilder extra carrying roomId 3001.
        assertEquals(3001L, (room.getSerializableExtra("liveStartConfigBuilder") as LiveStartConfigBuilder).roomId)
    }

    @Test
    fun secondRankTypeShowsItsOwnListsAndItsUsersProfiles() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rb_main_rank).performClick(); idle()
        val types = main.fragmentList[2] as MainRankPagerFragment
        // The indicator's navigator holds the title views in its first child; title 1 is the
        // second rank type, labelled rich_value.
        val titles = types.requireView().findViewById<MagicIndicator>(R.id.indicator).navigator.getChildAt(0) as ViewGroup
        assertEquals(main.getString(R.string.rich_value), (titles.getChildAt(1) as TextView).text)
        titles.getChildAt(1).performClick(); idle()
        // The second type's MainRankMainFragment sits at pager index 1, and its first child is
        // again the day list.
        val day = ((types.fragmentList[1] as MainRankMainFragment).fragmentList[0] as MainRankFragment).requireView()
        assertEquals("Dan", text(day, R.id.tvName1))
        day.findViewById<View>(R.id.ivAvatar1).performClick()
        // Builds the profile from the intent the avatar tap queued, so the screen loads Dan's
        // data.
        val user = Robolectric.buildActivity(UserMainActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        idle()
        // The sign text comes from the server's profile data for that user.
        assertEquals("Games and talk", text(user.window.decorView, R.id.signText))
    }

    @Test
    fun searchFromTheMainScreenOpensTheUserAndTheRoomFound() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.tv_live_center_search).performClick()
        // The search screen is started from the intent that the live-centre search tap queued.
        val screen = Robolectric.buildActivity(SearchActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val field = screen.findViewById<EditText>(R.id.et_keyword)
        field.setText("dan")
        // Calling onEditorAction with IME_ACTION_SEARCH starts the search just as the keyboard's
        // search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH); idle()
        val pager = screen.supportFragmentManager.fragments.first { it is SearchResultPagerFragment } as SearchResultPagerFragment
        // Taps the first row of page 0 (users) or page 1 (rooms); the row's view holder has to
        // exist, so the page must be laid out.
        fun openFirst(page: Int) = pager.fragmentList[page].requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        openFirst(0)
        // The first user found for "dan" has id 2004.
        assertEquals(2004L, shadowOf(screen).nextStartedActivity.getLongExtra("userId", 0))
        // Setting currentItem on the ViewPager2 shows the rooms page, which then loads its own
        // results.
        pager.requireView().findViewById<ViewPager2>(R.id.searchViewPager2).currentItem = 1; idle()
        openFirst(1)
        val room = shadowOf(screen).nextStartedActivity
        assertEquals(LiveNewActivity::class.java.name, room.component!!.className)
        assertEquals(3004L, (room.getSerializableExtra("liveStartConfigBuilder") as LiveStartConfigBuilder).roomId)
        val opened = Robolectric.buildActivity(LiveNewActivity::class.java, room).setup()
        // Waits until the opened room shows the title that the server returns for room 3004.
        waitFor { text(opened.get().window.decorView, R.id.tv_live_title) == "Dan talks games" }
        assertFalse(opened.get().isFinishing)
        // Drives the room activity through pause, stop and destroy instead of leaving it resumed
        // after the test.
        opened.pause().stop().destroy()
    }

    @Test
    fun searchScreenSearchesTheCurrentPageAndTheNewPageOnSwitch() {
        // Started directly, without an intent, so the search box begins empty.
        val screen = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        idle()
        val pager = screen.supportFragmentManager.fragments.first { it is SearchResultPagerFragment } as SearchResultPagerFragment
        val users = pager.fragmentList[0] as SearchResultUserFragment
        val rooms = pager.fragmentList[1] as SearchResultRoomFragment
        val field = screen.findViewById<EditText>(R.id.et_keyword)
        field.setText("a")
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH); idle()
        // Keyword "a" finds Ava and Dan, in that order.
        assertEquals(listOf("Ava", "Dan"), users.adapter.data.map { it.nickname })
        // Only the visible page searches, so the rooms page is still empty after the first search.
        assertTrue(rooms.adapter.data.isEmpty())

        // Tapping the rooms title switches the page, which searches it with the last keyword.
        val titles = (pager.requireView().findViewById<MagicIndicator>(R.id.indicator).navigator.getChildAt(0) as ViewGroup)
        titles.getChildAt(1).performClick(); idle()
        assertEquals(1, pager.requireView().findViewById<ViewPager2>(R.id.searchViewPager2).currentItem)
        // The switch searched rooms with the last keyword "a", giving three rooms.
        assertEquals(3, rooms.adapter.data.size)

        // applyKeyword searches only the current page, rooms, so "zzz" empties it while the users
        // page keeps its two results from "a".
        pager.applyKeyword("zzz"); idle()
        assertTrue(rooms.adapter.data.isEmpty())
        assertEquals(View.VISIBLE, rooms.requireView().findViewById<View>(R.id.vs_state).visibility)
        assertEquals(2, users.adapter.data.size)
    }
}
