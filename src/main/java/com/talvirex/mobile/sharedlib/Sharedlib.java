/*
 * Process-wide front end over the shared library. init runs once with an application context,
 * loads talvirex.properties, and creates the handler that runs the Runnables LocationUtils posts.
 * The instance methods hand off to the preference store, to LocationUtils for location and
 * geocoding, and to PropertyUtils. Location requests bind the location service on demand, since
 * nothing binds it at init.
 */
package com.talvirex.mobile.sharedlib;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.os.Handler;
import android.os.Message;

import com.talvirex.mobile.sharedlib.utils.PropertyUtils;

import java.util.List;
import java.util.Locale;

public class Sharedlib {
	private static Sharedlib mSharedlib;
	/**
	 * Built with no explicit Looper, so it runs callbacks on the thread that called init.
	 */
	protected static Handler mUiHandler;

	private Sharedlib() {
	}

	public static void init(Context context) {
		// Makes init idempotent: once the manager holds a context, later calls change nothing,
		// including the handler.
		if (TalvirexMobileManager.getInstance().getContext() != null) {
			return;
		}
		if (context instanceof Activity) {
			// The stored context is the application context, not the Activity, because it is kept
			// in static state.
			context = context.getApplicationContext();
		}
		PropertyUtils.init(context, "talvirex.properties");
		TalvirexMobileManager.getInstance().initContext(context);

		mUiHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Watcher exceptions are caught and printed here, so one failing callback does not
				// escape the handler.
				try {
					if (msg.obj instanceof Runnable)
						((Runnable) msg.obj).run();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public static Sharedlib getInstance() {
		if (mSharedlib == null) {
			mSharedlib = new Sharedlib();
		}
		return mSharedlib;
	}

	public String getDeviceIdentifier() {
		return TalvirexMobilePreference.getInstance().generateUDID();
	}

	/**
	 * @Title: setUserId
	 * @Description: 设置用户ID
	 * @param usrId
	 *            用户ID
	 */
	public void setUserId(String usrId) {
		TalvirexMobilePreference.getInstance().setUserId(usrId);

	}

	/**
	 * @Title: getUserId
	 * @Description: 获取用户ID
	 * @return String
	 */
	public String getUserId() {
		return TalvirexMobilePreference.getInstance().getUserId();

	}
	
	/**
	 * @Title: getAppId
	 * @Description: 获取applicationId
	 * @return String
	 */
	public String getAppId() {
		return TalvirexMobilePreference.getInstance().getAppId();
	}

	/**
	 * @return 取得缓存的位置
	 */
	public Location getCachedLocation() {
		// Stays null until a poll succeeds, then holds whatever the latest poll returned.
		return LocationUtils.mCachedLocation;
	}

	/**
	 * @param locationWatcher
	 * @Description: 获得新的定位数据
	 */
	public void getRealLocation(LocationWatcher locationWatcher) {
		if (LocationUtils.mILocationService == null) {
			// Binding completes asynchronously, so the service may still be null on the next line.
			// This is why the worker thread waits for it.
			LocationUtils.bindService(TalvirexMobileManager.getInstance().getContext());
		}
		LocationUtils.getLastKnownLocation(locationWatcher);
	}

	/**
	 * @param locationWatcher
	 * @Description: 设置监听，当位置发生变化，调用 locationWatcher.onLocationReceived(location)
	 */
	public void setLocationUpdatedListener(LocationWatcher locationWatcher) {
		if (LocationUtils.mILocationService == null) {
			LocationUtils.bindService(TalvirexMobileManager.getInstance().getContext());
		}
		LocationUtils.registLocationWAtcher(locationWatcher);
	}

	/**
	 * @param locationWatcher
	 * @Description: 取消位置监听
	 */
	public void removeLocationUpdatedListener(LocationWatcher locationWatcher) {
		// Removing the last watcher stops the shared polling thread and tells the service its
		// listener count went down.
		LocationUtils.unRegistLocationWAtcher(locationWatcher);
	}

	/**
	 * @param context
	 * @param location
	 * @param locale
	 * @Description: 通过Geocoder获取地址信息列表
	 */
	public List<Address> getAddressViaGeocoder(Context context, Location location, Locale locale) {
		return LocationUtils.getAddressViaGeocoder(context, location, locale);
	}

	/**
	 * @param context
	 * @param location
	 * @param locale
	 * @Description: 通过googlemap
	 */
	public List<Address> getAddressViaGoogleMapApi(Context context, Location location, Locale locale) {

		return LocationUtils.getAddressViaGoogleMapApi(context, location, locale);
	}

	/**
	 * @param interval
	 * @Description: 设置定位时间间隔
	 */
	public void setLocationInterval(int interval) {
		// Can only lower the interval: after 10 000, a call with 60 000 keeps 10 000.
		LocationUtils.setCircleInterval(interval);
	}

	/**
	 * @Title: getProperty
	 * @Description: 通过KEY取的属性值
	 * @param key
	 * @return String
	 */
	public String getProperty(String key) {
		String result = PropertyUtils.getProperty(key);
		// A missing key yields "" rather than null, and values come back trimmed, so " abc " is
		// returned as "abc".
		if (result == null)
			result = "";
		return (result + "").trim();

	}

}
