package lorrelin.proto.com.utils;

import android.util.Log;

/**
 * The app's own log output, all under one tag.
 */
public class Logger {
    private static final String TAG = "Lorrelin";

    public static void info(String message) {
        Log.i(TAG, message);
    }
}
