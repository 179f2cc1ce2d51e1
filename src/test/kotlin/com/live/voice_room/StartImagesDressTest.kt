/*
 * Checks that images and assets are fetched from the stub server: room covers and rank avatars
 * shown over HTTPS, effect zips downloaded when the main screen starts, and medal icons cached at
 * start and then reused by the dress screen. Native graphics lets each test compare real pixels or
 * bitmap instances. laidOut gives a list a 1080 by 1600 layout so that its first rows get view
 * holders. Each test builds a fresh MainActivity and waits with waitFor for the asynchronous
 * result.
 */
package com.live.voice_room

import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.effects.PersonalizedIconCache
import app.link.DeepLinkHandler
import com.live.voice_room.bussness.user.personalized.activity.PersonalizedDressActivity
import com.live.voice_room.common.widget.Mp4AlphaPlayView
import com.live.voice_room.main.view.activity.MainActivity
import com.live.voice_room.main.view.fragment.MainRankFragment
import com.live.voice_room.main.view.fragment.MainRankMainFragment
import com.live.voice_room.main.view.fragment.MainRankPagerFragment
import com.nanjg.nfgy.R
import com.privador.library.widget.refresh.HRefreshRecyclerLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubserver.StubServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartImagesDressTest {

    companion object {
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    private val server = StubServer.start()

    /**
     * Exact specs force the 1080 by 1600 layout that findViewHolderForAdapterPosition needs to
     * find rows.
     */
    private fun laidOut(list: RecyclerView) = list.apply {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1600)
    }

    /** The centre pixel of what the view shows, once an image has replaced the placeholder. */
    private fun centre(view: ImageView) = (view.drawable as? BitmapDrawable)?.bitmap?.let { it.getPixel(it.width / 2, it.height / 2) }

    @Test
    fun rankAvatarAndLiveCentreCoverComeFromTheStandInOverHttps() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The live centre's refresh layout wraps the RecyclerView that lists the rooms.
        val rooms = laidOut(main.getLiveCenterView().findViewById<HRefreshRecyclerLayout>(R.id.refresh_live_center).recyclerView)
        val cover = rooms.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.iv_room_cover)
        main.findViewById<View>(R.id.rb_main_rank).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The day list of the first rank type: rank pager page 2, then type 0, then period 0.
        val day = ((main.fragmentList[2] as MainRankPagerFragment).fragmentList[0] as MainRankMainFragment).fragmentList[0] as MainRankFragment
        val row = laidOut(day.requireView().findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(0)!!.itemView
        val avatar = row.findViewById<ImageView>(R.id.hiv_head)
        // Each image counts as loaded only when its centre pixel matches its source image's
        // colour, so a placeholder never passes.
        waitFor { centre(cover) == 0xFFE88A2E.toInt() && centre(avatar) == 0xFF3F7FD8.toInt() } // cover.png, avatar.png
    }

    @Test
    fun mainScreenStartDownloadsTheEffectAssets() {
        // Deletes the zip directory first, so the files found afterwards must come from this
        // start.
        val zipDir = File(Mp4AlphaPlayView.getZipDir()).apply { deleteRecursively() }
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Sorting makes the check independent of the order in which the downloads finish.
        waitFor { zipDir.list()?.sorted() == listOf("effect_car.mp4.zip", "effect_rocket.mp4.zip") }
    }

    @Test
    fun dressLinkListsTheMedalsWithTheIconsCachedAtStart() {
        val icons = listOf("medal_1.png", "medal_2.png").map { server.secureUrl() + "web/medal/" + it }
        val cache = PersonalizedIconCache.getInstance()
        // Evicts both icons, so the main screen's start has to fetch them again.
        icons.forEach { cache.removeBitmap(it) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor { icons.all { cache.getBitmap(it) != null } }
        // The enterDecoration deep link queues the intent for the dress screen, which is built
        // from it on the next line.
        DeepLinkHandler.handleUrl(main, "hihi:enterDecoration")
        val dress = Robolectric.buildActivity(PersonalizedDressActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val list = laidOut(dress.findViewById(R.id.recycler_view))
        // The dress list holds one row per medal, two in all.
        assertEquals(2, list.adapter!!.itemCount)
        icons.forEachIndexed { i, icon ->
            val shown = list.findViewHolderForAdapterPosition(i)!!.itemView.findViewById<ImageView>(R.id.iv_madel)
            // assertSame requires each row to show the exact Bitmap held in the cache, not a
            // second copy.
            assertSame(cache.getBitmap(icon), (shown.drawable as BitmapDrawable).bitmap)
        }
    }
}
