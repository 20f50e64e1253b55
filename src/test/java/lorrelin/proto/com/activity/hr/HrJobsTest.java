/*
 * Drives the HR main screen in Robolectric against the test server. Shared helpers send raw
 * requests through the connection manager, create jobs, and log in either as a hiring manager or
 * as a freshly registered company. The three tests then read the tab state, the job list rows, the
 * "+" popup and the search badge. The send helper blocks until its callback fills a two-slot
 * array, so each request finishes or fails before the next step. Tests that switch users call
 * startAsHiringManager or startAsNewCompany after opening the seeded HR main.
 */
package lorrelin.proto.com.activity.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.activity.setting.FeedbackActivity;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.view.ListDialogView;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** HR main and its tabs, the job list (paging, refresh, "+" menu) and its filter. */
@RunWith(RobolectricTestRunner.class)
public class HrJobsTest {

    static {
        // The returned value is discarded, so only the effect of calling get() before any test
        // runs matters here.
        TestServer.get();
    }

    @After
    public void closeHrMains() {
        // JUnit runs an @After method after every test, including tests that fail.
        TestServer.closeHrMains();
    }

    /** Sends one request through the app's connection manager and returns the server's data. */
    @SuppressWarnings("unchecked")
    public static <T> T send(Class<T> type, Consumer<GsonHttpResponseHandler<T>> request) {
        // Slot 0 holds the response data and slot 1 the outcome: null while pending, "done" on
        // success, or a "failed <status> <message>" text. A final array lets the anonymous handler
        // store results that the enclosing method can read.
        final Object[] answer = new Object[2];
        request.accept(new GsonHttpResponseHandler<T>(type) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<T> response) {
                answer[0] = response.data;
                answer[1] = "done";
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, HttpResponse<T> response) {
                // With no parsed response, the throwable goes into the text in place of the server
                // message, so the assertion below shows why the call failed.
                answer[1] = "failed " + statusCode + " " + (response == null ? e : response.message);
            }
        });
        // The wait checks slot 1 only, because the data in slot 0 may itself be null on a
        // successful call.
        TestServer.waitFor(() -> answer[1] != null);
        // A failure text makes this assertion fail, showing the status and message in its message
        // instead of quietly returning null.
        assertEquals("done", answer[1]);
        // The cast is unchecked because the array holds Object; the handler was constructed with
        // type, so the data was parsed as T.
        return (T) answer[0];
    }

    /** Creates a job in the logged-in user's first company with the fields CreateJobActivity sends. */
    public static Job createJob(String title, String closeDate) {
        HashMap<String, String> p = new HashMap<String, String>();
        // Reads the stored user, so a login must come before this call; a user with an empty
        // companies list throws IndexOutOfBoundsException here.
        p.put("company_id", String.valueOf(((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies.get(0).id));
        p.put("title", title);
        p.put("cn_title", title);
        p.put("role_type", "F");
        p.put("experience_required", "Y");
        p.put("experience", "2");
        p.put("expired_date", closeDate);
        p.put("compensation", "3");
        p.put("job_industry", "1");
        p.put("job_type", "11");
        p.put("work_time", "1");
        p.put("resume_type", "1");
        p.put("description", "About " + title);
        p.put("cn_description", "About " + title);
        p.put("locations", "[{\"address\":\"9 Test Road\",\"city\":21,\"latitude\":0,\"longitude\":0}]");
        p.put("public", "1");
        // Returns the job as parsed from the server's answer, so callers get the server's id for
        // it.
        return send(Job.class, h -> LorrelinConnectionMananger.creatClientJob(p, h));
    }

    /** Logs in as a new hiring manager (no search, no interviews, no job creation) of the seeded company. */
    static HRMainActivity startAsHiringManager() {
        // The HR login comes first because the company id below is read from that session's user.
        TestServer.loginHr();
        // Adding nanoTime gives each call a distinct email, so this can run several times against
        // one server.
        String email = "hm" + System.nanoTime() + "@lorrelin.test";
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("company_id", String.valueOf(((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies.get(0).id));
        p.put("email_address", email);
        p.put("first_name", "Hal");
        p.put("last_name", "Manning");
        // Job.class only gives the handler a type; the returned data is ignored.
        send(Job.class, h -> LorrelinConnectionMananger.createCompanyAccount(p, h));
        // The new account's password is read from the server instead of being chosen here.
        return TestServer.hrMain(email, TestServer.get().passwordOf(email)).get();
    }

    /** Registers a new HR account, whose new company has no names yet, and logs in with it. */
    static HRMainActivity startAsNewCompany() {
        // The nanoTime suffix keeps each registration's email distinct from earlier ones.
        String email = "new" + System.nanoTime() + "@lorrelin.test";
        HashMap<String, String> p = new HashMap<String, String>();
        p.put("email_address", email);
        p.put("password", "new123456");
        p.put("first_name", "Nia");
        p.put("last_name", "Novak");
        // The registration answer is not used, hence Object.class.
        send(Object.class, h -> LorrelinConnectionMananger.hrRegister(p, h));
        return TestServer.hrMain(email, "new123456").get();
    }

    static Fragment fragment(Activity main, int id) {
        return main.getFragmentManager().findFragmentById(id);
    }

    static ListView jobList(HRMainActivity main) {
        // The pull-to-refresh wrapper holds the real ListView, and the fragment's view must
        // already exist, or getView() returns null.
        return ((PullToRefreshListView) fragment(main, R.id.fragement_job).getView()
                .findViewById(R.id.job_list_view)).getRefreshableView();
    }

    /** The job titles the list rows show, top to bottom. */
    static List<String> rows(ListView list) {
        // The list adapter is a HeaderViewListAdapter because of the refresh header; the wrapped
        // adapter counts job rows only, so index 0 is the first job.
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Builds a fresh row view for each item instead of reading on-screen children, so rows
            // scrolled out of view are still counted.
            View row = adapter.getView(i, null, list);
            titles.add(((TextView) row.findViewById(R.id.job_txt)).getText().toString());
        }
        return titles;
    }

    static String nextStarted(Activity activity) {
        // Consumes the next started intent, so a second call returns the one after it; if nothing
        // was started, this throws NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void hrMainOpensOnJobsAndShowsTabsByRoleAndCompany() {
        HRMainActivity main = TestServer.hrMain().get();
        assertTrue(((RadioButton) main.findViewById(R.id.jobs_item)).isChecked());
        assertFalse(fragment(main, R.id.fragement_job).isHidden());
        assertTrue(fragment(main, R.id.fragement_manage).isHidden());
        assertEquals(View.VISIBLE, main.findViewById(R.id.search_rl).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.interview_management_tab_layout).getVisibility());
        main.findViewById(R.id.talent_item).performClick();
        // Idling the main looper applies the fragment changes from the tab click before the hidden
        // states are read.
        shadowOf(main.getMainLooper()).idle();
        assertTrue(((RadioButton) main.findViewById(R.id.talent_item)).isChecked());
        assertFalse(((RadioButton) main.findViewById(R.id.jobs_item)).isChecked());
        assertFalse(fragment(main, R.id.fragement_talent).isHidden());
        assertTrue(fragment(main, R.id.fragement_job).isHidden());

        // A second login in the same test; for this hiring manager the search row and the
        // interviews tab are gone.
        HRMainActivity manager = startAsHiringManager();
        assertEquals(View.GONE, manager.findViewById(R.id.search_rl).getVisibility());
        assertEquals(View.GONE, manager.findViewById(R.id.interview_management_tab_layout).getVisibility());

        // A company with no names opens on the manage tab and at once starts
        // CreateCompanyActivity.
        HRMainActivity fresh = startAsNewCompany();
        assertTrue(((RadioButton) fresh.findViewById(R.id.manage_item)).isChecked());
        assertFalse(fragment(fresh, R.id.fragement_manage).isHidden());
        assertTrue(fragment(fresh, R.id.fragement_job).isHidden());
        assertEquals(CreateCompanyActivity.class.getName(), nextStarted(fresh));
    }

    /** The "+" button: the menu's items as shown, or null when it opened a screen directly. */
    static List<TextView> plus(HRMainActivity main) {
        View jobs = fragment(main, R.id.fragement_job).getView();
        // Clicking "+" either shows a popup or starts an activity, and the popup check below tells
        // the two cases apart.
        jobs.findViewById(R.id.right_bar).performClick();
        PopupWindow menu = shadowOf(main.getApplication()).getLatestPopupWindow();
        // A popup that is not showing counts the same as none, so a popup left over from an
        // earlier click is not read.
        if (menu == null || !menu.isShowing()) {
            return null;
        }
        // Each child of the popup's content view is cast to TextView in display order; any other
        // child type throws ClassCastException.
        ViewGroup items = (ViewGroup) menu.getContentView();
        List<TextView> out = new ArrayList<TextView>();
        for (int i = 0; i < items.getChildCount(); i++) {
            out.add((TextView) items.getChildAt(i));
        }
        return out;
    }

    /** The "+" menu once the permission check has answered (until then "+" opens the scanner). */
    static List<TextView> menu(HRMainActivity main) {
        List<List<TextView>> menu = new ArrayList<List<TextView>>();
        // The lambda clicks "+" on every check. getNextStartedActivity discards any scanner screen
        // that click started, so later nextStarted calls see only what a menu item opens.
        TestServer.waitFor(() -> {
            List<TextView> items = plus(main);
            shadowOf(main).getNextStartedActivity();
            // add always returns true, so a non-null item list is both stored and ends the wait; a
            // holder list is used because the lambda cannot assign a local variable.
            return items != null && menu.add(items);
        });
        return menu.get(0);
    }

    /** A finger dragged from fromY to toY over the view, slowly enough not to fling. */
    static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Four samples: down at fromY, a move halfway, a move at toY, and up at toY. For example,
        // a drag from 100 to 400 gives 100, 250, 400, 400.
        float[] ys = {fromY, fromY + (toY - fromY) / 2, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Event times are one second apart (t + i*1000), which keeps the speed far below a
            // fling; x stays at 50 throughout.
            MotionEvent e = MotionEvent.obtain(t, t + i * 1000, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(view.getContext().getMainLooper()).idle();
    }

    @Test
    public void jobListOpensJobsAndMenusAndPagesThirtyAtATime() {
        HRMainActivity main = TestServer.hrMain().get();
        ListView list = jobList(main);
        // Both seeded titles must be present before any row index is read.
        TestServer.waitFor(() -> rows(list).contains("Android Developer") && rows(list).contains("Sales Manager"));
        int android = rows(list).indexOf("Android Developer");
        ListAdapter adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // Clicking the title text inside the row opens the job view, which differs from clicking
        // the whole row.
        adapter.getView(android, null, list).findViewById(R.id.job_txt).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(JobViewActivity.class.getName(), view.getComponent().getClassName());
        int androidId = ((Job) adapter.getItem(android)).id;
        assertEquals(androidId, view.getIntExtra("job_id", 0));
        // The ListView position is the adapter index plus one, because the refresh header sits at
        // 0; the whole-row click opens the applicants list with type 1.
        list.performItemClick(null, android + 1, 0);
        Intent applicants = shadowOf(main).getNextStartedActivity();
        assertEquals(CandidatesListActivity.class.getName(), applicants.getComponent().getClassName());
        assertEquals(androidId, applicants.getIntExtra("job_id", 0));
        assertEquals(1, applicants.getIntExtra("type", 0));
        fragment(main, R.id.fragement_job).getView().findViewById(R.id.left_bar).performClick();
        assertEquals(FeedbackActivity.class.getName(), nextStarted(main));

        List<TextView> menu = menu(main);
        assertEquals(main.getString(R.string.CREATE_JOB), menu.get(0).getText().toString());
        assertEquals(main.getString(R.string.SCAN), menu.get(1).getText().toString());
        menu.get(0).performClick();
        assertEquals(CreateJobActivity.class.getName(), nextStarted(main));
        menu(main).get(1).performClick();
        assertEquals(ScanQrCodeActivity.class.getName(), nextStarted(main));

        HRMainActivity manager = startAsHiringManager();
        TestServer.waitFor(() -> rows(jobList(manager)).contains("Android Developer"));
        // For a hiring manager "+" shows no popup and starts the scanner directly.
        assertEquals(null, plus(manager));
        assertEquals(ScanQrCodeActivity.class.getName(), nextStarted(manager));

        // A company of its own with 31 jobs: the list shows 30 after a pull, the 31st after a scroll to the end.
        HRMainActivity fresh = startAsNewCompany();
        // LocalDate.toString gives the ISO yyyy-MM-dd form, here one day before today.
        String yesterday = LocalDate.now().minusDays(1).toString();
        // createJob reads the user stored at the last login, which is now the new company, so all
        // 31 jobs go to it.
        for (int i = 1; i <= 31; i++) {
            createJob("Paged job " + i, yesterday);
        }
        fresh.findViewById(R.id.jobs_item).performClick();
        shadowOf(fresh.getMainLooper()).idle();
        ListView pages = jobList(fresh);
        // Before any pull, the new company's list shows no rows.
        assertEquals(0, rows(pages).size());
        // The drag runs 300 pixels downward on the PullToRefreshListView parent, which owns the
        // pull gesture.
        drag((View) pages.getParent(), 100, 400);
        TestServer.waitFor(() -> rows(pages).size() == 30);
        // Each pass drags 200 pixels upward until position 30 is visible. With the header at 0,
        // that position is the 30th job, the end of the first page.
        while (pages.getLastVisiblePosition() < 30) {
            drag(pages, 250, 50);
        }
        TestServer.waitFor(() -> rows(pages).size() == 31);
        // A set of the titles checks that the second page added the 31st job instead of repeating
        // one.
        assertEquals(31, new java.util.HashSet<String>(rows(pages)).size());

        // Its company has no description yet, so creating a job first sends the user to complete it.
        menu(fresh).get(0).performClick();
        // The incomplete-company prompt is read as the latest dialog shown.
        Dialog incomplete = ShadowDialog.getLatestDialog();
        assertEquals(fresh.getString(R.string.CREATE_JOB_NOCOMPANY),
                ((TextView) incomplete.findViewById(R.id.content)).getText().toString());
        TextView edit = incomplete.findViewById(R.id.confirm);
        assertEquals(fresh.getString(R.string.EDIT), edit.getText().toString());
        edit.performClick();
        assertEquals(CreateCompanyActivity.class.getName(), nextStarted(fresh));
    }

    /**
     * Opens the job search from the list, lets it fill in the form (companyRow -1: the user has no
     * company list), and hands its answer back; with no job (null) it backs out instead.
     */
    static JobSearchActivity search(HRMainActivity main, int companyRow, String job, String creator, String city) {
        fragment(main, R.id.fragement_job).getView().findViewById(R.id.search_layout).performClick();
        // The search screen was started for a result, so it is built from the captured intent, and
        // its result is handed back by hand below.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        JobSearchActivity search = Robolectric.buildActivity(JobSearchActivity.class, request.intent).setup().get();
        if (companyRow >= 0) {
            // The company row opens its list once the sub-companies have arrived.
            TestServer.waitFor(() -> {
                search.findViewById(R.id.job_search_layout).performClick();
                return ShadowDialog.getLatestDialog() instanceof ListDialogView && ShadowDialog.getLatestDialog().isShowing();
            });
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, companyRow, 0);
        }
        if (job == null) {
            search.findViewById(R.id.left_bar).performClick();
        } else {
            ((EditText) search.findViewById(R.id.job_title)).setText(job);
            ((EditText) search.findViewById(R.id.job_creator)).setText(creator);
            ((EditText) search.findViewById(R.id.city_name)).setText(city);
            search.findViewById(R.id.search_result_btn).performClick();
        }
        // Both paths must finish the search screen; otherwise there is no result to pass back.
        assertTrue(search.isFinishing());
        // Delivers the search's result code and intent to HR main, as onActivityResult would.
        shadowOf(main).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        return search;
    }

    static TextView badge(HRMainActivity main) {
        // The badge is found by position, as the second child of the title badge's parent.
        return (TextView) ((ViewGroup) fragment(main, R.id.fragement_job).getView().findViewById(R.id.titleTvBadge).getParent()).getChildAt(1);
    }

    @Test
    public void jobSearchFiltersTheListByCompanyAndKeywordsAndCountsTheResults() {
        HRMainActivity main = TestServer.hrMain().get();
        ListView list = jobList(main);
        TestServer.waitFor(() -> rows(list).contains("Android Developer") && rows(list).contains("Sales Manager"));
        View jobs = fragment(main, R.id.fragement_job).getView();
        TextView badge = badge(main);
        assertEquals(View.GONE, badge.getVisibility());

        // Company row 1 with empty keywords matches no job, so the badge reads 0 and the empty
        // layout shows.
        search(main, 1, "", "", "");
        TestServer.waitFor(() -> rows(list).isEmpty() && "0".equals(badge.getText().toString()));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(View.VISIBLE, jobs.findViewById(R.id.empty_layout).getVisibility());

        // Row 0 with sales, Hannah and Beijing matches Sales Manager alone.
        search(main, 0, "sales", "Hannah", "Beijing");
        TestServer.waitFor(() -> "1".equals(badge.getText().toString()));
        assertEquals("[Sales Manager]", rows(list).toString());
        assertEquals(View.GONE, jobs.findViewById(R.id.empty_layout).getVisibility());

        // Backing out of the search drops the filter with its badge.
        search(main, -1, null, null, null);
        TestServer.waitFor(() -> rows(list).contains("Android Developer") && rows(list).contains("Sales Manager"));
        assertEquals(View.GONE, badge.getVisibility());

        // A hiring manager has no company list to load, so the search shows no progress and names no
        // company: the user's own is searched.
        HRMainActivity manager = startAsHiringManager();
        JobSearchActivity managerSearch = search(manager, -1, "sales", "", "");
        // circleProgress is read by reflection, by field name, from the manager's search screen.
        assertFalse(((Dialog) ReflectionHelpers.getField(managerSearch, "circleProgress")).isShowing());
        TestServer.waitFor(() -> "1".equals(badge(manager).getText().toString()));
        assertEquals("[Sales Manager]", rows(jobList(manager)).toString());
    }
}
