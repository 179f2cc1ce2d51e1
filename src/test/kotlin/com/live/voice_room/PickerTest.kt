/*
 * Drives the app's media-picking paths under Robolectric. Publish-screen buttons and
 * PictureSelectorHelper calls open PictureSelector, and each test then does the library's part by
 * calling the result listener on the SelectorConfig left in SelectorProviders. Assertions check
 * what the app made of that result: image slots filled, items filtered by MIME type, a video's
 * size and duration kept, a uCrop intent built, a camera fragment or a denial toast, or a content
 * URI copied into the cache. StubServer starts before the application, and the double-click clock
 * is cleared around each test so every forResult call is accepted. opened() returns whichever
 * selection was opened last, so each test reads it right after the call that opens it.
 */
package com.live.voice_room

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.provider.OpenableColumns
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.live.voice_room.bussness.square.ui.widget.PublishMediaControlView
import com.luck.picture.lib.PictureOnlyCameraFragment
import com.luck.picture.lib.basic.PictureSelectorSupporterActivity
import com.luck.picture.lib.config.Crop
import com.luck.picture.lib.config.SelectorConfig
import com.luck.picture.lib.config.SelectorProviders
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.utils.DoubleUtils
import com.nanjg.nfgy.R
import com.privador.library.bean.ImageItem
import com.yalantis.ucrop.UCropActivity
import crop.CropLauncher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import picture.select.PictureSelectorHelper
import stubserver.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PickerTest {

    companion object {
        /** Before the application starts, so its API client is pointed at the stand-in. */
        @BeforeClass @JvmStatic fun server() { StubServer.start() }
    }

    /** PictureSelector's forResult ignores calls within 600 ms of the last (a static clock stamp
     *  that outlives each test's restarted clock): start each test past it and leave it unset. */
    @Before @After fun pastDoubleClickGuard() {
        // The field is static, so it is written through reflection with a null receiver. A stamp
        // of 0 means no recent click is on record.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, 0L)
        // Moving the paused main looper on by one second puts "now" past the 600 ms window, so the
        // next open counts as a fresh click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /**
     * Only path and MIME type are set; every other LocalMedia field keeps its default.
     */
    private fun media(path: String, mime: String) = LocalMedia().apply { this.path = path; mimeType = mime }

    /** The config PictureSelector keeps for the selection it opened last; it answers through its listener. */
    private fun opened(): SelectorConfig = SelectorProviders.getInstance().selectorConfig

    @Test
    fun pictureButtonHandsBackTheChosenImagesUpToTheSlotsLeft() {
        val activity = openPublishScreen()
        val mediaView = activity.findViewById<PublishMediaControlView>(R.id.mediaControlView)
        // One image already fills a slot, so the picker result can fill only the slots that
        // remain.
        mediaView.addImages(arrayListOf(ImageItem().apply { path = "/sdcard/0.jpg" }))

        activity.findViewById<View>(R.id.imageIv).performClick()
        // The click only starts PictureSelector's host activity; that activity is never run, and
        // only the intent's target class is checked.
        assertEquals(PictureSelectorSupporterActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertNull(opened().cropFileEngine) // several images: no crop
        // Four images and one video come back, as if the user had chosen them, which exercises
        // both the type filter and the slot limit.
        opened().onResultCallListener.onResult(arrayListOf(
            media("/sdcard/1.jpg", "image/jpeg"), media("/sdcard/v.mp4", "video/mp4"),
            media("/sdcard/2.png", "image/png"), media("/sdcard/3.jpg", "image/jpeg"), media("/sdcard/4.jpg", "image/jpeg")))

        // The video is dropped and the images are cut to the slots left: 0.jpg plus 1, 2 and 3
        // makes four, and 4.jpg is lost. With four images the picture button is disabled.
        assertEquals(listOf("/sdcard/0.jpg", "/sdcard/1.jpg", "/sdcard/2.png", "/sdcard/3.jpg"), mediaView.imageList.map { it.path })
        assertTrue(!activity.findViewById<View>(R.id.imageIv).isEnabled)
    }

    @Test
    fun imageSelectorKeepsOnlyImagesAndTheVideoButtonOnlyVideos() {
        // A bare AppCompatActivity is enough to host the helper calls, so the publish screen isn't
        // needed here.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var got: Pair<Boolean, List<LocalMedia>?>? = null
        // The callback stores the flag and the list as one pair, so both the result and the cancel
        // case are read from the same variable.
        PictureSelectorHelper.openImageSelector(activity, { ok, list -> got = ok to list }, 2)
        assertNull(opened().cropFileEngine)
        opened().onResultCallListener.onResult(arrayListOf(media("/sdcard/v.mp4", "video/mp4"),
            media("/sdcard/1.jpg", "image/jpeg"), media("/sdcard/2.jpg", "image/jpeg"), media("/sdcard/3.jpg", "image/jpeg")))
        // With 2 passed as the limit, a video and three images give back only 1.jpg and 2.jpg: the
        // video is filtered out and 3.jpg is cut.
        assertEquals(true to listOf("/sdcard/1.jpg", "/sdcard/2.jpg"), got!!.first to PictureSelectorHelper.getImagePaths(got!!.second))
        // Cancelling overwrites the earlier pair with false and a null list.
        opened().onResultCallListener.onCancel()
        assertEquals(false to null, got)

        val publish = openPublishScreen()
        // The image selector above set the click stamp; idling one second clears it, or the video
        // button's open would be ignored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        publish.findViewById<View>(R.id.videoIv).performClick()
        // The video button drops the image and keeps the video's width, height and duration
        // exactly as given: 640, 360 and 5000.
        opened().onResultCallListener.onResult(arrayListOf(media("/sdcard/1.jpg", "image/jpeg"),
            media("/sdcard/v.mp4", "video/mp4").apply { width = 640; height = 360; duration = 5000 }))
        val video = publish.findViewById<PublishMediaControlView>(R.id.mediaControlView).videoData!!
        assertEquals(listOf("/sdcard/v.mp4", 640, 360, 5000L), listOf(video.path, video.width, video.height, video.duration))
    }

    @Test
    fun aSingleImageIsCroppedThroughUCrop() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val host = Fragment()
        // commitNow attaches the fragment at once, so onStartCrop can start an activity from it
        // straight away.
        activity.supportFragmentManager.beginTransaction().add(host, "host").commitNow()
        // One item with a 300×200 unify size makes the opened config carry a CropLauncher as its
        // crop engine.
        PictureSelectorHelper.openSelector(activity, { _, _ -> }, 1, unifyCropWidth = 300, unifyCropHeight = 200)
        val crop = opened().cropFileEngine as CropLauncher

        // As PictureSelector starts a crop once the one image is chosen.
        val src = Uri.fromFile(File(activity.cacheDir, "a.jpg"))
        val out = Uri.fromFile(File(activity.cacheDir, "a_crop.jpg"))
        // The call passes the host fragment, the source URI, the output URI, the source list and
        // the crop request code.
        crop.onStartCrop(host, src, out, arrayListOf(src.toString()), Crop.REQUEST_CROP)
        // The launch from the fragment is recorded on its host activity, so the activity's shadow
        // holds the intent.
        val started = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(UCropActivity::class.java.name, started.component!!.className)
        assertEquals(out, started.getParcelableExtra<Uri>("com.yalantis.ucrop.OutputUri"))
        // The 300 and 200 from openSelector reach uCrop as its maximum result width and height.
        assertEquals(300, started.getIntExtra("com.yalantis.ucrop.MaxSizeX", 0))
        assertEquals(200, started.getIntExtra("com.yalantis.ucrop.MaxSizeY", 0))
    }

    @Test
    fun cameraOpensWhenAllowedAndToastsWhenDenied() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var got: List<LocalMedia>? = null
        // With CAMERA denied, openCamera has to request it before it can go on.
        shadowOf(activity.application).denyPermissions(Manifest.permission.CAMERA)
        PictureSelectorHelper.openCamera(activity, { _, list -> got = list })
        val asked = shadowOf(activity).lastRequestedPermission
        // The recorded request is answered as denied through the activity's own callback; idling
        // then lets the toast post.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("为保证该功能的正常使用，请开启相机权限", ShadowToast.getTextOfLatestToast())

        // Once the permission is granted, openCamera adds the camera-only fragment instead of
        // asking again.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        PictureSelectorHelper.openCamera(activity, { _, list -> got = list })
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(activity.supportFragmentManager.findFragmentByTag(PictureOnlyCameraFragment.TAG))
        // The camera path also installs a CropLauncher, even though it returns a single shot.
        assertTrue(opened().cropFileEngine is CropLauncher)
        val shot = arrayListOf(media("/sdcard/DCIM/c.jpg", "image/jpeg"))
        opened().onResultCallListener.onResult(shot)
        // The shot list reaches the caller's callback with the same contents.
        assertEquals(shot, got)
    }

    /** A document provider naming its file with a path, as a hostile app may. */
    class Docs : ContentProvider() {
        override fun onCreate() = true
        /**
         * Every query, whatever its URI or columns, returns one row whose display name contains
         * parent-directory segments.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("../../doc.txt")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun aContentUriCopiesIntoTheCacheOrGivesNull() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Robolectric.setupContentProvider(Docs::class.java, "docs")
        shadowOf(activity.contentResolver).registerInputStream(Uri.parse("content://docs/1"), "hello".byteInputStream())
        val copy = PictureSelectorHelper.copyUriToCache(activity, Uri.parse("content://docs/1"))!!
        // The copy lands directly in cacheDir as doc.txt, so only the last segment of the display
        // name becomes the file name.
        assertEquals(File(activity.cacheDir, "doc.txt"), copy)
        assertEquals("hello", copy.readText())
        // A URI with no provider and no registered stream gives null rather than throwing.
        assertNull(PictureSelectorHelper.copyUriToCache(activity, Uri.parse("content://nowhere/1")))
    }
}
