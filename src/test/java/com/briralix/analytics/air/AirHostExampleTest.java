package com.briralix.analytics.air;

import static com.briralix.analytics.AeAgentTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.briralix.analytics.AeAgentTest;
import com.briralix.analytics.util.Constants;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The example of hosting the analytics extension: this test does the Adobe AIR runtime's part
 * (load the extension, create its context with the app's activity, call its functions by name)
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExampleTest {
    private FREContext context;
    private Map<String, FREFunction> functions;

    @Test
    public void airAppTracksThroughTheExtension() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // The AIR runtime loads the extension named in the app descriptor and creates its context,
        // giving it the activity that hosts the AIR app.
        FREExtension extension = new AeExtension();
        extension.initialize();
        context = extension.createContext("");
        context.setActivity(activity);
        functions = context.getFunctions();

        // The AIR app's ActionScript calls context.call(name, name, args...): the runtime looks the
        // function up by name and hands it the arguments as FREObjects. The first call also runs
        // AeAgent.init(activity).
        call("openAELog");
        // Test set-up, not the runtime's part: upload to the stand-in server (AEDomain in
        // assets/talvirex.properties is empty) and let the last session time out.
        Constants.SERVER_URL = AeAgentTest.URL;
        AeAgentTest.sessionTimedOut(activity);
        int from = AeAgentTest.mark();

        call("trackPageBegin", "air-page");
        AeAgentTest.await(() -> AeAgentTest.uploads(from).has("launch")); // test: the new session is sent
        call("setUserId", "air-user");
        call("onEvent", "air", "tap", "button", "start");
        call("onEventDuration", "air", "load", "", "", 3);
        call("onKVEvent", "air", "buy", "{\"coins\":5}");
        call("onEvent", "air"); // too few arguments: printed, nothing recorded, null returned
        call("setLevel", 4);
        call("cpConvert", "air-campaign", 1.5);
        call("onChargeRequest", "air-order", "Gems", 600, 0, 60, 1);
        call("flush");
        // When the AIR app exits, the runtime disposes of the context and the extension.
        context.dispose();
        extension.dispose();

        JSONObject sent = AeAgentTest.sent(activity, from, 6);
        assertEquals("start", find(sent, "event", "action", "tap").getJSONObject("kv").getString("button"));
        assertEquals(3, find(sent, "event", "action", "load").getInt("duration"));
        assertEquals(5, find(sent, "event", "action", "buy").getJSONObject("kv").getInt("coins"));
        assertEquals("air-user", find(sent, "level_up", "level", "4").getString("user_id"));
        assertEquals(1.5, find(sent, "cpc", "cpi", "air-campaign").getDouble("cpv"), 0);
        JSONObject charge = find(sent, "charge_request", "order_id", "air-order");
        assertEquals("6.00 CNY ALIPAY", charge.getString("currency_amount") + " " + charge.getString("currency_type")
                + " " + charge.getString("payment_type"));
        assertNotNull(find(sent, "launch", "sid", find(sent, "event", "action", "tap").getString("sid")));
        assertEquals(3, sent.getJSONArray("event").length());
    }

    /** One call as the AIR runtime makes it: argv[0] is the name, then the arguments. */
    private void call(String name, Object... args) {
        FREObject[] argv = new FREObject[args.length + 1];
        argv[0] = FREObject.newObject(name);
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            argv[i + 1] = arg instanceof Integer ? FREObject.newObject((Integer) arg)
                    : arg instanceof Double ? FREObject.newObject((Double) arg) : FREObject.newObject((String) arg);
        }
        assertNull(functions.get(name).call(context, argv));
    }
}
