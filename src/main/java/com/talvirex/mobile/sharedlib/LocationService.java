/*
 * Runs an Android service that keeps one latest device location and hands it to bound clients
 * through the ILocationService binder. All LocationManager start and stop work goes through
 * mHandler messages. HANDLER_START re-requests updates with the current provider and interval, and
 * HANDLER_STOP removes them, so changes to interval, criteria or subscriber count each just post a
 * message. The static count mTotalCount, locked on the class, decides whether updates run.
 * mStopSelfHandler zeroes it and stops updates thirty minutes after the most recent
 * getLastKnownLocation call.
 */
package com.talvirex.mobile.sharedlib;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

public class LocationService extends Service {

	/**
	 * The what codes handled by mHandler.
	 */
	private static final int HANDLER_START = 201;
	private static final int HANDLER_STOP = 202;
	private static final int DEFAULT_MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10
																			// 米
	private static final int DEFAULT_MIN_TIME_BW_UPDATES = 1000 * 60 * 10; // 10 分钟
	/**
	 * Static, so the count is shared by every instance in the process; each change is made while
	 * holding the LocationService.class lock.
	 */
	private static int mTotalCount = 0;

	/**
	 * Priority codes accepted by setCriteria; any other value gets the same coarse, low-power
	 * criteria as LOW.
	 */
	public static final int HIGH = 1000;
	public static final int MEDIUM = 1001;
	public static final int LOW = 1002;

	/**
	 * 当前的定位提供源
	 */
	private String mCurrentProvider;

	/**
	 * 当前的位置
	 */
	private volatile Location mCurrentLocation = null;

	/**
	 * 位置服务的管理器
	 */
	private LocationManager mLocationManager;

	/**
	 * 当前的定位条件
	 */
	private Criteria mCriteria;

	/**
	 * 定位循环时间
	 */
	private int mCircleInterval = DEFAULT_MIN_TIME_BW_UPDATES;

