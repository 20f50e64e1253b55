/*
 * Robolectric tests that walk from the all-jobs results into a job's detail, on to its company's
 * detail and that company's job list, and through applying with a resume preview. Each screen is
 * reached by clicking a view and passing the started intent to JobSearchTest.open, which checks
 * the target class and builds that screen. Results that one screen returns to another are handed
 * over with receiveResult, because separately built Robolectric activities are not linked.
 * Sign-in, favourites, follows and applications go through TestServer, so a screen rebuilt from
 * the same intent shows whether a toggle was kept.
 */
package lorrelin.proto.com.activity.search;

import static lorrelin.proto.com.activity.search.JobSearchTest.anonymousMain;
import static lorrelin.proto.com.activity.search.JobSearchTest.confirmNotSignedIn;
import static lorrelin.proto.com.activity.search.JobSearchTest.list;
import static lorrelin.proto.com.activity.search.JobSearchTest.open;
import static lorrelin.proto.com.activity.search.JobSearchTest.row;
import static lorrelin.proto.com.activity.search.JobSearchTest.rows;
import static lorrelin.proto.com.activity.search.JobSearchTest.string;
import static lorrelin.proto.com.activity.search.JobSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.util.HashSet;

import lorrelin.proto.com.LorrelinMainActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.activity.ActorInRegisterActivity;
import lorrelin.proto.com.activity.RegisterActivity;
import lorrelin.proto.com.activity.hr.HrJobsTest;
import lorrelin.proto.com.activity.resume.ResumeMainActivity;
import lorrelin.proto.com.activity.resume.ResumePreviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Job detail with favourites, company detail with follow, one company's jobs, applying. */
@RunWith(RobolectricTestRunner.class)
public class JobDetailTest {

    static {
        // Runs when the class loads, so TestServer.get() has been called before any test or static
        // helper here.
        TestServer.get();
    }

    /** The search tab's "all" bar: every job, loaded. */
    public static Activity allJobs(Activity main) {
        // right_bar sits inside the search fragment's view, so it is looked up there and not on
        // the activity.
        main.getFragmentManager().findFragmentById(R.id.fragement_search).getView().findViewById(R.id.right_bar).performClick();
        Activity results = open(main, JobSearchResultActivity.class).get();
        // Called only to block until the first page has rows, so callers can read the list at
        // once.
        list(results);
        return results;
    }

    /** Opens the row with this title, as a tap does. */
    private static Activity openRow(Activity screen, String title, Class<? extends Activity> expected) {
        ListView list = list(screen);
        // Adapter position 0 is not a job row, so the row index is shifted by one: a title at
        // index 2 is clicked at position 3. A missing title gives indexOf -1 and clicks position
        // 0, and open then fails on the screen it expects.
        shadowOf(list).performItemClick(rows(list, R.id.job_txt).indexOf(title) + 1);
        return open(screen, expected).get();
    }

    public static Activity detail(Activity from, String title) {
        Activity detail = openRow(from, title, DetailJobActivity.class);
        // The detail fills in its title only after it has loaded, so this waits until the shown
        // title is the one tapped.
        TestServer.waitFor(() -> text(detail.findViewById(R.id.job_title)).equals(title));
        return detail;
    }

    /** Signs up on the screens the login screen leads to; the app then opens candidate main. */
    public static ActivityController<? extends Activity> signUp(Activity login, String email) {
        // Chain: login, then the role picker, where the candidate item is chosen, then the form.
        // Each open both checks the started screen and builds it.
        login.findViewById(R.id.new_account).performClick();
        Activity roles = open(login, ActorInRegisterActivity.class).get();
        roles.findViewById(R.id.candidate_item).performClick();
        Activity register = open(roles, RegisterActivity.class).get();
        ((EditText) register.findViewById(R.id.email_et)).setText(email);
        ((EditText) register.findViewById(R.id.psd_et)).setText("pw123456");
        ((EditText) register.findViewById(R.id.confirm_pwd)).setText("pw123456");
        // The returned controller has the candidate main already set up, and open has checked that
        // the form led there.
        register.findViewById(R.id.submit_btn).performClick();
        return open(register, LorrelinMainActivity.class);
    }

    /** Pulls up at the end of the list: the next page is added and "Refreshing..." ends. */
    private static void pullUpForMore(Activity screen, int rowsThen) {
        View pullable = screen.findViewById(R.id.job_list_view);
        ListView list = ((PullToRefreshListView) pullable).getRefreshableView();
        // The list must already be at its end, or the upward pull below does not ask for the next
        // page.
        JobSearchTest.dragToTheEnd(list);
        // An upward drag from y 300 to y 20 on the pull-to-refresh view.
        JobSearchTest.pull(pullable, 300, 20);
        // getCount() minus one is the number of job rows, because position 0 is not one; with
        // pages of 10, rowsThen goes 20 and then 21.
        TestServer.waitFor(() -> list.getCount() - 1 == rowsThen);
        // The first child of the view at position 0 is the refreshing indicator, which is hidden
        // again once the page is in.
        assertEquals(View.GONE, ((ViewGroup) row(list, -1)).getChildAt(0).getVisibility());
    }

