/*
 * Static logging helpers over android.util.Log. Each method writes only when mLogLevel is at most
 * the matching Log priority (VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6) and mLogSwitch is true.
 * With the default level 1 every level prints. Setting mLogLevel to Log.WARN lets only warn and
 * error through, and clearing mLogSwitch silences everything.
 */
package com.talvirex.mobile.sharedlib.utils;

import android.util.Log;

/**
 * Prints logs through android.util.Log, filtered by level and a global switch.
 */
public class Logger {

    public static final String LOCATION_LOG_TAG = "location";

    public static final String HTTP_LOG_TAG = "Http";

    /**
     * This is the minimum priority that gets printed. It is public and mutable, so any caller
     * changes filtering for all of them at once.
     */
    public static int mLogLevel = 1;
    public static final String LOG_TAG = "talvirex";

    /**
     * This is the global on/off switch. It is checked after the level test, and both must pass for
     * a line to print.
     */
    public static boolean mLogSwitch;
    static {
        mLogSwitch = true;
    }

    public static void warn(String tag, String message) {
        // For example, with mLogLevel set to Log.INFO (4), 4 <= 5 lets this warning print, while
        // debug's 4 <= 3 test fails.
        if (mLogLevel <= Log.WARN) {
            if(!mLogSwitch){
                return;
            }
            Log.w(tag, message);
        }
    }

    public static void warn(String tag, String message, Throwable ex) {
        if (mLogLevel <= Log.WARN) {
            if(!mLogSwitch){
                return;
            }
            Log.w(tag, message, ex);
        }
    }

    public static void warn(String tag, Throwable ex) {
        if (mLogLevel <= Log.WARN) {
            if(!mLogSwitch){
                return;
            }
            Log.w(tag, ex);
        }
    }

    public static void verbose(String tag, String message) {
        if (mLogLevel <= Log.VERBOSE) {
            if(!mLogSwitch){
                return;
            }
            Log.v(tag, message);
        }
    }

    public static void debug(String tag, String message) {
        if (mLogLevel <= Log.DEBUG) {
            if(!mLogSwitch){
                return;
            }
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (mLogLevel <= Log.INFO) {
            if(!mLogSwitch){
                return;
            }
            Log.i(tag, message);
        }
    }

    public static void info(String tag, String message, Throwable ex) {
        if (mLogLevel <= Log.INFO) {
            if(!mLogSwitch){
                return;
            }
            Log.i(tag, message, ex);
        }
    }

    public static void error(String tag, String message) {
        if (mLogLevel <= Log.ERROR) {
            if(!mLogSwitch){
                return;
            }
            Log.e(tag, message);
        }
    }

    public static void error(String tag, Throwable ex) {
        if (mLogLevel <= Log.ERROR) {
            if(!mLogSwitch){
                return;
            }
            // A null message with a throwable still logs the stack trace under the tag.
            Log.e(tag, null, ex);
        }
    }

    public static void error(String tag, String message, Throwable ex) {
        if (mLogLevel <= Log.ERROR) {
            if(!mLogSwitch){
                return;
            }
            Log.e(tag, message, ex);
        }
    }
}
