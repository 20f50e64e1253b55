/*
 * Crash hook that, once installed as the uncaught exception handler, reports the throwable through
 * AeAgent, ends tracking of the last page name it was given, and then passes the crash on to the
 * handler that was the default when init ran. One instance is shared, and each getInstance call
 * replaces its context and page name. init must run before a crash reaches uncaughtException,
 * because the saved default handler is only set there.
 */
package com.briralix.analytics;

import android.content.Context;

import java.lang.Thread.UncaughtExceptionHandler;

public class AeExceptionHandler implements UncaughtExceptionHandler {
    private static AeExceptionHandler handler;
    private Context                   ctx;
    private UncaughtExceptionHandler  defaultExceptionHandler;
    private static String mPageName="";

    private AeExceptionHandler(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Creates the shared instance on the first call, then on every call replaces the context and
     * page name, so the values from the most recent call are the ones used in a crash report.
     */
    public static AeExceptionHandler getInstance(Context ctx,String pageName) {
        if (handler == null) {
            handler = new AeExceptionHandler(ctx);
        }
        mPageName = pageName;
        handler.ctx = ctx;
        return handler;
    }

    /**
     * This captures whatever handler is the default at the moment of the call, so call it before
     * this object is set as the default handler.
     */
    public AeExceptionHandler init() {
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        return this;
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        AeAgent.reportError(ctx, "Unknown", exception);
        AeAgent.trackPageEnd(ctx, mPageName);
        // The crash is reported and the page is ended first; forwarding to the saved handler
        // afterwards keeps the platform's normal crash behavior.
        defaultExceptionHandler.uncaughtException(thread, exception);
    }
}
