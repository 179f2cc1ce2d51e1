package app.link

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
}
