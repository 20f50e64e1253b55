/*
 * Drives the app's log-in, SSO, password-reset and sign-up screens end to end under Robolectric
 * against the server TestServer starts, checking toasts, dialogs, started intents, cached user
 * data and the records the server keeps. Each test opens its screens through open(), which records
 * their controllers so closeScreens() can destroy them afterwards and take them off the app's
 * event bus. Checks that run on the device are read right after the click, while anything that
 * needs a server reply waits through TestServer.waitFor, next or awaitToast, because async-http
 * delivers replies on the main looper. The SSO test plays the browser itself, fetching the sign-in
 * page over HTTP and handing the result to SsoActivity's WebView client.
 */
package lorrelin.proto.com.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.PersistentCookieStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.LorrelinMainActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.activity.hr.CandidatesResumeLookActivity;
import lorrelin.proto.com.activity.hr.HRMainActivity;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.LorrelinHttpClient;
import lorrelin.proto.com.model.RecruiterInfo;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.CommonDialogView;

import org.apache.http.Header;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import stubserver.StubServer;

/** Logging in (with a password or through SSO), the forgotten password, sign-ups, browsing, the forced re-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    static {
        // Runs in the static initializer so the server's URLs are set as system properties before
        // any app class that reads them is loaded in this sandbox.
        TestServer.get();
    }

    /**
     * Entering this address makes the log-in screen open SsoActivity with an SSO address on the
     * test server instead of showing the password field; SSO_PASSWORD is what that page's form
     * accepts.
     */
    private static final String SSO_EMAIL = "hr@client-corp.example";
    private static final String SSO_PASSWORD = "corp123456";

    /**
     * Taken when each test instance is built; Robolectric gives every test a fresh application, so
     * this is the one whose preferences and started intents the test reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Controllers of the screens opened through open(); screens built elsewhere, such as the one
     * inside TestServer.login, are not in this list.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the screen through create, start and resume, so its click handlers are
        // live as soon as it is returned.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Closes the screens, which also leave the app's bus. */
    @After
    public void closeScreens() {
        // Every recorded controller goes through pause, stop and destroy in the order it was
        // opened.
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private LoginActivity loginScreen(Intent intent) {
        // Saves the guide as seen before the screen is built, as TestServer.login does; the intent
        // is null for a plain start or the one the launcher routed to.
        SharedPreferencesHelper.saveIsGuide(app, true);
        return open(LoginActivity.class, intent);
    }

    private static String screen(Intent intent) {
        // Throws NullPointerException if the intent names no component.
        return intent.getComponent().getClassName();
    }

    private static void fill(Activity screen, int[] fields, String... values) {
        // Ids and values pair by index, so values needs at least as many entries as fields, e.g.
        // three ids and three strings for the demo form, or this throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i++) {
            ((EditText) screen.findViewById(fields[i])).setText(values[i]);
        }
    }

    /** Clicks, after clearing the toasts shown so far. */
    private static void click(Activity screen, int id) {
        // Resetting first means a following toastText or awaitToast sees only what this click
        // raised, not an earlier step's identical message.
        ShadowToast.reset();
        screen.findViewById(id).performClick();
    }

    private String awaitToast() {
        // Errors from the server appear as toasts only once the reply reaches the main looper, so
        // this waits for any toast and then reads it through toastText, which also handles
        // ToastUtil's views.
        TestServer.waitFor(() -> ShadowToast.getLatestToast() != null);
        return TestServer.toastText();
    }

    private static String read(HttpURLConnection connection) throws IOException {
        // getInputStream throws IOException on an HTTP error status, which fails the test.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Plays the WebView's part (Robolectric has no browser): loads the SSO page, signs in on its
     * form and hands the page the form ends on, with its cookie, to SsoActivity's client.
     */
    private static void signInOnSsoPage(SsoActivity sso, String password) throws IOException {
        WebView web = (WebView) sso.findViewById(R.id.content_wv);
        ShadowWebView browser = shadowOf(web);
        // The URL SsoActivity loaded into its WebView is fetched directly, since the shadow
        // WebView loads nothing.
        URL address = new URL(browser.getLastLoadedUrl());
        String page = read((HttpURLConnection) address.openConnection());
        // Group 1 is the form's action and group 2 the email filled into it; the action must come
        // before the email input on one line, as . does not match line breaks.
        Matcher form = Pattern.compile("action=\"([^\"]+)\".*name=\"email\" value=\"([^\"]+)\"").matcher(page);
        assertTrue(page, form.find());
        // A relative action is resolved against the page's address.
        String url = new URL(address, form.group(1)).toString();
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // The email is URL-encoded but the password is sent as given, so passwords used here
            // must contain no characters that need escaping.
            out.write(("email=" + URLEncoder.encode(form.group(2), "UTF-8") + "&password=" + password)
                    .getBytes(StandardCharsets.UTF_8));
        }
        String body = read(post);
        if (post.getHeaderField("Set-Cookie") != null) {
            // Copies the session cookie the form set into the WebView's CookieManager under the
            // form's URL; the getRecruiter check further down depends on the app picking it up
            // from there.
            CookieManager.getInstance().setCookie(url, post.getHeaderField("Set-Cookie"));
        }
        // Announcing the finished page makes SsoActivity's client evaluate JavaScript; its
        // callback then gets the body as a JSON string literal, the form evaluateJavascript hands
        // string results back in.
        browser.getWebViewClient().onPageFinished(web, url);
        browser.getLastEvaluatedJavascriptCallback().onReceiveValue(new Gson().toJson(body));
    }

    @Test
    public void hrLogsInWithEmailAndPassword() {
        LoginActivity login = loginScreen(null);
        int[] form = {R.id.useremali_et, R.id.psd_et};
        // The checks run in a fixed order: an empty email is refused locally before anything else.
        fill(login, form, "", "");
        click(login, R.id.next_step_btn);
        assertEquals(app.getString(R.string.REQUIRE_EMAIL), TestServer.toastText());
        fill(login, form, TestServer.HR_EMAIL, "");
        click(login, R.id.next_step_btn);
        // With an email entered, Next reveals the log-in button instead of starting a screen.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn).getVisibility());
        click(login, R.id.login_btn);
        assertEquals(app.getString(R.string.REQUIRE_PASSWORD), TestServer.toastText());
        fill(login, form, TestServer.HR_EMAIL, "wrong");
        click(login, R.id.login_btn);
        // A wrong password reaches the server, so its error code's message arrives as a toast only
        // after the reply.
        assertEquals(app.getString(R.string.E1002), awaitToast());

        // A candidate's correct credentials are refused with a dialog and no log-in status is
        // saved, so the candidate path needs TestServer.loginCandidate.
        fill(login, form, TestServer.CANDIDATE_EMAIL, TestServer.CANDIDATE_PASSWORD);
        click(login, R.id.login_btn);
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialogView);
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.LOGIN_CANDIDATE_TIP_CONTENT),
                ((TextView) refused.findViewById(R.id.content)).getText().toString());
        assertFalse(SharedPreferencesHelper.getLoginStatus(app));

        fill(login, form, TestServer.HR_EMAIL, TestServer.HR_PASSWORD);
        click(login, R.id.login_btn);
        assertEquals(HRMainActivity.class.getName(), screen(TestServer.next(login)));
        // The cached user keeps the typed password, and a new log-in screen comes up with the last
        // email already filled in.
        UserInfo user = (UserInfo) LorrelinApplication.getObject(LorrelinApplication.KEY_USERINFO);
        assertEquals("client", user.type);
        assertEquals(TestServer.HR_PASSWORD, user.password);
        assertTrue(SharedPreferencesHelper.getLoginStatus(app));
        LoginActivity again = loginScreen(null);
        assertEquals(TestServer.HR_EMAIL, ((EditText) again.findViewById(R.id.useremali_et)).getText().toString());
    }

    @Test
    public void corporateEmailSignsInThroughSso() throws IOException {
        StubServer server = TestServer.get();
        LoginActivity unknown = loginScreen(null);
        // An address with no SSO behind it only reveals the password field and starts no screen.
        fill(unknown, new int[] {R.id.useremali_et}, "nobody@client-lab.example");
        click(unknown, R.id.next_step_btn);
        TestServer.waitFor(() -> unknown.findViewById(R.id.login_btn).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(unknown).getNextStartedActivity());

        // From a candidate's link: the sign-in ends on the candidate's résumé.
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.service.example/candidate-profile/?talentId=2&jobId=1"));
        // The launcher routes the deep link to the log-in screen and carries it along, so after
        // SSO the link's talentId 2 and jobId 1 come back as the résumé intent's id and job_id
        // extras.
        LoginActivity login = loginScreen(TestServer.launch(link));
        fill(login, new int[] {R.id.useremali_et}, SSO_EMAIL);
        click(login, R.id.next_step_btn);
        Intent toSso = TestServer.next(login);
        assertTrue(toSso.getStringExtra("ssoAddress").startsWith(server.baseUrl()));
        SsoActivity sso = open(SsoActivity.class, toSso);
        // A wrong password shows the page's message as a toast and leaves SsoActivity open for
        // another try.
        signInOnSsoPage(sso, "wrong");
        assertEquals("The password is incorrect.", TestServer.toastText());
        assertFalse(sso.isFinishing());
        signInOnSsoPage(sso, SSO_PASSWORD);
        Intent resume = TestServer.next(sso);
        assertEquals(CandidatesResumeLookActivity.class.getName(), screen(resume));
        assertEquals(2, resume.getIntExtra("id", -1));
        assertEquals(1, resume.getIntExtra("job_id", -1));
        // The sign-in also finishes the log-in screen behind it.
        assertTrue(login.isFinishing());
        assertTrue(SharedPreferencesHelper.getLoginStatus(app));
        // The app's own requests now carry the session the sign-in page set.
        RecruiterInfo[] me = new RecruiterInfo[1];
        // A request through the connection manager proves the cookie from the SSO page now
        // authenticates the app's own client.
        LorrelinConnectionMananger.getRecruiter(new GsonHttpResponseHandler<RecruiterInfo>(RecruiterInfo.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<RecruiterInfo> response) {
                me[0] = response.data;
            }
        });
        TestServer.waitFor(() -> me[0] != null);
        assertEquals(SSO_EMAIL, me[0].email_address);

        // Without a link it ends on HR main.
        LoginActivity plain = loginScreen(null);
        fill(plain, new int[] {R.id.useremali_et}, SSO_EMAIL);
        click(plain, R.id.next_step_btn);
        // Same SSO address, but without a deep link the sign-in routes to HR main.
        SsoActivity again = open(SsoActivity.class, TestServer.next(plain));
        signInOnSsoPage(again, SSO_PASSWORD);
        assertEquals(HRMainActivity.class.getName(), screen(TestServer.next(again)));
    }

    @Test
    public void forgottenPasswordSendsAResetMail() {
        StubServer server = TestServer.get();
        LoginActivity login = loginScreen(null);
        click(login, R.id.forgot_pwd);
        ForgotPwdActivity forgot = open(ForgotPwdActivity.class, TestServer.next(login));
        // Empty and malformed addresses are both refused locally with the same toast before any
        // request.
        for (String refused : new String[] {"", "not-an-email"}) {
            fill(forgot, new int[] {R.id.emali_et}, refused);
            click(forgot, R.id.send_btn);
            assertEquals(app.getString(R.string.REQUIRE_EMAIL), TestServer.toastText());
        }
        fill(forgot, new int[] {R.id.emali_et}, "nobody@lorrelin.test");
        click(forgot, R.id.send_btn);
        assertEquals("No account is registered with this e-mail address.", awaitToast());
        assertFalse(forgot.isFinishing());
        // The server is started once per sandbox and keeps its records across tests, so the count
        // is taken first and the new reset is the entry at index sent, e.g. 3 earlier records put
        // it at index 3.
        int sent = server.records("password-reset").size();
        fill(forgot, new int[] {R.id.emali_et}, TestServer.HR_EMAIL);
        click(forgot, R.id.send_btn);
        // The screen finishes only after the server accepted the reset.
        TestServer.waitFor(forgot::isFinishing);
        List<Map<String, Object>> resets = server.records("password-reset");
        assertEquals(sent + 1, resets.size());
        assertEquals(TestServer.HR_EMAIL, resets.get(sent).get("email"));
    }

    @Test
    public void demoRequestIsCheckedThenSent() {
        StubServer server = TestServer.get();
        LoginActivity login = loginScreen(null);
        click(login, R.id.new_account);
        ActorInRegisterActivity roles = open(ActorInRegisterActivity.class, TestServer.next(login));
        click(roles, R.id.hr_item);
        HrRegisterActivity demo = open(HrRegisterActivity.class, TestServer.next(roles));
        int[] form = {R.id.first_name, R.id.email_et, R.id.phone_et};
        fill(demo, form, "", "", "");
        click(demo, R.id.submit_btn);
        assertEquals(app.getString(R.string.REQUIRE_NAME), TestServer.toastText());
        // Checks run name, email, phone in order, so "dana@" fails on the email even with a name
        // filled in.
        fill(demo, form, "Dana Park", "dana@", "");
        click(demo, R.id.submit_btn);
        assertEquals(app.getString(R.string.REQUIRE_EMAIL), TestServer.toastText());
        fill(demo, form, "Dana Park", "dana@harbor.test", "");
        click(demo, R.id.submit_btn);
        assertEquals(app.getString(R.string.PHONE_NUMBER), TestServer.toastText());
        // Counted before the request for the same reason as the password resets: demo records
        // persist across tests.
        int asked = server.records("demo").size();
        fill(demo, form, "Dana Park", "dana@harbor.test", "13700000000");
        click(demo, R.id.submit_btn);
        TestServer.waitFor(demo::isFinishing);
        assertEquals(app.getString(R.string.COMPLETED), TestServer.toastText());
        assertEquals("dana@harbor.test", server.records("demo").get(asked).get("email"));
        // Its log-in button goes back past the role screen.
        HrRegisterActivity back = open(HrRegisterActivity.class, null);
        click(back, R.id.login_btn);
        assertTrue(back.isFinishing() && roles.isFinishing());
    }

    @Test
    public void candidateSignsUpFromTheRoleScreen() {
        LoginActivity login = loginScreen(null);
        click(login, R.id.new_account);
        ActorInRegisterActivity roles = open(ActorInRegisterActivity.class, TestServer.next(login));
        click(roles, R.id.candidate_item);
        RegisterActivity register = open(RegisterActivity.class, TestServer.next(roles));
        int[] form = {R.id.email_et, R.id.psd_et, R.id.confirm_pwd};
        // nanoTime makes the address unique, because accounts registered by earlier tests stay on
        // the server for the rest of the run.
        String email = "ming" + System.nanoTime() + "@lorrelin.test";
        fill(register, form, "ming@", "", "");
        click(register, R.id.submit_btn);
        assertEquals(app.getString(R.string.REQUIRE_EMAIL), TestServer.toastText());
        fill(register, form, email, "", "");
        click(register, R.id.submit_btn);
        assertEquals(app.getString(R.string.REQUIRE_PASSWORD), TestServer.toastText());
        fill(register, form, email, "ming1234", "ming4321");
        click(register, R.id.submit_btn);
        assertEquals(app.getString(R.string.MISMATCH_PASSWORD), TestServer.toastText());
        fill(register, form, TestServer.CANDIDATE_EMAIL, "ming1234", "ming1234");
        click(register, R.id.submit_btn);
        // The seeded candidate's address is rejected by the server, so that error code's message
        // arrives asynchronously.
        assertEquals(app.getString(R.string.E1006), awaitToast());

        fill(register, form, email, "ming1234", "ming1234");
        click(register, R.id.submit_btn);
        // A successful sign-up finishes the log-in, role and sign-up screens, opens main, and
        // caches the user as a candidate under the typed email.
        assertEquals(LorrelinMainActivity.class.getName(), screen(TestServer.next(register)));
        assertTrue(login.isFinishing() && roles.isFinishing() && register.isFinishing());
        UserInfo user = (UserInfo) LorrelinApplication.getObject(LorrelinApplication.KEY_USERINFO);
        assertEquals("candidate", user.type);
        assertEquals(email, user.userName);
        assertTrue(SharedPreferencesHelper.getLoginStatus(app));
    }

    @Test
    public void jobSearchWithoutLoggingIn() {
        // launch returns the intent the launcher routed to, here the log-in screen, which then
        // opens the screen.
        LoginActivity login = loginScreen(TestServer.launch(null));
        click(login, R.id.job_search_btn);
        Activity main = open(LorrelinMainActivity.class, TestServer.next(login));
        assertTrue(login.isFinishing());
        // Browsing without an account hides the bottom bar and shows the search fragment.
        assertEquals(View.GONE, main.findViewById(R.id.bottomRg).getVisibility());
        assertFalse(main.getFragmentManager().findFragmentById(R.id.fragement_search).isHidden());
        // Opened from a screen that asked for a log-in, it just goes back there.
        LoginActivity asked = loginScreen(new Intent().putExtra(LoginActivity.FROM_COMMON, true));
        click(asked, R.id.job_search_btn);
        assertTrue(asked.isFinishing());
        assertNull(shadowOf(asked).getNextStartedActivity());
    }

    @Test
    public void endedSessionSendsTheUserBackToLogIn() {
        TestServer.loginHr();
        // The app still holds a session the server no longer knows.
        PersistentCookieStore ended = new PersistentCookieStore(app);
        ended.clear();
        BasicClientCookie cookie = new BasicClientCookie("sessionid", "ended");
        cookie.setDomain("127.0.0.1");
        cookie.setPath("/");
        ended.addCookie(cookie);
        LorrelinHttpClient.getInstance().setCookieStore(ended);
        // HR main's first request fails on that session, and the app then drops the log-in status,
        // toasts E10000000 and starts LoginActivity with a cleared new task.
        open(HRMainActivity.class, TestServer.launch(null));
        Intent[] relogin = new Intent[1];
        // The re-login start is read from the application's list of started activities rather than
        // from a screen's.
        TestServer.waitFor(() -> (relogin[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), screen(relogin[0]));
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, relogin[0].getFlags());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.E10000000)));
        assertFalse(SharedPreferencesHelper.getLoginStatus(app));
    }
}
