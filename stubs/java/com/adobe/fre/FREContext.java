/*
 * Stand-in for the Adobe AIR runtime's native-extension API (com.adobe.fre, not served by any
 * registry): an extension context. The AIR runtime would give it the running activity; here the
 * host sets it with setActivity.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {

    private Activity activity;

    /** The functions the host may call, by name. */
    public abstract Map<String, FREFunction> getFunctions();

    public abstract void dispose();

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }
}
