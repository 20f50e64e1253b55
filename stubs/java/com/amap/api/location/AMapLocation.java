/*
 * Stand-in for the old AMap location SDK 1.x (com.amap.api.location, not served by any registry):
 * a fix from Android's LocationManager with the province, city and district that
 * android.location.Geocoder gives for it (each null when the address lacks it), or empty when no
 * geocoder answers.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import java.io.IOException;
import java.util.List;

public class AMapLocation extends Location {

    private String province = "";
    private String city = "";
    private String district = "";

    AMapLocation(Context context, Location location) {
        super(location);
        if (Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context).getFromLocation(getLatitude(), getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    province = address.getAdminArea();
                    city = address.getLocality();
                    district = address.getSubLocality();
                }
            } catch (IOException e) {
                // The geocoding service could not be reached: the parts stay empty.
            }
        }
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }
}
