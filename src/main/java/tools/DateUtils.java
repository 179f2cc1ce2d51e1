package tools;

public class DateUtils {
    public static String formatDuration(long duration) {
        return com.luck.picture.lib.utils.DateUtils.formatDurationTime(duration);
    }

    public static String formatDateTime(long time) {
        return com.luck.picture.lib.utils.DateUtils.getYearDataFormat(time);
    }
}
