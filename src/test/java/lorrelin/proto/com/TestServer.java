package lorrelin.proto.com;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.util.function.BooleanSupplier;

import lorrelin.proto.com.activity.LoginActivity;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.utils.SharedPreferencesHelper;

import org.apache.http.Header;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the stand-in server once per test sandbox and points the app and both libraries at it.
 * The app reads the base URLs into static finals when its classes load, so every test that talks
 * to the server calls get() before it touches the app; all such tests run under Robolectric, which
 * loads this class once per sandbox.
 */
public final class TestServer {

    public static final String HR_EMAIL = "hr@lorrelin.test";
    public static final String HR_PASSWORD = "hr123456";
    public static final String CANDIDATE_EMAIL = "candidate@lorrelin.test";
    public static final String CANDIDATE_PASSWORD = "cand123456";

    private static StubServer server;

    private TestServer() {
    }

    public static synchronized StubServer get() {
        if (server == null) {
            try {
                server = StubServer.start(0);
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("lorrelin.api.url", server.baseUrl() + "v1/");
            System.setProperty("lorrelin.resume.url", server.baseUrl() + "resume/v1/");
            System.setProperty("lorrelin.image.url", server.baseUrl());
            System.setProperty("talvirex.geocode.url", server.baseUrl());
        }
        return server;
    }

    /** Idles the main looper, where async-http delivers its callbacks, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Logs in on the login screen as a user does (the guide already seen) and returns the intent
     * of the screen the app opens next.
     */
    public static Intent login(String email, String password) {
        get();
        SharedPreferencesHelper.saveIsGuide(RuntimeEnvironment.getApplication(), true);
        final Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.useremali_et)).setText(email);
        ((EditText) login.findViewById(R.id.psd_et)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Logs in with the seeded HR account; the app then opens HR main. */
    public static Intent loginHr() {
        return login(HR_EMAIL, HR_PASSWORD);
    }

    /**
     * Logs in the seeded candidate through the app's connection manager and keeps the session as
     * RegisterActivity keeps a new account's (LoginActivity refuses candidates), so the launcher
     * then opens candidate main.
     */
    public static void loginCandidate() {
        get();
        final Context app = RuntimeEnvironment.getApplication();
        final boolean[] done = new boolean[1];
        LorrelinConnectionMananger.login(CANDIDATE_EMAIL, CANDIDATE_PASSWORD,
                new GsonHttpResponseHandler<UserInfo>(UserInfo.class) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, HttpResponse<UserInfo> response) {
                        SharedPreferencesHelper.saveLoginStatus(app, true);
                        response.data.userName = CANDIDATE_EMAIL;
                        response.data.password = CANDIDATE_PASSWORD;
                        LorrelinApplication.save("KEY_USERINFO", response.data);
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
    }
}
