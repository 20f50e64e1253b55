package com.briralix.analytics.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;
import java.util.UUID;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * A random UUID in its 36-character form, used as the session id.
     */
    public static String uuid() {
        return UUID.randomUUID().toString();
    }

    /**
     * The throwable's printStackTrace output, causes included.
     */
    public static String getStackTraceAsString(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Formats a whole-hour offset as a sign and two digits: 8 gives "+08", -5 gives "-05", 0 gives
     * "+00" (the form Constants.TIMEZONE_REG describes).
     */
    public static String formatTimeZone(int hours) {
        return String.format(Locale.US, "%+03d", hours);
    }
}
