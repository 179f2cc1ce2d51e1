/*
 * Turns millisecond timestamps and durations into display strings. Most date formatters delegate
 * to formatWithPattern, which returns an empty string when the pattern is rejected.
 * formatSmartDate asks compareDate how close a timestamp is to a reference time, then picks time
 * of day, month-day or full date. formatRelativeTimeWithPattern buckets the elapsed seconds into
 * localized phrases and falls back to a dated pattern after a week. The duration formatters share
 * padTwo for zero padding.
 */
package app.datetime

import app.util.ResourceStrings
import com.nanjg.nfgy.R
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 日期时间格式化工具类
 */
object DateFormatter {

    /**
     * Compares calendar fields in the device's default time zone, not elapsed milliseconds. So
     * 23:59 and 00:01 on consecutive days return 2, or 3 or 4 across a month or year boundary,
     * although only two minutes apart. Checks run from narrowest to widest, so the first match
     * wins.
     */
    fun compareDate(time: Long,now: Long):Int{
        //1是同一天,2是同一个月,3是同一年,4是不同年。
        val timeCal = Calendar.getInstance()
        timeCal.time = Date(time)
        val timeYear = timeCal.get(Calendar.YEAR)
        val timeMonth = timeCal.get(Calendar.MONTH) + 1
        val timeDay = timeCal.get(Calendar.DAY_OF_MONTH)
        val currentCal = Calendar.getInstance()
        currentCal.time = Date(now)
        val currentYear = currentCal.get(Calendar.YEAR)
        val currentMonth = currentCal.get(Calendar.MONTH) + 1
        val currentDay = currentCal.get(Calendar.DAY_OF_MONTH)
        return if (timeYear == currentYear && timeMonth == currentMonth && timeDay == currentDay) {
        1
        } else if (timeYear == currentYear && timeMonth == currentMonth) {
        2
        } else if (timeYear == currentYear) {
        3
        } else {
        4
        }
    }

    /**
     * 格式化智能日期
     *
     * @param time 时间戳（毫秒）
     * @param nowTime 当前时间戳（毫秒）
     * @return 格式化后的日期字符串
     */
    fun formatSmartDate(time: Long, nowTime: Long): String {
        // Zero or negative timestamps return an empty string before any calendar work.
        if (time <= 0) return ""
        // Example: a time earlier today gives 09:05. A date earlier in the same year gives 07-15.
        // A date in any other year gives 2024-07-15. Results 2 and 3 both map to month-day.
        return when (compareDate(time, nowTime)) {
            1 -> formatTime(time)
            2 -> formatMonthDay(time)
            3 -> formatMonthDay(time)
            else -> formatIsoDate(time)
        }
    }

