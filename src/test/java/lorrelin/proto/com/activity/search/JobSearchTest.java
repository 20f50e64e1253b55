/*
 * Shared helpers and tests for the job search: the search form with its role, city and location
 * pickers, the all-jobs and nearby results, the company list and the map of markers. The static
 * helpers start the app, follow each started intent into the next screen (open), read the
 * pull-to-refresh list, where position 0 is never a job row, and drive it with synthetic drags.
 * JobDetailTest reuses them. Every test talks to TestServer, so jobs an HR login creates show in
 * later lists; scrollingToTheLastRowLoadsTheNextPage sets its jobs to not public again in a
 * finally block.
 */
package lorrelin.proto.com.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorrelin.proto.com.LorrelinMainActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.activity.LocationSourceActivity;
import lorrelin.proto.com.activity.LoginActivity;
import lorrelin.proto.com.activity.hr.HrJobsTest;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.sortlistview.SortListActivity;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.CommonDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The search form with its city and location pickers, the results, the companies, the map. */
@RunWith(RobolectricTestRunner.class)
public class JobSearchTest {

    static {
        // Runs once when the class loads, so TestServer.get() has been called before any helper or
        // test here.
        TestServer.get();
    }

    public static String string(int id) {
        // Resolves a resource id through the Robolectric application, so texts are compared in the
        // test's own locale.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** The launcher, once data was synced, with the sync service it restarts run as the system would; returns the screen it opens. */
    public static ActivityController<? extends Activity> startApp() {
        // Stores true through saveIsGuide before the launcher runs.
        SharedPreferencesHelper.saveIsGuide(RuntimeEnvironment.getApplication(), true);
        // TestServer.launch gives the intent of the next screen; its class is read from the
        // component, so startApp returns whatever screen that is. The callers here treat it as the
        // login screen.
        Intent next = TestServer.launch(null);
        return Robolectric.buildActivity(screen(next), next).setup();
    }

    /** Candidate main without a session: the launcher, then the login screen's job search. */
    public static ActivityController<? extends Activity> anonymousMain() {
        Activity login = startApp().get();
        login.findViewById(R.id.job_search_btn).performClick();
        // job_search_btn on the login screen leads to the candidate main screen with no sign-in.
        return open(login, LorrelinMainActivity.class);
    }

    /** Asserts which screen the given one started last and shows it. */
    public static ActivityController<? extends Activity> open(Activity from, Class<? extends Activity> expected) {
        // A lambda can only capture effectively final locals, so the started intent is written
        // into a one-element array.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so each started screen is seen
        // once and a second open needs a second start.
        TestServer.waitFor(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected, screen(next[0]));
        // setup() takes the new screen through create, start and resume, so its views are ready
        // when it is returned.
        return Robolectric.buildActivity(expected, next[0]).setup();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> screen(Intent intent) {
        try {
            // The intent must name its component, because the class is read from it. A class that
            // cannot be found fails the test as an AssertionError rather than a checked exception.
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The list of a result screen, once its first load has been shown. */
    public static ListView list(Activity screen) {
        // The list inside the pull-to-refresh wrapper is the one holding the rows.
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.job_list_view)).getRefreshableView();
        // count > 1 means at least one job row besides position 0, so a screen whose first load is
        // empty never meets this wait.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getCount() > 1);
        return list;
    }

    /** The text of one view in every row, as the rows are drawn. */
    public static List<String> rows(ListView list, int textId) {
        List<String> texts = new ArrayList<String>();
        // Positions 1 to getCount() - 1 are the rows; with a count of 4 this reads row(0), row(1),
        // row(2), i.e. adapter positions 1 to 3.
        for (int i = 1; i < list.getCount(); i++) {
            texts.add(((TextView) row(list, i - 1).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    public static View row(ListView list, int index) {
        // Builds a fresh view for the given row with no view to reuse. Index -1 gives position 0,
        // the one the row helpers skip.
        return list.getAdapter().getView(index + 1, null, list);
    }

    /** Asserts the NOT_SIGNED_IN dialog and confirms it, which opens the login screen over the current one. */
    public static Activity confirmNotSignedIn(Activity screen) {
        // The cast fails the test if the latest dialog is of another kind.
        CommonDialogView dialog = (CommonDialogView) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(string(R.string.NOT_SIGNED_IN), text(dialog.findViewById(R.id.content)));
        // Confirming must close the dialog and start login; from_common marks a login opened from
        // this dialog.
        dialog.findViewById(R.id.confirm).performClick();
        assertFalse(dialog.isShowing());
        Activity login = open(screen, LoginActivity.class).get();
        assertTrue(login.getIntent().getBooleanExtra("from_common", false));
        return login;
    }

    public static String text(View view) {
        // Fails with a ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    private static View form(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.fragement_search).getView();
    }

    @SuppressWarnings("unchecked")
    private static Map<String, String> conditions(Intent intent) {
        // Null when the intent has no map extra, as the all-jobs search shows.
        return (Map<String, String>) intent.getSerializableExtra("map");
    }

    /** A location fix 1.5 km north of the seeded Android job in Pudong. */
    private static void locateNearPudong() {
        Application app = RuntimeEnvironment.getApplication();
        // Permission, an enabled GPS provider and a last known fix are all set, so the app can
        // read a location without a real device.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2532);
        fix.setLongitude(121.4998);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** A pull up on a short last page asks for nothing and ends at once; a pull down then reloads page 1. */
    public static void pullBothWays(Activity screen) {
        View pullable = screen.findViewById(R.id.job_list_view);
        ListView list = ((PullToRefreshListView) pullable).getRefreshableView();
        // The first child of the view at position 0 is the refreshing indicator; it is taken once
        // and checked after each drag.
        View refreshing = ((ViewGroup) row(list, -1)).getChildAt(0);
        // Upward drag, from y 300 to y 20.
        pull(pullable, 300, 20);
        assertEquals(View.GONE, refreshing.getVisibility());
        // Downward drag, from y 20 to y 300: the list reloads, shows the indicator, and the wait
        // ends when it is hidden again.
        pull(pullable, 20, 300);
        assertEquals(View.VISIBLE, refreshing.getVisibility());
        TestServer.waitFor(() -> refreshing.getVisibility() == View.GONE);
    }

    /** A finger drag on the view, from one height to another. */
    public static void pull(View view, float fromY, float toY) {
        // All four events share one down time, as one gesture does, and their event times are 50
        // ms apart.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        // One move halfway: from 300 to 20 this is at y 160, then at 20, and the finger lifts
        // there; x stays at 100.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** A slow drag up the list, in one gesture, until its end shows; let go there, the list settles. */
    public static void dragToTheEnd(ListView list) {
        long start = SystemClock.uptimeMillis();
        float y = 250;
        int step = 0;
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, 50, y, 0));
        // Each step moves the finger 100 px up. Event times 1000 ms apart keep the drag slow, so
        // letting go does not fling. The loop stops once the list cannot scroll further down, or
        // after 100 steps.
        while (list.canScrollVertically(1) && step < 100) {
            y -= 100;
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + ++step * 1000, MotionEvent.ACTION_MOVE, 50, y, 0));
        }
        // The finger lifts where the last move left it; after 3 steps that is y -50.
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + ++step * 1000, MotionEvent.ACTION_UP, 50, y, 0));
        // One second of looper time lets the list settle and any load it starts go out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void enter(Activity screen, String keywords) {
        EditText box = (EditText) screen.findViewById(R.id.serach_text);
        box.setText(keywords);
        // The screen reports the box as focused before Enter is sent.
        shadowOf(screen).setCurrentFocus(box);
        // Only a key-down Enter is sent, with no key-up.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    @Test
    public void formHandsRoleCityAndKeywordsToTheResultsAndResets() {
        ActivityController<? extends Activity> main = anonymousMain();
        View form = form(main.get());
        ((TextView) form.findViewById(R.id.key_text)).setText("Manager");
        form.findViewById(R.id.job_type).performClick();
        // Dialog item 1 is the part-time role, as the label checked next shows.
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(1);
        assertEquals(string(R.string.ROLE_TYPE_PART_TIME), text(form.findViewById(R.id.type_text)));

        form.findViewById(R.id.city_check).performClick();
        // Clicking city_check selects radiobutton2, the city mode.
        assertTrue(((RadioButton) form.findViewById(R.id.radiobutton2)).isChecked());
        form.findViewById(R.id.city_et).performClick();
        SortListActivity cities = (SortListActivity) open(main.get(), SortListActivity.class).get();
        assertEquals(string(R.string.CITY), text(cities.findViewById(R.id.titleTv)));
        ListView cityList = (ListView) cities.findViewById(R.id.country_lvcountry);
        int beijing = 0;
        // Walks the adapter until the city name matches; if it is absent, getItem runs past the
        // end and the test fails with an exception.
        while (!((Location) cityList.getAdapter().getItem(beijing)).getName().equals("Beijing - Beijing")) {
            beijing++;
        }
        shadowOf(cityList).performItemClick(beijing);
        // Picking a city closes the picker.
        assertTrue(cities.isFinishing());
        // The form shows the picked city only after main has passed through pause and resume.
        main.pause().resume();
        assertEquals("Beijing - Beijing", text(form.findViewById(R.id.city_et)));

        form.findViewById(R.id.search_result_btn).performClick();
        Intent results = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(JobSearchResultActivity.class.getName(), results.getComponent().getClassName());
        // hideCompany rides along with the search intent; the map's list button sends it as well.
        assertTrue(results.getBooleanExtra("hideCompany", false));
        Map<String, String> sent = conditions(results);
        assertEquals("Manager", sent.get("keywords"));
        assertEquals("P", sent.get("role_type"));
        // The city goes as an id string, not as its name.
        assertEquals("31", sent.get("city"));
        assertEquals("10000", sent.get("radius"));

        form.findViewById(R.id.reset_btn).performClick();
        for (int id : new int[] {R.id.key_text, R.id.type_text, R.id.city_et, R.id.location_et}) {
            assertEquals("", text(form.findViewById(id)));
        }
        // After reset the location mode is selected again, so the next search opens the map and
        // not the results.
        assertTrue(((RadioButton) form.findViewById(R.id.location_check)).isChecked());
        form.findViewById(R.id.search_result_btn).performClick();
        Intent map = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(MapMarkerActivity.class.getName(), map.getComponent().getClassName());
        // The reset form sends neither a role type nor a city.
        assertNull(conditions(map).get("role_type"));
        assertNull(conditions(map).get("city"));

        form.findViewById(R.id.right_bar).performClick();
        Intent all = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(JobSearchResultActivity.class.getName(), all.getComponent().getClassName());
        // The all-jobs bar sends no search conditions at all.
        assertNull(all.getSerializableExtra("map"));
    }

    @Test
    public void resultsSearchByKeywordAndRefresh() {
        Activity main = anonymousMain().get();
        form(main).findViewById(R.id.right_bar).performClick();
        Activity results = open(main, JobSearchResultActivity.class).get();
        ListView list = list(results);
        List<String> all = rows(list, R.id.job_txt);
        assertTrue(all.contains("Android Developer") && all.contains("Sales Manager"));
        // The count label shows the number of rows loaded.
        assertEquals(String.valueOf(all.size()), text(results.findViewById(R.id._count)));
        assertEquals(string(R.string.NAV_ALL_JOB), text(results.findViewById(R.id.titleTv)));

        enter(results, "Android");
        TestServer.waitFor(() -> !rows(list, R.id.job_txt).contains("Sales Manager"));
        assertTrue(rows(list, R.id.job_txt).contains("Android Developer"));
        assertEquals(View.VISIBLE, results.findViewById(R.id.search_cancel).getVisibility());
        enter(results, "");
        // An empty search does not show a dialog, and the list is not cleared by it.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // search_cancel clears the keyword and brings the full list back.
        results.findViewById(R.id.search_cancel).performClick();
        TestServer.waitFor(() -> rows(list, R.id.job_txt).contains("Sales Manager"));
        // The list is now short enough for one page, which pullBothWays needs.
        pullBothWays(results);

        enter(results, "no such job");
        // A count of 1 leaves only position 0, so no job rows remain.
        TestServer.waitFor(() -> list.getCount() == 1);
        assertEquals(View.VISIBLE, results.findViewById(R.id.empty_layout).getVisibility());
        assertEquals("0", text(results.findViewById(R.id._count)));

        results.findViewById(R.id.right_bar).performClick();
        // With no session, right_bar on the results leads to login, marked as opened from a screen
        // like the dialog does.
        assertTrue(open(results, LoginActivity.class).getIntent().getBooleanExtra("from_common", false));
    }

    @Test
    public void scrollingToTheLastRowLoadsTheNextPage() {
        Activity main = anonymousMain().get();
        // The HR session is logged in after main is built, so it does not change the screen that
        // anonymousMain opened.
        TestServer.loginHr();
        List<Job> paged = new ArrayList<Job>();
        for (int i = 1; i <= 31; i++) {
            // 31 jobs, each ending 30 days after today, give a first page of 30 and a second page
            // of 1.
            paged.add(HrJobsTest.createJob("Paged result " + i, LocalDate.now().plusDays(30).toString()));
        }
        try {
            form(main).findViewById(R.id.right_bar).performClick();
            Activity results = open(main, JobSearchResultActivity.class).get();
            ListView list = list(results);
            enter(results, "Paged result");
            // The count shows the total the server found, 31, while the list holds only the first
            // page.
            TestServer.waitFor(() -> text(results.findViewById(R.id._count)).equals("31"));
            assertEquals(30, list.getCount() - 1);
            dragToTheEnd(list);
            // Reaching the end of the list loads the last job without any pull.
            TestServer.waitFor(() -> list.getCount() - 1 == 31);
        } finally {
            // Closed again, so the other tests' lists hold the seeded jobs only.
            HashMap<String, String> closed = new HashMap<String, String>();
            // Setting public to 0 closes a job; each job created above is updated the same way.
            closed.put("public", "0");
            for (Job job : paged) {
                HrJobsTest.send(Job.class, h -> LorrelinConnectionMananger.updateClientJob(job.id, closed, h));
            }
        }
    }

    @Test
    public void nearbyResultsNarrowByRadiusAndOpenTheMap() {
        locateNearPudong();
        Activity main = anonymousMain().get();
        // radiobutton2 here selects the search around the location set above, not a city.
        form(main).findViewById(R.id.radiobutton2).performClick();
        form(main).findViewById(R.id.search_result_btn).performClick();
        Activity results = open(main, JobSearchResultActivity.class).get();
        ListView list = list(results);
        assertTrue(rows(list, R.id.job_txt).contains("Android Developer"));
        // Only jobs near the fix are listed, and the Beijing-area Sales Manager is not.
        assertFalse(rows(list, R.id.job_txt).contains("Sales Manager"));
        // The jobs/companies tab is hidden in the nearby results.
        assertEquals(View.GONE, results.findViewById(R.id.tabView).getVisibility());

        ((RadioButton) results.findViewById(R.id.distance_item1)).setChecked(true);
        // The smallest radius drops the Android job, and distance_item3 brings it back.
        TestServer.waitFor(() -> !rows(list, R.id.job_txt).contains("Android Developer"));
        ((RadioButton) results.findViewById(R.id.distance_item3)).setChecked(true);
        TestServer.waitFor(() -> rows(list, R.id.job_txt).contains("Android Developer"));

        results.findViewById(R.id.right_bar2).performClick();
        Activity map = open(results, MapMarkerActivity.class).get();
        // The map gets the jobs that are in the list, one for each row.
        assertEquals(list.getCount() - 1, ((List<?>) map.getIntent().getSerializableExtra("jobsArray")).size());
        // The radius sent to the map is the one from distance_item3, checked last.
        assertEquals("2000", conditions(map.getIntent()).get("radius"));
        // The jobs handed over are counted at once.
        assertEquals(String.valueOf(list.getCount() - 1), text(map.findViewById(R.id.all_num)));
    }

    @Test
    public void companiesListOpensDetailAndFollowNeedsSignIn() {
        Activity main = anonymousMain().get();
        form(main).findViewById(R.id.right_bar).performClick();
        Activity results = open(main, JobSearchResultActivity.class).get();
        list(results);
        // The job total is noted before switching, to be compared once the job tab is back.
        String jobs = text(results.findViewById(R.id._count));
        ((RadioButton) results.findViewById(R.id.company_list_item)).setChecked(true);
        ListView list = ((PullToRefreshListView) results.findViewById(R.id.job_list_view)).getRefreshableView();
        // The title turns to the company list once that list has loaded, so the wait is on the
        // title.
        TestServer.waitFor(() -> text(results.findViewById(R.id.titleTv)).equals(string(R.string.NAV_ALL_COMPANY)));
        assertTrue(rows(list, R.id.compny_txt).contains("Lorrelin Test Co. Beijing Branch"));
        enter(results, "Beijing");
        TestServer.waitFor(() -> !rows(list, R.id.compny_txt).contains("Lorrelin Test Co."));
        // A Beijing search keeps only the branch, as one row and a count of 1.
        assertEquals(1, list.getCount() - 1);
        assertEquals("1", text(results.findViewById(R.id._count)));
        ((RadioButton) results.findViewById(R.id.job_list_item)).setChecked(true);
        // Switching back shows the jobs already loaded, with no new search.
        assertTrue(rows(list, R.id.job_txt).contains("Sales Manager"));
        // The jobs already loaded show their total again.
        assertEquals(jobs, text(results.findViewById(R.id._count)));
        ((RadioButton) results.findViewById(R.id.company_list_item)).setChecked(true);

        // Position 1 is the first company row.
        shadowOf(list).performItemClick(1);
        Activity company = open(results, DetailCompanyActivity.class).get();
        TestServer.waitFor(() -> text(company.findViewById(R.id.company_name_tv)).equals("Lorrelin Test Co. Beijing Branch"));

        // Follow is on the list row itself, built fresh by row(), and needs sign-in like on the
        // detail.
        View follow = row(list, 0).findViewById(R.id.follow_btn);
        assertEquals(string(R.string.TOOLBAR_FOLLOW), text(follow));
        follow.performClick();
        confirmNotSignedIn(results);
    }

    @Test
    public void locationPickerThenTheMapOfJobsAndRecruiters() {
        locateNearPudong();
        ActivityController<? extends Activity> main = anonymousMain();
        View form = form(main.get());
        form.findViewById(R.id.location_et).performClick();
        Activity picker = open(main.get(), LocationSourceActivity.class).get();
        ((EditText) picker.findViewById(R.id.address_et)).setText("Century Avenue");
        // Done returns nothing until the fix has placed the marker.
        TestServer.waitFor(() -> {
            // Clicking again on each check of the wait, since a click made before the marker is
            // placed does not close the picker.
            picker.findViewById(R.id.right_bar).performClick();
            return picker.isFinishing();
        });
        // As with the city, the location field shows the picked address only after main pauses and
        // resumes.
        main.pause().resume();
        assertEquals("Century Avenue", text(form.findViewById(R.id.location_et)));
        form.findViewById(R.id.search_result_btn).performClick();

        MapMarkerActivity map = (MapMarkerActivity) open(main.get(), MapMarkerActivity.class).get();
        // The search sends the latitude of the fix set by locateNearPudong.
        assertEquals("31.2532", conditions(map.getIntent()).get("lat"));
        // all_num gets text once the markers are in, so the wait is on that.
        TestServer.waitFor(() -> text(map.findViewById(R.id.all_num)).length() > 0);
        ((MapView) map.findViewById(R.id.map)).getMap().moveCamera(CameraUpdateFactory.zoomTo(12));
        List<Marker> markers = markers(map);
        assertEquals(String.valueOf(markers.size()), text(map.findViewById(R.id.all_num)));
        ((RadioButton) map.findViewById(R.id.intern)).setChecked(true);
        // After the intern filter, _count equals the markers still on the map.
        assertEquals(String.valueOf(markers(map).size()), text(map.findViewById(R.id._count)));
        ((RadioButton) map.findViewById(R.id.full_time)).setChecked(true);

        // A marker's info window (the map asks the screen for it on a tap) opens the job or the recruiter's company.
        int opened = 0;
        for (Marker marker : markers(map)) {
            View window = map.getInfoWindow(marker);
            // A title ending in hr marks a recruiter marker; its window shows a name, a job's
            // window shows a title.
            boolean hr = marker.getTitle().endsWith("hr");
            if (text(window.findViewById(hr ? R.id.name : R.id.title)).equals(hr ? "Hannah Reed" : "Android Developer")) {
                window.findViewById(R.id.details).performClick();
                // details opens the company for a recruiter and the job for a job marker, each
                // checked by the text it loads.
                Activity detail = open(map, hr ? DetailCompanyActivity.class : DetailJobActivity.class).get();
                int shown = hr ? R.id.company_name_tv : R.id.job_title;
                TestServer.waitFor(() -> text(detail.findViewById(shown)).equals(hr ? "Lorrelin Test Co." : "Android Developer"));
                opened++;
            }
        }
        // Exactly one job marker and one recruiter marker match the names sought.
        assertEquals(2, opened);

        // "All" can be picked again after a type.
        map.findViewById(R.id.all).performClick();
        assertFalse(((RadioButton) map.findViewById(R.id.full_time)).isChecked());
        // All is counted against the full marker list taken before the filters.
        assertEquals(String.valueOf(markers.size()), text(map.findViewById(R.id._count)));

        map.findViewById(R.id.list).performClick();
        Intent list = shadowOf(map).getNextStartedActivity();
        // The map's list button opens the results with the same conditions, including the
        // latitude.
        assertTrue(list.getBooleanExtra("hideCompany", false));
        assertEquals("31.2532", conditions(list).get("lat"));
    }

    /** The job and recruiter markers on the map (the location dot has no title). */
    private static List<Marker> markers(MapMarkerActivity map) {
        List<Marker> markers = new ArrayList<Marker>();
        for (Marker marker : ((MapView) map.findViewById(R.id.map)).getMap().getMapScreenMarkers()) {
            // Keeps only markers with a title, so the location dot is not counted.
            if (marker.getTitle() != null) {
                markers.add(marker);
            }
        }
        return markers;
    }
}
