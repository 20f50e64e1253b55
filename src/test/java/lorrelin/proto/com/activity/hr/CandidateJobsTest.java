/*
 * Robolectric tests of a job's applicant list, status counts, duplicate applications, the résumé
 * page, the database search and the refine screen, along with static helpers that
 * CandidateActionsTest imports. Server data is made through HTTP form posts to the test server
 * (call, newJob, applies), acting as the web site or a candidate's own device. Screens are started
 * from the intents the app fires via start(), which records each ActivityController in OPENED so
 * closeAll can tear them down after every test. Rows and views are found by their text or model
 * name, and TestServer.waitFor polls until asynchronous loads have delivered them.
 */
package lorrelin.proto.com.activity.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.model.Talent;
import lorrelin.proto.com.sortlistview.SortListActivity;
import lorrelin.proto.com.utils.BitmapBase64;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.DateDialogView;
import lorrelin.proto.com.view.DuplicateApplicationView;
import lorrelin.proto.com.view.ListDialogView;
import lorrelin.proto.com.view.wheelview.WheelView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A job's candidates, their counts and duplicates, the database search and its refining. */
@RunWith(RobolectricTestRunner.class)
public class CandidateJobsTest {

    static {
        // Obtains the shared TestServer once when the class loads, before any test or helper uses
        // it.
        TestServer.get();
    }

    /** The screens a test opened other than HR main; closed after it, as HR main is, so no later test's events reach them. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

    @After
    public void close() {
        closeAll();
    }

    public static void closeAll() {
        // Walks from the end so the newest screen, often started from an earlier one, closes
        // first; remove() leaves the list empty for the next test.
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            OPENED.remove(i).pause().stop().destroy();
        }
        TestServer.closeHrMains();
    }

    // ---- shared steps (CandidateActionsTest uses them too) ---------------------------------------

    /** A new open job of the HR user's company, made on the web site (not this app); returns its id. */
    static int newJob(String title) {
        // Each call gets its own session: the login's Set-Cookie lands in web[0] and the job post
        // sends it, so the job belongs to the HR user's first company. The id comes from the
        // reply's data.
        String[] web = new String[1];
        JsonObject user = call("POST", "v1/login", web, "email_address", TestServer.HR_EMAIL, "password",
                TestServer.HR_PASSWORD).getAsJsonObject();
        String company = user.getAsJsonArray("companies").get(0).getAsJsonObject().get("id").getAsString();
        return call("POST", "v1/client-jobs", web, "company_id", company, "title", title).getAsJsonObject().get("id").getAsInt();
    }

    /** A tap on a job's row on the Jobs tab: that job's applicants (type 1). */
    public static CandidatesListActivity openApplicants(HRMainActivity main, String jobTitle) {
        ListView list = jobList(main);
        // Position 0 is the list header, so only a position above 0 means the job's row has
        // arrived.
        TestServer.waitFor(() -> position(list, jobTitle) > 0);
        int position = position(list, jobTitle);
        // performItemClick needs the on-screen child, so the adapter position is turned into a
        // child index by subtracting the first visible position; a row scrolled out of view would
        // yield null.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        return start(CandidatesListActivity.class, shadowOf(main).getNextStartedActivity());
    }

    private static ListView jobList(HRMainActivity main) {
        // The Jobs tab fragment holds a pull-to-refresh wrapper; its inner ListView carries the
        // adapter and rows.
        return ((PullToRefreshListView) main.getFragmentManager().findFragmentById(R.id.fragement_job).getView()
                .findViewById(R.id.job_list_view)).getRefreshableView();
    }

    /** Search tab, a keyword, "search": the database search results (type 6). */
    static CandidatesListActivity searchResults(HRMainActivity main, String keyword) {
        // Switches HR main to the Search tab before its fragment's views are used.
        main.findViewById(R.id.search_item).performClick();
        View search = main.getFragmentManager().findFragmentById(R.id.fragement_search).getView();
        ((TextView) search.findViewById(R.id.keyword_et)).setText(keyword);
        search.findViewById(R.id.search_result_btn).performClick();
        return start(CandidatesListActivity.class, shadowOf(main).getNextStartedActivity());
    }

