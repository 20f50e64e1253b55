package com.briralix.analytics.thread;

import android.content.Context;

import com.briralix.analytics.util.Constants;
import com.briralix.analytics.util.FileUtil;

/**
 * Appends one JSON record as a line of the log cache that LogFlushThread reads and sends.
 */
public class LogWriterThread implements Runnable {
    private Context ctx;
    private Object  mutex;
    private String  record;

    public LogWriterThread( Context ctx, Object mutex, String record ) {
        this.ctx = ctx;
        this.mutex = mutex;
        this.record = record;
    }

    public void run() {
        // Shares the mutex with LogFlushThread, so a record is not appended between the flush
        // reading the cache and removing it.
        synchronized ( mutex ) {
            FileUtil.writeLine( ctx, Constants.LOG_CACHE, record, true );
        }
    }
}
