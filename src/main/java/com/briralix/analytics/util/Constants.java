/*
 * Holds the key names, file names and numbers that the utility classes in this package share.
 * DeviceUtil reads the AE_* property names from the Sharedlib property store and writes client and
 * session fields under the JSON keys defined here. SharedPreferencesUtil opens its store under
 * PREF_NAME, and Logger names its debug file LOGGER_CACHE. Every member is static, and all of them
 * except SERVER_URL are final constants.
 */
package com.briralix.analytics.util;

/**
 * constant values for log parameter.
 *
 */
public class Constants {

    /**
     * Property names looked up with Sharedlib.getProperty in DeviceUtil.getClientInfo. An empty
     * app id there is only logged, while an empty channel falls back to "Android".
     */
    public final static String AE_APP_KEY = "TalviRexAppId";

    public static final String AE_CHANNEL = "AEChannel";

    /**
     * Not final, so the target can be replaced at run time; readers see the latest assignment. The
     * system property briralix.analytics.url, read when this class loads, replaces the default.
     */
    public static String SERVER_URL = System.getProperty("briralix.analytics.url", "http://stats.example/analytics/__ae.gif");
    
    /**
     * Log tag for every android.util.Log call in Logger, and for the storage error in
     * FileUtil.getSDPath.
     */
    public final static String TAG = "AeAgent";

    public final static int TIMED_EVENT_SIZE = 1000;

    public final static long SESSION_TIMEOUT_SECONDS = 30;

    /**
     * Keys of the JSON object from DeviceUtil.getClientInfo. APP_VERSION and VERSION_NAME both
     * receive the package versionName, DEVICE_ID and CID both receive the Sharedlib device
     * identifier, and OS, PLATFORM and SDK all receive the literal "Android".
     */
    public final static String APP_KEY = "app_id";
    
    public final static String CHANNEL = "channel";

    public static final String APP_VERSION = "app_version";

    public static final String DEVICE_BOARD = "device_board";

    public static final String DEVICE_BRAND = "device_brand";

    public static final String DEVICE_NAME = "device_name";

    public static final String DEVICE_MODEL = "device_model";

    public static final String CPU = "cpu";

    public static final String DEVICE_MANUID = "device_manuid";

    public static final String DEVICE_MANUFACTURE = "device_manufacture";

    public static final String DEVICE_ID = "device_id";

    public static final String CID = "cid";

    /**
     * Stored as width, "*", height in pixels, for example "1080*1920".
     */
    public static final String RESOLUTION = "resolution";

    public static final String OS = "os";

    public static final String OS_VERSION = "os_version";

    public static final String PLATFORM = "platform";

    public static final String SDK = "sdk";

    /**
     * DeviceUtil.getSessionInfo uses this twice: as the preference key it reads from, and as the
     * JSON key it writes under, only when the stored value is non-empty.
     */
    public static final String USER_ID = "user_id";

    public static final String USER_INFO = "user_info";

    public static final String COUNTRY = "country";

    /**
     * Session JSON keys. The carrier value is upper-cased, and access and access_subtype are set
     * only when an active network exists.
     */
    public static final String CARRIER = "carrier";

    public static final String ACCESS = "access";

    public static final String ACCESS_SUBTYPE = "access_subtype";

    public static final String CLIENT_INFO = "client_info";

    public static final String SESSION_INFO = "session_info";

    /**
     * Session keys: the locale language, and the text that StringUtil.formatTimeZone makes from
     * the whole-hour offset.
     */
    public static final String LANGUAGE = "language";

    public static final String TIMEZONE = "timezone";

    /**
     * LONGITUDE, LATITUDE and LOCATION_ACCURACY below serve both as preference keys and as session
     * JSON keys. When a key is absent from preferences its value reads as 0.
     */
    public static final String LONGITUDE = "lng";

    public static final String LATITUDE = "lat";

    public static final String VERSION_NAME = "version_name";

    public static final String DEVICE_MANUTIME = "device_manutime";

    public static final String LOCATION_ACCURACY = "location_accuracy";

