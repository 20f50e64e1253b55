/*
 * Robolectric tests that create a job through the HR job form, edit one from its view screen, and
 * check the job view against jobs read back from TestServer. fill returns one step per entry of
 * REQUIRED, in the same order. The create test presses the bar button before each step, so every
 * step must clear exactly the refusal that the press before it showed. The helpers here are reused
 * by other tests in the package. The premium test turns the company's premium flag on and turns it
 * off again in a finally block, so later tests see a non-premium company.
 */
package lorrelin.proto.com.activity.hr;

import static lorrelin.proto.com.activity.hr.HrJobsTest.createJob;
import static lorrelin.proto.com.activity.hr.HrJobsTest.jobList;
import static lorrelin.proto.com.activity.hr.HrJobsTest.menu;
import static lorrelin.proto.com.activity.hr.HrJobsTest.rows;
import static lorrelin.proto.com.activity.hr.HrJobsTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lorrelin.proto.com.Adapter.JobTestAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.activity.LocationSourceActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.sortlistview.CBDListActivity;
import lorrelin.proto.com.sortlistview.SortListActivity;
import lorrelin.proto.com.view.QRDialog;
import lorrelin.proto.com.view.SharePopView;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Creating a job through its pages, editing it, and viewing it. */
@RunWith(RobolectricTestRunner.class)
public class JobFormTest {

    static {
        // Calls TestServer.get() once, when the class loads, so it runs before any test or helper
        // in this class.
        TestServer.get();
    }

    @After
    public void closeHrMains() {
        // Runs after every test, passed or failed, so HR main screens opened by one test are
        // handed to TestServer for closing before the next test starts.
        TestServer.closeHrMains();
    }

