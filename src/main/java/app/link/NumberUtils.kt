package app.link

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File
import com.nanjg.nfgy.R
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Number display helpers. */
object NumberUtils {
    /** Groups thousands and keeps up to two decimals: "1234567.5" gives "1,234,567.5"; text that is no number stays as it is. */
    @JvmStatic
    fun formatNumber(number: String): String {
        val value = number.trim().toBigDecimalOrNull() ?: return number
        return DecimalFormat("#,##0.##", DecimalFormatSymbols(Locale.ENGLISH)).format(value)
    }

    /** The current time as "yyyy-MM-dd HH:mm:ss". */
    @JvmStatic
    fun currentTimeText(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())

    /** The first address of a comma-separated image list, "" for none. */
    @JvmStatic
    fun getImageUrl(url: String?): String = url?.split(",")?.first()?.trim().orEmpty()

    /** Hands the APK at path to the system installer (through the app's FileProvider). */
    @JvmStatic
    fun installApk(context: Context, path: String) {
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        context.startActivity(
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        )
    }

    /** formatNumber for a number: 25.0 gives "25", 1234.5 gives "1,234.5". */
    @JvmStatic
    fun formatNumber(number: Number): String = formatNumber(number.toString())

    /** A time in milliseconds as "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" without withTime. */
    @JvmStatic
    fun formatTime(millis: Long, withTime: Boolean): String =
        SimpleDateFormat(if (withTime) "yyyy-MM-dd HH:mm" else "yyyy-MM-dd", Locale.US).format(Date(millis))

    /** The twelve constellation names, 1 (Aries) to 12 (Pisces) at index 0 to 11. */
    @JvmStatic
    val constellationNames: IntArray = intArrayOf(
        R.string.constellation_1, R.string.constellation_2, R.string.constellation_3,
        R.string.constellation_4, R.string.constellation_5, R.string.constellation_6,
        R.string.constellation_7, R.string.constellation_8, R.string.constellation_9,
        R.string.constellation_10, R.string.constellation_11, R.string.constellation_12
    )
}