    /** Sends the application from the preview; on success it closes and the caller gets its result. */
    private static void send(Activity preview, Activity caller) {
        preview.findViewById(R.id.send_item).performClick();
        // The preview finishes only when the send succeeded, so a refused send makes this wait
        // fail.
        TestServer.waitFor(preview::isFinishing);
        // The preview's own intent serves as the request, and its result code and data are passed
        // on as set when it finished.
        shadowOf(caller).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
    }

    @Test
    public void detailShowsTheJobAndKeepsFavouritesOnceSignedIn() {
        Activity results = allJobs(anonymousMain().get());
        Activity detail = detail(results, "Sales Manager");
        // applyIndex is the row's index among the job rows, without the shift by one used for
        // clicks.
        assertEquals(rows(list(results), R.id.job_txt).indexOf("Sales Manager"), detail.getIntent().getIntExtra("applyIndex", -1));
        assertEquals("Lorrelin Test Co.", text(detail.findViewById(R.id.company_name_tv)));
        assertEquals(string(R.string.ROLE_TYPE_FULL_TIME), text(detail.findViewById(R.id.role_type)));
        assertEquals("Grow our client base in North China.", text(detail.findViewById(R.id.content_tv)));
        TextView favourite = (TextView) detail.findViewById(R.id.favorite_btn);
        // Not signed in yet: both favourite and apply must show the NOT_SIGNED_IN dialog and lead
        // to login.
        favourite.performClick();
        confirmNotSignedIn(detail);
        detail.findViewById(R.id.ask_btn).performClick();
        confirmNotSignedIn(detail);

        TestServer.loginCandidate();
        // The label is compared and not a fixed string, so the test passes whichever state the
        // favourite starts in.
        String before = text(favourite);
        favourite.performClick();
        TestServer.waitFor(() -> !text(favourite).equals(before));
        // A fresh detail from the same intent loads the favourite from the server, so a matching
        // label shows the change was kept.
        Activity again = Robolectric.buildActivity(DetailJobActivity.class, detail.getIntent()).setup().get();
        TestServer.waitFor(() -> text(again.findViewById(R.id.favorite_btn)).equals(text(favourite)));
        // The second click restores the first label, leaving the favourite as it was found.
        favourite.performClick();
        TestServer.waitFor(() -> text(favourite).equals(before));

        // Once signed in, apply opens the preview marked as an application.
        detail.findViewById(R.id.ask_btn).performClick();
        Activity preview = open(detail, ResumePreviewActivity.class).get();
        assertTrue(preview.getIntent().getBooleanExtra("isApply", false));
    }

    @Test
    public void companyDetailFollowsOnceSignedInAndListsItsJobs() {
        Activity detail = detail(allJobs(anonymousMain().get()), "Sales Manager");
        detail.findViewById(R.id.company_name_tv).performClick();
        Activity company = open(detail, DetailCompanyActivity.class).get();
        TestServer.waitFor(() -> text(company.findViewById(R.id.company_name_tv)).equals("Lorrelin Test Co."));
        assertEquals("Shanghai", text(company.findViewById(R.id.city_tv)));
        assertEquals("A company that exists only on the test server.", text(company.findViewById(R.id.content_tv)));
        TextView follow = (TextView) company.findViewById(R.id.follow_btn);
        follow.performClick();
        // Follow has the same sign-in rule as the job's favourite.
        confirmNotSignedIn(company);

        TestServer.loginCandidate();
        String before = text(follow);
        follow.performClick();
        TestServer.waitFor(() -> !text(follow).equals(before));
        Activity again = Robolectric.buildActivity(DetailCompanyActivity.class, company.getIntent()).setup().get();
        TestServer.waitFor(() -> text(again.findViewById(R.id.follow_btn)).equals(text(follow)));
        follow.performClick();
        TestServer.waitFor(() -> text(follow).equals(before));

        company.findViewById(R.id.jobs_item).performClick();
        // Different defaults, 0 and -1, mean a missing companyId in either intent cannot make the
        // two match.
        assertEquals(company.getIntent().getIntExtra("companyId", 0),
                open(company, CompanyJobsActivity.class).getIntent().getIntExtra("companyId", -1));
    }

