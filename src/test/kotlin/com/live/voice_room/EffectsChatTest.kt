/*
 * Robolectric tests for live-room and chat features: gift items flying to seats, the gift
 * broadcast banner, effect-asset downloads, the medal icon cache, the packet banner pages, chat
 * rows, and helper and official conversations. All tests share the stub server, whose data map
 * some tests swap and restore, and a login (id 1001) set before each test. Rx computation work
 * runs on a TestScheduler that moves only when tick is called. IO work runs at once on the calling
 * thread. Animations and posted work run only when the paused main looper is idled. So tests
 * interleave tick and idle to step timers and animations separately.
 */
package com.live.voice_room

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.datetime.DateFormatter
import app.effects.AssetDownloader
import app.effects.AssetUrlCache
import app.effects.PersonalizedIconCache
import app.gift.GiftBroadcastItem
import app.image.ImageLoader
import com.live.voice_room.bussness.user.personalized.data.PersonalizedApi
import app.util.DensityUtil
import app.util.PreferenceStore
import app.voice.linkanim.LinkerAnimController
import app.voice.linkanim.LinkerAnimController.ItemObject
import app.voice.linkanim.LinkerAnimController.ItemView
import app.voice.linkanim.LinkerAnimOverlay
import banner.PacketBannerAdapter
import banner.PacketBean
import chat2.ConversationManager
import chat2.FriendSearch
import com.google.gson.JsonObject
import com.live.voice_room.bussness.chat.data.bean.ConversationBean
import com.live.voice_room.bussness.chat.data.bean.notice.AddFriendNotice
import com.live.voice_room.bussness.chat.data.bean.notice.OfficialNotice
import com.live.voice_room.bussness.chat.view.activity.ChatNewActivity
import com.live.voice_room.bussness.live.LiveStartConfigBuilder
import com.live.voice_room.bussness.live.LiveStartHelperNew
import com.live.voice_room.bussness.live.data.bean.LiveRoomInfo
import com.live.voice_room.bussness.live.data.imresult.GiftNotice
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.live.manager.LiveVoiceLinkerManager
import com.live.voice_room.bussness.live.manager.LiveVoiceMarryManager
import com.live.voice_room.bussness.live.view.activity.LiveNewActivity
import com.live.voice_room.bussness.user.userInfo.activity.UserMainActivity
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.nanjg.nfgy.R
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import io.reactivex.schedulers.TestScheduler
import json.JsonParser
import me.ActivityHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import stubserver.StubServer
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Native graphics decode real bitmaps, so the tests that compare drawable and bitmap widths and
 * heights see real sizes.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EffectsChatTest {

    companion object {
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    /**
     * The instance is kept for its baseUrl, secureUrl and data map.
     */
    private val server = StubServer.start()
    private val app get() = RuntimeEnvironment.getApplication()
    private val timer = TestScheduler()

    @Before
    fun setUp() {
        ActivityHolder.getInstance().finishAll()
        LiveRoomManager.getInstance().onDestroy()
        PreferenceStore.getInstance().putLong("id", 1001)
        PreferenceStore.getInstance().putString("token", "tok-123")
        // Every computation scheduler lookup made after this returns the same TestScheduler, so
        // timers and delays fire only when tick advances it.
        RxJavaPlugins.setComputationSchedulerHandler { timer }
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
    }

    @After
    fun tearDown() {
        // The handlers are global, so they are reset to give other tests real schedulers again.
        RxJavaPlugins.setComputationSchedulerHandler(null)
        RxJavaPlugins.setIoSchedulerHandler(null)
    }

    /**
     * Advances the paused main looper's clock by ms and runs what falls due, which drives view
     * animations and posted callbacks.
     */
    private fun idle(ms: Long = 0) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    /**
     * Rx time moves first, then the looper runs, so results that timers post to the main thread
     * are applied before the next assert.
     */
    private fun tick(ms: Long) {
        timer.advanceTimeBy(ms, TimeUnit.MILLISECONDS)
        idle()
    }

    /**
     * For example, web("assets/effect_cover.png") gives baseUrl + "web/assets/effect_cover.png".
     */
    private fun web(path: String) = server.baseUrl() + "web/" + path

    private fun enterRoom(roomId: Long): LiveNewActivity {
        // startLive starts the activity from the application, so the intent is read from the
        // application's shadow and carries the start config.
        LiveStartHelperNew.startLive(app, LiveStartConfigBuilder().also { it.roomId = roomId })
        return Robolectric.buildActivity(LiveNewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    private fun item(giver: Long, vararg linkers: Long) =
        ItemObject(ItemView(40, 40, server.secureUrl() + "web/medal/medal_2.png", intArrayOf(50, 800)), giver, 0.5f, linkers.toMutableList())

    /**
     * Overlays and layers are appended last, so the newest is the last child.
     */
    private fun lastChild(parent: ViewGroup) = parent.getChildAt(parent.childCount - 1) as ViewGroup

    @Test
    fun giftsFlyFromTheirPlaceToTheSeats() {
        val room = enterRoom(2001)
        val anchorSeat = room.findViewById<ViewGroup>(R.id.ll_live_seats).getChildAt(0) as ImageView
        waitFor { anchorSeat.drawable != null }
        idle(100) // the seats' new layout, once the anchor's picture is in, sets their places before the test's
        // The room's anchor is user 3001.
        LiveRoomManager.getInstance().roomInfo = LiveRoomInfo().apply { roomId = 2001; userId = 3001; roomType = 2 } // anchor 3001
        // Seat places by index: seat 0 at (10, 100), seat 1 at (100, 300) and seat 2 at (200,
        // 300).
        LiveVoiceLinkerManager.getInstance().userImgLocalList.apply {
            clear(); addAll(listOf(intArrayOf(10, 100), intArrayOf(100, 300), intArrayOf(200, 300)))
        }
        // Linker 501 sits on seat 1 and 502 on seat 2. The sender's own seat is skipped, and seat
        // 0 is counted for the anchor.
        LiveVoiceLinkerManager.getInstance().linkerList.apply {
            clear(); addAll(listOf(LiveVoiceLinkerManager.Linker(501, 1), LiveVoiceLinkerManager.Linker(502, 2)))
        }
        val content = room.findViewById<ViewGroup>(android.R.id.content)
        val controller = LinkerAnimController.getInstance()
        // Integer offset that centres the 40 px item in 61 dp. It is added to each target x and y.
        val centre = (DensityUtil.dp2px(61f) - 40) / 2
        controller.enqueue(item(501, 501, 502)) // seat 0 and seat 2, not the sender's
        val overlay = lastChild(content)
        val first = overlay.getChildAt(0)
        // One child per target seat. The first child starts fully visible and not yet moved.
        assertEquals(listOf(2, 1f, 0f), listOf(overlay.childCount, first.alpha, first.translationX))
        controller.enqueue(item(3001, 501, 502)) // the anchor: seats 1 and 2
        controller.enqueue(item(777, 501, 502)) // seats 0, 1 and 2
        idle(1500) // the move and the fade
        // Seat 0 is at (10, 100) and the start is (50, 800), so with offset c the view ends at x
        // -40 + c, y -700 + c, half size and faded out.
        assertEquals(listOf(10f - 50 + centre, 100f - 800 + centre, 0.5f, 0f), listOf(first.translationX, first.translationY, first.scaleX, first.alpha))
        tick(1600) // one item a tick
        // The next tick shows the anchor's item in the same overlay, reusing the first view, which
        // now ends at seat 1: x 50 + c.
        assertEquals(listOf(2, 100f - 50 + centre), listOf(overlay.childCount, first.translationX))
        idle(1500)
        tick(1600)
        assertEquals(3, overlay.childCount)
        idle(1500)
        controller.enqueue(item(3001, 501)) // waits for the next tick
        // Clearing drops the waiting item and detaches the overlay.
        controller.clearAll()
        assertNull(overlay.parent)
        tick(3200)
        // Ticks after clearAll do not move the view, so the dropped item never runs.
        assertEquals(10f - 50 + centre, first.translationX)
        LiveRoomManager.getInstance().roomInfo.roomType = 3
        LiveVoiceMarryManager.getInstance().currState = 4
        // With room type 3 and marry state 4, the enqueued item is not shown. Both values are
        // restored below for the rest of the test.
        controller.enqueue(item(3001, 501))
        assertEquals(10f - 50 + centre, first.translationX) // suppressed
        controller.clearAll()
        LiveVoiceMarryManager.getInstance().currState = 0
        LiveRoomManager.getInstance().roomInfo.roomType = 2
        // A reused view shows each item's own picture: square, wide, then square again.
        val wide = item(501, 501).apply { itemView.imgSrc = server.secureUrl() + "web/medal/medal_1.png" }
        controller.enqueue(item(501, 501))
        // The first view of the new overlay is kept so the later items can be checked on the same
        // ImageView.
        val reused = lastChild(content).getChildAt(0) as ImageView
        controller.enqueue(wide)
        tick(1600)
        // Pictures load asynchronously, so this polls until the wide medal is in place.
        waitFor { reused.drawable?.let { it.intrinsicWidth > it.intrinsicHeight } == true }
        controller.enqueue(item(501, 501))
        tick(1600)
        waitFor { reused.drawable.intrinsicWidth == reused.drawable.intrinsicHeight }
        controller.clearAll()

        val decor = room.window.decorView as ViewGroup
        val overlayView = LinkerAnimOverlay.getInstance()
        overlayView.enqueue(item(501, 501, 502))
        // LinkerAnimOverlay puts its layer on the window's decor view, not on the content view.
        val layer = lastChild(decor)
        assertEquals(2, layer.childCount)
        idle(1500)
        assertEquals(0, layer.childCount) // cleared when the set ends
        var added = 0
        layer.setOnHierarchyChangeListener(object : ViewGroup.OnHierarchyChangeListener {
            override fun onChildViewAdded(parent: View?, child: View?) { added++ }
            override fun onChildViewRemoved(parent: View?, child: View?) {}
        })
        // After the earlier set ended, a new item waits for a tick, so nothing is added yet.
        overlayView.enqueue(item(777, 501, 502))
        overlayView.enqueue(item(3001, 502)) // replaces the waiting one: seat 2 only
        tick(1500)
        idle(1500)
        // Only the replacing item's single view was added, and it was removed when its set ended.
        assertEquals(listOf(1, 0), listOf(added, layer.childCount))
        tick(1500)
        // A tick with nothing waiting takes the layer off the decor view.
        assertFalse((0 until decor.childCount).any { decor.getChildAt(it) === layer })
        overlayView.enqueue(item(501, 501))
        val next = lastChild(decor)
        // clearAll detaches even a layer whose item has just been shown.
        overlayView.clearAll()
        assertNull(next.parent)
    }

    @Test
    fun giftBannerShowsTheGiftAndEntersTheReceiversRoom() {
        // Room 2001 becomes the current room, which decides the last assert of this test.
        LiveRoomManager.getInstance().init(2, 2001)
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val root = FrameLayout(host).also { host.setContentView(it) }
        val notice = GiftNotice().apply {
            isMysteryMan = true; giveNickname = "Ann"; wholeWheatMark = 1; baseNum = 10; batterTotalQuantity = 3
            receiveRoomId = 2002; iconUrl = web("assets/effect_cover.png"); diamondNumTotal = 520
        }
        val banner = GiftBroadcastItem().createView(host, root, notice)
        // With isMysteryMan set, the text carries no giver nickname.
        assertEquals("Mystery man sent a gift to everyone on the mics", banner.findViewById<TextView>(R.id.tv_broadcast1).text)
        // The count text joins baseNum and batterTotalQuantity: 10 and 3 give "x10 x3".
        assertEquals("x10 x3", banner.findViewById<TextView>(R.id.tv_broadcast2).text.toString())
        val flMain = banner.findViewById<LinearLayout>(R.id.fl_main)
        // A diamondNumTotal of 520 picks broadcast_bg2.
        assertEquals(R.drawable.broadcast_bg2, shadowOf(flMain.background).createdFromResId)
        // The banner sits 76 dp below the status bar.
        assertEquals(DensityUtil.dp2px(76f) + DensityUtil.getStatusBarHeight(host), (banner.layoutParams as FrameLayout.LayoutParams).topMargin)
        assertTrue(flMain.animation is TranslateAnimation)
        // Clicking opens LiveNewActivity for the receiving room, 2002, carried in the start config
        // extra.
        flMain.performClick()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(LiveNewActivity::class.java.name, intent.component!!.className)
        assertEquals(2002L, (intent.getSerializableExtra("liveStartConfigBuilder") as LiveStartConfigBuilder).roomId)
        idle(8100)
        // After 8100 ms the banner has removed itself from root.
        assertEquals(0, root.childCount)

        // Band edges by diamond total: 96 gives bg0, 500 gives bg1, 999 gives bg2 (as 520 did),
        // 5000 gives bg3 and 5001 gives bg4.
        val bands = mapOf(96 to R.drawable.broadcast_bg0, 500 to R.mipmap.broadcast_bg1, 999 to R.drawable.broadcast_bg2,
            5000 to R.drawable.broadcast_bg3, 5001 to R.drawable.broadcast_bg4)
        bands.forEach { (total, bg) ->
            notice.diamondNumTotal = total; notice.receiveRoomId = 2001; notice.baseNum = 1; notice.batterTotalQuantity = 1
            val view = GiftBroadcastItem().createView(host, root, notice)
            assertEquals(bg, shadowOf(view.findViewById<View>(R.id.fl_main).background).createdFromResId)
            // With a base number and quantity of 1, the count text is empty.
            assertEquals("", view.findViewById<TextView>(R.id.tv_broadcast2).text.toString())
            view.findViewById<View>(R.id.fl_main).performClick()
        }
        // Every banner here points at room 2001, the current room, so none of the clicks starts an
        // activity.
        assertNull(shadowOf(app).nextStartedActivity) // the current room is not entered again
    }

    @Test
    fun newAssetVersionDownloadsEveryZipOnceAndCachedUrlsAreQueued() {
        // Each event is stored as [state, progress, speed, finishedCount, totalCount].
        val events = mutableListOf<List<Number>>()
        val listener = object : AssetDownloader.ProgressListener {
            override fun onProgress(state: Int, progress: Float, speed: Long, finishedCount: Int, totalCount: Int) {
                events.add(listOf(state, progress, speed, finishedCount, totalCount))
            }
        }
        val downloader = AssetDownloader.getInstance()
        downloader.addListener(listener)
        // Deleting the zip directory makes every zip missing, so the first check downloads all of
        // them.
        File(Mp4AlphaPlayView.getZipDir()).deleteRecursively()
        try {
            downloader.checkAssetVersion()
            // The version check runs on the computation scheduler, so it starts only when virtual
            // time moves.
            tick(1000)
            waitFor { events.any { it[0] == 1 } }
            assertTrue(events.toString(), events.first()[0] == 3 && events.first()[4] == 2)
            // The run ends with a state-1 event: full progress, speed 0 and 2 of 2 files done.
            assertEquals(listOf(1, 1f, 0L, 2, 2), events.last())
            val zipDir = File(Mp4AlphaPlayView.getZipDir())
            assertEquals(listOf("effect_car.mp4.zip", "effect_rocket.mp4.zip"), zipDir.list()!!.sorted())
            // The served version number, 3, is stored after success.
            assertEquals(3, PreferenceStore.getInstance().getInt("downloadVersionNum", -1))

            zipDir.listFiles()!!.forEach { it.delete() }
            events.clear()
            // The zips were deleted by hand, but the stored version now matches, so the second
            // check reports nothing and downloads nothing.
            downloader.checkAssetVersion()
            tick(1000)
            assertTrue(events.isEmpty())
            assertEquals(0, zipDir.list()!!.size)

            AssetUrlCache.add(web("assets/effect_rocket.mp4.zip"))
            AssetUrlCache.add(web("assets/effect_cover.png"))
            // Only the cached .zip URL lands in the zip directory; the png does not.
            downloader.enqueueCachedFiles()
            waitFor { zipDir.list()!!.toList() == listOf("effect_rocket.mp4.zip") }
        } finally {
            // The downloader is a singleton, so the listener must be removed even when an assert
            // fails.
            downloader.removeListener(listener)
        }
    }

    @Test
    fun failedAssetIsResumed() {
        val config = server.data["effects:assetConfig"]!!
        // Version 4 lists one zip the server does not have. The original config is put back in
        // finally.
        server.data["effects:assetConfig"] = JsonParser.parseObject(
            "{\"versionNum\":4,\"marginImagePath\":[],\"marginZipPath\":[\"assets/missing.mp4.zip\"]}", com.google.gson.JsonObject::class.java)
        val states = mutableListOf<Int>()
        val listener = object : AssetDownloader.ProgressListener {
            override fun onProgress(state: Int, progress: Float, speed: Long, finishedCount: Int, totalCount: Int) {
                states.add(state)
            }
        }
        val downloader = AssetDownloader.getInstance()
        downloader.addListener(listener)
        File(Mp4AlphaPlayView.getZipDir()).deleteRecursively()
        try {
            downloader.checkAssetVersion()
            waitFor { states.contains(2) }
            // The failed download leaves state 2 and does not store version 4.
            assertEquals(2, downloader.state)
            assertTrue(PreferenceStore.getInstance().getInt("downloadVersionNum", -1) != 4)
            File(Mp4AlphaPlayView.getZipDir(), "missing.mp4.zip").apply { parentFile!!.mkdirs() }.writeText("zip")
            // With the file now present, resume finishes before returning: state and version are
            // checked with no wait.
            downloader.resume()
            assertEquals(1, downloader.state)
            assertEquals(4, PreferenceStore.getInstance().getInt("downloadVersionNum", -1))
        } finally {
            downloader.removeListener(listener)
            server.data["effects:assetConfig"] = config
        }
    }

    @Test
    fun medalIconsAreCachedTwentyDpHigh() {
        val cache = PersonalizedIconCache.getInstance()
        cache.requestMadels()
        // The test asks the API for the same medal list and upgrades each icon URL to https,
        // because the cache is keyed by those URLs.
        val icons = PersonalizedApi.getInstance().getAllMadel().blockingGet().map { ImageLoader.upgradeToHttps(it.iconFile) }
        // Destructuring takes the first two medals, the first wide and the second square.
        val (wide, square) = icons
        waitFor { cache.getBitmap(wide) != null && cache.getBitmap(square) != null }
        val height = DensityUtil.dp2px(20f)
        // Bitmaps are scaled to 20 dp high and keep their aspect ratio. The wide medal is 2.5
        // times wider, so a 20 px height gives a width of 50.
        assertEquals(listOf((height * 2.5f).toInt(), height), cache.getBitmap(wide)!!.let { listOf(it.width, it.height) })
        assertEquals(listOf(height, height), cache.getBitmap(square)!!.let { listOf(it.width, it.height) })
        cache.removeBitmap(wide)
        assertNull(cache.getBitmap(wide))
    }

    @Test
    fun packetPagesShowThePacketImageForTypesOneAndTwo() {
        // The beans passed to the constructor are not the ones checked below; each holder is bound
        // to its own bean.
        val adapter = PacketBannerAdapter<Any>(mutableListOf(PacketBean(1), PacketBean(3)))
        val parent = FrameLayout(app)
        // Types 1 and 2 show the packet image and hide holder.layout. Type 3 shows the layout and
        // sets no image, read as 0.
        listOf(1 to true, 2 to true, 3 to false).forEach { (type, packet) ->
            val holder = adapter.onCreateHolder(parent, 0)
            assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, holder.itemView.layoutParams.height)
            adapter.onBindView(holder, PacketBean(type), 0, 2)
            assertEquals(if (packet) View.GONE else View.VISIBLE, holder.layout.visibility)
            assertEquals(if (packet) R.mipmap.ic_packet else 0, holder.image.drawable?.let { shadowOf(it).createdFromResId } ?: 0)
        }
    }

    @Test
    fun chatRowsShowTimeSideAndBubbleAndAvatarsOpenUserPages() {
        ChatNewActivity.start(app, "1201", "Mira")
        val chat = Robolectric.buildActivity(ChatNewActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        idle()
        val list = chat.findViewById<RecyclerView>(R.id.rv_chat)
        // In the stub chat, row 0 is from the other user and row 1 is the user's own.
        val other = list.findViewHolderForAdapterPosition(0)!!.itemView
        val mine = list.findViewHolderForAdapterPosition(1)!!.itemView
        val time = other.findViewById<TextView>(R.id.timeTv)
        assertEquals(View.VISIBLE, time.visibility)
        // Only the first row shows its time, formatted relative to now from a seconds timestamp
        // turned into milliseconds.
        assertEquals(DateFormatter.formatSmartDate(1765900000L * 1000, System.currentTimeMillis()), time.text.toString())
        assertEquals(View.GONE, mine.findViewById<View>(R.id.timeTv).visibility)
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(other.findViewById<View>(R.id.leftImg).visibility, other.findViewById<View>(R.id.rightImg).visibility))
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(mine.findViewById<View>(R.id.leftImg).visibility, mine.findViewById<View>(R.id.rightImg).visibility))
        assertEquals(R.drawable.chat_other_bg, shadowOf(other.findViewById<View>(R.id.msgContentView).background).createdFromResId)
        assertEquals(R.drawable.chat_bubble_myself, shadowOf(mine.findViewById<View>(R.id.msgContentView).background).createdFromResId)
        val otherParent = other.findViewById<LinearLayout>(R.id.msgContentParent)
        val mineParent = mine.findViewById<LinearLayout>(R.id.msgContentParent)
        // The bubble keeps 48 dp of padding on the side away from the sender: at the end for the
        // other user, at the start for the user's own.
        assertEquals(listOf(0, DensityUtil.dp(48f)), listOf(otherParent.paddingStart, otherParent.paddingEnd))
        assertEquals(listOf(DensityUtil.dp(48f), 0), listOf(mineParent.paddingStart, mineParent.paddingEnd))
        assertEquals(R.id.msgContentView, otherParent.getChildAt(0).id)
        assertEquals(R.id.msgContentView, mineParent.getChildAt(mineParent.childCount - 1).id)
        assertEquals("Hello Mira!", mine.findViewById<TextView>(R.id.msgText).text.toString())

        idle(3_600_000) // past any click the (process-wide) click guard remembers
        other.findViewById<View>(R.id.leftImg).performClick()
        // The start may be recorded on the application or on the activity, so both shadows are
        // checked.
        val page = shadowOf(app).nextStartedActivity ?: shadowOf(chat).nextStartedActivity
        assertEquals(UserMainActivity::class.java.name, page.component!!.className)
        assertEquals(1201L, page.getLongExtra("userId", 0))
        // Gives 600 ms between the two avatar clicks, for the click guard.
        idle(600)
        mine.findViewById<View>(R.id.rightImg).performClick()
        val own = shadowOf(app).nextStartedActivity ?: shadowOf(chat).nextStartedActivity
        // The user's own avatar opens the page of the logged-in id set in setUp.
        assertEquals(1001L, own.getLongExtra("userId", 0))
    }

    @Test
    fun helperAndOfficialConversationsAreStoredPerUser() {
        val manager = ConversationManager.instance
        val heard = mutableListOf<ConversationBean?>()
        val listener = object : ConversationManager.ConversationListener {
            override fun onConversationChanged(conversationBean: ConversationBean?) { heard.add(conversationBean) }
        }
        manager.addListener(listener)
        Robolectric.buildActivity(ChatNewActivity::class.java).setup() // texts come from the current screen
        try {
            // A helper with no notices shows the default text.
            assertEquals("No messages yet", manager.helperConversation.lastMessage.msgInfo)
            val notice = AddFriendNotice().apply { nickname = "Otto"; operateTime = 1765800000000 }
            manager.onAddFriendNotice(notice)
            manager.setHelperDot(false, null)
            manager.onAddFriendNotice(notice)
            assertFalse(manager.isHelperDotShown) // the same applicant does not raise the dot again
            val helper = manager.helperConversation
            // Both notices count as unread, even though the second one did not raise the dot.
            assertEquals(listOf(2, "Otto wants to add you as a friend", ConversationBean.ITEM_HELPER),
                listOf(helper.mUnreadTotal, helper.lastMessage.msgInfo, helper.itemType))
            // Two change callbacks for the two notices and the setHelperDot call.
            assertEquals(2, heard.size)

            manager.onOfficialNotice(JsonParser.parseObject(
                "{\"msgTime\":5,\"mess\":\"Event tonight\",\"officialNotive\":{\"linkUrl\":\"https://h5.example/event\"}}", OfficialNotice::class.java))
            assertEquals("https://h5.example/event", manager.officialConversation.extraLinker)
            // A plain official message resets the stored link to an empty string and adds one to
            // the unread count.
            manager.addOfficialMessage(6, "Welcome")
            val official = manager.officialConversation
            assertEquals(listOf(2, "Welcome", ""), listOf(official.mUnreadTotal, official.lastMessage.msgInfo, official.extraLinker))
            assertEquals(4, heard.size)

            // Switching the stored id gives fresh default conversations, so both are kept per
            // user.
            PreferenceStore.getInstance().putLong("id", 1002)
            assertEquals("No messages yet", manager.officialConversation.lastMessage.msgInfo)
            assertEquals("No messages yet", manager.helperConversation.lastMessage.msgInfo)

            val counts = mutableListOf<Int>()
            manager.fetchFriendApplies(FriendSearch.FriendSearchListener { counts.add(it) })
            // The stub's apply list reports one applicant, sets the helper text and raises the
            // dot.
            assertEquals("Mira wants to add you as a friend", manager.helperConversation.lastMessage.msgInfo)
            assertTrue(manager.isHelperDotShown)
            val applies = server.data["friend:applies"]!!
            // An empty object makes the fetch report 0 and return the helper to its default text.
            // The original data is put back even if the call throws.
            server.data["friend:applies"] = JsonObject()
            try {
                manager.fetchFriendApplies(FriendSearch.FriendSearchListener { counts.add(it) })
            } finally {
                server.data["friend:applies"] = applies
            }
            assertEquals(listOf(1, 0), counts)
            assertEquals("No messages yet", manager.helperConversation.lastMessage.msgInfo)
        } finally {
            // The manager is a singleton, so the listener is removed whatever happens in the test.
            manager.removeListener(listener)
        }
    }
}
