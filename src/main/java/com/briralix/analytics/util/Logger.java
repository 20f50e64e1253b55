/*
 * Wraps android.util.Log behind one static switch. Every method does nothing until setDebug(true)
 * is called. After that, each logs under Constants.TAG and also appends the message to a file on
 * external storage. The Throwable overloads pass the exception to Log but write only the message
 * text to the file.
 */
package com.briralix.analytics.util;

import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 
 * The utility class to print log.
 * 
 */
public class Logger {

    private static boolean isDebug = false;

    public static void setDebug(boolean b) {
        isDebug = b;
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(Constants.TAG, msg);
            writeLog(msg);
        }
    }

    public static void i(String msg, Throwable e) {
        if (isDebug) {
            Log.i(Constants.TAG, msg, e);
            writeLog(msg);
        }
    }

    public static void d(String msg) {
        if (isDebug) {
            Log.d(Constants.TAG, msg);
            writeLog(msg);
        }
    }

    public static void d(String msg, Throwable e) {
        if (isDebug) {
            Log.d(Constants.TAG, msg, e);
            writeLog(msg);
        }
    }

    public static void w(String msg) {
        if (isDebug) {
            Log.w(Constants.TAG, msg);
            writeLog(msg);
        }
    }

    public static void w(String msg, Throwable e) {
        if (isDebug) {
            Log.w(Constants.TAG, msg, e);
            writeLog(msg);
        }
    }

    public static void e(String msg) {
        if (isDebug) {
            Log.e(Constants.TAG, msg);
            writeLog(msg);
        }
    }

    public static void e(String msg, Throwable e) {
        if (isDebug) {
            Log.e(Constants.TAG, msg, e);
            writeLog(msg);
        }
    }

    public static void v(String msg) {
        if (isDebug) {
            Log.v(Constants.TAG, msg);
            writeLog(msg);
        }
    }

    public static void v(String msg, Throwable e) {
        if (isDebug) {
            Log.v(Constants.TAG, msg, e);
            writeLog(msg);
        }
    }

    /**
     * Writes only when getSDPath is non-empty, and calls getSDPath again to build <root>/tmp. If
     * tmp is missing it is created, and the size check is skipped on that call. Otherwise a log
     * file over 1,048,576 bytes is deleted, so this write starts a new file.
     */
    private static void writeLog(String msg) {
        if (!StringUtil.isEmpty(FileUtil.getSDPath())) {
            File file = new File(FileUtil.getSDPath() + java.io.File.separator + "tmp");
            if (!file.exists()) {
                file.mkdir();
            } else if (new File(file, Constants.LOGGER_CACHE).length() > 1024 * 1024) {
                new File(file, Constants.LOGGER_CACHE).delete();
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Each entry is a local timestamp in yyyy-MM-dd HH:mm:ss form, a tab, then the
            // message.
            msg = dateFormat.format(new Date()) + "\t" + msg + "\n";
            FileUtil.writeLine(file.getPath(), Constants.LOGGER_CACHE, msg, true);
        }
    }

}
