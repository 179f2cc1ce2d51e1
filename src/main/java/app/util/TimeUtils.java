/*
 * Converts between epoch milliseconds and display text: it parses and formats dates with fixed
 * patterns, renders durations as clock text and elapsed time as coarse "N Days/Months/Hours"
 * labels, and compares two instants by calendar day. Formatters come from FormatUtil except in two
 * places that build a SimpleDateFormat directly. Failures are caught and become 0, false or an
 * "unknown time" text instead of being thrown.
 */
package app.util;

import android.text.TextUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import com.nanjg.nfgy.R;


public class TimeUtils {

    /**
     * The millisecond field follows the seconds after a space; formatDateTimeMillis uses this
     * pattern.
     */
    public static String dateTimeMillisPattern = "yyyy-MM-dd HH:mm:ss SSS";
    /**
     * Year, month, day and hour run together as ten digits, with no separators.
     */
    public static String hourFormatPattern = "yyyyMMddHH";
    public static String datePattern = "yyyy-MM-dd";

    /**
     * An empty string and unparseable text both return 0, the same value as the epoch instant
     * itself.
     */
    public static long parseToMillis(String dateString, String pattern) {
        if (TextUtils.isEmpty(dateString)) {
            return 0;
        }

        long dateTime = 0;
        DateFormat format = FormatUtil.INSTANCE.createEnglishDateFormat(pattern);
        try {
            Date date = format.parse(dateString);
            dateTime = date.getTime();
        } catch (ParseException e) {
            return 0;
        }

        return dateTime;
    }

    public static String formatTime(long time, String timePattern) {
        try {
            Date date = new Date(time);
            DateFormat format = FormatUtil.INSTANCE.createEnglishDateFormat(timePattern);
            return format.format(date);
        } catch (Exception e) {
            // Any formatting failure, such as an invalid pattern, gives the localized unknown_time
            // text.
            return ResourceStrings.INSTANCE.getString(R.string.unknown_time);
        }
    }


    public static String formatDuration(int duration) {
        return formatDuration((long) duration);
    }

    /**
     * The input is in seconds. For example, 3725 gives sec 5, allMin 62, hour 1 and min 2, so
     * "01:02:05". Under an hour the hour part is left out, so 125 gives "02:05".
     */
    public static String formatDuration(long duration) {

        String hour_s = "";
        String min_s = "";
        String sec_s = "";

        long hour = 0;
        long min = 0;
        long sec = 0;

        sec = duration % 60;
        long allMin = duration / 60;
        if (allMin >= 60) {
            hour = allMin / 60;
            min = allMin % 60;
        } else {
            min = allMin;
        }


        if (sec < 10) {
            sec_s = "0" + sec;
        } else {
            sec_s = "" + sec;
        }


        if (min < 10) {
            min_s = "0" + min;
        } else {
            min_s = "" + min;
        }


        // A zero hour leaves hour_s empty, which drops both the hour and its colon from the
        // result.
        if (hour < 10 && hour > 0) {
            hour_s = "0" + hour;
        } else if (hour >= 10) {
            hour_s = hour + "";
        }

        return (hour_s.isEmpty() ? "" : hour_s + ":") + min_s + ":" + sec_s;

    }

    /**
     * The input is an elapsed span in milliseconds. A span of 30 days or more counts in 30-day
     * months, so 45 days is "1 Month" and 61 days is "2 Months". Below that it counts whole days,
     * and below one day whole hours. Under an hour, like zero or negative input, it gives "0 Day".
     */
    public static String formatTimeAgo(long time) {
        if (time <= 0) {
            return "0 Day";
        }
        long month = 0l;
        long daynum = time / (24 * 3600 * 1000);
        long hour = 0l;
        if (daynum > 0l) {
            if (daynum >= 30) {
                month = daynum / 30;
                if (month > 1) {
                    return month + " Months";
                }
                return month + " Month";
            }

            if (daynum > 1) {
                return daynum + " Days";
            } else {
                return daynum + " Day";
            }
        }

        hour = time / (3600 * 1000);
        if (hour > 0) {
            if (hour > 1) {
                return hour + " Hours";
            } else {
                return hour + " Hour";
            }
        }

        return "0 Day";
    }


    public static String formatDate(long dateTime) {// yyyy-MM-dd
        return formatDate(dateTime, true);
    }

    public static String formatDate(long dateTime, boolean isUs) {
        try {
            Date date = new Date(dateTime);
            DateFormat format = FormatUtil.INSTANCE.createDateFormat(datePattern, isUs);
            return format.format(date);
        } catch (Exception e) {
            // Unlike the other formatters, the fallback here is a fixed literal, not a resource
            // string.
            return "未知时间";
        }
    }

    public static String formatHour(long dateTime, boolean isLocal) {
        try {
            Date date = new Date(dateTime);
            // With isLocal the formatter comes from FormatUtil. Otherwise a plain English-locale
            // SimpleDateFormat is used in the default time zone.
            if (isLocal) {
                DateFormat format = FormatUtil.INSTANCE.createEnglishDateFormat(hourFormatPattern);
                return format.format(date);
            } else {
                SimpleDateFormat format = new SimpleDateFormat(hourFormatPattern, Locale.ENGLISH);
                return format.format(date);
            }

        } catch (Exception e) {
            return ResourceStrings.INSTANCE.getString(R.string.unknown_time);
        }
    }

    public static String formatDateTimeMillis(long dateTime) {
        try {
            Date date = new Date(dateTime);
            DateFormat format = FormatUtil.INSTANCE.createDateFormat(dateTimeMillisPattern, true);
            return format.format(date);
        } catch (Exception e) {
            return ResourceStrings.INSTANCE.getString(R.string.unknown_time);
        }
    }

    public static boolean isSameDay(Long dateTime1, Long dateTime2) {
        try {
            Calendar nowCalendar = Calendar.getInstance();
            Calendar dateCalendar = Calendar.getInstance();

            // Formatting to whole seconds and parsing back drops the milliseconds, and both
            // calendars then read the result in the default time zone. A null argument makes
            // formatting throw, which the catch turns into false.
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.ENGLISH);
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss", Locale.ENGLISH);
            String date1String = format1.format(dateTime1);
            String date2String = format2.format(dateTime2);
            Date date1 = format1.parse(date1String);
            Date date2 = format2.parse(date2String);

            nowCalendar.setTime(date1);
            dateCalendar.setTime(date2);
            return isSameDay(nowCalendar, dateCalendar);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Equal era, year and day of year mean the same day; if either calendar is null the result is
     * false.
     */
    public static boolean isSameDay(Calendar calendar1, Calendar calendar2) {
        boolean isSame = false;

        if (calendar1 != null && calendar2 != null) {
            isSame = calendar1.get(Calendar.ERA) == calendar2.get(Calendar.ERA) &&
                    calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR) &&
                    calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
        }

        return isSame;
    }

}
