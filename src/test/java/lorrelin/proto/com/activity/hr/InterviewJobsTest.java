/*
 * Tests the HR Interviews tab against the test server. Each test opens HR main once through tab(),
 * schedules interviews through a CreateInterviewActivity built directly from an intent, then
 * returns to the list through back() and checks rows, swipe buttons, status texts and the filter
 * badge. The controller is kept in a field, so reloads on pause/resume and started-activity checks
 * all act on one HR main. Screens started for a result are built from the captured intent, and
 * their results are fed back with receiveResult. The form is driven through its popup time picker,
 * its list dialogs and the toasts it shows.
 */
package lorrelin.proto.com.activity.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.activity.setting.FeedbackActivity;
import lorrelin.proto.com.view.ListDialogView;
import lorrelin.proto.com.view.wheelview.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The HR Interviews tab, its filter screen and the schedule form. */
@RunWith(RobolectricTestRunner.class)
public class InterviewJobsTest {

    /** The seeded Android Developer job and the seeded candidate, who applied to it (StubServer seed). */
    private static final int JOB = 1;
    /**
     * Sent to the form as a String extra, and expected as the only element of a rating-link
     * record's candidates.
     */
    private static final int CANDIDATE = 2;
    private static final String PLACE = "88 Century Avenue, Pudong";
    /**
     * Every swipe button a row can show, in the order actions() reports them.
     */
    private static final int[] ACTIONS = {R.id.view_edit_btn, R.id.schedule_btn, R.id.reschedule_btn, R.id.ratingBtn,
            R.id.cancel_btn};

    static {
        // The returned value is discarded; only calling get() before any test runs matters.
        TestServer.get();
    }

    /**
     * Null until the first tab() call; JUnit makes a new instance for each test, so each test gets
     * its own HR main.
     */
    private ActivityController<HRMainActivity> main;

    /** HR main, once it has fetched the recruiter the schedule form reads, then its Interviews tab. */
    private View tab() {
        if (main == null) {
            main = TestServer.hrMain();
            // The wait on KEY_RECRUITER comes before the tab click, so the schedule form opened
            // later can read the recruiter.
            TestServer.waitFor(() -> LorrelinApplication.getObject("KEY_RECRUITER") != null);
            main.get().findViewById(R.id.interview_management_item).performClick();
        }
        // Looked up on every call instead of cached, so callers get the fragment's current view.
        return main.get().getFragmentManager().findFragmentById(R.id.fragment_interview).getView();
    }

    /** Back on HR main, which reloads the list; returns it once the rows are there. */
    private ListView back() {
        // Pausing and resuming the controller is what starts the reload; the wait below counts
        // only the wrapped adapter, which leaves out the refresh header.
        main.pause().resume();
        ListView list = ((PullToRefreshSwipeListView) tab().findViewById(R.id.interview_list_view)).getRefreshableView();
        TestServer.waitFor(() -> ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() > 0);
        return list;
    }

