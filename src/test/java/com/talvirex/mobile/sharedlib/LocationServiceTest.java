/*
 * Checks the background location service through its AIDL interface. Each test creates the
 * service, binds it in-process and feeds a position through Robolectric's LocationManager shadow.
 * The main looper is idled after each step because the service's location requests and callbacks
 * run there; without that, the request list and the last known location would still be empty. The
 * test also shows that updates stop after a stretch with no query, and that a destroyed service
 * asks to be started again.
 */
package com.talvirex.mobile.sharedlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

/** The background LocationService, used through its AIDL interface ILocationService. */
@RunWith(RobolectricTestRunner.class)
public class LocationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    private ServiceController<LocationService> controller;
    private ILocationService service;

    @Before
    public void bind() {
        // Enabled before create(), so both providers are already on when the service starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        controller = Robolectric.buildService(LocationService.class).create();
        // onBind hands back the service's own binder in this process, so asInterface returns the
        // local stub and calls need no real IPC.
        service = ILocationService.Stub.asInterface(controller.get().onBind(new Intent()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void servesTheDevicesLocation() throws Exception {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(39.9042);
        fix.setLongitude(116.4074);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        // The 1e-6 tolerance absorbs floating-point rounding of the stored longitude.
        assertEquals(116.4074, service.getLastKnownLocation().getLongitude(), 1e-6);
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).size() > 0);

        // Half an hour after the last query the updates stop; destroyed, the service starts itself again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        controller.destroy();
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
