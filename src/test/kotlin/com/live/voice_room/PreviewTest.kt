/*
 * Checks that PictureSelector's preview, opened from the publish screen, shows picked items
 * through the app's own view holders, and that the audio holder shows a clip's details and drives
 * its playback. The first test puts a recording ImageEngine on the shared SelectorConfig and fires
 * the preview listener as the picker would. It then pages the preview's ViewPager2 to reach each
 * holder. The second test builds an AudioViewHolder on its own from the preview audio layout, with
 * ShadowMediaPlayer told the clip lasts 10 s. It then takes the holder through bind, attach, play,
 * seek, pause and release.
 */
package com.live.voice_room

import android.content.Context
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.luck.picture.lib.PictureSelectorPreviewFragment
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.entity.LocalMedia
import com.nanjg.nfgy.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import preview.AudioViewHolder
import preview.BasePreviewViewHolder
import preview.ImageViewHolder
import stubserver.StubServer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PreviewTest {

    companion object {
        /** Before the application starts, so its API client is pointed at the stand-in. */
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    /**
     * The application context lets the audio layout be inflated without any activity.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun media(path: String) = LocalMedia().apply {
        // The fixed name, size, duration and date produce the title and duration text asserted
        // below.
        setPath(path); fileName = "clip.mp3"; size = 2048; duration = 10_000; dateAddedTime = 1_700_000_000
    }

    @Test
    fun pickerPreviewShowsPickedImageAndAudioThroughTheAppsHolders() {
        val publish = openPublishScreen()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        publish.findViewById<View>(R.id.imageIv).performClick()
        // The picker activity is built from the intent the button started, so it runs with the
        // config the publish screen set up.
        val picker = Robolectric.buildActivity(PictureSelectorSupporterActivity::class.java, shadowOf(publish).nextStartedActivity).setup().get()
        val loaded = mutableListOf<String>()
        val config = SelectorProviders.getInstance().selectorConfig
        // Only the two full loads record their URL; cover and grid loads are ignored, so the list
        // shows just what the preview loaded.
        config.imageEngine = object : ImageEngine {
            override fun loadImage(c: Context, url: String, iv: ImageView) { loaded += url }
            override fun loadImage(c: Context, iv: ImageView, url: String, w: Int, h: Int) { loaded += url }
            override fun loadAlbumCover(c: Context, url: String, iv: ImageView) {}
            override fun loadGridImage(c: Context, url: String, iv: ImageView) {}
            override fun pauseRequests(c: Context) {}
            override fun resumeRequests(c: Context) {}
        }
        // As the picker's screen does when a picked item is tapped.
        val picked = arrayListOf(media("/sdcard/a.jpg").apply { mimeType = "image/jpeg" }, media("/sdcard/clip.mp3").apply { mimeType = "audio/mpeg" })
        // Two picked items are passed: an image at index 0 and an audio clip at index 1. The
        // fragment this adds is looked up by tag after idling.
        config.onPreviewInterceptListener.onPreview(picker, 0, 2, 1, -1, "", false, picked, false)
        shadowOf(Looper.getMainLooper()).idle()
        val preview = picker.supportFragmentManager.findFragmentByTag(PictureSelectorPreviewFragment.TAG) as PictureSelectorPreviewFragment
        assertTrue(preview.adapter.getCurrentHolder(0) is ImageViewHolder)
        // Only the image went through the engine; the audio item loaded nothing through it.
        assertEquals(listOf("/sdcard/a.jpg"), loaded)
        // Jumping without smooth scroll and then idling lets ViewPager2 create and bind the holder
        // for item 1.
        preview.viewPager2.setCurrentItem(1, false)
        shadowOf(Looper.getMainLooper()).idle()
        val audio = preview.adapter.getCurrentHolder(1) as AudioViewHolder
        assertTrue(audio.titleView.text.toString().startsWith("clip.mp3\n"))
        // Resetting the shared providers keeps the recording engine out of later tests.
        SelectorProviders.getInstance().reset()
    }

    @Test
    fun audioHolderShowsTheClipThenPlaysPausesAndSkips() {
        // The shadow player accepts this path only with registered media info. The 10 000 ms given
        // here is the length the holder reads.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/clip.mp3"), ShadowMediaPlayer.MediaInfo(10_000, 0))
        val holder = AudioViewHolder(LayoutInflater.from(context).inflate(R.layout.ps_preview_audio, null))
        val played = mutableListOf<String?>()
        // Each name passed to onAudioPlay is recorded, so the test can check that playback
        // reported the clip.
        holder.listener = object : BasePreviewViewHolder.OnPreviewEventListener {
            override fun onAudioPlay(name: String?) { played += name }
            override fun onTap() {}
            override fun onLongPress(media: com.luck.picture.lib.entity.LocalMedia) {}
        }
        holder.bindMedia(media("/sdcard/clip.mp3"), 0)
        // The holder is bound first and attached second, and only then are its views read.
        holder.onAttached()
        assertTrue(holder.titleView.text.toString().startsWith("clip.mp3\n"))
        assertTrue(holder.titleView.text.toString().contains(" - 2"))
        // The 10 000 ms duration shows as minutes and seconds: 00:10.
        assertEquals("00:10", holder.durationView.text.toString())

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)) // past the picker's double-click guard
        holder.playPauseButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(holder.isPlaying)
        assertTrue(holder.forwardButton.isEnabled)
        holder.forwardButton.performClick()
        // Forward moves the seek bar 3000 ms on from 0, and rewind takes it back by the same step
        // to 0.
        assertEquals(3000, holder.seekBar.progress)
        holder.rewindButton.performClick()
        assertEquals(0, holder.seekBar.progress)

        // Toggling while playing pauses the clip, so isPaused is true and isPlaying is false.
        holder.togglePlay()
        assertFalse(holder.isPlaying)
        assertTrue(holder.isPaused)
        assertTrue("clip.mp3" in played)
        // Release frees the holder's player before the test ends.
        holder.release()
    }
}
