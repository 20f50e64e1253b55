/*
 * Static API that turns app calls into JSON records. Each reporting method reads the session id
 * from SharedPreferencesUtil, and most also read the user id. It builds a record under one
 * top-level key, merges stored user info through appendUserInfo, and hands the string to a new
 * LogWriterThread. A counter guarded by logCountMutex starts a LogFlushThread once more than 20
 * records have been queued since the last flush, while charge reports and flush start one at once.
 * Page begins and ends run through a single-thread executor, and all background threads share the
 * one mutex object.
 */
package com.briralix.analytics;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.talvirex.mobile.sharedlib.LocationWatcher;
import com.talvirex.mobile.sharedlib.Sharedlib;
import com.briralix.analytics.thread.LogFlushThread;
import com.briralix.analytics.thread.LogWriterThread;
import com.briralix.analytics.thread.SessionEndThread;
import com.briralix.analytics.thread.SessionInitThread;
import com.briralix.analytics.util.Constants;
import com.briralix.analytics.util.Logger;
import com.briralix.analytics.util.SharedPreferencesUtil;
import com.briralix.analytics.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * <p>
 * Static entry point to call from the instrumented application.
 */
public class AeAgent {
	/** Version number */
	public final static String VERSION = "1.0.3";

	/**
	 * Records queued since the last flush, read or changed only inside synchronized
	 * (logCountMutex). When an increment takes it above 20, which is the 21st record after a
	 * reset, a flush starts and the count returns to 0.
	 */
	private static int logCount;

	/**
	 * Lock for logCount only; the writer, flush and session threads get the separate mutex object
	 * instead.
	 */
	private static Object logCountMutex = new Object();

	/**
	 * Set by enableAutoCatchException and read by trackPageBegin, so it takes effect only for page
	 * begins made after it is set.
	 */
	private static boolean isAutoCatchException = false;

	/**
	 * Begin times in whole seconds. The key is category + "_" + action, with key + "_" + value
	 * appended when onEventBegin gets both. The map is created when the class loads.
	 */
	private static Map<String, Long> eventBeginTime = new ConcurrentHashMap<String, Long>();
	/**
	 * Key/value maps from onKVEventBegin, held under the same category_action key as
	 * eventBeginTime until onKVEventEnd takes them. The map object itself is stored, so entries
	 * the caller changes before the end call show up in the reported kv.
	 */
	private static Map<String, Map<String, Object>> eventBeginData = new ConcurrentHashMap<String, Map<String, Object>>();

