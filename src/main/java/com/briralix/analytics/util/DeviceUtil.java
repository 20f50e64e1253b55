/*
 * Builds two JSON snapshots. getClientInfo gathers the app id, the channel, the package version
 * and fixed Build fields; getSessionInfo gathers the locale, the whole-hour timezone, the carrier,
 * the network type, and the location and user id saved in preferences. Each method catches any
 * Exception and returns whatever it had put before the failure. A caller may therefore get a
 * partial or empty object, but never null. Both methods only read state: the Sharedlib singleton,
 * system services, and the SharedPreferencesUtil store.
 */
package com.briralix.analytics.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.talvirex.mobile.sharedlib.Sharedlib;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * collect device information and use info.
 * 
 */
public class DeviceUtil {

    /**
     * Equals 1000*60*60 = 3,600,000 ms. getSessionInfo divides zone offsets by it to get whole
     * hours.
     */
    private static int ONE_DAY_MILLIS = 1000 * 60 * 60;

    /**
     * get client info.
     * 
     * @param context
     * @return
     */
    public static JSONObject getClientInfo(Context context) {
        JSONObject jsonObj = new JSONObject();
        try {
            String applicationKey = Sharedlib.getInstance().getProperty(Constants.AE_APP_KEY);
            // A missing app id is only logged and is still put under app_id. On Android's
            // org.json, putting a null value removes the key instead of storing it.
            if (StringUtil.isEmpty(applicationKey)) {
                Log.e("talvirex", "please config TalviRexAppId at assets/talvirex.properties");
            }
            String channel = Sharedlib.getInstance().getProperty(Constants.AE_CHANNEL);
            if (StringUtil.isEmpty(channel)) {
                channel = "Android";
            }

            jsonObj.put(Constants.APP_KEY, applicationKey);
            jsonObj.put(Constants.CHANNEL, channel);

            // Nested try: a failed package lookup leaves out the two version keys but still adds
            // the device fields that follow.
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                jsonObj.put(Constants.APP_VERSION, pi.versionName);
                jsonObj.put(Constants.VERSION_NAME, pi.versionName);
            } catch (Exception e) {
                Logger.w("error when get client info.", e);
            }
            jsonObj.put(Constants.DEVICE_BOARD, Build.BOARD);
            jsonObj.put(Constants.DEVICE_BRAND, Build.BRAND);
            jsonObj.put(Constants.DEVICE_NAME, Build.DEVICE);
            jsonObj.put(Constants.DEVICE_MODEL, Build.MODEL);
            jsonObj.put(Constants.CPU, Build.CPU_ABI);
            jsonObj.put(Constants.DEVICE_MANUID, Build.ID);
            jsonObj.put(Constants.DEVICE_MANUFACTURE, Build.MANUFACTURER);
            jsonObj.put(Constants.DEVICE_ID, Sharedlib.getInstance().getDeviceIdentifier());
            jsonObj.put(Constants.CID, Sharedlib.getInstance().getDeviceIdentifier());

            // Any Context gives the display metrics, so the application context works as well.
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            jsonObj.put(Constants.RESOLUTION, new StringBuilder().append(dm.widthPixels).append("*").append(dm.heightPixels)
                    .toString());
            jsonObj.put(Constants.OS, "Android");
            jsonObj.put(Constants.OS_VERSION, Build.VERSION.RELEASE);
            jsonObj.put(Constants.PLATFORM, "Android");
            jsonObj.put(Constants.SDK, "Android");
            // Country code of the current configuration locale, for example "US", or an empty
            // string when the locale has none.
            jsonObj.put(Constants.COUNTRY, context.getResources().getConfiguration().locale.getCountry());
        } catch (Exception e) {
            Logger.w("error while get client info.", e);
        }
        return jsonObj;
    }

    /**
     * get session information.
     * 
     * @param context
     * @return
     */
    public static JSONObject getSessionInfo(Context context) {
        JSONObject sessionInfo = new JSONObject();
        try {
            sessionInfo.put(Constants.LANGUAGE, context.getResources().getConfiguration().locale.getLanguage());
            TimeZone tz = TimeZone.getDefault();
            // Integer division truncates, so a +5:30 zone gives 19,800,000 / 3,600,000 = 5. When
            // daylight time is in effect now, its saving is added.
            int timezone = tz.getRawOffset() / ONE_DAY_MILLIS;
            if (tz.inDaylightTime(new Date())) {
                // A one-hour saving adds 3,600,000 / 3,600,000 = 1, so a +1 zone on summer time
                // reports 2.
                timezone += tz.getDSTSavings() / ONE_DAY_MILLIS;
            }

            sessionInfo.put(Constants.TIMEZONE, StringUtil.formatTimeZone(timezone));
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String carrier = tm.getNetworkOperatorName();
            // An empty operator name becomes "Unknown", which is stored upper-cased as "UNKNOWN".
            if (StringUtil.isEmpty(carrier)) {
                carrier = "Unknown";
            }
            sessionInfo.put(Constants.CARRIER, carrier.toUpperCase());

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            // With no active network, access and access_subtype are left out entirely. An empty
            // type or subtype name is stored as "Unknown".
            if (networkInfo != null) {
                String networkName = networkInfo.getTypeName();
                sessionInfo.put(Constants.ACCESS, "".equals(networkName) ? "Unknown" : networkName);
                String subnetworkName = networkInfo.getSubtypeName();
                sessionInfo.put(Constants.ACCESS_SUBTYPE, "".equals(subnetworkName) ? "Unknown" : subnetworkName);
            }

            // Absent preference keys read as 0 and "", so an unset location is sent as 0.0, 0.0
            // with accuracy 0.0, and user_id is left out.
            SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
            double lat = sp.getFloat(Constants.LATITUDE);
            double lng = sp.getFloat(Constants.LONGITUDE);
            float locationAccuracy = sp.getFloat(Constants.LOCATION_ACCURACY);
            sessionInfo.put(Constants.LATITUDE, lat);
            sessionInfo.put(Constants.LONGITUDE, lng);
            sessionInfo.put(Constants.LOCATION_ACCURACY, locationAccuracy);
            String userId = sp.getString(Constants.USER_ID);
            if (!StringUtil.isEmpty(userId)) {
                sessionInfo.put(Constants.USER_ID, userId);
            }
        } catch (Exception e) {
            Logger.e("error while get session info", e);
        }
        return sessionInfo;
    }
}
