/*
 * Holds app-wide identity values backed by a private SharedPreferences file: a device udid, the
 * user id, and an app id read through PropertyUtils. getInstance builds the singleton lazily. On
 * that first call only it takes the Context from TalvirexMobileManager and opens the preferences,
 * so initContext must already have run. generateUDID returns the stored udid if present. Otherwise
 * it derives one from telephony identifiers or ANDROID_ID, hashes it to 32 hex characters with
 * Md5, and persists it. All state is static and shared across the process.
 */
package com.talvirex.mobile.sharedlib;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.talvirex.mobile.sharedlib.utils.PropertyUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class TalvirexMobilePreference {
	
	private static final String LOG_TAG = "TalvirexMobilePreference";
	private static final String AUG_CLOUD_MOBILE_PREFERENCE = "com.talvirex.mobile.preference";
	private static SharedPreferences mSharedPreferences;
	private static TalvirexMobilePreference mTalvirexMobilePreference;
	private static Context mContext; 
	
	private static String mUserId;
	private static String mAppId;
	private static final String APP_UDID_PREFERENCE = "app_udid";
	
	private TalvirexMobilePreference() {}
	
	/**
	 * synchronized so concurrent first calls build one instance. A null context at this point
	 * throws NullPointerException at getSharedPreferences.
	 */
	public static synchronized TalvirexMobilePreference getInstance() {
		if (mTalvirexMobilePreference == null) {
			mTalvirexMobilePreference = new TalvirexMobilePreference();
			mContext = TalvirexMobileManager.getInstance().getContext();
			mSharedPreferences = mContext.getSharedPreferences(AUG_CLOUD_MOBILE_PREFERENCE, Context.MODE_PRIVATE);
			mAppId = PropertyUtils.getProperty("TalviRexAppId");
		}
		return mTalvirexMobilePreference;
	}
	
	public String generateUDID() {
		String udid = TalvirexMobilePreference.getInstance().getUdid();
		// getUdid's default "" counts as empty, so a stored value is reused and nothing is
		// re-derived.
		if ( !isEmpty(udid)) {
			return udid;
		} 
		TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		final String deviceId = telephonyManager.getDeviceId();
		// Sources are tried in order: the telephony device id, then the SIM serial plus
		// ANDROID_ID, then a random UUID.
		if (!isEmpty(deviceId)) {
			udid = Md5(deviceId);
		} else {
			final String tmDevice = telephonyManager.getSimSerialNumber();
			final String androidId = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
			final String wifiMac = "";
			final String tm = tmDevice != null ? tmDevice : "";
			final String androId = androidId != null ? androidId : "";
			// With both identifiers absent, a random UUID is used; it stays stable only because
			// setUdid persists it.
			if (isEmpty(tm) && isEmpty(androId)) {
				udid = Md5(UUID.randomUUID().toString());
			} else {
				// wifiMac is empty, so its hash is 0 and the low half is just tm.hashCode()
				// widened to long. A negative hash sign-extends, filling the upper 32 bits with
				// ones; for example, -1 gives 0xFFFFFFFFFFFFFFFF.
				final UUID deviceUuid = new UUID(androId.hashCode(), ((long) wifiMac.hashCode() << 32) | tm.hashCode());
				udid = Md5(deviceUuid.toString());
			}
		}
		// Persisting here makes the next call take the early return above.
		setUdid(udid);
		Log.d(LOG_TAG, udid);
		return udid;
	}
	
	public boolean isEmpty(String in) {
        if (in == null || in.length() == 0) {
            return true;
        }
        return false;
    }
	
	/**
	 * Hashes the UTF-8 bytes with MD5 and returns lowercase hex: 16 bytes give 32 characters.
	 */
	public String Md5(String information) {
		MessageDigest digester = null;
		try {
			digester = MessageDigest.getInstance("MD5");
			digester.reset();
			digester.update(information.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			// A runtime without MD5 ends the process.
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		byte[] digest = digester.digest();
		StringBuffer hexSB = new StringBuffer();
		int digestSize = digest.length;
		for (int i = 0; i < digestSize; ++i) {
			// Pads single hex digits: byte 0x0A gives "a", which is written as "0a" so each byte
			// takes exactly two characters.
			if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
				hexSB.append("0").append(Integer.toHexString(0xFF & digest[i]));
			} else {
				hexSB.append(Integer.toHexString(0xFF & digest[i]));
			}
		}
		return hexSB.toString();
	}

	public void setUdid(String udid) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString(APP_UDID_PREFERENCE, udid);
		// commit writes synchronously; its boolean result is not checked.
		editor.commit();
	}
	
	public String getUdid() {
		return mSharedPreferences.getString(APP_UDID_PREFERENCE, "");
	}
	
	private String getApplicationMetaData(String key) {
		try {
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(
						mContext.getPackageName(), PackageManager.GET_META_DATA);
			Log.d(LOG_TAG, ai.metaData.getString(key));
			// Returns the manifest meta-data string for key; a missing package name logs the
			// exception and returns null.
			return ai.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String getAppId() {
		// Only logs; the value is returned even when empty or null.
		if (isEmpty(mAppId)) {
			Log.e(LOG_TAG, "TalviRexAppId must be configured at asserts/talvirex.properties");
		}
		return mAppId;
	}

	public String getUserId() {
		if (isEmpty(mUserId)) {
			// Loaded from preferences when the cached value is empty; it stays null if nothing was
			// ever stored.
			mUserId = mSharedPreferences.getString("userId", null);
		}
		return mUserId;
	}

	public void setUserId(String userId) {
		// Updates the cache and the preference file together, so getUserId returns this value
		// without rereading.
		mUserId = userId;
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("userId", userId);
		editor.commit();
	}
	
}