    @Test
    public void companyJobsOpenTheDetailWhoseApplicationMarksTheRow() {
        // startApp shows the login screen here, which signUp below continues from.
        Activity login = JobSearchTest.startApp().get();
        // 19 more jobs give the company pages of 10, 10 and 1.
        TestServer.loginHr();
        // Each job ends 30 days after today, so none has expired while the test runs.
        for (int i = 1; i <= 19; i++) {
            HrJobsTest.createJob("Company job " + i, LocalDate.now().plusDays(30).toString());
        }
        // Signing up leaves a candidate session, which the apply below needs.
        Activity main = signUp(login, "c7.company.jobs@lorrelin.test").get();
        Activity detail = detail(allJobs(main), "Android Developer");
        detail.findViewById(R.id.company_name_tv).performClick();
        Activity company = open(detail, DetailCompanyActivity.class).get();
        // jobs_item gets its click listener only after the company has loaded; clicking earlier
        // would start nothing.
        TestServer.waitFor(() -> company.findViewById(R.id.jobs_item).hasOnClickListeners());
        company.findViewById(R.id.jobs_item).performClick();
        Activity jobs = open(company, CompanyJobsActivity.class).get();
        ListView list = list(jobs);
        // Only the first page of 10 is shown before any pull.
        assertEquals(10, list.getCount() - 1);
        pullUpForMore(jobs, 20);
        pullUpForMore(jobs, 21);
        // 21 different titles show that no job is repeated and none missed across the three pages.
        assertEquals(21, new HashSet<String>(rows(list, R.id.job_txt)).size());
        assertTrue(rows(list, R.id.job_txt).contains("Sales Manager"));
        int android = rows(list, R.id.job_txt).indexOf("Android Developer");

        Activity jobDetail = detail(jobs, "Android Developer");
        // row() builds a fresh view from the adapter, so it shows the adapter's data and not a
        // view already on screen.
        assertEquals(string(R.string.TOOLBAR_APPLY), text(row(list, android).findViewById(R.id.ask_btn)));
        jobDetail.findViewById(R.id.ask_btn).performClick();
        // send returns the preview's result to the job detail, which then shows the job as
        // applied.
        send(open(jobDetail, ResumePreviewActivity.class).get(), jobDetail);
        assertEquals(string(R.string.TOOLBAR_APPLIED), text(jobDetail.findViewById(R.id.ask_btn)));
        assertFalse(jobDetail.findViewById(R.id.ask_btn).isEnabled());
        // left_bar closes the detail, which sets the result that the job list reads next.
        jobDetail.findViewById(R.id.left_bar).performClick();
        // The list screen gets the detail's result by hand, and only then does the row read
        // applied.
        shadowOf(jobs).receiveResult(jobDetail.getIntent(), shadowOf(jobDetail).getResultCode(), shadowOf(jobDetail).getResultIntent());
        assertEquals(string(R.string.TOOLBAR_APPLIED), text(row(list, android).findViewById(R.id.ask_btn)));
    }

    @Test
    public void applyFromTheResultsAfterSigningUp() {
        Activity results = allJobs(anonymousMain().get());
        ListView list = list(results);
        int sales = rows(list, R.id.job_txt).indexOf("Sales Manager");
        // The tap while signed out must bring the NOT_SIGNED_IN dialog; its login screen is where
        // signUp starts.
        row(list, sales).findViewById(R.id.ask_btn).performClick();
        signUp(confirmNotSignedIn(results), "c8.apply@lorrelin.test");

        // The same results screen is used after sign-up; the main screen signUp opened is not
        // needed.
        row(list, sales).findViewById(R.id.ask_btn).performClick();
        Activity preview = open(results, ResumePreviewActivity.class).get();
        // The preview carries the results row index, which tells the results screen which row to
        // mark once the result comes back.
        assertEquals(sales, preview.getIntent().getIntExtra("applyIndex", -1));
        preview.findViewById(R.id.edit_item).performClick();
        // Editing from the preview opens the resume screen; it is only checked and built, and the
        // preview stays in use.
        open(preview, ResumeMainActivity.class);
        send(preview, results);
        assertEquals(string(R.string.TOOLBAR_APPLIED), text(row(list, sales).findViewById(R.id.ask_btn)));

        // A preview still open for the same job: the server refuses a second application.
        Activity stale = Robolectric.buildActivity(ResumePreviewActivity.class, preview.getIntent()).setup().get();
        stale.findViewById(R.id.send_item).performClick();
        TestServer.waitFor(() -> "You have already applied for this job.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused send keeps the preview open, unlike a successful one in send.
        assertFalse(stale.isFinishing());
    }

    /** The row applied for from the results reads "applied", and tapping it starts no second application. */
    @Test
    public void appliedRowInTheResultsDoesNotApplyAgain() {
        Activity results = allJobs(signUp(JobSearchTest.startApp().get(), "c8.applied@lorrelin.test").get());
        ListView list = list(results);
        // Plus one turns the row index into a list position, for getChildAt below.
        int sales = rows(list, R.id.job_txt).indexOf("Sales Manager") + 1;
        // getChildAt takes positions relative to the first visible one, so this is the view
        // actually on screen, not one built by row().
        list.getChildAt(sales - list.getFirstVisiblePosition()).findViewById(R.id.ask_btn).performClick();
        send(open(results, ResumePreviewActivity.class).get(), results);
        // Running the main looper's queued work lets the list lay out its rows again after the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        // The list draws the row again in the view on screen.
        View applied = list.getChildAt(sales - list.getFirstVisiblePosition()).findViewById(R.id.ask_btn);
        assertEquals(string(R.string.TOOLBAR_APPLIED), text(applied));
        applied.performClick();
        // Nothing was started, so a second tap opened no preview.
        assertNull(shadowOf(results).getNextStartedActivity());
    }
}