    /** List position (header included) of the row whose job or candidate has this name, or -1. */
    static int position(ListView list, String name) {
        // The adapter is checked on every round because the list may not have one yet; the first
        // Job whose title or Talent whose legal_name matches wins, and header rows match neither.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Job && name.equals(((Job) item).title)
                    || item instanceof Talent && name.equals(((Talent) item).legal_name)) {
                return i;
            }
        }
        return -1;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Fails at once when no screen was started or a different one was, then builds and sets up
        // that activity from the app's own intent so it gets the real extras.
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }

    /** The row of a candidate once the list shows it. */
    public static View row(CandidatesListActivity screen, String name) {
        ListView list = ((PullToRefreshSwipeListView) screen.findViewById(R.id.job_list_view)).getRefreshableView();
        // Waits both for the adapter to hold the candidate and for that row to be laid out as a
        // child; either alone can be true before the other.
        TestServer.waitFor(() -> position(list, name) > 0
                && list.getChildAt(position(list, name) - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position(list, name) - list.getFirstVisiblePosition());
    }

    /** A finger tap on a row's front, as the swipe list sees it; returns the screen it opens. */
    static Intent tap(CandidatesListActivity screen, String name) {
        View row = row(screen, name);
        ListView list = (ListView) row.getParent();
        // Row coordinates are relative to the ListView, so dispatching to the list hits the row's
        // centre.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down, then up 20 ms later at the same point, reads as a tap rather than a swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the queued main-thread work so the click handler has started its screen before the
        // intent is read; the result is null if nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(screen).getNextStartedActivity();
    }

    static String text(Activity screen, int id) {
        // Searches from the decor view so views anywhere in the window are found.
        return text(screen.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String string(int id, Object... args) {
        // Format arguments fill the string's placeholders, e.g. the copied-job count.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The text of the latest toast (ToastUtil's toasts carry it in their TextView). */
    static String toast() {
        // Idles the main looper first so toasts posted by pending work are shown before reading.
        shadowOf(Looper.getMainLooper()).idle();
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no toast", toast);
        String text = ShadowToast.getTextOfLatestToast();
        // ShadowToast has no text for toasts built with a custom view, so the text is read from
        // the toast's view, which must be a TextView.
        return text != null ? text : ((TextView) toast.getView()).getText().toString();
    }

    /** The latest shown dialog of this kind. */
    static <T extends Dialog> T dialog(Class<T> kind) {
        shadowOf(Looper.getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Searches from the end of the shown dialogs, so with several of one kind the newest is
        // returned.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (kind.isInstance(shown.get(i))) {
                return kind.cast(shown.get(i));
            }
        }
        throw new AssertionError("no " + kind.getSimpleName());
    }

    /** The view under root that shows exactly this text, once it does. */
    static View withText(View root, String text) {
        View[] found = new View[1];
        TestServer.waitFor(() -> (found[0] = find(root, text)) != null);
        return found[0];
    }

    /** The view under this one that shows exactly this text, or null. */
    static View find(View view, String text) {
        // Depth-first, parent before children, matching the whole text exactly; the first hit in
        // child order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View hit = find(((ViewGroup) view).getChildAt(i), text);
            if (hit != null) {
                return hit;
            }
        }
        return null;
    }

    /** A tap on the entry of a plain list (list dialogs, pickers) whose item or name is this text. */
    static void pick(ListView list, String text) {
        // Waits until the list has entries; Location items are matched by getName() and any other
        // item by String.valueOf.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (text.equals(item instanceof Location ? ((Location) item).getName() : String.valueOf(item))) {
                // The click passes no view and uses the position as the id.
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + text);
    }

    static String unique(String name) {
        // The suffix is nanoTime modulo 10^9 in base 36, at most six characters; e.g. 123456789
        // gives "21i3v9".
        return name + " " + Long.toString(System.nanoTime() % 1000000000L, 36);
    }

    /**
     * A candidate who signs up and applies from their own device (not this app): a new account with
     * this name and, if given, mobile, applying to the jobs. Returns the candidate's id.
     */
    static int applies(String name, String mobile, int... jobIds) {
        String[] session = new String[1];
        // Registration with a nanoTime e-mail makes a new account each time, and its Set-Cookie
        // becomes the session for the later calls.
        JsonObject user = call("POST", "v1/register/candidate", session, "email_address",
                "c" + System.nanoTime() + "@lorrelin.test", "password", "pw123456", "legal_name", name).getAsJsonObject();
        if (mobile != null) {
            // The mobile is added through a separate profile update with the same session;
            // duplicate detection in the tests relies on two candidates sharing it.
            call("PUT", "resume/v1/candidate/update-basic-profile", session, "legal_name", name, "mobile", mobile);
        }
        for (int job : jobIds) {
            // Applies to each id in order; with no ids the candidate applies to nothing.
            call("POST", "v1/jobs/" + job + "/apply", session);
        }
        return user.get("id").getAsInt();
    }

    /** One form request to the stand-in server in its own session; returns the reply's data. */
    static JsonElement call(String method, String path, String[] session, String... form) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + path).openConnection();
            c.setRequestMethod(method);
            if (session[0] != null) {
                c.setRequestProperty("Cookie", session[0]);
            }
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < form.length; i += 2) {
                // Keys go in as given and values are URL-encoded as UTF-8, e.g. "title", "a b"
                // gives title=a+b; form must hold key-value pairs, or form[i + 1] is out of range.
                body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            // The body is written even when empty, as for an apply call.
            c.setDoOutput(true);
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
            if (c.getHeaderField("Set-Cookie") != null) {
                // Only the name=value part before the first ";" is kept, and it replaces the
                // session for the following calls.
                session[0] = c.getHeaderField("Set-Cookie").split(";")[0];
            }
            JsonObject reply = JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))
                    .getAsJsonObject();
            // A code other than 0 fails the test with the whole reply as the message.
            assertEquals(reply.toString(), 0, reply.get("code").getAsInt());
            return reply.get("data");
        } catch (IOException e) {
            // I/O failures become AssertionErrors so callers need no checked exception.
            throw new AssertionError(e);
        }
    }

    // ---- jobs ----------------------------------------------------------------------------------

    @Test
    public void aJobsApplicantsOpenTheirResume() {
        String job = unique("K1 job"), name = unique("Ann K1");
        int id = applies(name, null, newJob(job));
        CandidatesListActivity applicants = openApplicants(TestServer.hrMain().get(), job);

        assertEquals(job, text(applicants, R.id.titleTv));
        View row = row(applicants, name);
        // On a job's applicant list the second button is the status action, unlike the invite
        // label on search results.
        assertEquals(string(R.string.TOOLBAR_STATUS), text(row, R.id.second_btn));
        assertEquals("New", text(row, R.id.status_tv));
        assertEquals(View.VISIBLE, row.findViewById(R.id.date_txt).getVisibility());
        // Bound again, the row hides its date once the talent has no status or no readable apply time.
        ListView list = (ListView) row.getParent();
        int position = position(list, name);
        Talent talent = (Talent) list.getItemAtPosition(position);
        String status = talent.status_display_name;
        talent.status_display_name = null;
        list.getAdapter().getView(position, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.date_txt).getVisibility());
        talent.status_display_name = status;
        talent.apply_time = "today";
        list.getAdapter().getView(position, row, list);
        assertEquals(View.GONE, row.findViewById(R.id.date_txt).getVisibility());
        Intent resume = tap(applicants, name);
        assertEquals(CandidatesResumeLookActivity.class.getName(), resume.getComponent().getClassName());
        // The résumé intent carries the candidate id, the list's job id and isResumeOfCandidate
        // true.
        assertEquals(id, resume.getIntExtra("id", 0));
        assertEquals(applicants.getIntent().getIntExtra("job_id", 0), resume.getIntExtra("job_id", 0));
        assertTrue(resume.getBooleanExtra("isResumeOfCandidate", false));
    }

    @Test
    public void countsByStatusOpenTheApplicantsOfAStatus() {
        String job = unique("K7 job"), name = unique("Bo K7");
        applies(name, null, newJob(job));
        CandidatesListActivity applicants = openApplicants(TestServer.hrMain().get(), job);
        applicants.findViewById(R.id.status_item).performClick();
        JobStatusListActivity statuses = start(JobStatusListActivity.class, shadowOf(applicants).getNextStartedActivity());

        View row = (View) withText(statuses.findViewById(R.id.list_view), "New").getParent();
        // The "New" row counts the one applicant of the new job.
        assertEquals("1", text(row, R.id.tips));
        statuses.findViewById(R.id.confirm_btn).performClick();
        // Confirming with no status chosen only toasts and starts nothing.
        assertEquals(string(R.string.REQUIRE_SELECT_STATUS), toast());
        assertNull(shadowOf(statuses).getNextStartedActivity());

        row.performClick();
        statuses.findViewById(R.id.confirm_btn).performClick();
        CandidatesListActivity byStatus = start(CandidatesListActivity.class, shadowOf(statuses).getNextStartedActivity());
        // The list opened for a status receives it as the "status" extra.
        assertEquals("New", byStatus.getIntent().getStringExtra("status"));
        assertEquals("New", text(row(byStatus, name), R.id.status_tv));
    }

    @Test
    public void duplicateApplicationsOpenTheOtherResume() {
        String job = unique("K14 job"), name = unique("Cy K14"), other = unique("Dee K14");
        // Both candidates get this mobile, so each application is listed as a duplicate of the
        // other.
        String mobile = "139" + (System.nanoTime() % 100000000L);
        int jobId = newJob(job);
        applies(name, mobile, jobId);
        int otherId = applies(other, mobile, jobId, newJob(unique("K14 other job")));
        CandidatesListActivity applicants = openApplicants(TestServer.hrMain().get(), job);

        View duplicates = row(applicants, name).findViewById(R.id.duplicate_application_layout);
        assertEquals(View.VISIBLE, duplicates.getVisibility());
        // The list holds the candidate's own application too, so one application elsewhere shows the marker.
        assertEquals(View.VISIBLE, row(applicants, other).findViewById(R.id.duplicate_application_layout).getVisibility());
        duplicates.performClick();
        DuplicateApplicationView list = dialog(DuplicateApplicationView.class);
        ViewGroup rows = list.findViewById(R.id.duplicate_application_layout);
        // The dialog lists three entries, the candidate first and the other applicant second.
        assertEquals(3, rows.getChildCount());
        assertEquals(name, text(rows.getChildAt(0), R.id.candidate_name));
        assertEquals(other, text(rows.getChildAt(1), R.id.candidate_name));
        assertEquals(mobile, text(rows.getChildAt(1), R.id.phone_number));
        // Tapping an entry opens that applicant's résumé from the applicant list.
        rows.getChildAt(1).performClick();
        CandidatesResumeLookActivity resume = start(CandidatesResumeLookActivity.class,
                shadowOf(applicants).getNextStartedActivity());
        TestServer.waitFor(() -> text(resume, R.id.name_tv).equals(other));
        assertEquals(otherId, resume.getIntent().getIntExtra("id", 0));
    }

    @Test
    public void theResumeShowsNamesAndThePhoto() {
        String[] device = new String[1];
        // Logs in as the server's preset candidate and uploads a 40x40 photo as Base64 so the
        // résumé has an image to download.
        call("POST", "v1/login", device, "email_address", TestServer.CANDIDATE_EMAIL, "password", TestServer.CANDIDATE_PASSWORD);
        byte[] photo = BitmapBase64.bitmapToBytes(Bitmap.createBitmap(40, 40, Bitmap.Config.RGB_565));
        call("POST", "v1/upload-photo", device, "file_name", "wei.jpg", "content", Base64.encodeToString(photo, Base64.DEFAULT));
        CandidatesListActivity applicants = openApplicants(TestServer.hrMain().get(), "Android Developer");
        // "Android Developer" and "Wei Li" are the job and candidate the test server provides.
        CandidatesResumeLookActivity resume = start(CandidatesResumeLookActivity.class, tap(applicants, "Wei Li"));

        TestServer.waitFor(() -> text(resume, R.id.name_tv).equals("Wei Li"));
        assertTrue(text(resume, R.id.info), text(resume, R.id.info).endsWith(" | Shanghai"));
        String content = text(resume, R.id.content_tv);
        assertTrue(content, content.contains(" Fudan University Computer Science Bachelor"));
        assertTrue(content, content.contains("English Fluent"));
        CompanyJobsTest.downloaded((ImageView) resume.findViewById(R.id.photo_img));
    }

    /** HR main back in front, once its tabs' checks on resume (e.g. the Jobs tab's permissions) are done. */
    private static void resume(ActivityController<HRMainActivity> controller) {
        // Pausing and resuming HR main runs its resume-time checks; waiting until no
        // CircleProgress dialog shows lets those requests finish first.
        controller.pause().resume();
        TestServer.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof CircleProgress && d.isShowing()));
    }

    // ---- database search -----------------------------------------------------------------------

    @Test
    public void databaseSearchNeedsAWholePlace() {
        ActivityController<HRMainActivity> controller = TestServer.hrMain();
        HRMainActivity main = controller.get();
        main.findViewById(R.id.search_item).performClick();
        View search = main.getFragmentManager().findFragmentById(R.id.fragement_search).getView();

        search.findViewById(R.id.country_et).performClick();
        // The country picker is a SortListActivity started by the country field; picking returns
        // to HR main, which is then resumed.
        pick(start(SortListActivity.class, shadowOf(main).getNextStartedActivity()).findViewById(R.id.country_lvcountry), "China");
        resume(controller);
        assertEquals("China", text(search, R.id.country_et));
        search.findViewById(R.id.search_result_btn).performClick();
        // A country alone is not a whole place: the search only toasts and starts nothing.
        assertEquals(string(R.string.PLEASE_CHOOSE_COMPLETE_ADDRESS), toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        search.findViewById(R.id.province_et).performClick();
        // Picking "Shanghai" in the province picker also fills the city field.
        pick(start(SortListActivity.class, shadowOf(main).getNextStartedActivity()).findViewById(R.id.country_lvcountry), "Shanghai");
        resume(controller);
        assertEquals("Shanghai", text(search, R.id.city_et));
        search.findViewById(R.id.cv_type).performClick();
        pick((ListView) dialog(ListDialogView.class).findViewById(R.id.listview), string(R.string.CV_STATUS_30D));
        search.findViewById(R.id.search_result_btn).performClick();
        Intent results = shadowOf(main).getNextStartedActivity();
        // The results intent carries the search type and the query map; the city value is the one
        // the app sends for this pick.
        assertEquals(CandidatesListActivity.SEARCH_CANDIDATES, results.getIntExtra("type", 0));
        Map<?, ?> query = (Map<?, ?>) results.getSerializableExtra("map");
        assertEquals("21", query.get("city"));
        assertEquals("1m", query.get("cv_status"));

        // In Chinese the place lists sort and index under the pinyin of the names.
        RuntimeEnvironment.setQualifiers("zh");
        Location city = new Location();
        city.cn_text = "上海";
        assertEquals("SHANGHAI", city.getSortLetters());
    }

    @Test
    public void databaseSearchResultsOpenTheResume() {
        HRMainActivity main = TestServer.hrMain().get();
        CandidatesListActivity results = searchResults(main, "Wei Li");

        View row = row(results, "Wei Li");
        // The result count shows 1 and the row's second button offers an invite.
        assertEquals("1", text(results, R.id._count));
        assertEquals(string(R.string.TOOLBAR_INVITE), text(row, R.id.second_btn));
        ResumeLookActivity resume = start(ResumeLookActivity.class, tap(results, "Wei Li"));
        TestServer.waitFor(() -> text(resume, R.id.name_tv).equals("Wei Li"));
        assertTrue(text(resume, R.id.content_tv).contains("Harbor Apps Ltd."));
        // The database résumé page is a plain ResumeLookActivity without the hub's action buttons.
        assertEquals(View.GONE, resume.findViewById(R.id.resume_actions).getVisibility());
    }

    @Test
    public void refiningShowsTheExperiencePicked() {
        CandidatesListActivity applicants = openApplicants(TestServer.hrMain().get(), "Android Developer");
        row(applicants, "Wei Li");
        long now = SystemClock.uptimeMillis();
        // The search box reacts to a touch release rather than a click, so an ACTION_UP event is
        // dispatched.
        applicants.findViewById(R.id.serach_text).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        CandidatesSearchActivity refine = start(CandidatesSearchActivity.class, shadowOf(applicants).getNextStartedActivity());

        refine.findViewById(R.id.experience_min_tv).performClick();
        // "15+" is allowed as both minimum and maximum.
        pick((ListView) dialog(ListDialogView.class).findViewById(R.id.listview), "15+");
        refine.findViewById(R.id.experience_max_tv).performClick();
        pick((ListView) dialog(ListDialogView.class).findViewById(R.id.listview), "15+");
        assertEquals("15+", text(refine, R.id.experience_min_tv));
        assertEquals("15+", text(refine, R.id.experience_max_tv));
    }

    @Test
    public void refiningApplicantsChecksDatesAndExperience() {
        String job = unique("K4 job"), name = unique("Eve K4");
        int jobId = newJob(job);
        applies(name, null, jobId);
        applies(unique("Fox K4"), null, jobId);
        CandidatesListActivity applicants = openApplicants(TestServer.hrMain().get(), job);
        row(applicants, name);
        View box = applicants.findViewById(R.id.serach_text);
        long now = SystemClock.uptimeMillis();
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        CandidatesSearchActivity refine = start(CandidatesSearchActivity.class, shadowOf(applicants).getNextStartedActivity());
        String[] periods = refine.getResources().getStringArray(R.array.CANDIDATE_SEARCH_WITHIN_DAYS);

        refine.findViewById(R.id.request_time_tv).performClick();
        // With this period, searching demands both a start and an end date.
        pick((ListView) dialog(ListDialogView.class).findViewById(R.id.listview), periods[4]);
        refine.findViewById(R.id.search_result_btn).performClick();
        assertEquals(string(R.string.START_TIME_AND_END_TIME), toast());
        refine.findViewById(R.id.end_time_tv).performClick();
        Dialog date = dialog(DateDialogView.class);
        WheelView year = date.findViewById(R.id.year);
        // Dragged down, the year wheel turns back to earlier years.
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            // Down at the top, then move and up at the wheel's full height, drag the year wheel
            // downward.
            year.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, action == MotionEvent.ACTION_DOWN ? 0 : year.getHeight(), 0));
        }
        date.findViewById(R.id.confirm).performClick();
        refine.findViewById(R.id.start_time_tv).performClick();
        // The start date keeps its default, so it falls after the earlier end date and the search
        // toasts.
        dialog(DateDialogView.class).findViewById(R.id.confirm).performClick();
        refine.findViewById(R.id.search_result_btn).performClick();
        assertEquals(string(R.string.START_TIME_OLDER_THAN_END_TIME), toast());

        refine.findViewById(R.id.request_time_tv).performClick();
        pick((ListView) dialog(ListDialogView.class).findViewById(R.id.listview), periods[1]);
        refine.findViewById(R.id.experience_min_tv).performClick();
        pick((ListView) dialog(ListDialogView.class).findViewById(R.id.listview), "5");
        refine.findViewById(R.id.experience_max_tv).performClick();
        // A minimum of 5 above a maximum of 2 only toasts and keeps the screen open.
        pick((ListView) dialog(ListDialogView.class).findViewById(R.id.listview), "2");
        refine.findViewById(R.id.search_result_btn).performClick();
        assertEquals(string(R.string.YEAR_OF_EXPERIENCE_MIN_BIGGER_THAN_MORE), toast());
        assertFalse(refine.isFinishing());

        refine.findViewById(R.id.experience_min_tv).performClick();
        pick((ListView) dialog(ListDialogView.class).findViewById(R.id.listview), "0");
        ((TextView) refine.findViewById(R.id.title_et)).setText(name);
        // With valid values and the candidate's name as title the screen finishes with a result.
        refine.findViewById(R.id.search_result_btn).performClick();
        assertTrue(refine.isFinishing());
        // The refine result is delivered back by hand to the applicant list, which then reloads.
        shadowOf(applicants).receiveResult(shadowOf(applicants).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(refine).getResultIntent());
        ListView list = ((PullToRefreshSwipeListView) applicants.findViewById(R.id.job_list_view)).getRefreshableView();
        // Two entries mean the header plus the one matching candidate; the other applicant is
        // filtered out.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(name, ((Talent) list.getAdapter().getItem(1)).legal_name);

        // Refining again shows the period picked before.
        box.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // The new refine screen starts with the period chosen last time.
        assertEquals(periods[1], text(start(CandidatesSearchActivity.class, shadowOf(applicants).getNextStartedActivity()), R.id.request_time_tv));
    }
}
