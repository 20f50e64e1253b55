/*
 * Exercises the location library the way a host app would, against Robolectric's LocationManager
 * and a shadowed Geocoder. setUp clears the static service binding, enables the network provider
 * and initialises Sharedlib before every test. Each test then drives the library and waits for
 * results with waitFor, which keeps pumping the main looper because the library's threads post
 * their work there. Locations reach the test through the shared watcher, which appends to the
 * received list. Geocoder results come from HostGeocoder's static list. The bind-real-services
 * property is set before init, so the library's bind reaches the real LocationService.
 */
package com.talvirex.mobile.sharedlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import lorrelin.proto.com.TestServer;

/**
 * How an app uses the location library: initialise it once, read talvirex.properties,
 * identify the device, get one location, follow updates and turn a position into an address.
 * The device's position comes from Android's LocationManager, fed here by Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SharedlibExampleTest.HostGeocoder.class)
public class SharedlibExampleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    /**
     * Every location the watcher receives, in arrival order; tests read the last element to see
     * the newest fix.
     */
    private final List<Location> received = new ArrayList<Location>();
    private final LocationWatcher watcher = new LocationWatcher() {
        @Override
        public void onLocationReceived(Location location) {
            received.add(location);
        }
    };

    @Before
    public void setUp() {
        // Bind the real LocationService that the manifest declares.
        System.setProperty("robolectric.bindRealServices", "true");
        // Robolectric keeps static fields from test to test; a new process starts unbound.
        LocationUtils.mILocationService = null;
        // Only the network provider is enabled, so the tests look for location requests on that
        // provider alone.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Sharedlib.init(app);
    }

    @After
    public void tearDown() {
        // Cleared so the property does not carry into other test classes running in the same JVM.
        System.clearProperty("robolectric.bindRealServices");
    }

    @Test
    public void readsTalvirexProperties() {
        Sharedlib sharedlib = Sharedlib.getInstance();
        assertEquals("lorrelin-android", sharedlib.getProperty("TalviRexAppId"));
        assertEquals("lorrelin-android", sharedlib.getAppId());
        // getProperty gives an empty string, not null, both for this key and for a key the file
        // lacks.
        assertEquals("", sharedlib.getProperty("AEDomain"));
        assertEquals("", sharedlib.getProperty("NoSuchKey"));
    }

    @Test
    public void identifiesTheDeviceByItsImei() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Context libraryContext = TalvirexMobileManager.getInstance().getContext();
        TelephonyManager phone = (TelephonyManager) libraryContext.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId("358240051111110");
        // With the stored id cleared, the next getDeviceIdentifier call has to compute one from
        // the device id.
        TalvirexMobilePreference.getInstance().setUdid(""); // a fresh install

        String id = Sharedlib.getInstance().getDeviceIdentifier();
        // The expected id is the MD5 of the device id written as 32 lowercase hex digits, built by
        // md5() below.
        assertEquals(md5("358240051111110"), id);
        shadowOf(phone).setDeviceId("490154203237518");
        // Changing the device id afterwards shows the first result is stored and reused rather
        // than recomputed.
        assertEquals("the id is kept", id, Sharedlib.getInstance().getDeviceIdentifier());
    }

    @Test
    public void getsOneLocation() {
        Sharedlib.getInstance().getRealLocation(watcher);
        // Waits for the request to be registered first, because simulateLocation only reaches
        // listeners that are already registered.
        waitFor(() -> !shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        shadowOf(locationManager).simulateLocation(at(31.2304, 121.4737));

        waitFor(() -> !received.isEmpty());
        assertEquals(31.2304, received.get(0).getLatitude(), 1e-6);
        // The delivered fix is also kept as the cached location, so both reads must give the same
        // object.
        assertEquals(received.get(0), Sharedlib.getInstance().getCachedLocation());
    }

    @Test
    public void followsLocationUpdatesAtAnIntervalThatOnlyGoesDown() {
        Sharedlib sharedlib = Sharedlib.getInstance();
        sharedlib.setLocationInterval(100);
        sharedlib.setLocationInterval(60000); // ignored: the interval can only be lowered
        sharedlib.setLocationUpdatedListener(watcher);
        waitFor(() -> !shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        // The request carries 100 ms, proving the later 60000 did not raise the interval.
        assertEquals(100, shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).get(0).getIntervalMillis());

        shadowOf(locationManager).simulateLocation(at(31.2304, 121.4737));
        waitFor(() -> !received.isEmpty() && received.get(received.size() - 1).getLatitude() == 31.2304);
        // Moves the looper clock one second on, so the second fix comes after at least one
        // interval has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shadowOf(locationManager).simulateLocation(at(22.5431, 114.0579));
        // The last entry is checked, since earlier fixes stay in the list.
        waitFor(() -> received.get(received.size() - 1).getLatitude() == 22.5431);
        // With no listener left the service stops its updates.
        sharedlib.removeLocationUpdatedListener(watcher);
        waitFor(() -> shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    @Test
    public void turnsAPositionIntoAddresses() {
        HostGeocoder.addresses = Arrays.asList(address("Shenzhen"), address("Guangdong"), address("China"));
        List<Address> found = Sharedlib.getInstance().getAddressViaGeocoder(app, at(22.5431, 114.0579), Locale.ENGLISH);
        // HostGeocoder trims to maxResults, so three prepared addresses coming back as two shows
        // the library asked for at most 2.
        assertEquals("at most 2", 2, found.size());
        assertEquals("Shenzhen", found.get(0).getAddressLine(0));
        // With the list null, HostGeocoder throws IOException, which the library turns into an
        // empty list.
        HostGeocoder.addresses = null;
        assertTrue("an empty list on error",
                Sharedlib.getInstance().getAddressViaGeocoder(app, at(22.5431, 114.0579), Locale.ENGLISH).isEmpty());

        TestServer.get(); // the stand-in map server behind talvirex.geocode.url
        found = Sharedlib.getInstance().getAddressViaGoogleMapApi(app, at(22.5431, 114.0579), Locale.ENGLISH);
        // The three address parts from the server come back joined into one address line.
        assertEquals("Shenzhen, Guangdong, China", found.get(0).getAddressLine(0));
    }

    /** The host's geocoder: answers from a list, or fails when there is none. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        /**
         * Static because Robolectric creates the shadow instance itself; tests set it directly,
         * and null means the lookup fails.
         */
        static List<Address> addresses;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            if (addresses == null) {
                throw new IOException("geocoder unavailable");
            }
            // Copies min(maxResults, size) entries: with three addresses and maxResults 2, entries
            // 0 and 1 are returned.
            return new ArrayList<Address>(addresses.subList(0, Math.min(maxResults, addresses.size())));
        }
    }

    private static Location at(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy, wall time and elapsed realtime are filled in, as a provider would deliver
        // them.
        location.setAccuracy(20);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static Address address(String line) {
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, line);
        return address;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // Signum 1 keeps the digest positive, and %032x pads with leading zeros, so the result is
        // always 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    /** Runs the main looper until the condition holds (the library's threads post to it). */
    static void waitFor(Callable<Boolean> condition) {
        // A ten-second wall-clock limit; going past it fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Each round runs the main looper's posted tasks, then sleeps 10 ms so background
                // threads can post more.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // The timeout's AssertionError is not an Exception, so it passes through unwrapped;
            // exceptions from the condition or from sleep are wrapped into one.
            throw new AssertionError(e);
        }
    }
}
