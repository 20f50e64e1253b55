/*
 * Stand-in for the old AMap location SDK 1.x (com.amap.api.location, not served by any registry):
 * hands requests on to Android's LocationManager, using the best enabled provider of gps and
 * network whatever provider name is asked for ("lbs"), and gives each fix to the listener as an
 * AMapLocation on the main thread. A request first delivers the provider's last known location,
 * if there is one. Without location permission, or with neither provider enabled, no fix comes.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class LocationManagerProxy {

    private final Context context;
    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The LocationManager listener relaying to each AMapLocationListener. */
    private final Map<AMapLocationListener, LocationListener> relays = new HashMap<AMapLocationListener, LocationListener>();

    private LocationManagerProxy(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Each call gives a new proxy; destroy() ends what it requested. */
    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    /** Same as requestLocationUpdates: fixes keep coming until removeUpdates or destroy. */
    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        requestLocationUpdates(provider, minTime, minDistance, listener);
    }

    public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        String best = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
                : locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
                : null;
        if (best == null) {
            return;
        }
        final LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(context, location));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                listener.onStatusChanged(provider, status, extras);
            }

            @Override
            public void onProviderEnabled(String provider) {
                listener.onProviderEnabled(provider);
            }

            @Override
            public void onProviderDisabled(String provider) {
                listener.onProviderDisabled(provider);
            }
        };
        final Location last;
        try {
            last = locationManager.getLastKnownLocation(best);
            locationManager.requestLocationUpdates(best, minTime, minDistance, relay, Looper.getMainLooper());
        } catch (SecurityException e) {
            // Location permission not granted: no fix is delivered.
            return;
        }
        relays.put(listener, relay);
        if (last != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Only while the request stands: removeUpdates or destroy may come first.
                    if (relays.get(listener) == relay) {
                        relay.onLocationChanged(last);
                    }
                }
            });
        }
    }

    public void removeUpdates(AMapLocationListener listener) {
        LocationListener relay = relays.remove(listener);
        if (relay != null) {
            locationManager.removeUpdates(relay);
        }
    }

    public void destroy() {
        for (LocationListener relay : relays.values()) {
            locationManager.removeUpdates(relay);
        }
        relays.clear();
    }

    /** The SDK's misspelt name for destroy(), which some callers use. */
    public void destory() {
        destroy();
    }
}
