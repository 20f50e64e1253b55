/*
 * Keeps one shared connection to a location service that is reached by an intent action, and hands
 * its last known location to callers on the UI handler. bindService stores the context and starts
 * and binds the service, and the ServiceConnection pushes saved accuracy and interval settings
 * once it connects. Registered watchers are served by one shared WorkThread that polls every
 * mCircleInterval ms, while getLastKnownLocation(LocationWatcher) starts a one-shot WorkThread.
 * Each poll updates mCachedLocation and posts a callback for each watcher through
 * Sharedlib.mUiHandler, so Sharedlib.init must run first. Reverse geocoding goes through either
 * Android's Geocoder or an HTTP JSON geocode request.
 */
package com.talvirex.mobile.sharedlib;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationUtils {
	private static final String SERVICE_ACTION = "com.talvirex.mobile.sharedlib.LocationService.REMOTE_SERVICE";
	/**
	 * Default polling period, 30 000 ms.
	 */
	private static final int DEFAULT_CIRCLE_PERIOD = 30 * 1000;
	private static int mCircleInterval = DEFAULT_CIRCLE_PERIOD;
	private static Context mContext;
	private static HashSet<LocationWatcher> mLocationWatchers = new HashSet<LocationWatcher>();
	private static WorkThread mWorkThread;
	protected static volatile ILocationService mILocationService;
	protected static volatile Location mCachedLocation = null;
	/**
	 * -1 means no accuracy has been asked for yet, and it is then never sent to the service.
	 */
	private static int mAccury = -1;

	/**
	 * Called only after the service connects, so settings stored before binding still reach the
	 * service.
	 */
	private static void init() {
		try {
			if (mAccury > 0) {
				mILocationService.setCriteria(mAccury);
			}
			if (mCircleInterval > 0) {
				mILocationService.setCircleInterval(mCircleInterval);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得LocationService
	 */
	protected static ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			mILocationService = ILocationService.Stub.asInterface(service);
			try {
				// Tells the service one listener is alive; unRegistLocationWAtcher sends -1 once
				// the last watcher goes.
				mILocationService.setListenerAliveCount(1);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
			init();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			// Rebinds with the context saved by bindService, so this relies on bindService having
			// run before.
			mILocationService = null;
			Intent intent = new Intent(SERVICE_ACTION);
			intent.setPackage(mContext.getPackageName());
			mContext.startService(intent);
			mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		}
	};

	protected static void registLocationWAtcher(LocationWatcher locationWatcher) {
		synchronized (mLocationWatchers) {
			mLocationWatchers.add(locationWatcher);
		}
		// Only the first watcher starts the shared polling thread; later watchers join its
		// broadcast set.
		if (mWorkThread == null) {
			mWorkThread = new WorkThread();
			mWorkThread.start();
		}
	}

	protected static void unRegistLocationWAtcher(LocationWatcher locationWatcher) {
		synchronized (mLocationWatchers) {
			mLocationWatchers.remove(locationWatcher);
		}
		// Once the set is empty the shared thread is told to stop, and the next registration
		// starts a new one.
		if ((mLocationWatchers == null || mLocationWatchers.size() == 0) && mWorkThread != null) {
			mWorkThread.stopSelf();
			mWorkThread = null;
		}
		if (mLocationWatchers.isEmpty() && mILocationService != null) {
			try {
				mILocationService.setListenerAliveCount(-1);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	protected static void bindService(Context context) {
		mContext = context;
		Intent intent = new Intent(SERVICE_ACTION);
		intent.setPackage(mContext.getPackageName());
		// Starting as well as binding keeps the service running on its own, apart from this
		// binding.
		mContext.startService(intent);
		mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * 解绑Service
	 */
	protected static void unBind() {
		mContext.unbindService(mConnection);
		synchronized (mLocationWatchers) {
			mLocationWatchers.clear();
		}
		if (mWorkThread != null) {
			mWorkThread.stopSelf();
			mWorkThread = null;
		}
	}

	/**
	 * 设置地理位置定位精度
	 * 
	 * @param accuracy
	 *            精度
	 */
	protected static void setLocationAccury(int accuracy) {
		if (accuracy < 0) {
			return;
		}
		// Keeps the smallest positive value ever asked for: with 100 stored, 50 replaces it but
		// 200 does not. Negative input is dropped.
		if (mAccury <= 0 || accuracy < mAccury) {
			mAccury = accuracy;
		}
		try {
			if (mILocationService != null && mAccury > 0) {
				mILocationService.setCriteria(mAccury);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置定位的时间间隔
	 */
	protected static void setCircleInterval(int interval) {
		if (interval < 0) {
			return;
		}
		// Same rule as accuracy: with the 30 000 default, 10 000 is taken and a later 60 000 is
		// ignored. A value of 0 is stored but never sent to the service.
		if (mCircleInterval <= 0 || interval < mCircleInterval) {
			mCircleInterval = interval;
		}
		try {
			if (mILocationService != null && mCircleInterval > 0) {
				mILocationService.setCircleInterval(mCircleInterval);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取最新的定位
	 * 
	 * @param locationWatcher
	 */
	protected static void getLastKnownLocation(LocationWatcher locationWatcher) {
		// A new one-shot thread, separate from the shared one, which calls back once and ends.
		WorkThread workThread = new WorkThread(locationWatcher);
		workThread.start();
	}

	/**
	 * 获取最新的定位
	 */
	protected static Location getLastKnownLocation(Activity location) throws RemoteException, InterruptedException {
		while (true) {
			// A local copy, so a disconnect between the null check and the call cannot null it.
			// The loop blocks the calling thread, checking every 500 ms, until a service is bound.
			ILocationService service = mILocationService;
			if (service != null) {
				return service.getLastKnownLocation();
			}
			Thread.sleep(500);
		}
	}

	protected static synchronized List<Address> getAddressViaGeocoder(Context context, Location location) {
		return getAddressViaGeocoder(context, location, Locale.getDefault());
	}

	/**
	 * 通过google Geocoder反向解析地址
	 * 
	 * @param context
	 * @param location
	 *            位置
	 * @param locale
	 */
	protected static synchronized List<Address> getAddressViaGeocoder(Context context, Location location, Locale locale) {
		if (context == null) {
			throw new RuntimeException("Location Service not init");
		}
		Geocoder geocoder = new Geocoder(context, locale);
		List<Address> addresses = null;
		try {
			// Asks for at most 2 results. An IOException or a null reply both end up as an empty
			// list, so null is never returned.
			addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 2);
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (addresses == null) {
			addresses = new ArrayList<Address>();
		}
		return addresses;
	}

	/**
	 * 使用googlemap API 反向解析地址
	 * 
	 * @param context
	 * @param location
	 *            位置
	 */
	protected static synchronized List<Address> getAddressViaGoogleMapApi(Context context, Location location) {
		return getAddressViaGoogleMapApi(context, location, Locale.getDefault());
	}

	protected static List<Address> getAddressViaGoogleMapApi(Context context, Location location, Locale locale) {
		// The same monitor used by the synchronized static methods, so every geocode lookup here
		// runs one at a time.
		synchronized (LocationUtils.class) {
			// Locale.ENGLISH makes %f use a dot and six decimals, for example
			// latlng=31.230400,121.473700. The base URL can be replaced through the
			// talvirex.geocode.url system property, which must end with a slash.
			String url = String.format(Locale.ENGLISH,
					System.getProperty("talvirex.geocode.url", "http://maps.googleapis.com/") + "maps/api/geocode/json?latlng=%1$f,%2$f&sensor=true" + "&language=" + locale.getLanguage(), location.getLatitude(),
					location.getLongitude());

			HttpGet httpGet = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			StringBuilder stringBuilder = new StringBuilder();
			List<Address> addresses = null;
			try {
				HttpResponse response = client.execute(httpGet);
				HttpEntity entity = response.getEntity();
				InputStream stream = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
				}
				reader.close();
				JSONObject jsonObject = new JSONObject();
				jsonObject = new JSONObject(stringBuilder.toString());
				// The list exists only once the body parses. A non-OK status gives an empty list,
				// and an error partway through the results loop returns the addresses read so far.
				addresses = new ArrayList<Address>();

				if ("OK".equalsIgnoreCase(jsonObject.getString("status"))) {
					JSONArray jsonArray = jsonObject.getJSONArray("results");
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject tempObject = jsonArray.getJSONObject(i);
						String address = tempObject.getString("formatted_address");
						Address addr = new Address(Locale.getDefault());
						addr.setAddressLine(0, address);
						addresses.add(addr);
					}
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				// Runs whatever the outcome, so each call's client frees its connections.
				client.getConnectionManager().shutdown();
			}
			if (addresses == null) {
				addresses = new ArrayList<Address>();
			}
			return addresses;
		}
	}

	/**
	 * The callback travels as a Runnable in msg.obj, which Sharedlib's handler runs on its own
	 * thread, so watchers are never called on the polling thread.
	 */
	private static void notifyChanged(final LocationWatcher locationWatcher, final Location location) {
		Message msg = new Message();
		msg.obj = new Runnable() {

			@Override
			public void run() {
				locationWatcher.onLocationReceived(location);
			}
		};
		Sharedlib.mUiHandler.sendMessage(msg);
	}

	/**
	 * Without a watcher it is the shared loop that broadcasts to every registered watcher. With
	 * one it makes a single delivery to that watcher only.
	 */
	static class WorkThread extends Thread {
		/**
		 * volatile so that stopSelf, called from another thread, is seen by the loop.
		 */
		volatile boolean flag = true;
		LocationWatcher mLocationWatcher;

		WorkThread() {

		}

		WorkThread(LocationWatcher locationWatcher) {
			mLocationWatcher = locationWatcher;
		}

		public void run() {
			while (flag) {
				// wait up to about a second for the service to bind
				int i = 0;
				// Sleeps 0, 100, ..., 900 ms, about 4.5 s in all, then ends a one-shot thread, or
				// lets the shared thread wait again, if still unbound.
				while (mILocationService == null && i < 1000) {
					try {
						Thread.sleep(i);
						i += 100;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// A one-shot thread gives up with no callback at all, while the shared loop goes
				// back to waiting.
				if (mILocationService == null) {
					if (mLocationWatcher != null) {
						return;
					}
					continue;
				}

				try {
					Location location = mILocationService.getLastKnownLocation();
					// The cache is updated before notifying, and a null location is cached and
					// passed on as is.
					mCachedLocation = location;
					if (mLocationWatcher != null) {
						notifyChanged(mLocationWatcher, location);
						return;
					}
					// Holding the set's lock while iterating makes concurrent register and
					// unregister calls wait. notifyChanged only posts messages, so the hold is
					// short.
					synchronized (mLocationWatchers) {
						for (LocationWatcher watcher : mLocationWatchers) {
							notifyChanged(watcher, location);
						}
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				try {
					// The interval is read again on every round, so a lowered interval applies
					// from the next cycle.
					Thread.sleep(mCircleInterval);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Does not interrupt, so the thread ends only after its current sleep, which can be up to
		 * one interval later.
		 */
		public void stopSelf() {
			flag = false;
		}
	}
}
