/*
 * Drives the app's view extensions, animation helpers, custom widgets, Room database and image
 * loader inside Robolectric with native graphics, so drawing and bitmap pixels behave as on a
 * device. Views are built on a theme-wrapped application context; time-based behaviour is stepped
 * by advancing the main looper's clock, and asynchronous image loads are awaited by polling with
 * waitFor. Tests that set the shared language preference remove it again so the preference does
 * not leak into other tests.
 */
package app

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Looper
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.room.Room
import animation.AlphaInAnimation
import app.animation.PulseHelper
import app.image.ImageLoader
import app.util.PreferenceStore
import app.view.setDinBoldFont
import app.view.setDrawableLeft
import app.view.setEllipsizedText
import app.view.setIntervalClickListener
import app.view.setSafeClickListener
import app.view.toFile
import com.live.voice_room.bussness.db.AppDatabase
import com.live.voice_room.bussness.db.bean.AcheChatEnableResult
import com.nanjg.nfgy.R
import com.privador.library.widget.BarEditBar
import com.privador.library.widget.StrokeTextView
import drawable.RoundedDrawable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class WidgetsAndStorageTest {
    /**
     * The application instance Robolectric created for this test.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Wrapping in the app theme lets the custom widgets resolve their themed attributes.
     */
    private val context = ContextThemeWrapper(app, R.style.AppTheme)

    /**
     * Advances the main looper's clock by ms and runs whatever became due, so click intervals can
     * be stepped without real waiting.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)

    @Test
    fun viewExtensions() {
        // The click helpers need the app context in the shared holder.
        core.AppContextHolder.context = app
        // Clears the last-click state kept between tests, so the first click below is not
        // swallowed by one from an earlier test.
        com.live.voice_room.forgetLastClick()
        val view = View(context)
        var safe = 0
        view.setSafeClickListener { safe++ }
        // Two clicks in a row count once; the second falls inside the guard window.
        view.performClick(); view.performClick()
        assertEquals(1, safe)
        var interval = 0
        // Interval of 2000 ms between accepted clicks.
        view.setIntervalClickListener(2000) { interval++ }
        // 2,100 ms passes first, so the earlier safe click no longer blocks.
        idleFor(2100)
        // The second click comes 1,000 ms after the first and is ignored.
        view.performClick(); idleFor(1000); view.performClick()
        assertEquals(1, interval)
        // 1,100 ms later, 2,100 ms have passed since the accepted click, so this one counts; the
        // ignored click did not restart the window.
        idleFor(1100); view.performClick()
        assertEquals(2, interval)

        val text = TextView(context)
        // Width 20 and height 30 are applied as the drawable's bounds, in the start slot of the
        // relative compound drawables.
        text.setDrawableLeft(R.drawable.error_image, 20, 30)
        assertEquals(30, text.compoundDrawablesRelative[0].bounds.height())
        // Text longer than 3 characters is cut to 3 and an ellipsis is added; shorter text is set
        // as is.
        text.setEllipsizedText("abcdef", 3)
        assertEquals("abc…", text.text.toString())
        text.setEllipsizedText("ab", 3)
        assertEquals("ab", text.text.toString())
        val typeface = text.typeface
        // Loads the bold font from the assets; the assertion only checks that the typeface
        // changed.
        text.setDinBoldFont(app.assets)
        assertTrue(text.typeface != typeface)

        val uri = Uri.parse("content://media.test/voice/clip.txt")
        // Registers the bytes the content resolver returns for this URI.
        shadowOf(app.contentResolver).registerInputStream(uri, "clip".byteInputStream())
        // For a content URI, toFile copies the stream into a file, so reading it gives back the
        // registered text.
        assertEquals("clip", uri.toString().toFile().readText())
        // A plain path becomes a File for that same path.
        assertEquals("/tmp/a.png", "/tmp/a.png".toFile().path)
    }

    @Test
    fun animationsAndDrawables() {
        val image = ImageView(context)
        // startPulse keeps its animator in the view's animTag, which is where the test reads it
        // back.
        PulseHelper.startPulse(image)
        val pulse = image.getTag(R.id.animTag) as ObjectAnimator
        assertTrue(pulse.isStarted)
        // Stopping ends the animator and puts the scale back to 1.
        PulseHelper.stopPulse(image)
        assertFalse(pulse.isStarted)
        assertEquals(1f, image.scaleX)

        // The radius is given in dp: the background's corner radius is 8 × the screen density.
        val rounded = RoundedDrawable(Color.RED, Color.WHITE, 8f)
        val background = rounded.createBackground(context) as GradientDrawable
        assertEquals(8f * app.resources.displayMetrics.density, background.cornerRadius)
        // The second colour passed to the constructor is the one returned as the text colour.
        assertEquals(Color.WHITE, rounded.resolveTextColor(context))

        // An alpha fade-in gives one animator on the alpha property, lasting 300 ms.
        val fade = AlphaInAnimation(0.2f).createAnimators(image).single() as ObjectAnimator
        assertEquals("alpha", fade.propertyName)
        assertEquals(300L, fade.duration)
    }

    @Test
    fun barEditBarAndStrokeText() {
        // The widget's custom attributes are built by hand, as they would come from layout XML.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.lable_eb, "Phone")
            .addAttribute(R.attr.hint_eb, "Your number")
            .addAttribute(R.attr.input_type_eb, "number")
            .addAttribute(R.attr.right_src_eb, "@drawable/error_image")
            .addAttribute(R.attr.is_copy_eb, "true")
            .addAttribute(R.attr.max_length_input_eb, "4")
            .build()
        val bar = BarEditBar(context, attrs)
        assertEquals("Phone", bar.findViewById<TextView>(R.id.lable).text.toString())
        assertEquals("Your number", bar.editText.hint.toString())
        // The "number" input type maps to TYPE_CLASS_NUMBER.
        assertEquals(InputType.TYPE_CLASS_NUMBER, bar.editText.inputType)
        val clear = bar.findViewById<View>(R.id.right_img)
        // The clear button stays hidden while the field is empty.
        assertEquals(View.GONE, clear.visibility)
        // The maximum length of 4 cuts 123456 to 1234, and having text makes the clear button
        // visible.
        bar.setInputValue("123456")
        assertEquals("1234", bar.inputValue)
        assertEquals(View.VISIBLE, clear.visibility)
        var copied: String? = null
        bar.setOnCopyListener { copied = it }
        // With copying enabled, the copy button passes the current value to the listener.
        bar.findViewById<View>(R.id.copy_btn).performClick()
        assertEquals("1234", copied)
        // Emptying the field hides the clear button again.
        bar.setInputValue("")
        assertEquals(View.GONE, clear.visibility)
        assertTrue(bar.isEmptyValue)

        // With only the password type set, the input is masked and the copy button stays hidden.
        val password = BarEditBar(context, Robolectric.buildAttributeSet().addAttribute(R.attr.input_type_eb, "password").build())
        assertTrue(password.editText.transformationMethod is PasswordTransformationMethod)
        assertEquals(View.GONE, password.findViewById<View>(R.id.copy_btn).visibility)
        val plain = BarEditBar(context).apply { setInputValue("abc") }
        // With no attributes, the value is kept and the text size is 14 sp once divided by the
        // scaled density.
        assertEquals("abc" to 14f, plain.inputValue to plain.editText.textSize / context.resources.displayMetrics.scaledDensity)

        // Renders one StrokeTextView with a red stroke 6 px wide into a 300 × 120 bitmap; measure
        // and layout must run before draw or the view has no size.
        fun drawStroke(color: Int, typeface: Typeface = Typeface.DEFAULT): Bitmap {
            val stroke = StrokeTextView(context, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.StrokeColor, "#FF0000").addAttribute(R.attr.StrokeWidth, "6px").build())
            stroke.text = "WWW"
            stroke.textSize = 40f
            stroke.setTextColor(color)
            stroke.typeface = typeface
            stroke.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY))
            stroke.layout(0, 0, 300, 120)
            return Bitmap.createBitmap(300, 120, Bitmap.Config.ARGB_8888).also { stroke.draw(Canvas(it)) }
        }
        val pixels = IntArray(300 * 120).also { drawStroke(Color.WHITE).getPixels(it, 0, 300, 0, 0, 300, 120) }
        // Bright red with little green can only come from the red stroke, since the fill here is
        // white.
        assertTrue(pixels.any { Color.red(it) > 200 && Color.green(it) < 60 && Color.alpha(it) > 200 })
        // The outline alone, in another typeface, takes that typeface's shapes.
        assertFalse(drawStroke(Color.TRANSPARENT, Typeface.MONOSPACE).sameAs(drawStroke(Color.TRANSPARENT)))
    }

    @Test
    fun localDatabase() {
        // Each test gets a fresh in-memory database; main-thread queries are allowed because the
        // test calls the DAO on its own thread.
        val db = Room.inMemoryDatabaseBuilder(app, AppDatabase::class.java).allowMainThreadQueries().build()
        val dao = db.acheChatEnableDao()
        fun row(my: Long, check: Long) = AcheChatEnableResult().apply { myUid = my; checkUid = check }
        // Two rows belong to my-uid 1 and one to my-uid 9.
        dao.insertAll(row(1, 2), row(1, 3), row(9, 2))
        // With both ids the lookup returns a single row; with only my-uid it returns that user's
        // rows in the order 2, 3.
        assertEquals(2L, dao.findByCheckUid(1, 2)!!.checkUid)
        assertEquals(listOf(2L, 3L), dao.findByCheckUid(1).map { it.checkUid })
        // The uid key is filled in on insert, so each stored row has one above zero.
        assertTrue(dao.findByCheckUid(1).all { it.uid > 0 })
        // Removes only the row matching both ids.
        dao.deleteUsers(1, 2)
        assertNull(dao.findByCheckUid(1, 2))
        // Removes every remaining row for my-uid 1, while the row for my-uid 9 stays.
        dao.deleteAllUserByUid(1)
        assertTrue(dao.findByCheckUid(1).isEmpty())
        assertEquals(1, dao.findByCheckUid(9).size)
        db.close()
    }

    @Test
    fun imageLoader() {
        // A 60 × 60 solid blue PNG in the cache directory serves as the local image to load.
        val file = File(app.cacheDir, "avatar.png")
        Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
        val avatar = ImageView(app).apply { layoutParams = ViewGroup.LayoutParams(60, 60) }
        // Loading is asynchronous: a placeholder is set at once and the real bitmap arrives later.
        ImageLoader.loadImage(app, avatar, file.path)
        val failed = ImageView(app).apply { layoutParams = ViewGroup.LayoutParams(60, 60) }
        // This path points to a file that was never written, so the given error image should end
        // up in the view.
        ImageLoader.loadWithPlaceholder(app, failed, File(app.cacheDir, "missing.png").path, R.drawable.error_image)
        // The placeholder bitmap is 48 px wide, which tells it apart from the 60 px loaded image.
        assertEquals(48, (avatar.drawable as BitmapDrawable).bitmap.width) // placeholder first
        waitFor { (avatar.drawable as BitmapDrawable).bitmap.width == 60 }

        // circle crop: blue in the middle, transparent in the corner
        val shown = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888)
        // The drawable needs bounds before it can draw into the bitmap.
        avatar.drawable.setBounds(0, 0, 60, 60)
        avatar.drawable.draw(Canvas(shown))
        // Blue at the centre and full transparency at a corner show the image was cropped to a
        // circle.
        assertEquals(Color.BLUE, shown.getPixel(30, 30))
        assertEquals(0, Color.alpha(shown.getPixel(1, 1)))
        // The missing file leaves the error image, checked by its pixel colour at (5, 5).
        assertEquals(Color.rgb(239, 83, 80), (failed.drawable as BitmapDrawable).bitmap.getPixel(5, 5))

        // Right to left, rounded top corners stay at the top.
        PreferenceStore.getInstance().putString("app_language", "ar")
        val card = ImageView(app).apply { layoutParams = ViewGroup.LayoutParams(60, 60) }
        // Only the first corner radius is non-zero, 20 px.
        ImageLoader.loadWithCorners(app, card, file.path, 20, 0, 0, 0, 0, 0)
        PreferenceStore.getInstance().remove("app_language")
        waitFor { card.drawable is BitmapDrawable }
        val corners = (card.drawable as BitmapDrawable).bitmap
        // Under right-to-left the top-left corner stays opaque and the top-right one is cut, so
        // the radius stays on the top edge but moves to the other side; the bottom-right stays
        // opaque.
        assertEquals(listOf(255, 0, 255), listOf(1 to 1, 58 to 1, 58 to 58).map { (x, y) -> Color.alpha(corners.getPixel(x, y)) })
        assertNotNull(ImageLoader.isImageUrl("a.webp"))
        // An http URL is rewritten to https.
        assertEquals("https://x/a.png", ImageLoader.upgradeToHttps("http://x/a.png"))
    }

    /**
     * Polls for up to 10 s, sleeping so background loads can progress and idling the main looper
     * so their posted results are applied, then fails if done() is still false.
     */
    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue("timed out", done())
    }
}
