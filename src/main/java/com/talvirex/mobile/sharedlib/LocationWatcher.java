package com.talvirex.mobile.sharedlib;

import android.location.Location;

/**
 * Receives locations from Sharedlib: once from getRealLocation, or on every change while
 * registered through setLocationUpdatedListener. Called on Sharedlib's UI handler thread.
 */
public interface LocationWatcher {

	void onLocationReceived(Location location);
}
