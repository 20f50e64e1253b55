package lorrelin.proto.com.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Day arithmetic for the candidate search's application-time filter. Dates travel as
 * "yyyy-MM-dd" strings in the device's time zone.
 */
@SuppressLint("SimpleDateFormat")
public class DateUtils {
    private static final String DAY_PATTERN = "yyyy-MM-dd";

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date formatDateFromString(String date, String pattern) {
        try {
            return new SimpleDateFormat(pattern).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Adds whole calendar days, so the time of day stays the same across a daylight-saving change.
     */
    public static long dateAdd(long millis, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    public static boolean isSameDay(long first, long second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(first);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTimeInMillis(second);
        return year == calendar.get(Calendar.YEAR) && day == calendar.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * The day that lies the given number of days before today, as "yyyy-MM-dd".
     */
    public static String getPreDaysTime(int days) {
        return new SimpleDateFormat(DAY_PATTERN).format(new Date(dateAdd(System.currentTimeMillis(), -days)));
    }

    /**
     * Compares two "yyyy-MM-dd" days: positive when the first is later, 0 for the same day,
     * negative when it is earlier. Both must parse.
     */
    public static int compareDate(String first, String second) {
        return formatDateFromString(first, DAY_PATTERN).compareTo(formatDateFromString(second, DAY_PATTERN));
    }
}
