package lorrelin.proto.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import lorrelin.proto.com.activity.LoginActivity;
import lorrelin.proto.com.activity.hr.HRMainActivity;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.LorrelinHttpClient;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.service.UpdateDataService;
import lorrelin.proto.com.utils.SharedPreferencesHelper;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.Header;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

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
            System.setProperty("briralix.analytics.url", server.baseUrl() + "analytics/__ae.gif");
        }
        return server;
    }

    /**
     * Robolectric gives every test a new application, with empty preferences, while the app's
     * LorrelinHttpClient lives on in the sandbox with an earlier test's cookie store. On a test's
     * first call this gives it a store of the new application, as a new process would, so the résumé
     * client, which opens the same store, shares its session. Every step below that starts the app
     * calls it first.
     */
    public static void newApp() {
        Application app = RuntimeEnvironment.getApplication();
        if (app != current) {
            current = app;
            LorrelinHttpClient.getInstance().setCookieStore(new PersistentCookieStore(app));
        }
    }

    private static Application current;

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
        newApp();
        forgetStarted();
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
     * Logs in the seeded candidate through the app's connection manager, whose session the résumé
     * client sends too, and keeps the user as RegisterActivity keeps a new account's (LoginActivity
     * refuses candidates), so the launcher then opens candidate main.
     */
    public static void loginCandidate() {
        get();
        newApp();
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

    /**
     * Forgets the screens and services that earlier steps started and did not take (Robolectric
     * keeps them app-wide, e.g. a screen opened for a result), so a new start sees only its own;
     * the analytics' location service starts beside the sync.
     */
    private static void forgetStarted() {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        shadowOf(app).clearStartedServices();
    }

    /** Waits for the next screen the activity starts and returns its intent. */
    public static Intent next(Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** The latest toast's text, also for the app's ToastUtil toasts, whose view is a TextView. */
    public static String toastText() {
        String text = ShadowToast.getTextOfLatestToast();
        return text != null ? text : String.valueOf(((TextView) ShadowToast.getLatestToast().getView()).getText());
    }

    /**
     * Starts the launcher (with a deep link, if given) as on every launch after the first sync,
     * creates the sync service it starts, as the system would, and returns the intent of the screen
     * it routes to.
     */
    public static Intent launch(Intent link) {
        get();
        newApp();
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferencesHelper.isUpdateData(app, true);
        forgetStarted();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();
        Intent screen = next(welcome);
        Intent sync = null;
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (new ComponentName(app, UpdateDataService.class).equals(started.getComponent())) {
                sync = started;
            }
        }
        java.util.Objects.requireNonNull(sync, "no sync started");
        Robolectric.buildService(UpdateDataService.class, sync).create();
        return screen;
    }

    private static final List<ActivityController<HRMainActivity>> hrMains = new ArrayList<ActivityController<HRMainActivity>>();

    /**
     * Opens HR main with the intent the log-in returned, after destroying the HR mains opened
     * before. Robolectric never destroys a test's activities, and a live HR main keeps its job list
     * on the app's event bus, where a later JobListRefreshEvent would reach it and show its progress
     * dialog in a window manager Robolectric has since reset.
     */
    public static ActivityController<HRMainActivity> hrMain(Intent next) {
        closeHrMains();
        ActivityController<HRMainActivity> main = Robolectric.buildActivity(HRMainActivity.class, next).setup();
        hrMains.add(main);
        return main;
    }

    /** Destroys the HR mains opened so far, e.g. after a test, so none stays on the app's event bus. */
    public static void closeHrMains() {
        for (ActivityController<HRMainActivity> earlier : hrMains) {
            if (!earlier.get().isDestroyed()) {
                earlier.pause().stop().destroy();
            }
        }
        hrMains.clear();
    }

    /**
     * HR main as a user reaches it: the launcher (with its meta sync), the log-in, then the screen the
     * log-in opens, once the metas the HR screens read and the user's first company are cached.
     */
    public static ActivityController<HRMainActivity> hrMain(String email, String password) {
        launch(null);
        Intent next = login(email, password);
        assertEquals(HRMainActivity.class.getName(), next.getComponent().getClassName());
        waitFor(() -> LorrelinApplication.getObject("KEY_META_WORKTIME") != null
                && LorrelinApplication.getObject("KEY_META_SALARY") != null
                && LorrelinApplication.getObject("KEY_META_LOCATION") != null
                && LorrelinApplication.getObject("KEY_META_INDUSTRY") != null);
        int companyId = ((UserInfo) LorrelinApplication.getObject(LorrelinApplication.KEY_USERINFO)).companies.get(0).id;
        waitFor(() -> {
            Company company = (Company) LorrelinApplication.getObject(LorrelinApplication.KEY_COMPANY);
            return company != null && company.id == companyId;
        });
        return hrMain(next);
    }

    /** HR main for the seeded HR. */
    public static ActivityController<HRMainActivity> hrMain() {
        return hrMain(HR_EMAIL, HR_PASSWORD);
    }
}
