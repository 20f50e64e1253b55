package lorrelin.proto.com;

import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.TrackUtil;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Keeps LorrelinUtils.isBackground in step with the app's visibility: the system reports
 * TRIM_MEMORY_UI_HIDDEN once the last visible activity goes away, and any activity resuming
 * brings the app back to the foreground. Each screen is also an analytics page from its resume to
 * its pause. Registered by LorrelinApplication for both kinds of callback.
 */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        LorrelinUtils.isBackground = false;
        TrackUtil.trackPageStart(activity.getClass().getName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        TrackUtil.trackPageEnd(activity.getClass().getName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onTrimMemory(int level) {
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            LorrelinUtils.isBackground = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }
}
