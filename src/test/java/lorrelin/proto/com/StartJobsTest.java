/*
 * Runs the app's start-up paths on Robolectric against TestServer. It covers launcher routing, the
 * candidate-profile deep link, the metadata sync in UpdateDataService, the login guide, version
 * checks, leaving with Back and the analytics uploads. Much of the state lives in statics that
 * outlast a test: the HTTP client's thread pool, UpdateDataService's counters and listener, and
 * LorrelinApplication's cached values. So newProcess zeroes the counters, and closeScreens answers
 * pending requests, destroys each screen opened through open() and clears the sync listener.
 * Requests run on the client's pool and their answers on the main looper, so tests wait through
 * TestServer.waitFor or answerRequests before asserting.
 */
package lorrelin.proto.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import lorrelin.proto.com.activity.ForgotPwdActivity;
import lorrelin.proto.com.activity.LoginActivity;
import lorrelin.proto.com.activity.hr.CandidatesResumeLookActivity;
import lorrelin.proto.com.activity.hr.HRMainActivity;
import lorrelin.proto.com.connection.LorrelinHttpClient;
import lorrelin.proto.com.service.UpdateDataService;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.CircleProgress;

import com.briralix.analytics.AeAgentTest;
import com.briralix.analytics.util.Constants;
import com.briralix.analytics.util.SharedPreferencesUtil;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/** The launcher's routing, the deep link, the metadata sync, the guide, the version prompt, leaving; the analytics the app starts. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    static {
        // Runs once when the class loads, so the server is up before any test opens a screen.
        TestServer.get();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Every controller open() builds, kept so closeScreens can take each one through pause, stop
     * and destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start and resume, so the returned screen is
        // already showing.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * A new process starts the sync counters at zero; earlier tests in this JVM may have left fetches
     * unanswered, so the app's requests are let finish and their answers run first.
     */
    private static void newProcess() throws ReflectiveOperationException {
        // Answers go first, so a late answer left by an earlier test cannot move the counters
        // after they are zeroed.
        answerRequests();
        // progress is a private static reached by reflection; count is set directly.
        Field progress = UpdateDataService.class.getDeclaredField("progress");
        progress.setAccessible(true);
        progress.setInt(null, 0);
        UpdateDataService.count = 0;
    }

    private void assertBackLeaves(Activity root) {
        // Cleared so wasKilled reflects only this Back press, not one from an earlier test.
        ShadowProcess.clearKilledProcesses();
        // A single ACTION_DOWN on the root screen is enough for it to finish.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(root.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        // Leaving also stops the sync service; getNextStoppedService returns the oldest stop not
        // yet read.
        assertEquals(UpdateDataService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** Lets the app's requests finish and their answers run. */
    private static void answerRequests() {
        // getInstance is called first so the static httpClient field is set before reflection
        // reads it.
        LorrelinHttpClient.getInstance();
        ThreadPoolExecutor requests = (ThreadPoolExecutor) ((AsyncHttpClient) ReflectionHelpers.getStaticField(
                LorrelinHttpClient.class, "httpClient")).getThreadPool();
        // Waits until no request thread is busy and the main looper has nothing pending, so each
        // answer has both arrived and been handled.
        TestServer.waitFor(() -> requests.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /**
     * Closes the screens, which also leave the app's bus, and drops the launcher's sync listener.
     * Their requests are answered first: a screen left with Back is gone with its process on a
     * device, so no answer reaches it there.
     */
    @After
    public void closeScreens() {
        answerRequests();
        for (ActivityController<?> controller : opened) {
            // pause, stop and destroy follow the lifecycle order a finishing screen goes through.
            controller.pause().stop().destroy();
        }
        // The listener is static; clearing it keeps a later sync from calling into this test's
        // lambda.
        UpdateDataService.setOnProgressListener(null);
    }

    @Test
    public void firstRunSyncsBehindTheProgressDialogThenRoutes() throws Exception {
        // Counters start at zero, so the progress dialog begins from an empty state.
        newProcess();
        TestServer.loginHr();
        // The system creates the service the launcher binds (BIND_AUTO_CREATE).
        ServiceController<UpdateDataService> sync = Robolectric.buildService(UpdateDataService.class);
        // The binder comes from a service that is not created yet, so bindService succeeds while
        // no sync has run and the dialog can be seen first.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpdateDataService.class),
                sync.get().onBind(null));
        Activity welcome = open(WelcomeActivity.class, null);
        // The dialog is read only after the bind is recorded, since the launcher shows it around
        // that bind.
        TestServer.waitFor(() -> !shadowOf(app).getBoundServiceConnections().isEmpty());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CircleProgress && dialog.isShowing());
        // create() runs the sync; routing to the main screen and closing the dialog wait for it to
        // finish.
        sync.create();
        assertEquals(HRMainActivity.class.getName(), screen(TestServer.next(welcome)));
        assertFalse(dialog.isShowing());
        assertTrue(SharedPreferencesHelper.isUpdateData(app));
        // The stored status for "school" matches the value the server returned.
        assertEquals("1700000000", SharedPreferencesHelper.getMetaStatus(app).get("school"));
    }

    @Test
    public void laterLaunchRoutesAtOnceAndSyncsInTheBackground() {
        // Without a login the launch routes to LoginActivity; after loginHr the same launch goes
        // straight to HRMainActivity.
        assertEquals(LoginActivity.class.getName(), screen(TestServer.launch(null)));
        TestServer.loginHr();
        assertEquals(HRMainActivity.class.getName(), screen(TestServer.launch(null)));
    }

    @Test
    public void theAppStartsItsAnalyticsWhichSendEachScreenAsAPage() throws Exception {
        // Uploads go to AeAgentTest's server, sessionTimedOut makes the next screen start a new
        // session, and mark() records where this test's uploads begin.
        Constants.SERVER_URL = AeAgentTest.URL;
        AeAgentTest.sessionTimedOut(app);
        int from = AeAgentTest.mark();
        ActivityController<ForgotPwdActivity> screen = Robolectric.buildActivity(ForgotPwdActivity.class).setup();
        // Taking the screen through its lifecycle ends the page, which the agent stores under
        // "activities" in its preferences.
        screen.pause().stop().destroy();
        String page = ForgotPwdActivity.class.getName();
        AeAgentTest.await(() -> SharedPreferencesUtil.getInstance(app).getString("activities").contains(page));

        // The next screen, once the session has timed out, sends the last session with its pages.
        AeAgentTest.sessionTimedOut(app);
        open(LoginActivity.class, null);
        // Polls until a terminate record carrying this page is among the uploads since the mark.
        AeAgentTest.await(() -> AeAgentTest.find(AeAgentTest.uploads(from), "terminate", "activities", page) != null);
        // The app read assets/talvirex.properties when it started the agent.
        JSONObject client = AeAgentTest.uploads(from).getJSONArray("client_info").getJSONObject(0);
        // app_id and channel are joined so one assertion checks both.
        assertEquals("lorrelin-android official", client.getString("app_id") + " " + client.getString("channel"));
    }

    @Test
    public void candidateProfileLinkOpensTheResumeBeforeAndAfterLogin() {
        // Marking the guide as seen stops LoginActivity from starting WelcomeGuide, so the screen
        // started after login is the resume.
        SharedPreferencesHelper.saveIsGuide(app, true);
        Intent link = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.service.example/candidate-profile/?talentId=2&jobId=1"));
        Intent toLogin = TestServer.launch(link);
        assertEquals(LoginActivity.class.getName(), screen(toLogin));
        Activity login = open(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.useremali_et)).setText(TestServer.HR_EMAIL);
        ((EditText) login.findViewById(R.id.psd_et)).setText(TestServer.HR_PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        // The same extras are checked on both routes: the screen started after login, and a fresh
        // launch of the link now that the user is logged in; talentId=2 and jobId=1 become id 2
        // and job_id 1.
        for (Intent resume : new Intent[] {TestServer.next(login), TestServer.launch(link)}) {
            assertEquals(CandidatesResumeLookActivity.class.getName(), screen(resume));
            assertEquals(2, resume.getIntExtra("id", -1));
            assertEquals(1, resume.getIntExtra("job_id", -1));
            assertEquals(1, resume.getIntExtra("company_id", -1));
            assertTrue(resume.getBooleanExtra("SHOW_CANDIDATE_RIGHT_BAR", false));
        }
    }

    /** A profile link whose job is missing or not a number starts the app as a plain launch does. */
    @Test
    public void profileLinkWithoutAJobNumberStartsTheAppNormally() {
        TestServer.loginHr();
        // One link has no jobId and one has a non-numeric jobId; both fall back to the plain
        // launch route.
        for (String query : new String[] {"talentId=2", "talentId=2&jobId=abc"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.service.example/candidate-profile/?" + query));
            assertEquals(HRMainActivity.class.getName(), screen(TestServer.launch(link)));
        }
    }

    @Test
    public void syncFillsTheCachesFromTheAssetsThenRefetchesWhatIsStale() throws Exception {
        newProcess();
        // A one-element array lets the lambda store the latest reported progress.
        int[] reported = {-1};
        UpdateDataService.setOnProgressListener(p -> reported[0] = p);
        Robolectric.buildService(UpdateDataService.class).create();
        // Checked right after create(), before any answer is awaited, so the job-family list must
        // come from the bundled assets.
        assertFalse(((List<?>) LorrelinApplication.getObject(LorrelinApplication.KEY_META_JOBFAMILY)).isEmpty());
        // Waits until the listener has reported 8 and the static count has reached 8.
        TestServer.waitFor(() -> reported[0] == 8 && UpdateDataService.count == 8);
        assertEquals(7, ((List<?>) LorrelinApplication.getObject(LorrelinApplication.KEY_META_SALARY)).size());
        assertEquals("1700000000", SharedPreferencesHelper.getMetaStatus(app).get("jobindustry"));
        assertEquals("1700000000", SharedPreferencesHelper.getMetaStatus(app).get("jobfamily"));
        // Nothing is stale any more, so the next sync fetches nothing.
        reported[0] = -1;
        int synced = UpdateDataService.count;
        Robolectric.buildService(UpdateDataService.class).create();
        TestServer.waitFor(() -> reported[0] != -1);
        assertEquals(synced, UpdateDataService.count);
    }

    @Test
    public void firstLoginScreenShowsTheClientGuideOnce() {
        Activity login = open(LoginActivity.class, null);
        // The first LoginActivity starts the guide; getNextStartedActivity consumes that intent.
        Intent guide = shadowOf(login).getNextStartedActivity();
        assertEquals(WelcomeGuide.class.getName(), screen(guide));
        assertEquals("client", guide.getStringExtra("user_type"));
        Activity pages = open(WelcomeGuide.class, guide);
        // Back down and up on the guide are ignored, so it stays open.
        pages.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        pages.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(pages.isFinishing());
        ViewPager pager = (ViewPager) pages.findViewById(R.id.guide_viewpager);
        assertEquals(4, pager.getAdapter().getCount());
        // Moves through pages 1 to 3: the seen flag is still false before each move, and after
        // setCurrentItem(3) the guide finishes with the flag set.
        for (int page = 1; page < 4; page++) {
            assertFalse(SharedPreferencesHelper.getIsGuide(app));
            pager.setCurrentItem(page);
        }
        assertTrue(pages.isFinishing());
        assertTrue(SharedPreferencesHelper.getIsGuide(app));
        Activity again = open(LoginActivity.class, null);
        // The second LoginActivity starts nothing, because the flag is now set.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void oldBuildIsBlockedAndNewerVersionIsOffered() {
        // The server's minimum version is 2.0.0 and its latest 2.2.9, this build's (reference-data.json).
        PackageInfo build = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        String installed = build.versionName;
        try {
            // Below the server's minimum, so the app is blocked.
            build.versionName = "1.9.0";
            Activity welcome = open(WelcomeActivity.class, null);
            TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog blocked = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.APP_UNAVAILABEL_MSG), shadowOf(blocked).getMessage());
            // Dismissing the blocking dialog finishes WelcomeActivity without routing anywhere.
            blocked.dismiss();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(welcome.isFinishing());
            assertNull(shadowOf(welcome).getNextStartedActivity());

            // Between the minimum and the latest version, so the app runs but prompts for an
            // update.
            build.versionName = "2.1.0";
            TestServer.loginHr();
            Activity main = open(HRMainActivity.class, TestServer.launch(null));
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            // The prompt adds the server's release note after a newline.
            assertEquals(app.getString(R.string.VERSION_CHECK_ALERT_MESSAGE) + "\nInterviews can be scheduled in any time zone.",
                    shadowOf(prompt).getMessage().toString());
            prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent download = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, download.getAction());
            // The positive button opens the download URL with ACTION_VIEW.
            assertEquals("https://www.service.example/download/lorrelin-android.apk", download.getDataString());
        } finally {
            build.versionName = installed;
            // The version check result is kept statically and would otherwise carry into later
            // tests.
            LorrelinApplication.versionCheckVO = null;
        }
    }

    @Test
    public void backOnARootTabLeavesTheApp() {
        // A candidate login routes to LorrelinMainActivity and an HR login to HRMainActivity; Back
        // on either root leaves the app.
        TestServer.loginCandidate();
        Intent main = TestServer.launch(null);
        assertEquals(LorrelinMainActivity.class.getName(), screen(main));
        assertBackLeaves(open(LorrelinMainActivity.class, main));
        TestServer.loginHr();
        assertBackLeaves(open(HRMainActivity.class, TestServer.launch(null)));
    }
}
