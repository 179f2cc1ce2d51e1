/*
 * Exercises the square feed: publishing a post, playing a video row full screen, paging, and
 * trimming the list, all against the stub server. Native graphics mode lets tests read real pixels
 * back from bitmaps. squareTab opens the main screen on its square tab and waits for a first page
 * of five items. laidOut gives the feed's RecyclerView a fixed 1080-pixel width and a chosen
 * height, so that rows get view holders and scrolls move a known distance. idleUntil polls the
 * main looper with real sleeps, and forgetLastClick runs after each test to reset the click guard.
 */
package com.live.voice_room

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.link.UserSession
import com.live.voice_room.bussness.login.data.api.LoginApi
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.square.data.bean.Square
import com.live.voice_room.bussness.square.data.bean.SquareItem
import com.live.voice_room.bussness.square.ui.activity.SquarePublishActivity
import com.live.voice_room.bussness.square.ui.widget.PublishEditView
import com.live.voice_room.bussness.square.ui.widget.PublishMediaControlView
import com.live.voice_room.bussness.square.util.player.MyVideoPlayer
import com.live.voice_room.main.view.activity.MainActivity
import com.privador.library.bean.ImageItem
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.nanjg.nfgy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import square.SquareFragment
import square.SquareView
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SquareTest {

    companion object {
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    /**
     * The instance the tests read from, through data, lastRequest and secureUrl.
     */
    private val server = StubServer.start()

    @After fun resetClickGuard() = forgetLastClick()

    private fun idleUntil(done: () -> Boolean) {
        // Allows five seconds of wall-clock time, because server replies arrive from other threads
        // while the looper is being drained.
        val until = System.currentTimeMillis() + 5000
        // Each round runs all due main-looper work, then sleeps 20 ms to let background work
        // progress.
        while (!done() && System.currentTimeMillis() < until) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }
        // Fails the test when the condition is still false after the deadline.
        assertTrue(done())
    }

    /** The main screen on its square tab, the feed's first page loaded. */
    private fun squareTab(): Pair<MainActivity, SquareView> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.rb_main_square).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // single() also asserts that exactly one SquareFragment is attached.
        val feed = main.supportFragmentManager.fragments.filterIsInstance<SquareFragment>().single().squareView!!
        // The first page holds five items; later steps rely on that count.
        idleUntil { feed.getAdapter()!!.itemCount == 5 }
        return main to feed
    }

    private fun laidOut(feed: SquareView, height: Int = 400): RecyclerView {
        val list = feed.getRootView().findViewById<RecyclerView>(R.id.recyclerView)
        // Exact specs force a 1080 by height layout, so rows inside that height get view holders
        // and scrolling moves a known distance.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, height)
        return list
    }

    @Test
    fun publishesTextTopicAndPictureToTheServerAndTheFeedTop() {
        // A new phone's user, logged in as the verify screen does.
        LoginApi.getInstance().sendCode("86", "13900005555").blockingGet()
        // Logs in with the verification code that the server recorded for the phone under the data
        // key "code 8613900005555".
        val user = LoginApi.getInstance().phoneLogin("86", "13900005555", server.data["code 8613900005555"]!!.asString).blockingGet()
        UserSession.setRegisterLoginProcessState(true)
        // Marking the register and login flow done and then saving the user makes the app treat
        // this user as logged in.
        UserSession.saveUser(user)
        val (main, feed) = squareTab()
        main.findViewById<View>(R.id.squarePublishTv).performClick()
        val activity = Robolectric.buildActivity(SquarePublishActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val topics = activity.findViewById<RecyclerView>(R.id.topicRecyclerView)
        // The publish screen loads two topics before any can be tapped.
        idleUntil { (topics.adapter?.itemCount ?: 0) == 2 }

        // Voice and video are refused inside a live room.
        LiveRoomManager.getInstance().init(0, 5)
        activity.findViewById<View>(R.id.videoIv).performClick()
        assertEquals(activity.getString(R.string.live_not_publish_dynamic), ShadowToast.getTextOfLatestToast())
        LiveRoomManager.getInstance().onDestroy()

        val edit = activity.findViewById<PublishEditView>(R.id.publishEditView)
        edit.editText.setText("hello square")
        // measure(0, 0) uses unspecified specs; the layout that follows creates the topic row
        // holders that the tap needs.
        topics.measure(0, 0); topics.layout(0, 0, 1000, 200)
        topics.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A chosen topic is shown as a "#music " prefix in the text, while inputValue keeps only
        // what the user typed.
        assertEquals("#music hello square", edit.editText.text.toString())
        assertEquals("hello square", edit.inputValue)

        // A picture as the picker hands it over.
        val picture = File(activity.cacheDir, "p.png")
        // Writes an 8 by 8 magenta PNG, so the feed image can later be checked by its centre
        // pixel.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.MAGENTA) }.compress(Bitmap.CompressFormat.PNG, 100, picture.outputStream())
        activity.findViewById<PublishMediaControlView>(R.id.mediaControlView).addImages(arrayListOf(ImageItem().apply { path = picture.path }))
        activity.setMediaEnabled(false)
        // With media turned off, the voice button must be disabled.
        assertTrue(!activity.findViewById<ImageView>(R.id.voiceIv).isEnabled)

        // Advances the clock by a second so the publish tap falls outside the click guard's
        // interval.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1))
        activity.findViewById<View>(R.id.publishIv).performClick()
        // On timeout, the failure carries the latest toast and the path of the last request.
        try { idleUntil { activity.isFinishing } } catch (e: AssertionError) { throw AssertionError("toast=" + ShadowToast.getTextOfLatestToast() + " last=" + server.lastRequest().path) }
        // The stand-in keeps it as the user's (the IM client's polls follow the publish request).
        val sent = server.data["square posts"]!!.asJsonArray[0].asJsonObject
        assertEquals(listOf("hello square", "music", user.id.toString()), listOf("content", "labelName", "userId").map { sent[it].asString })
        val media = sent["images"].asJsonArray.single().asString
        // The picture was uploaded, and its URL lies under the server's secure URL in
        // cos/square/square/.
        assertTrue(media.startsWith(server.secureUrl() + "cos/square/square/"))

        // The feed shows the post at its top: the user's name, its time and its picture, loaded from the stand-in.
        val post = feed.getAdapter()!!.getItem(0) as Square
        assertEquals(listOf(media), post.images)
        val row = laidOut(feed).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(user.nickname, row.findViewById<TextView>(R.id.nicknameTv).text.toString())
        // Rules out a row that shows the name "Mia" in place of the logged-in user's nickname.
        assertTrue(user.nickname != "Mia")
        assertEquals("Just now", row.findViewById<TextView>(R.id.timeTv).text.toString())
        val image = row.findViewById<ImageView>(R.id.imageIv)
        // The feed loads the uploaded image from its URL; a magenta centre pixel shows that the
        // image replaced any placeholder.
        waitFor { (image.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) } == Color.MAGENTA }
    }

    @Test
    fun videoRowPlaysItsUrlFullScreenAndBackLeavesIt() {
        val (main, feed) = squareTab()
        // Finds the first video row (itemType 2) among the five loaded items.
        val at = (0 until 5).first { feed.getAdapter()!!.getItem(it).itemType == 2 }
        val player = laidOut(feed).findViewHolderForAdapterPosition(at)!!.itemView.findViewById<MyVideoPlayer>(R.id.videoPlayer)
        // The row shows the video's duration as minutes and seconds.
        assertEquals("1:35", player.findViewById<TextView>(R.id.timeVideoTv).text.toString())
        // A post put at the top moves the video row down a place.
        feed.insertItem(Square().apply { item_type = 1 })
        laidOut(feed)
        player.findViewById<View>(R.id.clickView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The player tags playback with the video URL and the row's new position, which is one
        // lower after the insert at the top.
        assertEquals("http://127.0.0.1/v.mp4" to at + 1, GSYVideoManager.instance().playTag to GSYVideoManager.instance().playPosition)
        assertTrue(GSYVideoManager.isFullState(main))

        // Back leaves full screen first and does not finish the activity.
        main.onBackPressed()
        assertTrue(!GSYVideoManager.isFullState(main) && !main.isFinishing)
        // Scrolled out of sight, the playing video is released.
        laidOut(feed, 100).scrollBy(0, 2000)
        assertEquals(null, GSYVideoManager.instance().listener())
    }

    @Test
    fun feedRefreshesLoadsMoreAndStopsVideoScrolledOut() {
        // A bare AppCompatActivity hosts the SquareFragment alone, without the main screen.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = SquareFragment()
        // commitNow attaches the fragment at once, so squareView exists on the next line.
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val view = fragment.squareView!!
        val adapter = view.getAdapter()!!
        idleUntil { adapter.itemCount == 5 }
        fragment.onLoadMore()
        // The first load-more appends a page; the second one makes hasMore false.
        idleUntil { adapter.itemCount > 5 }
        val total = adapter.itemCount
        fragment.onLoadMore()
        idleUntil { !adapter.hasMore }

        view.insertItem(SquareItem().apply { item_type = 1 })
        view.addFooterItem()
        // The inserted item and the footer each add one row; the footer at the last index has
        // itemType 3.
        assertEquals(total + 2, adapter.itemCount)
        assertEquals(3, adapter.getItem(total + 1).itemType)

        // The video row plays, then scrolls out of sight: it stops.
        val list = view.getRootView().findViewById<RecyclerView>(R.id.recyclerView)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 400)
        // Marks row 1, the inserted item, as the playing one.
        adapter.setPlayPosition(1)
        // Scrolls toward the footer and lays out again so the playing row leaves the 400-pixel
        // window.
        list.scrollToPosition(total + 1)
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 400)
        // A small scroll fires the list's scroll handling, which resets playPosition to -1 once
        // the playing row is out of view.
        list.scrollBy(0, 10)
        assertEquals(-1, adapter.playPosition)

        // Clearing removes every row, the footer included.
        view.clearItems()
        assertEquals(0, adapter.itemCount)
    }
}