    public static final String LAST_SESSION = "last_session";

    public static final String NEW_USER = "new_user";

    public static final String UIF = "uif";

    public static final String EMPTY = "";

    public static final String UNKNOWN = "Unknown";

    public static final String DOT = ".";

    public static final String SEPARATOR = "_";

    public static final String COMMA = ",";

    public static final String SESSION_ID = "sid";

    public static final String START_TIME = "start_time";

    public static final String LOCATION_TIME = "location_time";

    public static final String LAUNCH = "launch";

    public static final String TERMINATE = "terminate";

    public static final String EVENT = "event";

    public static final String KEY_TAG = "tg";

    public static final String KEY_CP_ID = "cpi";

    public static final String KEY_CPC_VALUE = "cpv";

    public static final String NUMBER = "number";

    public static final String KV = "kv";

    public static final String PAGES = "activities";

    public static final String ITEM = "item";

    public static final String ITEM_USE = "item_use";

    public static final String CATEGORY = "category";

    public static final String ACTION = "action";

    public static final String CP_VIEW = "cpm";

    public static final String CP_ENGAGE = "cpe";

    public static final String CP_CONVERT = "cpc";

    public static final String MISSION = "mission";

    public static final String MISSION_START = "mission_start";

    public static final String MISSION_SUCCESS = "mission_success";

    public static final String MISSION_FAILED = "mission_failed";

    public static final String REASON = "reason";

    public static final String LEVEL_UP = "level_up";

    public static final String OLD_LEVEL = "old_level";

    public static final String PURCHASE = "purchase";

    public static final String ORDER_ID = "order_id";

    public static final String ORDER_NAME = "order_name";

    public static final String VIRTUAL_CURRENCY_AMOUNT = "vc_amount";

    public static final String CHARGE_REQUEST = "charge_request";

    public static final String PAYMENTYPE = "payment_type";

    public static final String CURRENCY_AMOUNT = "currency_amount";

    public static final String CURRENCY_TYPE = "currency_type";

    public static final String CHARGE_SUCCESS = "charge_success";

    public static final String VC_REWARD = "vc_reward";

    public static final String TOTAL_VIRTUAL_CURRENCY_AMOUNT = "total_vc_amount";

    public static final String ERROR = "error";

    public static final String LEVEL = "level";

    public static final String TYPE = "type";

    public static final String BODY = "body";
    
    public static final String TIME = "time";
    
    public static final String TERMINATE_TIME = "terminate_time";;

    public static final String DURATION = "duration";

    /**
     * Holds the same value, 1000, as TIMED_EVENT_SIZE, under a separate name.
     */
    public static final int THOUSAND = 1000;

    public static final int BATCH_SIZE = 20;

    /**
     * SESSION_CACHE, CLIENT_CACHE, LOG_CACHE and CURRENT_SESSION_CACHE all share one suffix.
     * LOG_CACHE is the same string as PREF_NAME.
     */
    public static final String SESSION_CACHE = "session.agent_state.com.briralix.analytics";

    public static final String CLIENT_CACHE = "client.agent_state.com.briralix.analytics";

    public static final String LOG_CACHE = "agent_state.com.briralix.analytics";

    public static final String CURRENT_SESSION_CACHE = "current.session.agent_state.com.briralix.analytics";

    /**
     * Name of the preferences store that SharedPreferencesUtil opens.
     */
    public static final String PREF_NAME = "agent_state.com.briralix.analytics";

    public static final String TAG_VIEW = "e_tv";

    /**
     * The bracket class accepts '+', '-' or '|' followed by two digits, captured as group 1. For
     * "GMT+08:00" it captures "+08".
     */
    public static final String TIMEZONE_REG = "([\\+|\\-]\\d\\d)";

    /**
     * Name of Logger's debug file in the tmp folder on external storage. Logger deletes it once it
     * grows past 1,048,576 bytes.
     */
    public static final String LOGGER_CACHE = "logger.com.briralix.analytics";

    public static final String EMPTY_STR = "";
}
