package lorrelin.proto.com.utils;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date labels for the interview time picker, in Chinese or English, plus the "yyyy-MM-dd" form the
 * interview schedule is sent in. All use the device's time zone.
 */
@SuppressLint("SimpleDateFormat")
public class GetTimeUtil {

    /**
     * For example "03月05日".
     */
    public static String getMDTimezh(long millis) {
        return new SimpleDateFormat("MM月dd日", Locale.CHINESE).format(new Date(millis));
    }

    /**
     * For example "Mar 05".
     */
    public static String getMDTimeEn(long millis) {
        return new SimpleDateFormat("MMM dd", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * For example "2015年03月05日".
     */
    public static String getYMDTimezh(long millis) {
        return new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE).format(new Date(millis));
    }

    /**
     * For example "Mar 05, 2015".
     */
    public static String getYMDTimeEn(long millis) {
        return new SimpleDateFormat("MMM dd, yyyy", Locale.ENGLISH).format(new Date(millis));
    }

    /**
     * For example "2015-03-05".
     */
    public static String getYMDTime(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(millis));
    }
}
