/*
 * Exercises the square publish screen and its video player under Robolectric against StubServer.
 * Covered here are the player's cover, time text, live-room toast, full-screen mode and drag
 * release; a recorded voice clip or a single video being sent; topic chips against the topic
 * dialog; the paid price gated by verification status; and the exit confirmation. publish() is the
 * shared posting path. It taps publish, spins the main looper with real sleeps until the activity
 * finishes, and returns the params of the last request StubServer saw. Tests that post store a
 * token first, and the click guard is cleared before and after each test.
 */
package com.live.voice_room

import android.Manifest
import android.app.AlertDialog
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.link.UserSession
import app.util.PreferenceStore
import com.live.voice_room.bussness.live.manager.LiveRoomManager
import com.live.voice_room.bussness.square.ui.activity.SquarePublishActivity
import com.live.voice_room.bussness.square.ui.dialog.PublishRecordVoiceNewDialog
import com.live.voice_room.bussness.square.ui.widget.PublishEditView
import com.live.voice_room.bussness.square.ui.widget.PublishMediaControlView
import com.live.voice_room.bussness.square.ui.widget.PublishMediaVoiceView
import com.live.voice_room.bussness.square.util.player.MyVideoPlayer
import com.nanjg.nfgy.R
import com.privador.library.bean.ImageItem
import com.privador.library.ui.dialog.tips.TipsDialog
import com.shuyu.gsyvideoplayer.GSYVideoManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubserver.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PublishPlayerTest {

    companion object {
        /** Before the application starts, so its API client is pointed at the stand-in. */
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    /**
     * Holds the value StubServer.start returns; the tests read the last request and the secure URL
     * from it.
     */
    private val server = StubServer.start()

    /**
     * Clearing the guard both before and after each test means no test inherits a click stamp from
     * the one before.
     */
    @Before @After fun resetClickGuard() = forgetLastClick()

    /**
     * With the default of 0, only tasks already due are run; a positive value also moves the clock
     * on by that many seconds.
     */
    private fun idle(seconds: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun idleUntil(done: () -> Boolean) {
        // This uses wall-clock time with a 15 s limit. Each pass runs the main-thread tasks that
        // are due, then sleeps 20 ms so work finishing on other threads can post back.
        val until = System.currentTimeMillis() + 15000
        while (!done() && System.currentTimeMillis() < until) { idle(); Thread.sleep(20) }
        // If the time runs out, this check fails the test instead of letting it hang.
        assertTrue(done())
    }

    private fun publishActivity(): SquarePublishActivity {
        PreferenceStore.getInstance().putString("token", "tok-123") // the data file's session user publishes
        return openPublishScreen()
    }

    /** Taps publish and waits for the post to reach the stand-in; returns its fields. */
    private fun publish(activity: SquarePublishActivity): Map<String, String> {
        // Idling one second first takes the publish tap past the click guard.
        idle(1)
        activity.findViewById<View>(R.id.publishIv).performClick()
        idleUntil { activity.isFinishing }
        // Every post must reach the square/publish endpoint before its params are returned.
        assertEquals("square/publish", server.lastRequest().path)
        return server.lastRequest().params
    }

    @Test
    fun playerShowsCoverAndRemainingTimeAndPlaysFullScreenOutsideALiveRoom() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val player = MyVideoPlayer(activity)
        // The player is attached and then measured and laid out at 320×180, so it has a real size
        // and its children can take clicks and touches.
        activity.findViewById<ViewGroup>(android.R.id.content).addView(player, FrameLayout.LayoutParams(320, 180))
        player.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(180, View.MeasureSpec.EXACTLY))
        player.layout(0, 0, 320, 180)

        val cover = File(activity.cacheDir, "cover.png")
        // A real 32×18 PNG is written so that a successful load leaves a BitmapDrawable, unlike
        // the shape placeholders.
        Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, cover.outputStream())
        player.loadCoverImage(cover.path)
        idleUntil { player.coverImage.drawable is BitmapDrawable } // the placeholder and error images are shapes

        val time = player.findViewById<TextView>(R.id.timeVideoTv)
        player.setVideoTime("1:30")
        assertEquals("1:30", time.text.toString())
        // At 30 000 ms of 90 000 ms, the label shows the time left: 60 s, written as "1:00". This
        // replaces the fixed "1:30" text.
        player.setProgressAndTime(33, 0, 30_000, 90_000, false)
        assertEquals("1:00", time.text.toString())

        // Inside a live room a tap only toasts.
        LiveRoomManager.getInstance().init(0, 5)
        player.findViewById<View>(R.id.clickView).performClick()
        idle(1)
        LiveRoomManager.getInstance().onDestroy()
        assertEquals(activity.getString(R.string.live_mute_play), ShadowToast.getTextOfLatestToast())
        // Inside a live room the tap opens no full-screen view.
        assertNull(activity.findViewById(GSYVideoManager.FULLSCREEN_ID))

        var prepared = false
        // The listener sets the flag when the player is prepared, which shows the tap really
        // started playback.
        player.listener = MyVideoPlayer.PlayerListener { prepared = true }
        player.findViewById<View>(R.id.clickView).performClick()
        idle()
        assertTrue(prepared)
        val full = activity.findViewById<MyVideoPlayer>(GSYVideoManager.FULLSCREEN_ID)
        // The full-screen copy shows the "1:30" text set through setVideoTime, not the "1:00" from
        // the progress update.
        assertEquals("1:30", full.findViewById<TextView>(R.id.timeVideoTv).text.toString())
        idleUntil { full.coverImage.drawable is BitmapDrawable }
        // A short drag in full screen springs back on release.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 60f)
            .forEach { (action, y) -> full.thumbImageViewLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10f, y, 0)) }
        // A 50-pixel drag, from 10 to 60, is released and the view returns to a top of 0.
        assertEquals(0, full.top)

        // Back leaves full screen first.
        assertTrue(GSYVideoManager.backFromWindowFull(activity))
        // Going back returns true and removes the full-screen view from the activity.
        assertNull(activity.findViewById(GSYVideoManager.FULLSCREEN_ID))
        // The GSY manager is global, so releasing all videos keeps this player out of other tests.
        GSYVideoManager.releaseAllVideos()
    }

    @Test
    fun recordedVoiceClipOrOneVideoIsShownAndSent() {
        // With RECORD_AUDIO granted, the dialog can record without asking for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = publishActivity()
        activity.findViewById<View>(R.id.voiceIv).performClick()
        val dialog = ShadowDialog.getLatestDialog() as PublishRecordVoiceNewDialog
        // The first tap starts recording, three seconds of clock pass, and the second tap stops it
        // and closes the dialog.
        dialog.findViewById<View>(R.id.recordTv).performClick()
        idle(3)
        dialog.findViewById<View>(R.id.recordTv).performClick()
        assertFalse(dialog.isShow)

        val media = activity.findViewById<PublishMediaControlView>(R.id.mediaControlView)
        val voice = media.voiceData!!
        // The duration is kept in whole seconds and shows as 3".
        assertEquals(3, voice.duration)
        assertEquals("3\"", (media.getChildAt(0) as PublishMediaVoiceView).text.toString())
        // The video button is disabled while a voice clip is attached.
        assertFalse(activity.findViewById<View>(R.id.videoIv).isEnabled)
        File(voice.path).writeBytes(byteArrayOf(1, 2, 3)) // what the microphone gave
        val sent = publish(activity)
        // A voice post is sent with publishType "2" and its length of 3 seconds.
        assertEquals(listOf("2", "3"), listOf(sent["publishType"], sent["voiceDuration"]))
        // The clip is sent as a URL under the server's secure URL and the cos/square/square/ path,
        // with the .aac extension.
        assertTrue(sent["media"]!!.startsWith(server.secureUrl() + "cos/square/square/") && sent["media"]!!.endsWith(".aac"))

        // A new screen with only a video sends publishType "3" and a single .mp4 URL; a comma
        // would mean more than one URL.
        val second = publishActivity()
        val video = File(second.cacheDir, "v.mp4").apply { writeBytes(byteArrayOf(4, 5)) }
        second.findViewById<PublishMediaControlView>(R.id.mediaControlView).addVideo(ImageItem().apply { path = video.path })
        val sentVideo = publish(second)
        assertEquals("3", sentVideo["publishType"])
        assertTrue(sentVideo["media"]!!.endsWith(".mp4") && !sentVideo["media"]!!.contains(","))
    }

    @Test
    fun topicFromTheDialogIsTheOnlyCheckedOneAndUncheckingDropsIt() {
        val activity = publishActivity()
        val topics = activity.findViewById<RecyclerView>(R.id.topicRecyclerView)
        val edit = activity.findViewById<PublishEditView>(R.id.publishEditView)
        edit.editText.setText("hi")
        // Measuring and laying out the list makes RecyclerView create holders for positions 0 and
        // 1; without that the lookups return null.
        topics.measure(0, 0); topics.layout(0, 0, 1000, 200)
        topics.findViewHolderForAdapterPosition(1)!!.itemView.performClick() // chip "travel"

        activity.findViewById<View>(R.id.addTopicTv).performClick()
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0) // "music"
        topics.measure(0, 0); topics.layout(0, 0, 1000, 200)
        // The dialog's topic is written as a "#music " prefix on the text and becomes the
        // activity's label.
        assertEquals("#music hi", edit.editText.text.toString())
        assertEquals("music", activity.label!!.labelName)
        // A chip shows checked as not selected.
        val chips = (0..1).map { topics.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.topicTv).isSelected }
        assertEquals(listOf(false, true), chips)

        // Tapping the checked chip drops the topic from the text and from the post.
        topics.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("hi", edit.editText.text.toString())
        assertNull(activity.label)
    }

    @Test
    fun onlyVerifiedUsersSetAPaidPrice() {
        val activity = publishActivity()
        val paid = activity.findViewById<CheckBox>(R.id.paidCheckBox)
        // With verification status 1, the tap is refused: the box stays unchecked and the pay-info
        // toast shows.
        UserSession.setUserVerifiedStatusValue(1)
        paid.performClick()
        assertFalse(paid.isChecked)
        assertEquals(activity.getString(R.string.publish_pay_info), ShadowToast.getTextOfLatestToast())

        // Status 2 is allowed to set a price.
        UserSession.setUserVerifiedStatusValue(2)
        paid.performClick() // no price yet: asks one; none given unchecks
        // Confirming the price dialog with the field empty leaves the box unchecked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertFalse(paid.isChecked)

        // Tapping the row opens the price dialog again; entering 50 checks the box and shows 50 in
        // the price text.
        activity.findViewById<View>(R.id.paidLayout).performClick()
        val ask: AlertDialog = ShadowAlertDialog.getLatestAlertDialog()
        ask.findViewById<EditText>(R.id.moneyEt).setText("50")
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(paid.isChecked)
        assertTrue(activity.findViewById<TextView>(R.id.paidTv).text.contains("50"))
        activity.findViewById<PublishEditView>(R.id.publishEditView).editText.setText("paid")
        // Text is entered before publishing, and the post carries the price as "50".
        assertEquals("50", publish(activity)["price"])
        // UserSession is shared state, so the status goes back to 0 for the tests that follow.
        UserSession.setUserVerifiedStatusValue(0)
    }

    @Test
    fun leavingWithUnsavedContentAsksFirst() {
        val empty = publishActivity()
        // With nothing entered, back finishes the screen at once without asking.
        empty.onBackPressed()
        assertTrue(empty.isFinishing)

        val activity = publishActivity()
        activity.findViewById<PublishEditView>(R.id.publishEditView).editText.setText("draft")
        // The helper idles so the dialog fragment is added, checks its message, and returns its
        // row of buttons.
        fun confirm(): ViewGroup {
            idle()
            val tips = activity.supportFragmentManager.findFragmentByTag(TipsDialog::class.java.name) as TipsDialog
            assertEquals(activity.getString(R.string.exit_publish_page), tips.requireView().findViewById<TextView>(R.id.tv_tips_content).text)
            return tips.requireView().findViewById(R.id.ll_tips_buttons)
        }
        activity.onBackPressed()
        confirm().getChildAt(0).performClick() // cancel
        idle()
        assertFalse(activity.isFinishing)
        // The back icon goes through the same confirmation as the back key.
        activity.findViewById<ImageView>(R.id.backIv).performClick()
        confirm().getChildAt(1).performClick() // exit
        assertTrue(activity.isFinishing)
    }
}
