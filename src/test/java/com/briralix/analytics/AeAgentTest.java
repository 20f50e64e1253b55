/*
 * Runs AeAgent's analytics calls under Robolectric and checks what reaches the server by reading
 * back the request bodies that StubServer recorded. Each test takes mark() first, makes its calls,
 * then polls with sent or await until enough records arrive after that mark. uploads merges those
 * records into one object keyed by record type, and find picks records out of it. The static
 * SERVER is shared by every test and by the helpers. AeAgent's stored preferences and its log
 * cache file also carry state between calls, so the tests compare against values read just before
 * each step rather than fixed ones.
 */
package com.briralix.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.briralix.analytics.util.Constants;
import com.briralix.analytics.util.FileUtil;
import com.briralix.analytics.util.SharedPreferencesUtil;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import lorrelin.proto.com.TestServer;
import stubserver.StubServer;

/** The analytics jobs through AeAgent, with the records read back from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AeAgentTest {
    /**
     * Shared by all tests; its record list only grows, so mark() offsets keep one test's uploads
     * apart from earlier ones.
     */
    static final StubServer SERVER = TestServer.get();
    /** What AEDomain in assets/talvirex.properties would hold; tests set Constants.SERVER_URL after init. */
    public static final String URL = SERVER.baseUrl() + "analytics/__ae.gif";

    /**
     * A fresh activity is built in startSession before each test.
     */
    private Activity activity;
    /**
     * Reads the keys AeAgent stores, such as sid, start_time, terminate_time, user_id, user_info
     * and activities.
     */
    private SharedPreferencesUtil prefs;

    /**
     * Order matters: SERVER_URL is assigned after init so uploads go to the test server whatever
     * init loaded. The session is timed out before trackPageBegin so a new session with its launch
     * record starts each test.
     */
    @Before
    public void startSession() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AeAgent.init(activity);
        Constants.SERVER_URL = URL;
        AeAgent.openAELog();
        prefs = SharedPreferencesUtil.getInstance(activity);
        AeAgent.flush(activity); // the count of 20 records starts from 0
        sessionTimedOut(activity);
        // Taken before trackPageBegin, so uploads(from) covers only the launch this call causes.
        int from = mark();
        AeAgent.trackPageBegin(activity);
        await(() -> uploads(from).has("launch"));
    }

    @Test
    public void initLogSwitchPagesAndSessions() throws Exception {
        // 2 s is accepted; the 0 that follows is refused with the logged message, so the timeout
        // stays 2 s.
        AeAgent.setSessionTimeout(2);
        AeAgent.setSessionTimeout(0);
        logged("illeage interval: 0");
        String sid = prefs.getString("sid");
        // Pages begun within 2 s of the last end stay in the session (the refused 0 would end it).
        changes("terminate_time", () -> AeAgent.trackPageEnd(activity));
        // Each changes call waits for the preference to move, so every step has been written
        // before the next one runs.
        changes("start_time", () -> AeAgent.trackPageBegin(activity, "ae2-page"));
        changes("terminate_time", () -> AeAgent.trackPageEnd(activity, "ae2-page"));
        changes("start_time", () -> AeAgent.startSession(activity));
        assertEquals(sid, prefs.getString("sid"));
        // onKillProcess stores terminate_time just as a page end does.
        changes("terminate_time", () -> AeAgent.onKillProcess(activity));
        // Kept to check that the terminate record carries the time of the last end, not the moment
        // the next session began.
        long ended = prefs.getLong("terminate_time");

        // More than 2 s later a page begins a new session; the old one is sent as its terminate.
        Thread.sleep(2100);
        int from = mark();
        AeAgent.trackPageBegin(activity);
        await(() -> uploads(from).has("launch"));
        JSONObject up = uploads(from);
        String newSid = prefs.getString("sid");
        assertNotEquals(sid, newSid);
        assertNotNull(find(up, "launch", "sid", newSid));
        JSONObject end = find(up, "terminate", "sid", sid);
        // The old session is reported with the end time stored by onKillProcess.
        assertEquals(ended, end.getLong("time"));
        // activities holds a JSON string of pairs: element 0 is the page name, element 1 its
        // duration. The three durations must add up to the session's duration.
        JSONArray pages = new JSONArray(end.getString("activities"));
        assertEquals("android.app.Activity ae2-page lorrelin.proto.com.android.app.Activity", pages.getJSONArray(0)
                .getString(0) + " " + pages.getJSONArray(1).getString(0) + " " + pages.getJSONArray(2).getString(0));
        assertEquals(pages.getJSONArray(0).getLong(1) + pages.getJSONArray(1).getLong(1) + pages.getJSONArray(2).getLong(1),
                end.getLong("duration"));
        // session_info entries are keyed by session id.
        assertTrue(up.getJSONArray("session_info").getJSONObject(0).getJSONObject(newSid).has("timezone"));
        // init loaded assets/talvirex.properties, whose TalviRexAppId is the app_id
        JSONObject client = up.getJSONArray("client_info").getJSONObject(0);
        assertFalse(client.getString("app_id").isEmpty());
        // trackPageBegin(Activity) hands on the application context, which gives the device's metrics too.
        assertTrue(client.has("resolution") && client.has("os_version") && client.has("country"));

        // A page end followed at once by the next page's begin (a screen change) keeps the session.
        sessionTimedOut(activity);
        // sessionTimedOut left the last end more than 1 s old; trackPageEnd renews terminate_time,
        // so the begin right after it falls inside the 1 s timeout and the sid stays the same.
        changes("start_time", () -> {
            AeAgent.trackPageEnd(activity);
            AeAgent.trackPageBegin(activity);
        });
        assertEquals(newSid, prefs.getString("sid"));
    }

    @Test
    public void userEventsTimedEventsAndTagView() throws Exception {
        int from = mark();
        // User id, info and level are set before the events so that each event carries them.
        AeAgent.setUserId(activity, "ae3-user");
        HashMap<String, String> info = new HashMap<String, String>();
        info.put("level", "3");
        info.put("vip", "gold");
        info.put("location", "{\"city\":\"Shanghai\"}");
        AeAgent.setUserInfo(activity, info);
        AeAgent.setLevel(activity, 5);
        AeAgent.onEvent(activity, "ae4", "open", "screen", "jobs");
        AeAgent.onEventDuration(activity, "ae4", "read", 7);
        Map<String, Object> kv = new HashMap<String, Object>();
        kv.put("count", 2);
        AeAgent.onKVEvent(activity, "ae4", "search", kv);
        // Rejected with a log line and never sent, like the end without a begin and the empty tag
        // below.
        AeAgent.onEvent(activity, "", "empty");
        AeAgent.onEventEnd(activity, "ae5", "never");
        AeAgent.onEventBegin(activity, "ae5", "upload", "file", "cv");
        AeAgent.onKVEventBegin(activity, "ae5", "apply", kv);
        // Just over 1 s between begin and end, so the two timed events report a duration of at
        // least 1.
        Thread.sleep(1100);
        AeAgent.onEventEnd(activity, "ae5", "upload", "file", "cv");
        AeAgent.onKVEventEnd(activity, "ae5", "apply");
        AeAgent.onTagView(activity, "ae6-tag");
        AeAgent.onTagView(activity, "");
        logged("category or action cannot be empty.", "cannot find event start time.", "Tag cannot be null.");

        // 8 = 2 level_up (level 3 from setUserInfo, then 5 from setLevel) + 5 events (open, read,
        // search, upload, apply) + 1 tag view.
        JSONObject up = sent(activity, from, 8);
        // The first level has nothing before it, so it has no old_level; the second has old_level
        // 3.
        assertFalse(find(up, "level_up", "level", "3").has("old_level"));
        assertEquals("ae3-user 3", find(up, "level_up", "level", "5").getString("user_id") + " "
                + find(up, "level_up", "level", "5").getInt("old_level"));
        JSONObject open = find(up, "event", "action", "open");
        // The location value, given as JSON text, comes back as a nested object.
        assertEquals("jobs 5 Shanghai", open.getJSONObject("kv").getString("screen") + " " + open.getInt("level") + " "
                + open.getJSONObject("user_info").getJSONObject("location").getString("city"));
        assertFalse(open.has("duration"));
        assertEquals(7, find(up, "event", "action", "read").getLong("duration"));
        assertEquals(2, find(up, "event", "action", "search").getJSONObject("kv").getInt("count"));
        JSONObject upload = find(up, "event", "action", "upload");
        assertTrue(upload.getLong("duration") >= 1 && "cv".equals(upload.getJSONObject("kv").getString("file")));
        JSONObject apply = find(up, "event", "action", "apply");
        assertTrue(apply.getLong("duration") >= 1 && apply.getJSONObject("kv").getInt("count") == 2);
        // Exactly five events, so the empty-category and unmatched-end calls added nothing.
        assertEquals(5, up.getJSONArray("event").length());
        assertEquals("ae3-user", find(up, "e_tv", "tg", "ae6-tag").getString("user_id"));

        // An empty id is ignored and the stored one kept; a different id resets user_info to an
        // empty object.
        AeAgent.setUserId(activity, "");
        assertEquals("ae3-user", prefs.getString("user_id"));
        AeAgent.setUserId(activity, "ae3-other");
        assertEquals("{}", prefs.getString("user_info"));
    }

    @Test
    public void errorsAndExceptionHandler() throws Exception {
        int from = mark();
        AeAgent.reportError(activity, "ae7-plain");
        AeAgent.reportError(activity, "ae7-typed", "Network");
        AeAgent.reportError(activity, "Parse", new IllegalStateException("ae7-thrown"));
        AeAgent.reportError(activity, "");
        logged("error cannot be null.");

        // An array, so the lambda below can store the throwable it receives.
        final Throwable[] handedOn = new Throwable[1];
        UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Catches whatever the crash handler hands on, so the test can check it and the runner
        // sees no crash.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handedOn[0] = e);
        try {
            AeAgent.enableAutoCatchException();
            // A page is begun before the crash so that it can be looked for afterwards in the
            // stored activities.
            changes("start_time", () -> AeAgent.trackPageBegin(activity, "ae7-page"));
            UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
            assertTrue(handler instanceof AeExceptionHandler);
            RuntimeException crash = new RuntimeException("ae7-crash");
            // Called directly instead of throwing; the handler must pass on the very same
            // throwable.
            handler.uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, handedOn[0]);
        } finally {
            // Both handlers are restored so that later tests run without the crash handler.
            Thread.setDefaultUncaughtExceptionHandler(before);
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        await(() -> prefs.getString("activities").contains("ae7-page"));

        JSONObject up = sent(activity, from, 4);
        assertFalse(find(up, "error", "error", "ae7-plain").has("type"));
        assertEquals("Network", find(up, "error", "error", "ae7-typed").getString("type"));
        // A thrown exception is reported as its class simple name, a colon and its message, under
        // the given type.
        assertEquals("Parse", find(up, "error", "error", "IllegalStateException: ae7-thrown").getString("type"));
        // The crash caught by the handler gets the type Unknown.
        assertEquals("Unknown", find(up, "error", "error", "RuntimeException: ae7-crash").getString("type"));
    }

    @Test
    public void paymentsCurrencyMissionsAndCampaigns() throws Exception {
        int from = mark();
        AeAgent.onVCReward(activity, 50, "ae9-daily", "login");
        AeAgent.onVCReward(activity, 5, "");
        AeAgent.onPurchase(activity, "ae9-sword", 2, 300);
        AeAgent.onItemUse(activity, "ae9-potion", 3);
        AeAgent.onMissionBegin(activity, "ae10-m1");
        AeAgent.onMissionSuccess(activity, "ae10-m1");
        AeAgent.onMissionFailed(activity, "ae10-m2", "timeout");
        AeAgent.onMissionBegin(activity, "");
        AeAgent.cpView(activity, "ae11-cp");
        AeAgent.cpEngage(activity, "ae11-cp");
        AeAgent.cpConvert(activity, "ae11-cp", 2.5);
        AeAgent.cpView(activity, "");
        AeAgent.onChargeRequest(activity, "", "Gold", 100, 0, 10, 0);
        logged("reason cannot be null onVCReward.", "mission cannot be null onMissionBegin.", "campaignId cannot be null.",
                "orderId cannot be null onChargeRequest.");

        // A charge sends what is cached at once, without a flush call.
        await(() -> FileUtil.readLine(activity, Constants.LOG_CACHE).size() == 9);
        // Waits first for all 9 earlier records to be cached, so this charge is what sends them: 9
        // = 1 vc_reward + purchase + item_use + 3 mission records + 3 campaign records, the
        // empty-argument calls being rejected. With a null context, sent does not flush.
        AeAgent.onChargeRequest(activity, "ae9-order", "Gold", 1999, 1, 100, 2);
        sent(null, from, 9);
        AeAgent.onPurchaseDirect(activity, "ae9-direct", "Gems", 600, CurrencyType.EUR, 60, PaymentType.CREDIT);

        // 12 = the 9 earlier records + this charge request + a request and a success from
        // onPurchaseDirect.
        JSONObject up = sent(activity, from, 12);
        JSONObject charge = find(up, "charge_request", "order_id", "ae9-order");
        // The amount 1999 is sent as "19.99", and 600 below as "6.00", both with two decimals.
        assertEquals("19.99 USD PAYPAL 100 Gold", charge.getString("currency_amount") + " " + charge.getString("currency_type")
                + " " + charge.getString("payment_type") + " " + charge.getInt("vc_amount") + " " + charge.getString("order_name"));
        JSONObject direct = find(up, "charge_request", "order_id", "ae9-direct");
        assertEquals("6.00 EUR CREDIT", direct.getString("currency_amount") + " " + direct.getString("currency_type")
                + " " + direct.getString("payment_type"));
        assertNotNull(find(up, "charge_success", "order_id", "ae9-direct"));
        // Two requests only: the one with an empty orderId was never sent.
        assertEquals(2, up.getJSONArray("charge_request").length());
        assertEquals("login", find(up, "vc_reward", "reason", "ae9-daily").getString("type"));
        assertEquals(300, find(up, "purchase", "item", "ae9-sword").getInt("total_vc_amount"));
        assertEquals(3, find(up, "item_use", "item", "ae9-potion").getInt("number"));
        assertNotNull(find(up, "mission_start", "mission", "ae10-m1"));
        assertNotNull(find(up, "mission_success", "mission", "ae10-m1"));
        assertEquals("timeout", find(up, "mission_failed", "mission", "ae10-m2").getString("reason"));
        assertNotNull(find(up, "cpm", "cpi", "ae11-cp"));
        assertNotNull(find(up, "cpe", "cpi", "ae11-cp"));
        assertEquals(2.5, find(up, "cpc", "cpi", "ae11-cp").getDouble("cpv"), 0);
    }

    @Test
    public void chargeAmountKeepsItsDotUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        // The German default locale writes decimals with a comma, so this checks the amount keeps
        // its dot.
        Locale.setDefault(Locale.GERMANY);
        try {
            int from = mark();
            AeAgent.onChargeRequest(activity, "ae9-comma", "Gold", 1999, 1, 100, 2);
            JSONObject charge = find(sent(activity, from, 1), "charge_request", "order_id", "ae9-comma");
            assertEquals("19.99", charge.getString("currency_amount"));
        } finally {
            // Restored in finally so later tests format under the usual locale.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void flushBatchesAndRetryUntilTheServerAnswers200() throws Exception {
        // flush always sends, and starts the count of 20 again.
        int first = mark();
        AeAgent.onEvent(activity, "ae8", "first");
        // Waits until the event is cached or has already gone up, so that the flush below sends it
        // or has nothing left to send.
        await(() -> cached(activity).contains("first") || mark() > first);
        AeAgent.flush(activity);
        sent(null, first, 1);

        // 20 records stay cached; the 21st sends them.
        int from = mark();
        for (int i = 1; i <= 20; i++) {
            AeAgent.onEvent(activity, "ae8", "batch", "n", String.valueOf(i));
        }
        await(() -> FileUtil.readLine(activity, Constants.LOG_CACHE).size() == 20);
        // Gives any stray upload time to appear before checking that the 20 records stayed cached.
        Thread.sleep(300);
        assertEquals(from, mark());
        // The 21st record sends the batch; sent waits for 20 records without flushing.
        AeAgent.onEvent(activity, "ae8", "batch", "n", "21");
        sent(null, from, 20);

        // Where the answer is not 200, cached records stay, and a new session's launch and the
        // old session's terminate are written back, until a flush reaches the server.
        Constants.SERVER_URL = SERVER.baseUrl() + "analytics/missing.gif";
        // Sent to a path that does not answer 200, so the record stays in the cache.
        AeAgent.onEvent(activity, "ae8", "retry");
        await(() -> cached(activity).contains("retry"));
        String sid = prefs.getString("sid");
        // Sets up a session change while uploads still fail, so the launch and terminate go to the
        // cache too.
        sessionTimedOut(activity);
        int failed = mark();
        AeAgent.trackPageBegin(activity, "ae8-page");
        await(() -> cached(activity).contains("\"launch\"") && cached(activity).contains("\"terminate\""));
        // Nothing reached the server while the URL failed.
        assertEquals(failed, mark());
        String newSid = prefs.getString("sid");

        Constants.SERVER_URL = URL;
        AeAgent.flush(activity);
        // A single upload after the flush carries the retried event and both session records.
        JSONObject up = sent(null, failed, 1);
        assertNotNull(find(up, "event", "action", "retry"));
        assertNotNull(find(up, "launch", "sid", newSid));
        assertNotNull(find(up, "terminate", "sid", sid));
        assertTrue(up.getJSONArray("session_info").getJSONObject(0).has(newSid));
        // Once the server answers 200 the cache is emptied.
        await(() -> FileUtil.readLine(activity, Constants.LOG_CACHE).isEmpty());
    }

    // ---- helpers, also used by air.AirHostExampleTest ----

    /** Sets a 1 s session timeout and waits until the last page end is older than that. */
    public static void sessionTimedOut(Context ctx) throws Exception {
        AeAgent.setSessionTimeout(1);
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(ctx);
        // Passes as soon as more than 1000 ms have gone by since the stored page end.
        await(() -> System.currentTimeMillis() - prefs.getLong("terminate_time") > 1000);
    }

    public static int mark() {
        // The number of bodies recorded so far, used as the start index for uploads and sent.
        return SERVER.analyticsRecords().size();
    }

    /**
     * Everything uploaded after the first `from` uploads, as {type: [records]} plus
     * "session_info" and "client_info" arrays.
     */
    public static JSONObject uploads(int from) throws Exception {
        // Example: two uploads each holding one event give an "event" array of 2, and session_info
        // and client_info arrays of 2.
        List<String> bodies = SERVER.analyticsRecords();
        JSONObject all = new JSONObject();
        for (String text : bodies.subList(from, bodies.size())) {
            JSONObject upload = new JSONObject(text);
            add(all, "session_info", upload.getJSONObject("session_info"));
            add(all, "client_info", upload.getJSONObject("client_info"));
            JSONObject body = upload.getJSONObject("body");
            for (Iterator<String> types = body.keys(); types.hasNext();) {
                String type = types.next();
                for (int i = 0; i < body.getJSONArray(type).length(); i++) {
                    add(all, type, body.getJSONArray(type).get(i));
                }
            }
        }
        return all;
    }

    /**
     * Waits until at least n records (launch and terminate not counted) were uploaded after
     * `from`. With a context it flushes every 300 ms meanwhile, since records are written by
     * their own threads.
     */
    public static JSONObject sent(Context ctx, int from, int n) throws Exception {
        // Polls every 300 ms and fails after 10 s with the count reached.
        for (long end = System.currentTimeMillis() + 10000;; Thread.sleep(300)) {
            JSONObject all = uploads(from);
            int count = 0;
            for (Iterator<String> types = all.keys(); types.hasNext();) {
                String type = types.next();
                // Launch and terminate are left out because a new session can add them at any
                // time.
                if (!type.matches("session_info|client_info|launch|terminate")) {
                    count += all.getJSONArray(type).length();
                }
            }
            if (count >= n) {
                return all;
            }
            assertTrue("only " + count + " of " + n + " records uploaded", System.currentTimeMillis() < end);
            if (ctx != null) {
                AeAgent.flush(ctx);
            }
        }
    }

    /** The first record of that type whose field holds the value. */
    public static JSONObject find(JSONObject all, String type, String field, String value) throws Exception {
        JSONArray records = all.optJSONArray(type);
        for (int i = 0; records != null && i < records.length(); i++) {
            // Matches by substring, so a value counts if it appears anywhere in the field; a
            // missing type or no match gives null.
            if (records.getJSONObject(i).optString(field).contains(value)) {
                return records.getJSONObject(i);
            }
        }
        return null;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms and fails the test after 10 s.
        for (long end = System.currentTimeMillis() + 10000; !condition.call(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Uses a stored timestamp moving as the sign that a call, whose writes happen later, has
     * finished.
     */
    private void changes(String pref, Runnable call) throws Exception {
        long before = prefs.getLong(pref);
        call.run();
        await(() -> prefs.getLong(pref) != before);
    }

    private static String cached(Context ctx) {
        // The cached lines as one string, for substring checks on their JSON text.
        return FileUtil.readLine(ctx, Constants.LOG_CACHE).toString();
    }

    private static void logged(String... messages) {
        String log = "";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AeAgent")) {
            // Each message ends with a newline, so the check below needs the expected text to end
            // a log line under the AeAgent tag.
            log += item.msg + "\n";
        }
        for (String message : messages) {
            assertTrue(message, log.contains(message + "\n"));
        }
    }

    private static void add(JSONObject all, String key, Object value) throws Exception {
        // The array for a key is created on its first value.
        if (!all.has(key)) {
            all.put(key, new JSONArray());
        }
        all.getJSONArray(key).put(value);
    }
}