	/**
	 * Initializes Sharedlib and, if its AEDomain property is not the empty string, makes it
	 * Constants.SERVER_URL. Call this before trackPageBegin, which uses Sharedlib.getInstance()
	 * for the location request.
	 */
	public static void init(final Context ctx) {
		// For an Activity the work goes through runOnUiThread, which runs it at once when already
		// on the UI thread and otherwise posts it. Called from a background thread, init can
		// therefore return before Sharedlib is set up.
		if (ctx instanceof Activity) {
			((Activity) ctx).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Sharedlib.init(ctx);
					if (!"".equals(Sharedlib.getInstance().getProperty("AEDomain"))) {
						Constants.SERVER_URL = Sharedlib.getInstance().getProperty("AEDomain");
					}
				}
			});
		} else {
			Sharedlib.init(ctx);
			if (!"".equals(Sharedlib.getInstance().getProperty("AEDomain"))) {
				Constants.SERVER_URL = Sharedlib.getInstance().getProperty("AEDomain");
			}
		}
		Log.d("AeAgent", "AeAgent Version: " + VERSION);
	}

	/**
	 * Turns on Logger debug output; only Logger calls are affected, while the version line in init
	 * always goes to Log directly.
	 */
	public static void openAELog() {
		Logger.setDebug(true);
	}

	@Deprecated
	public static void startSession(Context context) {
		// The page name is the package name plus the Activity's local class name. For a
		// non-Activity context it stays empty, and trackPageBegin is still called with that empty
		// name.
		String activityName = "";
		if (context instanceof Activity) {
			activityName = context.getApplicationInfo().packageName + "."
					+ ((Activity) context).getLocalClassName();
		}
		trackPageBegin(context, activityName);
	}

	@Deprecated
	public static void endSession(Context context) {
		String activityName = "";
		if (context instanceof Activity) {
			activityName = context.getApplicationInfo().packageName + "."
					+ ((Activity) context).getLocalClassName();
		}
		trackPageEnd(context, activityName);
	}

	/**
	 * Uses the application context and the fully qualified class name as the page; a null activity
	 * only logs an error.
	 */
	public static void trackPageBegin(Activity activity) {
		if (activity != null) {
			trackPageBegin(activity.getApplicationContext(), activity.getClass().getName());
		} else {
			Logger.e("activity cannot be null");
		}
	}

	public static void trackPageEnd(Activity activity) {
		if (activity != null) {
			trackPageEnd(activity.getApplicationContext(), activity.getClass().getName());
		} else {
			Logger.e("activity cannot be null");
		}
	}

	/**
	 * Queues session setup, asks Sharedlib for a location fix and, when auto-catch is on, installs
	 * the exception handler. Any exception along the way is logged and the call returns normally.
	 */
	public static void trackPageBegin(final Context ctx, String page) {
		try {
			// Session setup runs off the calling thread, after any page end called before it, and
			// takes the timeout current at this call, so setSessionTimeout must be called earlier.
			SessionInitThread sessionInit = new SessionInitThread(ctx, mutex, sessionTimeoutSeconds);
			sessionQueue.execute(sessionInit);

			// The fix is only saved to preferences here, not added to any record; the callback may
			// arrive after this method has returned.
			Sharedlib.getInstance().getRealLocation(new LocationWatcher() {
				@Override
				public void onLocationReceived(Location location) {
					if (location == null) {
						return;
					}
					// Only a fix with positive accuracy and positive longitude is stored, as
					// floats; any other fix leaves the earlier lat, lng and accuracy values in
					// place.
					if (location.getAccuracy() > 0 && location.getLongitude() > 0) {
						SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(ctx);
						sp.putFloat("location_accuracy", location.getAccuracy());
						sp.putFloat("lat", (float) location.getLatitude());
						sp.putFloat("lng", (float) location.getLongitude());
					}

				}
			});

			if (isAutoCatchException) {
				AeExceptionHandler eh = AeExceptionHandler.getInstance(ctx, page).init();
				// The handler is set on the calling thread only, built for this page by
				// AeExceptionHandler.getInstance(ctx, page).
				Thread.currentThread().setUncaughtExceptionHandler(eh);
			}
		} catch (Exception e) {
			Logger.w("error while init for start session.", e);
		}
	}

	/**
	 * Queued on sessionQueue behind any earlier begin, so this page's SessionEndThread runs after
	 * the SessionInitThread queued before it. A failure to queue is logged.
	 */
	public static void trackPageEnd(Context context, String page) {
		try {
			SessionEndThread sessionEnd = new SessionEndThread(context, mutex, page);
			sessionQueue.execute(sessionEnd);
		} catch (Exception e) {
			Logger.e("error while end session", e);
		}
	}

	/**
	 * Writes an e_tv record with the tag as tg; an empty tag only logs an error and writes
	 * nothing.
	 */
	public static void onTagView(Context context, String tag) {
		try {
			if (!StringUtil.isEmpty(tag)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
				// A missing user id is sent as the empty string, and the record is still written.
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onTagView, setUserId default 0");
					userId = "";
				}

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("user_id", userId);
				obj.put("time", new Date().getTime());
				obj.put("tg", tag);

				JSONObject top = new JSONObject();
				// appendUserInfo adds the stored level and the remaining user info to obj before
				// it is wrapped under e_tv.
				top.put("e_tv", appendUserInfo(context, obj));
				// Each record gets its own writer thread; this class does not order the writes
				// among them, which coordinate only through mutex.
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();

				// The shared batching rule: increment under the lock and, once the count passes
				// 20, start a flush and reset. The same block appears in every reporting method
				// except the two charge reports.
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						new Thread(new LogFlushThread(context, mutex)).start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("Tag cannot be null.");
			}
		} catch (Exception e) {
			Logger.w("error while tag view", e);
		}

	}

	/**
	 * Stores uid as user_id; an empty uid is ignored and the stored id stays as it was.
	 */
	public static void setUserId(Context context, String uid) {
		try {
			if (!StringUtil.isEmpty(uid)) {
				SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(context);
				String oldUserId = spu.getString("user_id");
				spu.putString("user_id", uid);
				// A different user starts with user_info reset to {}, so the old user's level and
				// fields are not attached to the new user's records. Setting the same id again
				// keeps them.
				if (!uid.equals(oldUserId)) {

					spu.putString("user_info", "{}");
				}
			}
		} catch (Exception e) {
			Logger.w("error while set user id.", e);
		}
	}

	/**
	 * Merges the map into the stored user_info and writes a level_up record when the map gives a
	 * level not below the stored one. A null map does nothing.
	 */
	public static void setUserInfo(Context context, HashMap<String, String> info) {
		if (info != null) {
			try {
				JSONObject location = null;
				// location is parsed as a JSON object so it is stored nested rather than as a
				// string. Text that does not parse is logged and dropped.
				if (info.containsKey("location")) {
					String lStr = info.get("location");
					if (lStr != null && !lStr.isEmpty())
						try {
							location = new JSONObject(lStr);
						} catch (Exception e) {
							Log.e("AeAgent", "Error Location String " + lStr);
						}
					// Removed from the caller's map, so neither branch below copies the raw string
					// into user_info. The caller also sees the map without this entry afterwards.
					info.remove("location");
				}
				SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(context);
				String oldInfo = spu.getString("user_info");
				// With nothing stored yet, the map becomes the whole user_info. The level stays a
				// string there, and appendUserInfo turns it into an int when records are built.
				if (StringUtil.isEmpty(oldInfo) || "{}".equals(oldInfo)) {
					JSONObject json = new JSONObject(info);
					if (location != null) {
						json.put("location", location);
					}
					// user_info is saved before upgradeLevel runs because the level_up record
					// takes its new level from appendUserInfo reading this stored value. A level
					// that is not a number throws after this save, so the info is kept but no
					// level_up record is written.
					spu.putString("user_info", json.toString());
					int level = 0;
					if (info.containsKey("level")) {
						level = Integer.valueOf(info.get("level"));
					}
					// Any level of 0 or more is reported against an old level of 0, which
					// upgradeLevel leaves out of the record.
					if (level >= 0 && info.containsKey("level")) {
						upgradeLevel(context, level, 0);
					}
				} else {
					// Existing info is updated key by key: given keys overwrite and the others are
					// kept. Example: stored {level:3, name:a} plus {level:5} gives {level:5,
					// name:a} and a level_up record with old_level 3.
					JSONObject oldJson = new JSONObject(oldInfo);
					int oldLevel = 0;
					if (oldJson.has("level")) {
						oldLevel = oldJson.optInt("level");
					}
					int level = 0;
					// level is parsed inside the loop, before the save, so a non-numeric level
					// throws here and nothing is saved.
					for (String str : info.keySet()) {
						if ("level".equals(str)) {
							level = Integer.valueOf(info.get("level"));
						}
						oldJson.put(str, info.get(str));
					}
					if (location != null) {
						oldJson.put("location", location);
					}
					spu.putString("user_info", oldJson.toString());
					// Equal levels are reported too. With 3 stored, a new 3 gives a level_up
					// record, while a new 2 saves 2 without a record.
					if (level >= oldLevel && info.containsKey("level")) {
						upgradeLevel(context, level, oldLevel);
					}
				}
			} catch (Exception e) {
				Logger.w("error while setUserInfo id.", e);
			}
		}
	}

	/**
	 * Applies the level rules of setUserInfo to a single int: the level is stored as a string,
	 * then level_up is recorded if it is not below the old one.
	 */
	public static void setLevel(Context context, int level) {
		try {
			SharedPreferencesUtil spu = SharedPreferencesUtil.getInstance(context);
			String oldInfo = spu.getString("user_info");
			int oldLevel = 0;
			if (StringUtil.isEmpty(oldInfo) || "{}".equals(oldInfo)) {
				Map<String, String> info = new HashMap<String, String>();
				info.put("level", String.valueOf(level));
				JSONObject json = new JSONObject(info);
				spu.putString("user_info", json.toString());
				// With no earlier info, a negative level is stored but not reported.
				if (level >= 0) {
					upgradeLevel(context, level, 0);
				}
			} else {
				JSONObject oldJson = new JSONObject(oldInfo);
				if (oldJson.has("level")) {
					oldLevel = oldJson.optInt("level");
				}
				oldJson.put("level", String.valueOf(level));
				spu.putString("user_info", oldJson.toString());
				// Compares against the stored level, or 0 when there is none. Example: stored 4
				// and setLevel(6) records old_level 4.
				if (level >= oldLevel) {
					upgradeLevel(context, level, oldLevel);
				}
			}

		} catch (Exception e) {
			Logger.w("error while setLevel id.", e);
		}
	}

	/**
	 * Only positive values are kept; others are logged and the previous timeout (30 at class load)
	 * stays. The value affects only trackPageBegin calls made afterwards.
	 */
	public static void setSessionTimeout(int interval) {
		if (interval > 0) {
			sessionTimeoutSeconds = interval;
		} else {
			Logger.e("illeage interval: " + interval);
		}
	}

	/**
	 * Same as endSession: queues a page end for the Activity's page name, or for an empty name
	 * otherwise.
	 */
	public static void onKillProcess(Context context) {
		endSession(context);
	}

	public static void onEvent(Context context, String category, String action) {
		onEvent(context, category, action, null, null);
	}

	public static void onEvent(Context context, String category, String action, String key,
			String value) {
		onEventDuration(context, category, action, key, value, 0);
	}

	public static void onKVEvent(Context context, String category, String action,
			Map<String, Object> keyValueList) {
		onKVEventDuration(context, category, action, keyValueList, 0);
	}

	public static void onEventDuration(Context context, String category, String action, long duration) {
		onEventDuration(context, category, action, null, null, duration);
	}

	/**
	 * Turns one key/value pair into a single-entry map. An empty key sends no kv, and an empty
	 * value becomes the empty string.
	 */
	public static void onEventDuration(Context context, String category, String action, String key, String value, long duration) {
		Map<String, Object> keyValueList = null;
		if (!StringUtil.isEmpty(key)) {
			keyValueList = new HashMap<String, Object>();
			keyValueList.put(key, StringUtil.isEmpty(value) ? "" : value);
		}
		onKVEventDuration(context, category, action, keyValueList, duration);
	}

	public static void onEventBegin(Context context, String category, String action) {
		onEventBegin(context, category, action, null, null);
	}

	public static void onEventBegin(Context context, String category, String action, String key,
			String value) {
		if (StringUtil.isEmpty(category) || StringUtil.isEmpty(action)) {
			Logger.e("category or action cannot be empty.");
		} else {
			// When both key and value are given they are appended to category_action, so begin and
			// end must pass the same four strings to match.
			String categoryActionKey = category + "_" + action;
			if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value)) {
				categoryActionKey += key + "_" + value;
			}

			// At most 1000 begins can be pending. At the cap a new key is dropped and its end
			// later logs that no start was found, while a key already pending keeps its earlier
			// time.
			if (eventBeginTime.size() < 1000) {
				// Whole seconds since the epoch; a second begin with the same key replaces the
				// earlier time.
				long current = new Date().getTime() / 1000;
				eventBeginTime.put(categoryActionKey, current);
			} else {
				Logger.w("too much event start without end.");
			}
		}
	}

	public static void onEventEnd(Context context, String category, String action) {
		onEventEnd(context, category, action, null, null);
	}

	public static void onEventEnd(Context context, String category, String action, String key,
			String value) {
		if (StringUtil.isEmpty(category) || StringUtil.isEmpty(action)) {
			Logger.e("category or action cannot be empty.");
		} else {
			String categoryActionKey = category + "_" + action;
			if (!StringUtil.isEmpty(key) && !StringUtil.isEmpty(value)) {
				categoryActionKey += key + "_" + value;
			}

			Long beginTime = eventBeginTime.get(categoryActionKey);

			if (beginTime != null) {
				// The entry is removed, so a second end without a new begin only logs an error.
				eventBeginTime.remove(categoryActionKey);
				long current = new Date().getTime() / 1000;
				// The duration is the difference of truncated seconds. A begin at 5,900 ms and an
				// end at 6,100 ms give 6 - 5 = 1, while 5,100 and 5,900 give 0, which
				// onKVEventDuration leaves out of the record.
				long duration = current - beginTime;
				onEventDuration(context, category, action, key, value, duration);
			} else {
				Logger.e("cannot find event start time.");
			}
		}
	}

	/**
	 * Writes an event record with sid, category, action, time, optional kv and duration, plus user
	 * info. An empty category or action only logs an error.
	 */
	public static void onKVEventDuration(Context context, String category, String action,
			Map<String, Object> keyValueList, long duration) {
		try {
			if (!StringUtil.isEmpty(category) && !StringUtil.isEmpty(action)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("category", category);
				obj.put("action", action);
				// The event time is epoch milliseconds, while duration is in whatever unit the
				// caller passes; the begin/end path passes seconds.
				obj.put("time", new Date().getTime());
				if (keyValueList != null) {
					JSONObject kv = new JSONObject(keyValueList);
					obj.put("kv", kv);
				}

				// Zero and negative durations are omitted, so plain onEvent calls, which pass 0,
				// carry no duration field.
				if (duration > 0) {
					obj.put("duration", duration);
				}

				JSONObject top = new JSONObject();
				top.put("event", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();

				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						new Thread(new LogFlushThread(context, mutex)).start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("category or action cannot be empty.");
			}
		} catch (Exception e) {
			Logger.w("error while log event", e);
		}
	}

	/**
	 * Uses the same category_action key in eventBeginTime as the two-argument onEventBegin, so
	 * either end method can close a begin made by either begin method.
	 */
	public static void onKVEventBegin(Context context, String category, String action,
			Map<String, Object> keyValueList) {
		if (StringUtil.isEmpty(category) || StringUtil.isEmpty(action)) {
			Logger.e("category or action cannot be empty.");
		} else {
			String categoryActionKey = category + "_" + action;

			if (eventBeginTime.size() < 1000) {
				long current = new Date().getTime() / 1000;
				eventBeginTime.put(categoryActionKey, current);
			} else {
				Logger.w("too much event start without end.");
			}

			// ConcurrentHashMap does not accept null values
			if (keyValueList != null) {
				// A null map clears data left by an earlier begin of the same key, so the end does
				// not report stale pairs.
				eventBeginData.put(categoryActionKey, keyValueList);
			} else {
				eventBeginData.remove(categoryActionKey);
			}
		}
	}

	public static void onKVEventEnd(Context context, String category, String action) {
		if (StringUtil.isEmpty(category) || StringUtil.isEmpty(action)) {
			Logger.e("category or action cannot be empty.");
		} else {
			String categoryActionKey = category + "_" + action;

			Long beginTime = eventBeginTime.get(categoryActionKey);

			if (beginTime != null) {
				eventBeginTime.remove(categoryActionKey);
				long current = new Date().getTime() / 1000;
				long duration = current - beginTime;

				// Null when the begin had no map; onKVEventDuration then sends no kv.
				Map<String, Object> keyValueList = eventBeginData.get(categoryActionKey);
				eventBeginData.remove(categoryActionKey);

				onKVEventDuration(context, category, action, keyValueList, duration);
			} else {
				Logger.e("cannot find event start time.");
			}
		}
	}

	/**
	 * Passes an empty error name, which the three-argument reportError leaves out instead of
	 * writing a type field.
	 */
	public static void reportError(Context context, String error) {
		reportError(context, error, "");
	}

	public static void reportError(Context context, String error, String errorName) {
		try {
			// An empty error string only logs; the name becomes type only when it is not empty.
			if (!StringUtil.isEmpty(error)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("time", new Date().getTime());
				obj.put("error", error);
				if (!StringUtil.isEmpty(errorName)) {
					obj.put("type", errorName);
				}

				JSONObject top = new JSONObject();
				top.put("error", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						new Thread(new LogFlushThread(context, mutex)).start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("error cannot be null.");
			}
		} catch (Exception e) {
			Logger.w("error while log error", e);
		}

	}

	/**
	 * Reports the throwable's stack trace as text, with errorName as the type.
	 */
	public static void reportError(Context context, String errorName, Throwable error) {
		reportError(context, StringUtil.getStackTraceAsString(error), errorName);
	}

	public static void reportError(Context context, Throwable error) {
		reportError(context, StringUtil.getStackTraceAsString(error));
	}

	/**
	 * Flush all events using an asynchronous task
	 */
	public static void flush(Context context) {

		// Starts a flush regardless of the count and resets it, so the next automatic flush comes
		// after 21 more records.
		synchronized (logCountMutex) {
			new Thread(new LogFlushThread(context, mutex)).start();
			logCount = 0;
		}
	}

	/**
	 * Writes a level_up record with user_id, and with old_level only when it is above 0. The new
	 * level reaches the record only through appendUserInfo, so callers must store it in user_info
	 * first.
	 */
	private static void upgradeLevel(Context context, int newlevel, int oldLevel) {
		try {
			String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
			String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
			if (StringUtil.isEmpty(userId)) {
				Logger.w("cannot get userId when call upgradeLevel, setUserId default 0");
				userId = "";
			}

			// prepare content
			JSONObject obj = new JSONObject();
			obj.put("sid", sid);
			obj.put("time", new Date().getTime());

			obj.put("user_id", userId);
			if (oldLevel > 0) {
				obj.put("old_level", oldLevel);
			}

			JSONObject top = new JSONObject();
			top.put("level_up", appendUserInfo(context, obj));
			LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
			new Thread(thread).start();

			synchronized (logCountMutex) {
				logCount++;
				if (logCount > 20) {
					new Thread(new LogFlushThread(context, mutex)).start();
					logCount = 0;
				}
			}
		} catch (Exception e) {
			Logger.w("error while log upgradeLevel", e);
		}

	}

	/**
	 * Maps int codes to enums. Currency codes 0, 1 and 2 map to CNY, USD and EUR, and any other
	 * code to CNY. Payment codes 0 to 4 map to the five named PaymentType values in switch order,
	 * and any other code to OTHER.
	 */
	public static void onChargeRequest(Context context, String orderId, String itemName,
			int currencyAmount, int currencyType, int vcAmount, int paymentType) {
		CurrencyType ct;
		switch (currencyType) {
		case 0:
			ct = CurrencyType.CNY;
			break;
		case 1:
			ct = CurrencyType.USD;
			break;
		case 2:
			ct = CurrencyType.EUR;
			break;
		default:
			ct = CurrencyType.CNY;
			break;
		}
		PaymentType pt;
		switch (paymentType) {
		case 0:
			pt = PaymentType.TENPAY;
			break;
		case 1:
			pt = PaymentType.ALIPAY;
			break;
		case 2:
			pt = PaymentType.PAYPAL;
			break;
		case 3:
			pt = PaymentType.ONLINE_BANKING;
			break;
		case 4:
			pt = PaymentType.CREDIT;
			break;
		default:
			pt = PaymentType.OTHER;
			break;
		}
		onChargeRequest(context, orderId, itemName, currencyAmount, ct, vcAmount, pt);
	}

	/**
	 * Payment request is applied and waiting for operation.
	 */
	public static void onChargeRequest(Context context, String orderId, String itemName,
			int currencyAmount, CurrencyType currencyType, int vcAmount, PaymentType paymentType) {
		try {
			// An empty orderId only logs. A null itemName leaves order_name out, since
			// JSONObject.put with a null value removes the key.
			if (checkNotNull(orderId)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onChargeRequest, setUserId default 0");
					userId = "";
				}

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("time", new Date().getTime());

				obj.put("user_id", userId);
				obj.put("order_id", orderId);
				obj.put("order_name", itemName);
				// The amount arrives in hundredths and is sent as a two-decimal string with a dot:
				// 1999 gives 19.99 and 5 gives 0.05.
				obj.put("currency_amount", String.format(Locale.US, "%.2f", currencyAmount / 100.0F));
				// A null currency or payment type throws here; the catch logs it and no record is
				// written.
				obj.put("currency_type", currencyType.toString());
				obj.put("vc_amount", vcAmount);
				obj.put("payment_type", paymentType.toString());

				JSONObject top = new JSONObject();
				top.put("charge_request", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();

				// Charge records start a flush at once on every call instead of waiting for 21
				// records.
				synchronized (logCountMutex) {
					logCount++;
					new Thread(new LogFlushThread(context, mutex)).start();
					logCount = 0;
				}
			} else {
				Logger.e("orderId cannot be null onChargeRequest.");
			}
		} catch (Exception e) {
			Logger.w("error while log onChargeRequest", e);
		}
	}

	/**
	 * Payment completed by video game player,correspond to “onChargeRequest”
	 * api.
	 */
	public static void onChargeSuccess(Context context, String orderId) {
		try {
			if (checkNotNull(orderId)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onChargeSuccess, setUserId default 0");
					userId = "";
				}

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("time", new Date().getTime());
				obj.put("user_id", userId);
				obj.put("order_id", orderId);
				JSONObject top = new JSONObject();
				top.put("charge_success", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();

				synchronized (logCountMutex) {
					logCount++;
					new Thread(new LogFlushThread(context, mutex)).start();
					logCount = 0;
				}
			} else {
				Logger.e("orderId cannot be null onChargeSuccess.");
			}
		} catch (Exception e) {
			Logger.w("error while log onChargeSuccess", e);
		}
	}

	/**
	 * Writes a charge_request and a charge_success for the same order, each with its own immediate
	 * flush. An empty orderId makes both calls only log.
	 */
	public static void onPurchaseDirect(Context context, String orderId, String itemName,
			int currencyAmount, int currencyType, int vcAmount, int paymentType) {
		onChargeRequest(context, orderId, itemName, currencyAmount, currencyType, vcAmount,
				paymentType);
		onChargeSuccess(context, orderId);
	}

	/**
	 * Purchase directly: reports the charge request and its success together.
	 */
	public static void onPurchaseDirect(Context context, String orderId, String itemName,
			int currencyAmount, CurrencyType currencyType, int vcAmount, PaymentType paymentType) {
		onChargeRequest(context, orderId, itemName, currencyAmount, currencyType, vcAmount,
				paymentType);
		onChargeSuccess(context, orderId);
	}

	/**
	 * Give virtual currency to the player.
	 */
	public static void onVCReward(Context context, int vcAmount, String reason) {
		onVCReward(context, vcAmount, reason, null);
	}

	/**
	 * Give virtual currency to the player.
	 */
	public static void onVCReward(Context context, int vcAmount, String reason, String type) {
		try {
			// reason is required; type is optional and omitted when empty.
			if (checkNotNull(reason)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onVCReward, setUserId default 0");
					userId = "";
				}

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("time", new Date().getTime());

				obj.put("user_id", userId);
				obj.put("reason", reason);
				obj.put("vc_amount", vcAmount);
				if (!StringUtil.isEmpty(type)) {
					obj.put("type", type);
				}

				JSONObject top = new JSONObject();
				top.put("vc_reward", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();

				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						new Thread(new LogFlushThread(context, mutex)).start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("reason cannot be null onVCReward.");
			}
		} catch (Exception e) {
			Logger.w("error while log onVCReward", e);
		}
	}

	/**
	 * Purchase an item with VC.
	 */
	public static void onPurchase(Context context, String item, int number, int totalVC,
			String orderId) {
		try {
			if (checkNotNull(item)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onPurchase, setUserId default 0");
					userId = "";
				}

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("time", new Date().getTime());

				obj.put("user_id", userId);
				obj.put("item", item);
				obj.put("number", number);
				obj.put("total_vc_amount", totalVC);
				// orderId is optional and left out when empty.
				if (!StringUtil.isEmpty(orderId)) {
					obj.put("order_id", orderId);
				}

				JSONObject top = new JSONObject();
				top.put("purchase", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();

				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						new Thread(new LogFlushThread(context, mutex)).start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("item cannot be null onPurchase.");
			}
		} catch (Exception e) {
			Logger.w("error while log onPurchase", e);
		}
	}

	/**
	 * Purchase an item with VC.
	 */
	public static void onPurchase(Context context, String item, int number, int totalVC) {
		onPurchase(context, item, number, totalVC, null);
	}

	/**
	 * Player use the item.
	 */
	public static void onItemUse(Context context, String item) {
		onItemUse(context, item, 1);
	}

	/**
	 * Player use several items.
	 */
	public static void onItemUse(Context context, String item, int number) {
		try {
			if (checkNotNull(item)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onItemUse, setUserId default 0");
					userId = "";
				}

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("time", new Date().getTime());

				obj.put("user_id", userId);
				obj.put("item", item);
				obj.put("number", number);
				JSONObject top = new JSONObject();
				top.put("item_use", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						new Thread(new LogFlushThread(context, mutex)).start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("item cannot be null onItemUse.");
			}
		} catch (Exception e) {
			Logger.w("error while log onItemUse", e);
		}
	}

	/**
	 * Report the start of a mission.
	 */
	public static void onMissionBegin(Context context, String missionId) {
		try {
			if (checkNotNull(missionId)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onMissionBegin, setUserId default 0");
					userId = "";
				}

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("time", new Date().getTime());
				obj.put("user_id", userId);
				obj.put("mission", missionId);
				JSONObject top = new JSONObject();
				top.put("mission_start", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						new Thread(new LogFlushThread(context, mutex)).start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("mission cannot be null onMissionBegin.");
			}
		} catch (Exception e) {
			Logger.w("error while log onMissionBegin", e);
		}
	}

	public static void onMissionSuccess(Context context, String missionId) {
		try {
			if (checkNotNull(missionId)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onMissionSuccess, setUserId default 0");
					userId = "";
				}

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("time", new Date().getTime());
				obj.put("user_id", userId);
				obj.put("mission", missionId);
				JSONObject top = new JSONObject();
				top.put("mission_success", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						new Thread(new LogFlushThread(context, mutex)).start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("mission cannot be null onMissionSuccess.");
			}
		} catch (Exception e) {
			Logger.w("error while log onMissionSuccess", e);
		}
	}

	public static void onMissionFailed(Context context, String missionId, String reason) {
		try {
			if (checkNotNull(missionId)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call onMissionFailed, setUserId default 0");
					userId = "";
				}

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("time", new Date().getTime());
				obj.put("user_id", userId);
				obj.put("mission", missionId);
				// A null reason leaves the key out, since JSONObject.put with a null value removes
				// it.
				obj.put("reason", reason);
				JSONObject top = new JSONObject();
				top.put("mission_failed", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();
				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						new Thread(new LogFlushThread(context, mutex)).start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("mission cannot be null onMissionFailed.");
			}
		} catch (Exception e) {
			Logger.w("error while log onMissionFailed", e);
		}
	}

	/**
	 * Writes a cpm record for the campaign. cpView, cpEngage and cpConvert differ only in the
	 * top-level key and, for cpConvert, the cpv value.
	 */
	public static void cpView(Context context, String campaignId) {
		try {
			if (!StringUtil.isEmpty(campaignId)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call cpView, setUserId default 0");
					userId = "";
				}

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("user_id", userId);
				obj.put("time", new Date().getTime());
				obj.put("cpi", campaignId);

				JSONObject top = new JSONObject();
				top.put("cpm", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();

				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						new Thread(new LogFlushThread(context, mutex)).start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("campaignId cannot be null.");
			}
		} catch (Exception e) {
			Logger.w("error while cpView", e);
		}
	}

	public static void cpEngage(Context context, String campaignId) {
		try {
			if (!StringUtil.isEmpty(campaignId)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call cpEngage, setUserId default 0");
					userId = "";
				}

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("user_id", userId);
				obj.put("time", new Date().getTime());
				obj.put("cpi", campaignId);

				JSONObject top = new JSONObject();
				top.put("cpe", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();

				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						new Thread(new LogFlushThread(context, mutex)).start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("campaignId cannot be null.");
			}
		} catch (Exception e) {
			Logger.w("error while cpEngage", e);
		}
	}

	public static void cpConvert(Context context, String campaignId, double value) {
		try {
			if (!StringUtil.isEmpty(campaignId)) {
				String sid = SharedPreferencesUtil.getInstance(context).getString("sid");
				String userId = SharedPreferencesUtil.getInstance(context).getString("user_id");
				if (StringUtil.isEmpty(userId)) {
					Logger.w("cannot get userId when call cpConvert, setUserId default 0");
					userId = "";
				}

				// prepare content
				JSONObject obj = new JSONObject();
				obj.put("sid", sid);
				obj.put("user_id", userId);
				obj.put("time", new Date().getTime());
				obj.put("cpi", campaignId);
				// JSONObject.put throws for NaN or infinite doubles; the catch logs this and no
				// record is written.
				obj.put("cpv", value);

				JSONObject top = new JSONObject();
				top.put("cpc", appendUserInfo(context, obj));
				LogWriterThread thread = new LogWriterThread(context, mutex, top.toString());
				new Thread(thread).start();

				synchronized (logCountMutex) {
					logCount++;
					if (logCount > 20) {
						new Thread(new LogFlushThread(context, mutex)).start();
						logCount = 0;
					}
				}
			} else {
				Logger.e("campaignId cannot be null.");
			}
		} catch (Exception e) {
			Logger.w("error while cpConvert", e);
		}
	}

	/**
	 * Returns true only when every argument is non-empty by StringUtil.isEmpty. It stops at the
	 * first empty one, and with no arguments it returns true.
	 */
	private static boolean checkNotNull(String... value) {
		boolean result = true;
		for (String v : value) {
			if (StringUtil.isEmpty(v)) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Read when trackPageBegin builds a SessionInitThread and changed only through
	 * setSessionTimeout.
	 */
	private static long sessionTimeoutSeconds = 30;
	/**
	 * Passed to every writer, flush and session thread; this class never locks it itself.
	 */
	private static Object mutex = new Object();
	/** Runs page begins and ends one at a time in call order, so a begin reads the end before it. */
	private static final ExecutorService sessionQueue = Executors.newSingleThreadExecutor();

	/**
	 * Only trackPageBegin calls made after this install the exception handler.
	 */
	public static void enableAutoCatchException() {
		isAutoCatchException = true;
	}

	/**
	 * Copies the stored user_info into the record: level moves to the top level as an int and the
	 * rest goes under user_info. Example: stored {"level":"3","vip":"1"} gives level 3 and
	 * user_info {"vip":"1"}, while stored {} or a level alone adds no user_info.
	 */
	private static Object appendUserInfo(Context context, JSONObject json) {
		String user = SharedPreferencesUtil.getInstance(context).getString("user_info");
		if (!StringUtil.isEmpty(user)) {
			try {
				JSONObject obj = new JSONObject(user);

				// optInt turns a numeric string such as "3" into 3 and gives 0 for text that is
				// not a number. Removing the level keeps it out of the nested copy.
				if (obj.has("level")) {
					json.put("level", obj.optInt("level"));
					obj.remove("level");
				}

				// Nothing is nested when only the level was stored or the info is empty, so
				// records then carry no user_info key.
				if (obj.length() > 0) {
					json.put("user_info", obj);
				}
			} catch (Exception e) {
				// Stored text that is not valid JSON is logged, and the record is returned without
				// user fields.
				Logger.e("error while appendUserInfo log:", e);
			}
		}

		return json;
	}
}
