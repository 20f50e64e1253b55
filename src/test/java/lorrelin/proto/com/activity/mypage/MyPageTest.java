/*
 * Covers the candidate's my-page tab, the lists it opens and the message tab, using helpers shared
 * with JobSearchTest and JobDetailTest. candidateMain logs in the seeded candidate and starts the
 * app; homeTab selects the my-page fragment and waits for its menu counts. Menu rows 0 to 3 open
 * the résumé, applied, favourites and followed screens. toggleFavourite flips a job's favourite
 * through the search tab, so counts can be compared after a pause and resume. Candidates signed up
 * with a unique address cover the empty-list and own-count cases.
 */
package lorrelin.proto.com.activity.mypage;

import static lorrelin.proto.com.activity.search.JobSearchTest.list;
import static lorrelin.proto.com.activity.search.JobSearchTest.open;
import static lorrelin.proto.com.activity.search.JobSearchTest.row;
import static lorrelin.proto.com.activity.search.JobSearchTest.rows;
import static lorrelin.proto.com.activity.search.JobSearchTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import lorrelin.proto.com.LorrelinMainActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.activity.resume.ResumeMainActivity;
import lorrelin.proto.com.activity.resume.ResumePreviewActivity;
import lorrelin.proto.com.activity.search.DetailCompanyActivity;
import lorrelin.proto.com.activity.search.DetailJobActivity;
import lorrelin.proto.com.activity.search.JobDetailTest;
import lorrelin.proto.com.activity.search.JobSearchResultActivity;
import lorrelin.proto.com.activity.search.JobSearchTest;
import lorrelin.proto.com.activity.setting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** My page of the seeded and of a new candidate, its applied, favourite and followed lists, the message tab. */
@RunWith(RobolectricTestRunner.class)
public class MyPageTest {

    static {
        TestServer.get();
    }

    /** Candidate main for the seeded candidate, from the launcher. */
    private static ActivityController<? extends Activity> candidateMain() {
        // Logging in before the app starts means the launcher lands on LorrelinMainActivity, as
        // the assertion checks.
        TestServer.loginCandidate();
        ActivityController<? extends Activity> main = JobSearchTest.startApp();
        assertTrue(main.get() instanceof LorrelinMainActivity);
        return main;
    }

    /** The my-page tab's menu, once the counts have arrived. */
    private static ListView homeTab(Activity main) {
        ((RadioButton) main.findViewById(R.id.home_item)).setChecked(true);
        ListView menu = (ListView) main.getFragmentManager().findFragmentById(R.id.fragement_main).getView().findViewById(R.id.list_view);
        // Waits for row 1, the applied count, to be non-empty; for the seeded candidate, who has
        // applied, that marks the counts as loaded.
        TestServer.waitFor(() -> !tip(menu, 1).isEmpty());
        return menu;
    }

    private static String tip(ListView menu, int row) {
        // Builds the row view fresh from the adapter to read its tips text.
        return text(menu.getAdapter().getView(row, null, menu).findViewById(R.id.tips));
    }

    private static Activity openRow(ListView menu, int row, Activity main, Class<? extends Activity> expected) {
        // The ListView shadow clicks the row at that position; open then takes the next activity
        // main started, given the expected class.
        shadowOf(menu).performItemClick(row);
        return open(main, expected).get();
    }