	private Handler mStopSelfHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message reaching this handler, whatever its what code, zeroes the subscriber
			// count and posts a stop.
			synchronized (LocationService.class) {
				mTotalCount = 0;
			}
			LocationService.this.stopUpdate();
		};

	};

	/**
	 * 服务的接口
	 */
	private ILocationService.Stub serviceBinder = new ILocationService.Stub() {

		@Override
		public Location getLastKnownLocation() throws RemoteException {
			// Polls once a second while there is no fix. i counts 0 to 60, so there are at most 61
			// sleeps, about 61 s. An interrupted sleep does not advance i. If no fix has arrived,
			// the call returns null.
			int i = 0;
			while (mCurrentLocation == null && i <= 60) {
				try {
					Thread.sleep(1000);
					i++;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// Removing the pending message before posting keeps just one timer. Each call pushes
			// the stop back to 1800000 ms (30 min) after the latest call.
			mStopSelfHandler.removeMessages(101);
			mStopSelfHandler.sendEmptyMessageDelayed(101, 1000 * 60 * 30); // 半小时
			return mCurrentLocation;
		}

		@Override
		public void setCircleInterval(int circleInterval) throws RemoteException {
			LocationService.this.setCircleInterval(circleInterval);
		}

		@Override
		public void setCriteria(int priority) throws RemoteException {
			LocationService.this.setCriteria(priority);
		}

		@Override
		public void setListenerAliveCount(int count) throws RemoteException {
			synchronized (LocationService.class) {
				// Example: counts 1, 1, -1 give 1, 2, 1, and each posts a start. A further -1
				// gives 0 and posts a stop. An extra -1 clamps to 0 rather than going negative, so
				// a later +1 starts again at 1.
				mTotalCount += count;
				if (mTotalCount <= 0) {
					mTotalCount = 0;
					stopUpdate();
				} else {
					startUpdate();
				}
			}
		}

	};

	/**
	 * 设备位置变更监听器
	 */
	private LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {

			// volatile, so the binder thread polling in getLastKnownLocation sees this write.
			mCurrentLocation = location;

			System.out.println("Location Changed : " + location.toString());
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}
	};

	/**
	 * Handler() binds to the looper of the thread that builds the service, so start and stop
	 * requests run one at a time on that thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case HANDLER_START:
				// After the first call, init returns at once; here it only makes sure the manager
				// and provider exist.
				init();
				System.out.println("start/change location updates====" + mCurrentProvider + ", " + (mCircleInterval / 1000));
				// getBestProvider returns null when no enabled provider fits the criteria; in that
				// case no updates are requested.
				if (mCurrentProvider != null) {
					mLocationManager.requestLocationUpdates(mCurrentProvider,
							mCircleInterval,
							DEFAULT_MIN_DISTANCE_CHANGE_FOR_UPDATES,
							mLocationListener);
				}
				break;
			case HANDLER_STOP:
				System.out.println("stop location updates");
				if (mLocationManager != null) {
					mLocationManager.removeUpdates(mLocationListener);
				}
				break;
			default:
				break;

			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		System.out.println("bind");
		return serviceBinder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		init();
		if (Build.VERSION.SDK_INT <= 16) {
			// On API level 16 or lower the service calls startForeground with a bare Notification.
			startForeground(-1000, new Notification());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed; the intent is
		// not read.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Dropping queued messages first keeps a pending HANDLER_START from registering the
		// listener again after removeUpdates.
		mHandler.removeCallbacksAndMessages(null);
		mStopSelfHandler.removeCallbacksAndMessages(null);
		if (mLocationManager != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}
		super.onDestroy();
		// Starts this same service again right after teardown.
		startService(new Intent(this, LocationService.class));
	}

	private void init() {
		// This guard makes init run its body once. The first call, from onCreate, gets the
		// manager, fills the default criteria only if setCriteria has not set one, picks a
		// provider and posts a start. Updates therefore begin at creation even while mTotalCount
		// is 0.
		if (mLocationManager != null) {
			return;
		}

		mLocationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);

		if (mCriteria == null) {
			mCriteria = createDefaultCriteria();
		}

		mCurrentProvider = mLocationManager.getBestProvider(mCriteria, true);
		startUpdate();
	}

	private void startUpdate() {
		mHandler.sendEmptyMessage(HANDLER_START);
	}

	private void stopUpdate() {
		mHandler.sendEmptyMessage(HANDLER_STOP);
	}

	public void setCircleInterval(int circleInterval) {
		// A negative stored interval makes the call return without storing a value or posting a
		// start.
		if (this.mCircleInterval < 0) {
			return;
		}

		// 只接受比当前更短的间隔
		if (this.mCircleInterval <= 0
				|| circleInterval < this.mCircleInterval) {
			// Example: with 600000 stored, a request for 30000 stores 30000, and a later 120000 is
			// ignored because it is not shorter. The start posted below re-registers the listener
			// with whatever value is stored.
			this.mCircleInterval = circleInterval;
		}

		startUpdate();
	}

	private Criteria createDefaultCriteria() {
		// The defaults match the LOW case of setCriteria: coarse accuracy, low power, no cost.
		Criteria c = new Criteria();
		c.setAccuracy(Criteria.ACCURACY_COARSE);
		c.setAltitudeRequired(false);
		c.setBearingRequired(false);
		c.setCostAllowed(false);
		c.setPowerRequirement(Criteria.POWER_LOW);
		c.setSpeedRequired(false);
		return c;
	}

	private void setCriteria(int priority) {
		Criteria c = new Criteria();
		switch (priority) {

		// HIGH and MEDIUM both ask for fine accuracy; HIGH also allows cost and high power.
		case HIGH:
			c.setAccuracy(Criteria.ACCURACY_FINE);
			c.setAltitudeRequired(false);
			c.setBearingRequired(false);
			c.setCostAllowed(true);
			c.setPowerRequirement(Criteria.POWER_HIGH);
			c.setSpeedRequired(false);
			break;
		case MEDIUM:
			c.setAccuracy(Criteria.ACCURACY_FINE);
			c.setAltitudeRequired(false);
			c.setBearingRequired(false);
			c.setCostAllowed(false);
			c.setPowerRequirement(Criteria.POWER_MEDIUM);
			c.setSpeedRequired(false);
			break;
		case LOW:
			c.setAccuracy(Criteria.ACCURACY_COARSE);
			c.setAltitudeRequired(false);
			c.setBearingRequired(false);
			c.setCostAllowed(false);
			c.setPowerRequirement(Criteria.POWER_LOW);
			c.setSpeedRequired(false);
			break;
		default:
			c.setAccuracy(Criteria.ACCURACY_COARSE);
			c.setAltitudeRequired(false);
			c.setBearingRequired(false);
			c.setCostAllowed(false);
			c.setPowerRequirement(Criteria.POWER_LOW);
			c.setSpeedRequired(false);
			break;
		}
		this.mCriteria = c;
		// Before init has run the manager is null. init later picks the provider from the
		// mCriteria stored here.
		if (mLocationManager != null) {
			this.mCurrentProvider = mLocationManager.getBestProvider(mCriteria,
					true);
		}
		// The posted start re-registers the listener, so the new provider takes effect.
		startUpdate();
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		// Only logs; the superclass unbindService is not called.
		System.out.println("unbind");
	}

}