    /** The row of the index-th interview, newest first (list position 0 is the refresh header). */
    private static View row(ListView list, int index) {
        // Idling first lets the pending layout place the rows as children.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts visible children only, so the position index + 1 is shifted by the
        // first visible position; index 0 with no scrolling is child 1, and a row off screen gives
        // null.
        return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The swipe buttons a row offers. */
    private static List<Integer> actions(View row) {
        List<Integer> shown = new ArrayList<Integer>();
        for (int id : ACTIONS) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) shown.add(id);
        }
        return shown;
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The "schedule" entry for the seeded candidate. */
    private static CreateInterviewActivity scheduleForm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CreateInterviewActivity.class)
                .putExtra("jobId", JOB).putExtra("candidateId", CANDIDATE + "");
        CreateInterviewActivity form = start(CreateInterviewActivity.class, intent);
        // The time zone field filling in is taken as the sign that the form has loaded.
        TestServer.waitFor(() -> ((TextView) form.findViewById(R.id.time_zone)).length() > 0);
        return form;
    }

    /** Turns the time picker's day wheel by the given days from where it opens and confirms. */
    private static void pickTime(Activity form, int field, int days) {
        form.findViewById(field).performClick();
        // The picker is read as the latest popup window, which the field click has just opened.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        WheelView day = picker.findViewById(R.id.wl_ymd);
        // days is added to the wheel's index, so a negative value picks an earlier day; -1 moves
        // one day back.
        day.setCurrentItem(day.getCurrentItem() + days);
        picker.findViewById(R.id.confirm_btn).performClick();
    }

    private static String send(Activity form) {
        form.findViewById(R.id.send_btn).performClick();
        // The latest toast is a validation message when the form refuses; if the click showed no
        // toast, an older one is returned.
        return ShadowToast.getTextOfLatestToast();
    }

    private static void sent(Activity form) {
        // Waits for the form to finish before reading the success toast.
        TestServer.waitFor(form::isFinishing);
        assertEquals(string(R.string.SCHEDULE_INTERVIEW_SUCCESSFULLY), ShadowToast.getTextOfLatestToast());
    }

    /** Schedules an interview with the recruiter as interviewer, starting the given days from today. */
    private static void schedule(int days) {
        CreateInterviewActivity form = scheduleForm();
        ((EditText) form.findViewById(R.id.interviewer_email)).setText(TestServer.HR_EMAIL);
        ((EditText) form.findViewById(R.id.first_name)).setText("Hannah");
        ((EditText) form.findViewById(R.id.last_name)).setText("Reed");
        pickTime(form, R.id.starts, days);
        ((EditText) form.findViewById(R.id.job_locations)).setText(PLACE);
        // The returned toast is ignored here; sent() checks for success instead.
        send(form);
        sent(form);
    }

    private static Dialog confirm(View button) {
        // The dialog the click opens is confirmed and then returned, so callers can check its
        // text.
        button.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.confirm).performClick();
        return dialog;
    }

    @Test
    public void listShowsEachInterviewWithTheActionsItsStatusAllows() {
        tab();
        // Ten days ahead: the form's own end is on that day, not on the same date a year earlier.
        schedule(10);
        // The past interview is scheduled last, so as the newest it becomes row 0.
        schedule(-1);
        ListView list = back();
        // The past interview awaits a rating and offers reschedule and rating; the coming one
        // offers view/edit and cancel.
        View over = row(list, 0), coming = row(list, 1);
        assertEquals("Android Developer", text(over, R.id.job_title));
        assertEquals("Wei Li", text(over, R.id.candidate));
        assertEquals(string(R.string.INTERVIEW_MGMT_STATUS_PENDING_RATING), text(over, R.id.interview_status));
        assertEquals(Arrays.asList(R.id.reschedule_btn, R.id.ratingBtn), actions(over));
        assertEquals(string(R.string.INTERVIEW_MGMT_STATUS_SCHEDULED), text(coming, R.id.interview_status));
        assertEquals(Arrays.asList(R.id.view_edit_btn, R.id.cancel_btn), actions(coming));

        coming.findViewById(R.id.view_edit_btn).performClick();
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CreateInterviewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(InterviewManagementActivity.INTERVIEW_ACTION_TYPE_VIEW_EDIT, next.getStringExtra("interview_action_type"));
        tab().findViewById(R.id.left_bar).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the filter screen (offline: its company list then comes from the cache alone), checks
     * its company list, then searches the job title among the interviews of the status at that
     * position, or backs out when the title is null.
     */
    private void filter(String title, int status, boolean offline) {
        tab().findViewById(R.id.search_layout).performClick();
        Intent request = shadowOf(main.get()).getNextStartedActivityForResult().intent;
        // The active network is saved first so that it can be restored once the filter screen has
        // loaded its companies.
        ConnectivityManager network = (ConnectivityManager) main.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network info set, the device reports no connection while the screen
        // starts.
        if (offline) shadowOf(network).setActiveNetworkInfo(null);
        InterviewSearchActivity search = start(InterviewSearchActivity.class, request);
        // The company row opens its list once the sub-companies have arrived (at once from the
        // cache the second time): the company and its branch, each once.
        TestServer.waitFor(() -> {
            search.findViewById(R.id.interview_search_layout).performClick();
            return ShadowDialog.getLatestDialog() instanceof ListDialogView && ShadowDialog.getLatestDialog().isShowing();
        });
        ListView companies = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        List<Object> names = new ArrayList<Object>();
        // The raw items are compared with the two company names, in list order.
        for (int i = 0; i < companies.getCount(); i++) names.add(companies.getItemAtPosition(i));
        assertEquals(Arrays.asList("Lorrelin Test Co.", "Lorrelin Test Co. Beijing Branch"), names);
        companies.performItemClick(null, 0, 0);
        // The network comes back before searching, so the search and the list reload both run
        // online.
        shadowOf(network).setActiveNetworkInfo(online);
        if (title == null) {
            search.findViewById(R.id.left_bar).performClick();
        } else {
            search.findViewById(R.id.interview_status).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, status, status);
            ((TextView) search.findViewById(R.id.job_title)).setText(title);
            search.findViewById(R.id.search_result_btn).performClick();
        }
        shadowOf(main.get()).receiveResult(request, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void filterKeepsOnlyTheMatchingInterviewsUntilBackedOutOf() {
        tab();
        schedule(2);
        schedule(-1);
        back();
        filter("Android", 2, false);

        TextView badge = (TextView) ((ViewGroup) tab().findViewById(R.id.titleTvBadge).getParent()).getChildAt(1);
        TestServer.waitFor(() -> badge.getVisibility() == View.VISIBLE);
        ListView list = ((PullToRefreshSwipeListView) tab().findViewById(R.id.interview_list_view)).getRefreshableView();
        // One is subtracted for the refresh header, which the outer adapter counts.
        int rows = list.getAdapter().getCount() - 1;
        assertEquals(String.valueOf(rows), badge.getText().toString());
        // Only rows laid out as children can be read, hence the minimum with the child count less
        // the header.
        for (int i = 0; i < Math.min(rows, list.getChildCount() - 1); i++) {
            assertEquals(string(R.string.INTERVIEW_MGMT_STATUS_SCHEDULED), text(row(list, i), R.id.interview_status));
        }

        filter("No such job", 0, false);
        TestServer.waitFor(() -> "0".equals(badge.getText().toString()));
        View none = tab().findViewById(R.id.interview_empty_layout), noData = tab().findViewById(R.id.empty_layout);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // "No interviews" and "No data" both show, one above the other.
        assertEquals(View.VISIBLE, none.getVisibility());
        // Idling 100 ms lets a layout pass give both hints their sizes and positions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The "No interviews" hint must have a height and sit wholly above the "No data" hint.
        assertTrue(none.getHeight() > 0 && none.getBottom() <= noData.getTop());
        // Backing out drops the filter: every interview is back, with neither badge nor "No data" hint.
        filter(null, 0, true);
        assertEquals(string(R.string.INTERVIEW_MGMT_STATUS_PENDING_RATING), text(row(back(), 0), R.id.interview_status));
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals(View.GONE, tab().findViewById(R.id.empty_layout).getVisibility());
    }

    @Test
    public void scheduleFormRefusesIncompleteInterviewsThenSendsOne() {
        tab();
        CreateInterviewActivity form = scheduleForm();
        EditText email = form.findViewById(R.id.interviewer_email);
        EditText first = form.findViewById(R.id.first_name);
        // Each send returns the next refusal in turn: interviewer, email format, first name, last
        // name, start, order of end and start, and address.
        assertEquals(string(R.string.REQUIRE_INTERVIEWER), send(form));
        email.setText("hannah");
        assertEquals(string(R.string.EMAIL_FORMAT_ERROR), send(form));
        // Typing another address turned the switch off; a tap turning it on makes the recruiter the interviewer.
        form.findViewById(R.id.slide_button).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(TestServer.HR_EMAIL, email.getText().toString());
        first.setText("");
        assertEquals(string(R.string.REQUIRE_INTERVIEWER_FIRST_NAME), send(form));
        first.setText("Lee");
        ((EditText) form.findViewById(R.id.last_name)).setText("");
        assertEquals(string(R.string.REQUIRE_INTERVIEWER_LSAT_NAME), send(form));
        ((EditText) form.findViewById(R.id.last_name)).setText("Chen");
        assertEquals(string(R.string.REQUIRE_SELECT_STARTS), send(form));
        pickTime(form, R.id.starts, 2);
        // The start is two days ahead and the end one day back from where its picker opens, so the
        // end comes before the start.
        pickTime(form, R.id.ends, -1);
        assertEquals(string(R.string.ENDS_SMALLER_THAN_STARTS), send(form));
        // Picked one day forward, the end now passes the order check, and the address is the next
        // field refused.
        pickTime(form, R.id.ends, 1);
        assertEquals(string(R.string.REQUIRE_DETAILED_ADDRESS), send(form));
        ((EditText) form.findViewById(R.id.job_locations)).setText(PLACE);
        send(form);
        sent(form);

        View row = row(back(), 0);
        // The interviewer's name shows in the row's hiring_manager field.
        assertEquals("Lee Chen", text(row, R.id.hiring_manager));
        assertEquals(string(R.string.INTERVIEW_MGMT_STATUS_SCHEDULED), text(row, R.id.interview_status));
    }

    /** The form as the newest interview's row button opens it, once the interview and the zones have arrived. */
    private CreateInterviewActivity edit(int button) {
        row(back(), 0).findViewById(button).performClick();
        // The intent from the row button is started by hand; the wait covers both the loaded
        // address and the time zones.
        CreateInterviewActivity form = start(CreateInterviewActivity.class, shadowOf(main.get()).getNextStartedActivity());
        TestServer.waitFor(() -> ((TextView) form.findViewById(R.id.job_locations)).length() > 0
                && ((TextView) form.findViewById(R.id.time_zone)).length() > 0);
        return form;
    }

    @Test
    public void rescheduleLoadsTheInterviewAndSavesTheNewTime() {
        tab();
        schedule(-1);
        CreateInterviewActivity form = edit(R.id.reschedule_btn);
        assertEquals(InterviewManagementActivity.INTERVIEW_ACTION_TYPE_RESCHEDULE, form.getIntent().getStringExtra("interview_action_type"));
        assertEquals(PLACE, ((EditText) form.findViewById(R.id.job_locations)).getText().toString());
        assertEquals(TestServer.HR_EMAIL, ((EditText) form.findViewById(R.id.interviewer_email)).getText().toString());
        pickTime(form, R.id.starts, 3);
        send(form);
        sent(form);
        assertEquals(string(R.string.INTERVIEW_MGMT_STATUS_SCHEDULED), text(row(back(), 0), R.id.interview_status));

        // View/Edit ten days ahead: a zone picked alone is saved and shown on reopening, and the start
        // picker opens on the interview's day.
        schedule(10);
        CreateInterviewActivity edit = edit(R.id.view_edit_btn);
        edit.findViewById(R.id.time_zone).performClick();
        ListView zones = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        for (int i = 0; i < zones.getCount(); i++) {
            // The zone is found by its label text, and i is passed as both position and id.
            if ("(GMT+09:00) Tokyo".equals(zones.getItemAtPosition(i))) zones.performItemClick(null, i, i);
        }
        send(edit);
        sent(edit);
        CreateInterviewActivity again = edit(R.id.view_edit_btn);
        assertEquals("(GMT+09:00) Tokyo", text(again.getWindow().getDecorView(), R.id.time_zone));
        // Zero days keeps the start on the day the picker opens with, before saving again.
        pickTime(again, R.id.starts, 0);
        send(again);
        sent(again);
        assertEquals(string(R.string.INTERVIEW_MGMT_STATUS_SCHEDULED), text(row(back(), 0), R.id.interview_status));
    }

    @Test
    public void aNewEndAloneIsSaved() {
        tab();
        schedule(10);
        CreateInterviewActivity edit = edit(R.id.view_edit_btn);
        pickTime(edit, R.id.ends, 1);
        // The end text is captured as shown after picking, to compare with the reopened form.
        String end = text(edit.getWindow().getDecorView(), R.id.ends);
        send(edit);
        sent(edit);
        // Reopened, the form shows the end picked, a day after the start, not the hour after it.
        assertEquals(end, text(edit(R.id.view_edit_btn).getWindow().getDecorView(), R.id.ends));
    }

    @Test
    public void cancelAsksFirstThenTheInterviewShowsCancelled() {
        tab();
        schedule(2);
        Dialog asked = confirm(row(back(), 0).findViewById(R.id.cancel_btn));
        assertEquals(string(R.string.INTERVIEW_MGMT_CANCEL_TIPS), text(asked.getWindow().getDecorView(), R.id.content));
        ListView list = ((PullToRefreshSwipeListView) tab().findViewById(R.id.interview_list_view)).getRefreshableView();
        // Waits for row 0 of the reloaded list to read cancelled; a cancelled interview offers no
        // swipe buttons at all.
        TestServer.waitFor(() -> string(R.string.INTERVIEW_MGMT_STATUS_CANCELLED).equals(text(row(list, 0), R.id.interview_status)));
        assertTrue(actions(row(list, 0)).isEmpty());
    }

    @Test
    public void ratingLinkIsSentAgainAfterConfirming() {
        tab();
        schedule(-1);
        // Existing rating-link records are counted, so the one this confirm adds is read at index
        // before.
        int before = TestServer.get().records("rating-link").size();
        confirm(row(back(), 0).findViewById(R.id.ratingBtn));
        TestServer.waitFor(() -> string(R.string.INTERVIEW_MGMT_SEND_RATING_LINK_SUCCESS).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, Object> sent = TestServer.get().records("rating-link").get(before);
        // The new record lists only the seeded candidate's id.
        assertEquals(Arrays.asList(CANDIDATE), sent.get("candidates"));
    }
}
