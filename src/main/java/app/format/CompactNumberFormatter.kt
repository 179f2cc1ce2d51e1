/*
 * Turns a numeric string into a short display form: values of 100,000,000 or more are shown in
 * units of 100,000,000, and smaller large values in units of 10,000, each placed into a string
 * resource. Both methods build a fresh default-locale NumberFormat on every call and share no
 * state.
 */
package app.format

import app.link.NumberUtils
import app.util.ResourceStrings
import com.nanjg.nfgy.R
import java.text.NumberFormat

object CompactNumberFormatter {

    /**
     * 将数字转换为简洁的显示格式（如1万、1亿）
     * @param numStr 数字字符串
     * @return 格式化后的字符串
     */
    fun formatCompact(numStr: String): String {
        // A non-numeric string throws NumberFormatException here. Example: "123456" is 12.3456
        // ten-thousands, which the three-fraction-digit format turns into 12.346 before it fills
        // ten_thousand2.
        val number = numStr.toLong()
        val format = NumberFormat.getInstance().apply {
            maximumFractionDigits = 3
        }

        return when {
            number >= 100000000 -> {
                val formatted = format.format(number / 100000000F)
                ResourceStrings.getFormattedString(R.string.billion_format, formatted)
            }
            number >= 10000 -> {
                val formatted = format.format(number / 10000F)
                ResourceStrings.getFormattedString(R.string.ten_thousand2, formatted)
            }
            else -> numStr
        }
    }

    /**
     * 将数字转换为简洁的显示格式（小于100万时交给 NumberUtils 格式化）
     * @param numStr 数字字符串
     * @return 格式化后的字符串
     */
    fun formatCompactPrecise(numStr: String): String {
        val number = numStr.toLong()
        val format = NumberFormat.getInstance().apply {
            maximumFractionDigits = 3
        }

        return when {
            number >= 100000000 -> {
                val formatted = format.format(number / 100000000F)
                ResourceStrings.getFormattedString(R.string.billion_format, formatted)
            }
            // This method switches to ten-thousand units only from 1,000,000, so 5000000 gives 500
            // while 999999 still goes to NumberUtils.
            number >= 1000000 -> {
                val formatted = format.format(number / 10000F)
                ResourceStrings.getFormattedString(R.string.ten_thousand2, formatted)
            }
            else -> NumberUtils.formatNumber(numStr)
        }
    }
}
