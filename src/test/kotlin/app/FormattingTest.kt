/*
 * Checks the app's date, time, number, text-direction, range and coroutine helpers against fixed
 * expected strings, with the default time zone forced to UTC so clock fields do not depend on the
 * host. Resource-backed wording is only tested once an activity is registered with ActivityHolder,
 * because those helpers read their words through the current activity. setUp and tearDown reset
 * the shared singletons and the default locale that the tests change. The last test also swaps the
 * thread's uncaught-exception handler to see where coroutine exceptions are routed.
 */
package app

import android.app.Activity
import android.widget.ImageView
import androidx.core.text.TextUtilsCompat
import app.datetime.DateFormatter
import app.format.CompactNumberFormatter
import app.util.FormatUtil
import app.util.PreferenceStore
import app.util.ResourceStrings
import app.util.TimeUtils
import com.nanjg.nfgy.R
import coroutines.core.CoroutineScope
import coroutines.core.handleCoroutineException
import coroutines.core.newCoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import me.ActivityHolder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

@RunWith(RobolectricTestRunner::class)
class FormattingTest {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    private val day = 24 * 3600 * 1000L
    private var activity: Activity? = null

    @Before
    fun setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"))
        // Helpers that need a context read it from this holder, so it must be set before any of
        // them run.
        core.AppContextHolder.context = RuntimeEnvironment.getApplication()
        ActivityHolder.getInstance().finishAll() // the activities earlier tests left open
    }

    @After
    fun tearDown() {
        // Only the activity this test added is removed; the holder is a process-wide singleton.
        activity?.let { ActivityHolder.getInstance().removeActivity(it) }
        // numbersAndText switches the default locale, so it is put back to US for the next test.
        Locale.setDefault(Locale.US)
    }

    private fun withActivity() {
        // setup() runs the activity through create, start and resume, so it is fully usable as the
        // current activity.
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Registering it lets ResourceStrings and the relative-time formatter find a current
        // activity to read strings from.
        ActivityHolder.getInstance().addActivity(activity)
    }

    @Test
    fun datesAndTimes() {
        val now = 1_727_000_000_000L // 2024-09-22 10:13:20 UTC
        // Two hours earlier on the same day shows only the clock time; 20 days earlier in the same
        // year shows month and day; 365 days earlier falls in the previous year and shows the full
        // date.
        assertEquals("08:13", DateFormatter.formatSmartDate(now - 2 * 3600_000L, now))
        assertEquals("09-02", DateFormatter.formatSmartDate(now - 20 * day, now))
        assertEquals("2023-09-23", DateFormatter.formatSmartDate(now - 365 * day, now))
        // A timestamp of 0 gives an empty string rather than a formatted epoch date.
        assertEquals("", DateFormatter.formatSmartDate(0, now))
        // 3,725,000 ms is 1 h 2 min 5 s; passing false drops the hour field.
        assertEquals("01:02:05", DateFormatter.formatDuration(3_725_000))
        assertEquals("02:05", DateFormatter.formatDuration(3_725_000, false))
        // Minutes are taken within the hour and are not zero-padded, so 62 total minutes shows as
        // 2.
        assertEquals("2:05", DateFormatter.formatMinutesSeconds(3_725_000))
        assertEquals("09月22日 10:13", DateFormatter.formatChineseDateTime(now))
        assertEquals("2024-09-22 10:13:20", DateFormatter.formatFullDateTime(now))

        // relative time reads its words through the current activity; without one they are empty
        assertEquals("", ResourceStrings.getString(R.string.square_time_0))
        withActivity()
        // The unit grows with the gap: 30 s reads as just now, 300 s as 5 minutes, 7,200 s as 2
        // hours and three days as days.
        assertEquals("Just now", DateFormatter.formatRelativeTime(now - 30_000, now))
        assertEquals("5 min ago", DateFormatter.formatRelativeTime(now - 300_000, now))
        assertEquals("2 h ago", DateFormatter.formatRelativeTime(now - 7_200_000, now))
        assertEquals("3 days ago", DateFormatter.formatRelativeTime(now - 3 * day, now))
        // At ten days back the relative words no longer apply, and the given pattern is used
        // instead.
        assertEquals("2024  09/12", DateFormatter.formatRelativeTimeWithPattern(now - 10 * day, now, "yyyy  MM/dd"))

        val parsed = TimeUtils.parseToMillis("2024-09-22 10:13:20", "yyyy-MM-dd HH:mm:ss")
        assertEquals(now, parsed)
        // Text that does not match the pattern gives 0 rather than an exception.
        assertEquals(0L, TimeUtils.parseToMillis("not a date", "yyyy-MM-dd"))
        // With true, the year, month, day and hour are run together as digits with no separators.
        assertEquals("2024092210", TimeUtils.formatHour(now, true))
        assertEquals("2024-09-22", TimeUtils.formatDate(now))
        // This formatDuration takes seconds, not milliseconds: 125 s gives minutes and seconds,
        // 3,725 s adds an hour field.
        assertEquals("02:05", TimeUtils.formatDuration(125))
        assertEquals("01:02:05", TimeUtils.formatDuration(3725))
        // 45 days rounds down to one month, 3 days stays in days, 5 hours in hours; one minute
        // falls below every unit and reads as zero days.
        assertEquals("1 Month", TimeUtils.formatTimeAgo(45 * day))
        assertEquals("3 Days", TimeUtils.formatTimeAgo(3 * day))
        assertEquals("5 Hours", TimeUtils.formatTimeAgo(5 * 3600_000L))
        assertEquals("0 Day", TimeUtils.formatTimeAgo(60_000))
        // The instant is mid-morning UTC, so one hour later is still the same day, while a full
        // day later is not.
        assertTrue(TimeUtils.isSameDay(now, now + 3600_000L))
        assertFalse(TimeUtils.isSameDay(now, now + day))
        // A null second calendar gives false instead of throwing.
        assertFalse(TimeUtils.isSameDay(Calendar.getInstance(), null))
    }

    @Test
    fun numbersAndText() {
        withActivity()
        // 25,000 becomes 2.5 in units of 10K and 150,000,000 becomes 1.5 in units of 100M; 9,999
        // is below the smallest unit and is printed unchanged.
        assertEquals("2.5×10K", CompactNumberFormatter.formatCompact("25000"))
        assertEquals("1.5×100M", CompactNumberFormatter.formatCompact("150000000"))
        assertEquals("9999", CompactNumberFormatter.formatCompact("9999"))
        // The precise form keeps 2,500,000 in units of 10K (250) and prints 123,456 with thousands
        // grouping instead of a unit.
        assertEquals("250×10K", CompactNumberFormatter.formatCompactPrecise("2500000"))
        assertEquals("123,456", CompactNumberFormatter.formatCompactPrecise("123456"))

        assertFalse(FormatUtil.isRtlLanguage())
        // An Arabic default locale alone is enough to report right-to-left.
        Locale.setDefault(Locale("ar"))
        assertTrue(FormatUtil.isRtlLanguage())
        Locale.setDefault(Locale.US)
        // With the locale back to US, the stored language preference alone also switches to
        // right-to-left.
        PreferenceStore.getInstance().putString("app_language", "ar")
        assertTrue(FormatUtil.isRtlLanguage())
        // The preference store is shared, so the language key is removed before later checks and
        // tests.
        PreferenceStore.getInstance().remove("app_language")

        val image = ImageView(activity)
        // The drawable is set with auto-mirroring turned on, so it flips under a right-to-left
        // layout.
        FormatUtil.setMirroredImage(activity!!, image, R.drawable.error_image)
        assertTrue(image.drawable.isAutoMirrored)
        // Day counts come out in Arabic here even under the US locale; 2 becomes a single word,
        // while 12 keeps its digits.
        assertEquals("يومان", FormatUtil.formatDayCount(2))
        assertEquals("12 يوما", FormatUtil.formatDayCount(12))
        // With true, the format uses comma grouping and a dot decimal separator, so 1234.5 prints
        // with two decimals as 1,234.50.
        assertEquals("1,234.50", FormatUtil.createDecimalFormat("#,##0.00", true).format(1234.5))
    }

    @Test
    fun rangesAndCoroutineCopies() {
        // A step of 3 from 1 lands exactly on 10, so the end value is included.
        val up = ranges.IntProgression.fromClosedRange(1, 10, 3)
        assertEquals(listOf(1, 4, 7, 10), up.toList())
        // A negative step prints in the downTo … step form.
        assertEquals("10 downTo 1 step 3", ranges.IntProgression.fromClosedRange(10, 1, -3).toString())
        // Both progressions stop at 7, their last reachable element, so they compare equal even
        // though their stated ends differ.
        assertEquals(ranges.IntProgression.fromClosedRange(1, 9, 3), ranges.IntProgression.fromClosedRange(1, 8, 3))
        val ints = ranges.IntRange(1, 3)
        assertTrue(2 in ints && 4 !in ints)
        assertEquals("1..3", ints.toString())
        // A range whose start is past its end is empty and equals the shared EMPTY range.
        assertEquals(ranges.IntRange.EMPTY, ranges.IntRange(5, 1))
        assertEquals("abc", ranges.CharRange('a', 'c').joinToString(""))
        assertEquals(listOf(5L, 6L), ranges.LongRange(5, 6).toList())
        assertTrue(ranges.LongRange(5, 1).isEmpty())

        // A scope with an empty context, so anything found in the new context comes from
        // newCoroutineContext itself.
        val scope = object : CoroutineScope { override val coroutineContext: CoroutineContext = EmptyCoroutineContext }
        // With no dispatcher given, newCoroutineContext adds Dispatchers.Default as the
        // interceptor.
        assertSame(coroutines.core.Dispatchers.Default, scope.newCoroutineContext(EmptyCoroutineContext)[ContinuationInterceptor])
        val unconfined = kotlinx.coroutines.Dispatchers.Unconfined
        // A dispatcher that is passed in is kept rather than replaced.
        assertSame(unconfined, scope.newCoroutineContext(unconfined)[ContinuationInterceptor])

        val uncaught = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val previous = thread.uncaughtExceptionHandler
        // Exceptions that handleCoroutineException cannot hand to a context handler end up here,
        // so the test can count them.
        thread.uncaughtExceptionHandler = Thread.UncaughtExceptionHandler { _, e -> uncaught.add(e) }
        try {
            val handled = mutableListOf<Throwable>()
            val boom = IllegalStateException("boom")
            // A handler in the context receives the exception, and nothing reaches the thread
            // handler.
            handleCoroutineException(CoroutineExceptionHandler { _, e -> handled.add(e) }, boom)
            assertEquals(listOf<Throwable>(boom), handled)
            assertTrue(uncaught.isEmpty())
            // Without a handler in the context, the exception goes to the thread's uncaught
            // handler unchanged.
            handleCoroutineException(EmptyCoroutineContext, boom)
            assertSame(boom, uncaught.single())
            val failure = IllegalArgumentException("handler failed")
            // When the handler itself throws, the thread handler gets a new throwable caused by
            // that failure, with the original exception attached as suppressed.
            handleCoroutineException(CoroutineExceptionHandler { _, _ -> throw failure }, boom)
            assertSame(failure, uncaught[1].cause)
            assertSame(boom, uncaught[1].suppressed.single())
        } finally {
            // The handler is restored even if an assertion fails, so later tests on this thread
            // keep the normal handler.
            thread.uncaughtExceptionHandler = previous
        }
    }
}