    /** Waits for the screen's progress dialog to close after its load. */
    private static void loaded() {
        // Assumes the latest dialog is the progress dialog shown for the load.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Taps the favourite button on the job's detail, reached from the search tab's jobs; returns its new label. */
    private static String toggleFavourite(Activity main, String title) {
        ((RadioButton) main.findViewById(R.id.search_item)).setChecked(true);
        Activity results = JobDetailTest.allJobs(main);
        ListView list = list(results);
        // rows gives an index among job rows; list positions are one further on, so 1 is added.
        shadowOf(list).performItemClick(rows(list, R.id.job_txt).indexOf(title) + 1);
        Activity detail = open(results, DetailJobActivity.class).get();
        TextView button = (TextView) detail.findViewById(R.id.favorite_btn);
        TestServer.waitFor(() -> button.hasOnClickListeners());
        String before = text(button);
        button.performClick();
        // The label changes once the toggle has gone through; the new label is returned so callers
        // can tell which way it went.
        TestServer.waitFor(() -> !text(button).equals(before));
        return text(button);
    }

    @Test
    public void myPageCountsFollowTheServerAndOpenEachList() {
        ActivityController<? extends Activity> controller = candidateMain();
        Activity main = controller.get();
        ListView menu = homeTab(main);
        // Saved before the toggle; the toggle may add or remove, so only a change of one is
        // asserted.
        String favourites = tip(menu, 2);
        openRow(menu, 0, main, ResumeMainActivity.class);
        openRow(menu, 1, main, MyAppliedActivity.class);
        openRow(menu, 2, main, MyFavoritesActivity.class);
        openRow(menu, 3, main, MyFollowingActivity.class);
        main.getFragmentManager().findFragmentById(R.id.fragement_main).getView().findViewById(R.id.right_bar).performClick();
        open(main, SettingActivity.class);

        toggleFavourite(main, "Sales Manager");
        // The test pauses and resumes main and reselects the tab to get fresh counts.
        controller.pause().resume();
        ((RadioButton) main.findViewById(R.id.home_item)).setChecked(true);
        TestServer.waitFor(() -> !tip(menu, 2).equals(favourites));
        // An empty tip counts as zero; for example, "" before and "1" after gives a difference of
        // 1.
        int before = favourites.isEmpty() ? 0 : Integer.parseInt(favourites);
        int after = tip(menu, 2).isEmpty() ? 0 : Integer.parseInt(tip(menu, 2));
        assertEquals(1, Math.abs(after - before));
    }

    /** A candidate who signs up in the app counts their own favourites and applications. */
    @Test
    public void newCandidateCountsTheirOwn() {
        // The nanoTime suffix keeps each sign-up address unique between runs.
        ActivityController<? extends Activity> controller = JobDetailTest.signUp(JobSearchTest.startApp().get(),
                "m1.own" + System.nanoTime() + "@lorrelin.test");
        Activity main = controller.get();
        toggleFavourite(main, "Sales Manager");
        controller.pause().resume();
        ((RadioButton) main.findViewById(R.id.home_item)).setChecked(true);
        ListView menu = (ListView) main.getFragmentManager().findFragmentById(R.id.fragement_main).getView().findViewById(R.id.list_view);
        // A fresh account's only favourite is the one just toggled, and it has applied nowhere, so
        // row 1 stays blank.
        TestServer.waitFor(() -> tip(menu, 2).equals("1"));
        assertEquals("", tip(menu, 1));
    }

    @Test
    public void appliedJobsListOpensTheDetail() {
        Activity main = candidateMain().get();
        ListView menu = homeTab(main);
        Activity applied = openRow(menu, 1, main, MyAppliedActivity.class);
        ListView list = list(applied);
        // The list has one more item than the applied count, since its first position is not a
        // job.
        assertEquals(tip(menu, 1), String.valueOf(list.getCount() - 1));
        JobSearchTest.pullBothWays(applied);
        int android = rows(list, R.id.job_txt).indexOf("Android Developer");
        // Applied dates show as two digits, a slash and two digits.
        assertTrue(text(row(list, android).findViewById(R.id.date_tv)).matches("\\d\\d/\\d\\d"));
        shadowOf(list).performItemClick(android + 1);
        Activity detail = open(applied, DetailJobActivity.class).get();
        TestServer.waitFor(() -> text(detail.findViewById(R.id.job_title)).equals("Android Developer"));
        applied.findViewById(R.id.right_bar).performClick();
        // The right bar opens the job search results without a "map" extra.
        assertFalse(open(applied, JobSearchResultActivity.class).getIntent().hasExtra("map"));
    }

    /** A new candidate's applied and favourite lists show the empty hint on their first page. */
    @Test
    public void newCandidateSeesEmptyAppliedAndFavouriteLists() {
        Activity main = JobDetailTest.signUp(JobSearchTest.startApp().get(),
                "m2.empty" + System.nanoTime() + "@lorrelin.test").get();
        ((RadioButton) main.findViewById(R.id.home_item)).setChecked(true);
        ListView menu = (ListView) main.getFragmentManager().findFragmentById(R.id.fragement_main).getView().findViewById(R.id.list_view);
        // Row 1 opens the applied jobs and row 2 the favourites; each must show the empty layout
        // after loading.
        for (int row : new int[] {1, 2}) {
            Activity jobs = openRow(menu, row, main, row == 1 ? MyAppliedActivity.class : MyFavoritesActivity.class);
            loaded();
            assertEquals(View.VISIBLE, jobs.findViewById(R.id.empty_layout).getVisibility());
        }
    }

    @Test
    public void favouriteJobsListOpensTheDetailAndTheApplication() {
        Activity main = candidateMain().get();
        // toggleFavourite flips the state, so a second call is needed when the first one removed
        // the favourite.
        if (!toggleFavourite(main, "Sales Manager").equals("Remove from favorites")) {
            toggleFavourite(main, "Sales Manager");
        }
        Activity favourites = openRow(homeTab(main), 2, main, MyFavoritesActivity.class);
        ListView list = list(favourites);
        JobSearchTest.pullBothWays(favourites);
        int sales = rows(list, R.id.job_txt).indexOf("Sales Manager");
        // The row's ask button opens the résumé preview marked as an application.
        row(list, sales).findViewById(R.id.ask_btn).performClick();
        Activity preview = open(favourites, ResumePreviewActivity.class).get();
        assertTrue(preview.getIntent().getBooleanExtra("isApply", false));
        shadowOf(list).performItemClick(sales + 1);
        Activity detail = open(favourites, DetailJobActivity.class).get();
        TestServer.waitFor(() -> text(detail.findViewById(R.id.job_title)).equals("Sales Manager"));
        assertEquals("Remove from favorites", text(detail.findViewById(R.id.favorite_btn)));
    }

    @Test
    public void followFromTheCompaniesThenUnfollowInTheFollowedList() {
        Activity main = candidateMain().get();
        shadowOf(homeTab(main)).performItemClick(3);
        ActivityController<? extends Activity> followed = open(main, MyFollowingActivity.class);
        followed.get().findViewById(R.id.right_bar).performClick();
        Activity companies = open(followed.get(), JobSearchResultActivity.class).get();
        assertTrue(companies.getIntent().getBooleanExtra("joinCompanies", false));
        ListView all = ((PullToRefreshListView) companies.findViewById(R.id.job_list_view)).getRefreshableView();
        String branch = "Lorrelin Test Co. Beijing Branch";
        TestServer.waitFor(() -> rows(all, R.id.compny_txt).contains(branch));
        int index = rows(all, R.id.compny_txt).indexOf(branch);
        String follow = RuntimeEnvironment.getApplication().getString(R.string.TOOLBAR_FOLLOW);
        String unfollow = RuntimeEnvironment.getApplication().getString(R.string.TOOLBAR_UNFOLLOW);
        // If the company is already followed, it is tapped twice (unfollow, then follow), so it
        // ends up followed either way; each label is the one expected after that tap.
        for (String next : text(row(all, index).findViewById(R.id.follow_btn)).equals(unfollow)
                ? new String[] {follow, unfollow} : new String[] {unfollow}) {
            row(all, index).findViewById(R.id.follow_btn).performClick();
            TestServer.waitFor(() -> text(row(all, index).findViewById(R.id.follow_btn)).equals(next));
        }

        // A pull from the start shows the company followed meanwhile.
        ListView list = ((PullToRefreshListView) followed.get().findViewById(R.id.job_list_view)).getRefreshableView();
        // JobSearchTest.pull drags the followed list to make it refresh.
        JobSearchTest.pull(followed.get().findViewById(R.id.job_list_view), 20, 300);
        TestServer.waitFor(() -> rows(list, R.id.compny_txt).contains(branch));
        int row = rows(list, R.id.compny_txt).indexOf(branch);
        assertEquals(unfollow, text(row(list, row).findViewById(R.id.follow_btn)));
        // The 1 is added for the list's first position.
        shadowOf(list).performItemClick(row + 1);
        assertTrue(open(followed.get(), DetailCompanyActivity.class).getIntent().getBooleanExtra("isMyFollow", false));
        row(list, row).findViewById(R.id.follow_btn).performClick();
        TestServer.waitFor(() -> text(row(list, row).findViewById(R.id.follow_btn)).equals(follow));
        // After the unfollow, pausing and resuming reloads the followed list from the server.
        followed.pause().resume();
        loaded();
        // A first page with nothing followed shows the empty hint and drops the rows it had.
        assertEquals(View.VISIBLE, followed.get().findViewById(R.id.empty_layout).getVisibility());
        assertFalse(rows(list, R.id.compny_txt).contains(branch));
    }

    @Test
    public void messageTabShowsSampleRowsThatOpenTheJobDetail() {
        Activity main = candidateMain().get();
        ((RadioButton) main.findViewById(R.id.msg_item)).setChecked(true);
        View tab = main.getFragmentManager().findFragmentById(R.id.fragement_setting).getView();
        ListView list = (ListView) tab.findViewById(R.id.msg_list_view);
        // The message list holds four sample rows with fixed sender and date text.
        assertEquals(4, list.getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("From:HR Bob", text(first.findViewById(R.id.from_txt)));
        assertEquals("2014/02/11", text(first.findViewById(R.id.date_tv)));

        Button system = (Button) tab.findViewById(R.id.section_tow);
        system.performClick();
        // After the tap, section_tow's text takes #E4A322, section_one turns white and
        // section_center does not take that colour.
        assertEquals(Color.parseColor("#E4A322"), system.getCurrentTextColor());
        assertEquals(Color.WHITE, ((Button) tab.findViewById(R.id.section_one)).getCurrentTextColor());
        assertNotEquals(Color.parseColor("#E4A322"), ((Button) tab.findViewById(R.id.section_center)).getCurrentTextColor());

        shadowOf(list).performItemClick(2);
        // A sample row opens the job detail without a jobId extra.
        assertFalse(open(main, DetailJobActivity.class).getIntent().hasExtra("jobId"));
    }
}