    /**
     * Each call creates its own SimpleDateFormat, so no formatter instance is shared between
     * threads. An invalid pattern throws IllegalArgumentException, which is caught and turned into
     * an empty string.
     */
    fun formatWithPattern(time: Long, format: String): String {
        return try {
            val simpleDateFormat = SimpleDateFormat(format, Locale.ENGLISH)
            simpleDateFormat.format(Date(time))
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * 格式化为中文日期时间格式（如：07月23日 20:57）
     */
    fun formatChineseDateTime(time: Long): String {
        return formatWithPattern(time, "MM月dd日 HH:mm")
    }

    /**
     * 格式化为年月格式（如：2025年09月）
     */
    fun formatChineseYearMonth(time: Long): String {
        return formatWithPattern(time, "yyyy年MM月")
    }

    /**
     * 格式化为时间
     */
    fun formatTime(time: Long): String {
        return formatWithPattern(time, "HH:mm")
    }

    /**
     * 格式化为完整日期时间
     */
    fun formatFullDateTime(time: Long): String {
        return formatWithPattern(time, "yyyy-MM-dd HH:mm:ss")
    }

    /**
     * 格式化为日期时间（精确到分钟）
     */
    fun formatDateTime(time: Long): String {
        return formatWithPattern(time, "yyyy-MM-dd HH:mm")
    }

    /**
     * 格式化为月日格式（如：07-15）
     */
    fun formatMonthDay(time: Long): String {
        return formatWithPattern(time, "MM-dd")
    }

    /**
     * 格式化为年月格式（如：2025-09）
     */
    fun formatYearMonth(time: Long): String {
        return formatWithPattern(time, "yyyy-MM")
    }

    /**
     * 格式化为ISO日期格式（如：2025-09-23）
     */
    fun formatIsoDate(time: Long): String {
        return formatWithPattern(time, "yyyy-MM-dd")
    }

    /**
     * 格式化时长（毫秒）
     * @param duration 时长（毫秒）
     * @param showHour 是否显示小时（HH:mm:ss格式），false则只显示mm:ss格式
     * @return 格式化后的时长字符串
     */
    fun formatDuration(duration: Long, showHour: Boolean = true): String {
        // Division truncates toward zero: 3,725,999 ms gives 3725 s, which is hour 1, minutes 2,
        // second 5. Hours are not wrapped, so 30 hours prints 30:00:00. With showHour false the
        // hours are dropped rather than folded into minutes.
        val durationSecond = duration / 1000
        var hour = (durationSecond / 3600).toInt()
        var minutes = ((durationSecond / 60) % 60).toInt()
        var second = (durationSecond % 60).toInt()

        // 处理负数情况
        if (duration <= 0) {
            hour = 0
            minutes = 0
            second = 0
        }

        val builder = StringBuilder()
        if (showHour) {
            builder.append(padTwo(hour)).append(":")
        }
        builder.append(padTwo(minutes)).append(":").append(padTwo(second))
        return builder.toString()
    }

    /**
     * 数字补零，确保两位数显示
     * @param num 数字
     * @return 补零后的字符串
     */
    fun padTwo(num: Int): String {
        // A zero is prefixed only below 10, so values above 99 keep all their digits.
        return if (num >= 10) {
            num.toString()
        } else {
            "0$num"
        }
    }

    /**
     * 格式化时长为分秒格式（如：3:45）
     * @param duration 时长（毫秒）
     * @return 格式化后的时长字符串
     */
    fun formatMinutesSeconds(duration: Long): String {
        // Minutes wrap at 60 and hours are discarded, so 3,725,000 ms gives 2:05, not 62:05.
        // Minutes are never padded.
        val durationSecond = duration / 1000
        var minutes = ((durationSecond / 60) % 60).toInt()
        var second = (durationSecond % 60).toInt()

        // 处理负数情况
        if (duration <= 0) {
            minutes = 0
            second = 0
        }

        return "${minutes}:${padTwo(second)}"
    }

    /**
     * 格式化发布时间为相对于当前时间的表述
     * @param timestamp 发布时间戳（毫秒）
     * @param currentTime 当前时间戳（毫秒）
     * @return 格式化后的时间字符串（相对时间或日期）
     */
    fun formatRelativeTime(timestamp: Long, currentTime: Long): String {
        return formatRelativeTimeWithPattern(timestamp, currentTime, "yyyy-MM-dd")
    }

    /**
     * 格式化发布时间为相对于当前时间的表述（带自定义日期格式）
     * @param timestamp 发布时间戳（毫秒）
     * @param currentTime 当前时间戳（毫秒）
     * @param datePattern 日期格式模式（如："yyyy  MM/dd"）
     * @return 格式化后的时间字符串（相对时间或日期）
     */
    fun formatRelativeTimeWithPattern(timestamp: Long, currentTime: Long, datePattern: String): String {
        // A timestamp later than currentTime gives a negative diff, which lands in the first
        // bucket.
        val diff = (currentTime - timestamp) / 1000 // 时间差（秒）

        // Buckets use integer division, so 3599 s shows 59 minutes and 90,000 s shows 1 day. From
        // 604,800 s (seven days) on, the timestamp itself is printed with datePattern.
        return when {
            // 1分钟内（60秒内）
            diff < 60 -> ResourceStrings.getString(R.string.square_time_0)
            // 1-60分钟内，按分钟数显示
            diff < 3600 -> ResourceStrings.getFormattedString(R.string.square_time_1, diff / 60)
            // 1-24小时内，按小时数显示
            diff < 86400 -> ResourceStrings.getFormattedString(R.string.square_time_2, diff / 3600)
            // 1-7天内，按天数显示
            diff < 604800 -> ResourceStrings.getFormattedString(R.string.square_time_3, diff / 86400)
            // 超过1周显示日期格式
            else -> formatWithPattern(timestamp, datePattern)
        }
    }
}