    /** Taps a picker field and chooses the row at position in the list dialog it opens. */
    static void pick(View field, int position) {
        // The click must open a dialog holding R.id.listview, because the row is chosen in
        // whichever dialog Robolectric last saw shown.
        field.performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, position, 0);
    }

    /** Picks a location row's city in the city list, then returns to the form. */
    static void pickCity(ActivityController<CreateJobActivity> form, View row, int cityId) {
        row.findViewById(R.id.cs_city_et).performClick();
        // Robolectric only records the intent that the city field fires, so the city list is built
        // from that intent and set up by hand.
        Activity cities = Robolectric.buildActivity(SortListActivity.class,
                shadowOf(form.get()).getNextStartedActivity()).setup().get();
        ListView list = cities.findViewById(R.id.country_lvcountry);
        // Every row whose Location id equals cityId gets clicked; if no row matches, nothing is
        // chosen and the row keeps its old city.
        for (int i = 0; i < list.getCount(); i++) {
            if (((Location) list.getItemAtPosition(i)).id == cityId) {
                list.performItemClick(null, i, 0);
            }
        }
        // Cycles the form through pause and resume, as happens when the city list closes, so the
        // form handles the return.
        form.pause().resume();
    }

    /** Presses the bar button and checks the form refuses with the given toast. */
    static void refused(View done, String toast) {
        done.performClick();
        String shown = ShadowToast.getTextOfLatestToast();
        // Matches by prefix, so the toast may carry more text after the expected message; on
        // failure the assertion shows the toast actually seen.
        assertTrue(shown, shown.startsWith(toast));
    }

    static String required(String field) {
        // For example, required("SALARY") gives "Oops! SALARY is a  required", with the double
        // space the form's toast is matched against.
        return "Oops! " + field + " is a  required";
    }

    /** The required fields, in the order the form checks them. */
    static final String[] REQUIRED = {"JOB NAME(CHINESE)", "JOB NAME(ENGLISH)", "ROLE TYPE", "JOB TYPE", "JOB INDUSTRY",
            "Job Category", "Work Time", "RESUME TYPE", "JOB LOCATION", "JOB LOCATION", "EXPERIENCE REQUIRED", "SALARY",
            "CLOSE DATE", "JOB DESCRIPTION"};

    /** Filling in each of the REQUIRED fields, as a user does it. */
    static List<Runnable> fill(ActivityController<CreateJobActivity> controller, String title) {
        CreateJobActivity form = controller.get();
        // The fields of the first two pages, held while those pages are in the pager.
        EditText cn = form.findViewById(R.id.chinese_name);
        EditText en = form.findViewById(R.id.english_name);
        EditText description = form.findViewById(R.id.EH_content_et);
        ViewGroup rows = form.findViewById(R.id.locations_view);
        // Index order here is what the steps below rely on: 0 role, 1 job type, 2 industry, 3
        // category, 4 work time, 5 resume type, 6 experience, 7 salary, 8 close date.
        View[] fields = {form.findViewById(R.id.role_type), form.findViewById(R.id.job_type),
                form.findViewById(R.id.job_industry), form.findViewById(R.id.job_industry_type),
                form.findViewById(R.id.work_time), form.findViewById(R.id.resume_type),
                form.findViewById(R.id.experience), form.findViewById(R.id.salary), form.findViewById(R.id.close_date)};
        // Fourteen steps, one per REQUIRED entry; step i is run right after the form refuses
        // REQUIRED[i], so reordering either list breaks the create test.
        return Arrays.asList(() -> cn.setText(title), () -> en.setText(title), () -> pick(fields[0], 0),
                () -> pick(fields[1], 1), () -> pick(fields[2], 0), () -> pick(fields[3], 0), () -> pick(fields[4], 0),
                () -> pick(fields[5], 1), () -> {
                    // A second row is added and the first deleted, leaving the second to fill in; then a third row.
                    rows.getChildAt(0).findViewById(R.id.cs_local_add).performClick();
                    // This second press is on the row now at index 0 and deletes it, as the
                    // assertion below confirms.
                    rows.getChildAt(0).findViewById(R.id.cs_local_add).performClick();
                    assertEquals(1, rows.getChildCount());
                    // City 21 and this address are what the create test later expects as the job's
                    // first location.
                    pickCity(controller, rows.getChildAt(0), 21);
                    ((EditText) rows.getChildAt(0).findViewById(R.id.location_et)).setText("1 Bund Road");
                    // Adding a third, empty row is why the form refuses JOB LOCATION a second
                    // time; the next step fills that row.
                    rows.getChildAt(0).findViewById(R.id.cs_local_add).performClick();
                }, () -> {
                    // A spot tapped on the map picker fills the address; the row keeps its city, Beijing,
                    // where the spot lies.
                    pickCity(controller, rows.getChildAt(1), 31);
                    // The location icon starts the map picker, which is built from the intent it
                    // fired, as the city list is.
                    rows.getChildAt(1).findViewById(R.id.cs_local_icon).performClick();
                    LocationSourceActivity map = Robolectric.buildActivity(LocationSourceActivity.class,
                            shadowOf(form).getNextStartedActivity()).setup().get();
                    map.onMapClick(new LatLng(39.9087, 116.4074));
                    ((EditText) map.findViewById(R.id.address_et)).setText("2 Chang'an Avenue");
                    // The map screen's bar button confirms the spot and address; the form sees
                    // them only after the pause and resume below.
                    map.findViewById(R.id.right_bar).performClick();
                    controller.pause().resume();
                }, () -> pick(fields[6], 3), () -> pick(fields[7], 2), () -> {
                    // The close date is set by confirming the date dialog without changing its
                    // date.
                    fields[8].performClick();
                    ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
                }, () -> description.setText("Leads the testing of our apps."));
    }

    /** The job form as the job list's "+" menu opens it. */
    static ActivityController<CreateJobActivity> openForm(HRMainActivity main) {
        // The first entry of the job list's menu is the one that starts the job form.
        menu(main).get(0).performClick();
        return Robolectric.buildActivity(CreateJobActivity.class, shadowOf(main).getNextStartedActivity()).setup();
    }

    static Job serverJob(int id) {
        // Reads the saved job back from the server through HrJobsTest.send, so the assertions
        // check stored values and not what the form shows.
        return send(Job.class, h -> LorrelinConnectionMananger.getClientJobDetail(id, null, h));
    }

    @Test
    public void createJobRefusesEachEmptyRequiredFieldThenSavesAndOpensTheJob() {
        HRMainActivity main = TestServer.hrMain().get();
        ActivityController<CreateJobActivity> controller = openForm(main);
        CreateJobActivity form = controller.get();
        String title = "QA Lead " + System.nanoTime();
        List<Runnable> steps = fill(controller, title);
        // With no premium company, the assessment field only toasts NO_ASSESSMENT_AVAILABLE, and
        // the assessment page stays hidden.
        form.findViewById(R.id.strengths_assessment).performClick();
        assertEquals(form.getString(R.string.NO_ASSESSMENT_AVAILABLE), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, form.findViewById(R.id.page4).getVisibility());
        View done = form.findViewById(R.id.right_bar);
        // Two presses step through the form's pages until the bar button reads DONE; from then on
        // a press submits.
        done.performClick();
        done.performClick();
        assertEquals(form.getString(R.string.DONE), ((TextView) done).getText().toString());
        // Each pass checks that the press refuses on REQUIRED[i] and then fills that field, so the
        // next press has to name the next field.
        for (int i = 0; i < REQUIRED.length; i++) {
            refused(done, required(REQUIRED[i]));
            steps.get(i).run();
        }
        // Every field is now filled, so this press saves; saving is asynchronous, hence the wait
        // for the form to finish.
        done.performClick();
        TestServer.waitFor(() -> form.isFinishing());
        Intent opened = shadowOf(form).getNextStartedActivity();
        assertEquals(JobViewActivity.class.getName(), opened.getComponent().getClassName());
        Job job = serverJob(opened.getIntExtra("job_id", 0));
        assertEquals(title, job.title);
        assertEquals("Leads the testing of our apps.", job.cn_description);
        // "F" and "3" are the codes saved for role row 0 and experience row 3 as picked in fill.
        assertEquals("F", job.role_type);
        assertEquals("3", job.experience);
        // Two locations are saved: the row filled with city 21 and the third row, filled through
        // the map picker.
        assertEquals(2, job.locations.size());
        assertEquals(21, job.locations.get(0).city);
        assertEquals("1 Bund Road", job.locations.get(0).address);
        assertEquals(31, job.locations.get(1).city);
        assertEquals("2 Chang'an Avenue", job.locations.get(1).address);
        // The new job has to show up in the job list of the HR main screen the form was opened
        // from.
        TestServer.waitFor(() -> rows(jobList(main)).contains(title));
    }

    @Test
    public void assessmentPageOnlyForPremiumCompaniesAndEachChoiceRequired() {
        HRMainActivity main = TestServer.hrMain().get();
        int companyId = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies.get(0).id;
        // Makes the user's first company premium; the finally block undoes this even when an
        // assertion fails.
        TestServer.get().setPremium(companyId, true);
        try {
            ActivityController<CreateJobActivity> controller = openForm(main);
            CreateJobActivity form = controller.get();
            // The assessment page appears only after the form learns that the company is premium,
            // which happens asynchronously.
            TestServer.waitFor(() -> form.findViewById(R.id.page4).getVisibility() == View.VISIBLE);
            String title = "Assessed " + System.nanoTime();
            fill(controller, title).forEach(Runnable::run);
            View strengths = form.findViewById(R.id.strengths_assessment);
            View type = form.findViewById(R.id.assessment_type);
            View problemSolving = form.findViewById(R.id.problem_solving_assessment);
            View done = form.findViewById(R.id.right_bar);
            // A third press is needed here because the assessment page adds a page before DONE.
            done.performClick();
            done.performClick();
            done.performClick();
            assertEquals(form.getString(R.string.DONE), ((TextView) done).getText().toString());
            // The three assessment choices are refused one at a time, in this order, each until it
            // is picked.
            refused(done, form.getString(R.string.ASSESSMENT_OPTION_VAIDATE_TIP));
            pick(strengths, 0);
            refused(done, form.getString(R.string.ASSESSMENT_TYPE_VAIDATE_TIP));
            pick(type, 0);
            refused(done, form.getString(R.string.ASSESSMENT_PROBLEM_VAIDATE_TIP));
            pick(problemSolving, 1);
            done.performClick();
            TestServer.waitFor(() -> form.isFinishing());
            Job job = serverJob(shadowOf(form).getNextStartedActivity().getIntExtra("job_id", 0));
            assertEquals(title, job.title);
            // Strengths row 0 is saved as 1, assessment type row 0 as 1, and problem-solving row 1
            // as 0.
            assertEquals(1, job.personality_required);
            assertEquals(1, job.personal_assessment_type);
            assertEquals(0, job.problem_solving_required);
            // Teamwork is never touched in this test, so MEDIUM is what the form saves when it is
            // left alone.
            assertEquals(JobTestAdapter.Type.MEDIUM.toString(), job.culture.teamwork);
        } finally {
            TestServer.get().setPremium(companyId, false);
        }
    }

    static JobViewActivity viewJob(Activity from, int id) {
        // The job id travels as the "job_id" extra, the same key the form's save passes on.
        JobViewActivity view = Robolectric.buildActivity(JobViewActivity.class,
                new Intent(from, JobViewActivity.class).putExtra("job_id", id)).setup().get();
        // The view loads the job asynchronously; a non-empty title means the load has finished.
        TestServer.waitFor(() -> ((TextView) view.findViewById(R.id.job_title)).getText().length() > 0);
        return view;
    }

    @Test
    public void editJobFromItsViewKeepsFixedFieldsRefusesEmptyNameAndSaves() {
        HRMainActivity main = TestServer.hrMain().get();
        // The close date is 30 days ahead, in LocalDate's ISO form.
        Job job = createJob("Editable " + System.nanoTime(), LocalDate.now().plusDays(30).toString());
        JobViewActivity view = viewJob(main, job.id);
        // The view's bar button starts the form for a result, so the view can learn the edit was
        // saved.
        view.findViewById(R.id.right_bar).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(view).getNextStartedActivityForResult();
        CreateJobActivity form = Robolectric.buildActivity(CreateJobActivity.class, edit.intent).setup().get();
        EditText en = form.findViewById(R.id.english_name);
        assertEquals(job.title, en.getText().toString());
        // In edit mode, role type and resume type open no picker, so the latest dialog stays the
        // one from before.
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.role_type).performClick();
        form.findViewById(R.id.resume_type).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());

        en.setText("");
        View done = form.findViewById(R.id.right_bar);
        // Two presses reach DONE before the empty English name is refused.
        done.performClick();
        done.performClick();
        refused(done, required("JOB NAME(ENGLISH)"));
        String edited = "Edited " + System.nanoTime();
        en.setText(edited);
        done.performClick();
        TestServer.waitFor(() -> form.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Job saved = serverJob(job.id);
        assertEquals(edited, saved.title);
        // The saved job keeps its first location's id, so the edit updates that location instead
        // of replacing it.
        assertEquals(job.locations.get(0).id, saved.locations.get(0).id);
        // Hands the form's result back to the view, which then reloads and shows the edited title.
        shadowOf(view).receiveResult(edit.intent, Activity.RESULT_OK, shadowOf(form).getResultIntent());
        TestServer.waitFor(() -> edited.equals(((TextView) view.findViewById(R.id.job_title)).getText().toString()));

        // The seeded Android job's business area is picked in its city and district when its form is opened.
        JobViewActivity android = viewJob(main, QrJobsTest.androidJob(main));
        android.findViewById(R.id.right_bar).performClick();
        CreateJobActivity areas = Robolectric.buildActivity(CreateJobActivity.class,
                shadowOf(android).getNextStartedActivityForResult().intent).setup().get();
        areas.findViewById(R.id.create_job_cbd).performClick();
        Intent cbd = shadowOf(areas).getNextStartedActivityForResult().intent;
        Activity picker = Robolectric.buildActivity(CBDListActivity.class, cbd).setup().get();
        // CBD_COUNT_ALL_FORMAT_STRING filled with 1, 1 and 1 must match the header text, so the
        // picker opens with the job's business area already chosen.
        assertEquals(String.format(picker.getString(R.string.CBD_COUNT_ALL_FORMAT_STRING), 1, 1, 1),
                ((TextView) picker.findViewById(R.id.cbd_select_city_region_area)).getText().toString());

        // A city whose areas are still loading when the picker is left opens no popup over it.
        HashMap<Integer, Object> cache = new HashMap<Integer, Object>();
        // An empty cache under KEY_CBD_CACHE makes the next picker fetch the areas of the tapped
        // city.
        LorrelinApplication.save("KEY_CBD_CACHE", cache);
        Activity left = Robolectric.buildActivity(CBDListActivity.class, cbd).setup().get();
        Dialog shown = ShadowDialog.getLatestDialog();
        ((ListView) left.findViewById(R.id.country_lvcountry)).performItemClick(null, 0, 0);
        left.onBackPressed();
        // The cache fills only when the fetch started by the tap completes, which happens after
        // the picker has been left.
        TestServer.waitFor(() -> !cache.isEmpty());
        // The same dialog is still the latest, so no area popup opened over the left picker.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void jobViewShowsTheJobItsApplicantsAndItsShareSheetAndQrCode() {
        HRMainActivity main = TestServer.hrMain().get();
        String close = LocalDate.now().plusDays(20).toString();
        Job job = createJob("Viewable " + System.nanoTime(), close);
        JobViewActivity view = viewJob(main, job.id);
        assertEquals(job.title, ((TextView) view.findViewById(R.id.job_title)).getText().toString());
        assertEquals(close, ((TextView) view.findViewById(R.id.close_date)).getText().toString());
        // Salary, location and description are the values that HrJobsTest.createJob saves with the
        // job.
        assertEquals("3K-5K", ((TextView) view.findViewById(R.id.salary)).getText().toString());
        assertEquals("9 Test Road", ((TextView) view.findViewById(R.id.job_locations)).getText().toString());
        assertEquals("About " + job.title, ((TextView) view.findViewById(R.id.content_tv)).getText().toString());
        TextView applicants = view.findViewById(R.id.applicants_btn);
        // The applicant count is loaded asynchronously and appended to the button label; a new job
        // has 0.
        TestServer.waitFor(() -> applicants.getText().toString().equals(view.getString(R.string.NAV_JOB_APPLICANT) + " (0)"));
        applicants.performClick();
        Intent list = shadowOf(view).getNextStartedActivity();
        assertEquals(CandidatesListActivity.class.getName(), list.getComponent().getClassName());
        // The applicants list is opened for this job, by its id.
        assertEquals(job.id, list.getIntExtra("job_id", 0));

        view.findViewById(R.id.share_btn).performClick();
        // The share button shows a SharePopView and the QR button a QRDialog, each as the latest
        // dialog and showing.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SharePopView);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        view.findViewById(R.id.qr_code_btn).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof QRDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
