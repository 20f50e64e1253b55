/*
 * Stand-in for the old AMap location SDK 1.x (com.amap.api.location, not served by any registry):
 * the listener LocationManagerProxy hands each fix to, as an AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
