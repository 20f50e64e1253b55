/*
 * Drives the candidate résumé screens under Robolectric against a shared test server. Before each
 * test, the seeded candidate is logged in and walked from the launcher to the résumé overview.
 * Section screens are opened by tapping overview rows, and their forms are filled through small
 * view helpers. Each next screen is built from the intent the previous screen recorded, passed
 * through open and start, so a wrong navigation fails at once on the class check. Outcomes are
 * checked on screen and by fetching the résumé JSON straight from the server with the app's
 * cookies. Saves are awaited by polling TestServer.waitFor until the form finishes.
 */
package lorrelin.proto.com.activity.resume;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Scanner;
import java.util.function.Consumer;

import lorrelin.proto.com.LorrelinMainActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.activity.LoginActivity;
import lorrelin.proto.com.activity.hr.CandidateJobsTest;
import lorrelin.proto.com.activity.hr.CandidatesListActivity;
import lorrelin.proto.com.activity.search.JobDetailTest;
import lorrelin.proto.com.connection.LorrelinHttpClient;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.sortlistview.SortListActivity;
import lorrelin.proto.com.utils.BitmapBase64;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.wheelview.WheelView;

import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.cookie.Cookie;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The résumé of the seeded candidate, reached as the app reaches it (launcher -> candidate
 * main -> my page -> résumé), and those of candidates who sign up in the app. Other tests here may
 * follow on the seeded candidate, so the tests delete the entries they add and put back the values
 * the completeness bar counts.
 */
@RunWith(RobolectricTestRunner.class)
public class ResumeTest {

    static {
        // Calls TestServer.get() once when the class loads, ahead of every @Before and test;
        // server() later asks the same method for its base URL.
        TestServer.get();
    }

    /**
     * Controller of the résumé overview, rebuilt for each test and reassigned per new candidate.
     * Calling pause().resume() on it brings the overview back to front before a test waits for
     * fresh values.
     */
    private ActivityController<ResumeMainActivity> overview;

    @Before
    public void openResume() {
        // Login comes before the launcher intent is built, so the app starts with the candidate's
        // session already in place.
        TestServer.loginCandidate();
        overview = openResume(start(LorrelinMainActivity.class, TestServer.launch(null)).get());
        // The name field fills only once the résumé has loaded; tests read the overview right away
        // and rely on this wait.
        TestServer.waitFor(() -> text(overview.get(), R.id.name).length() > 0);
    }

    /** The résumé overview, my page's first row. */
    private static ActivityController<ResumeMainActivity> openResume(Activity home) {
        // The home item brings up my page, whose menu list lives in the fragment with id
        // fragement_main.
        home.findViewById(R.id.home_item).performClick();
        ListView menu = (ListView) home.getFragmentManager().findFragmentById(R.id.fragement_main).getView()
                .findViewById(R.id.list_view);
        // Row 0 of the menu is the résumé entry; open then asserts that ResumeMainActivity was the
        // screen started.
        shadowOf(menu).performItemClick(0);
        return open(ResumeMainActivity.class, home);
    }

    /** Two candidates who sign up in the app each meet and edit their own résumé, which HR sees under their names. */
    @Test
    public void newCandidatesKeepTheirOwnResume() throws Exception {
        String[] names = {"Ana Sun", "Bo Wen"};
        for (String name : names) {
            // A fresh address on every run, e.g. "Ana Sun" becomes "Ana.Sun" followed by the
            // nanoTime digits and "@lorrelin.test", so sign-up never meets an existing account.
            String email = name.replace(' ', '.') + System.nanoTime() + "@lorrelin.test";
            // Set inside the loop, so the second sign-up starts with the flag set just as the
            // first does.
            SharedPreferencesHelper.saveIsGuide(RuntimeEnvironment.getApplication(), true);
            Activity home = JobDetailTest.signUp(Robolectric.buildActivity(LoginActivity.class).setup().get(), email).get();
            overview = openResume(home);
            // Waiting for the stored basic profile to hold the new email ensures the overview
            // shows the new account and not the seeded candidate's résumé.
            TestServer.waitFor(() -> SharedPreferencesHelper.getBasicProfile(overview.get()).contains(email));
            assertEquals("", text(overview.get(), R.id.name));
            // A new résumé has no home or current place, so the personal profile asks for them.
            PersonalProfileActivity personal = section(1, PersonalProfileActivity.class).get();
            click(personal, R.id.salutation_et);
            choose(0);
            click(personal, R.id.right_bar);
            refused(personal, "HOEM COUNTRY/REGION is a");
            // Name and mobile are enough for the basic profile to save, and the name then shows on
            // the overview after it comes back to front.
            BasicProfileActivity form = section(0, BasicProfileActivity.class).get();
            type(form, R.id.legal_name_et, name);
            type(form, R.id.mobile_et, "13911112222");
            saved(form);
            overview.pause().resume();
            TestServer.waitFor(() -> text(overview.get(), R.id.name).equals(name));

            // Applying to a job opens the résumé preview; sending from it waits until the preview
            // finishes.
            Activity detail = JobDetailTest.detail(JobDetailTest.allJobs(home), "Sales Manager");
            click(detail, R.id.ask_btn);
            ResumePreviewActivity preview = open(ResumePreviewActivity.class, detail).get();
            TestServer.waitFor(() -> text(preview, R.id.name).equals(name));
            saved(preview, R.id.send_item);
        }
        // After both loops, the HR side lists the job's applicants, and each candidate is looked
        // up there by name.
        CandidatesListActivity applicants = CandidateJobsTest.openApplicants(TestServer.hrMain().get(), "Sales Manager");
        for (String name : names) {
            CandidateJobsTest.row(applicants, name);
        }
        CandidateJobsTest.closeAll();
    }

    @Test
    public void overviewAndCompleteness() {
        ResumeMainActivity main = overview.get();
        assertEquals("Wei Li", text(main, R.id.name));
        assertTrue(text(main, R.id.info).endsWith(" | Shanghai"));
        assertEquals("Bachelor", text(main, R.id.location));
        assertEquals("Android Engineer", text(main, R.id.applied_position));
        // Education, work and language 45, basic profile 15, personal profile 15, no intern or additional.
        assertEquals(75, ((SeekBar) main.findViewById(R.id.seekBar)).getProgress());
        ListView sections = (ListView) main.findViewById(R.id.list_view);
        // Rows 2 and 3 show the first school and company as their tips.
        assertEquals("Fudan University", text(row(sections, 2), R.id.tips));
        assertEquals("Harbor Apps Ltd.", text(row(sections, 3), R.id.tips));
        Class<?>[] screens = {BasicProfileActivity.class, PersonalProfileActivity.class,
                ResumeEducationActivity.class, WorkExperienceActivity.class, InternExperienceActivity.class,
                LanguagesActivity.class, AdditionalActivity.class};
        assertEquals(screens.length, sections.getCount());
        // getNextStartedActivity consumes the recorded intent, so each iteration sees only the
        // screen its own click started.
        for (int i = 0; i < screens.length; i++) {
            shadowOf(sections).performItemClick(i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void changePhotoFromTheGallery() throws Exception {
        ResumeMainActivity main = overview.get();
        click(main, R.id.icon);
        // The icon opens a dialog, and its photo_album choice starts a pick request for a result.
        click(ShadowDialog.getLatestDialog(), R.id.photo_album);
        Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        // The picked image is returned as a content URI; the overview answers by starting a crop
        // request.
        shadowOf(main).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop asks for a 300-pixel-wide output, so the returned bitmap is 300 by 300 to
        // match.
        assertEquals(300, crop.getIntExtra("outputX", 0));
        Bitmap cropped = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        // The photo path on the server changes only after the upload, so this wait also covers the
        // network round trip.
        TestServer.waitFor(() -> server().optString("photo").endsWith("/my_photo.jpg"));
        // The overview shows the very bitmap instance the crop returned, not a decoded copy.
        assertSame(cropped, ((BitmapDrawable) ((ImageView) main.findViewById(R.id.icon)).getDrawable()).getBitmap());
        // Downloading from IMAGE_URL plus the stored path and comparing bytes checks that the
        // server holds exactly what BitmapBase64.bitmapToBytes made of the crop.
        try (InputStream served = new URL(LorrelinHttpClient.IMAGE_URL + server().getString("photo")).openStream()) {
            assertArrayEquals(BitmapBase64.bitmapToBytes(cropped), served.readAllBytes());
        }
    }

    @Test
    public void preview() {
        // On the overview the right bar opens the preview, not a save.
        click(overview.get(), R.id.right_bar);
        ResumePreviewActivity preview = open(ResumePreviewActivity.class, overview.get()).get();
        assertEquals("Wei Li", text(preview, R.id.name));
        // Each preview block is checked for one seeded value from its own section.
        assertTrue(text(preview, R.id.basic_profile).contains("13800000000"));
        assertTrue(text(preview, R.id.personal_profile).contains("China"));
        assertTrue(text(preview, R.id.education).contains("Fudan University"));
        assertTrue(text(preview, R.id.experience).contains("Harbor Apps Ltd."));
        assertTrue(text(preview, R.id.language).contains("English"));
    }

    @Test
    public void basicProfile() throws Exception {
        // The seeded mobile is kept so it can be written back at the end.
        String mobile = server().getJSONObject("basic_profile").getString("mobile");
        BasicProfileActivity form = section(0, BasicProfileActivity.class).get();
        assertEquals("Wei Li", text(form, R.id.legal_name_et));
        assertEquals(mobile, text(form, R.id.mobile_et));
        String email = text(form, R.id.email_et);
        // A name of only a space is refused as missing, so blank input counts as empty.
        type(form, R.id.legal_name_et, " ");
        refused(form, "LEGAL NAME is a");
        type(form, R.id.legal_name_et, "Wei Li");
        type(form, R.id.email_et, "");
        refused(form, "EMAIL is a");
        // A syntactically incomplete address gets the format message rather than the missing one.
        type(form, R.id.email_et, "wei.li@");
        refused(form, "EMAIL field");
        type(form, R.id.email_et, email);
        type(form, R.id.mobile_et, "");
        refused(form, "MOBILE is a");
        // A five-digit number is refused on format; the eleven-digit one below is accepted.
        type(form, R.id.mobile_et, "12345");
        refused(form, "MOBILE field");
        type(form, R.id.mobile_et, "13911112222");
        saved(form);
        assertEquals("13911112222", server().getJSONObject("basic_profile").getString("mobile"));

        // Put the number back, this time through back and "Save changes?".
        overview.pause().resume();
        // Waiting for the stored profile to hold the new number makes the reopened form start from
        // the saved value.
        TestServer.waitFor(() -> SharedPreferencesHelper.getBasicProfile(overview.get()).contains("13911112222"));
        form = section(0, BasicProfileActivity.class).get();
        type(form, R.id.mobile_et, mobile);
        // Back with an unsaved change asks "Save changes?", and confirming saves and closes the
        // form.
        click(form, R.id.left_bar);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Save changes?", text(ask, R.id.title));
        click(ask, R.id.confirm);
        TestServer.waitFor(form::isFinishing);
        assertEquals(mobile, server().getJSONObject("basic_profile").getString("mobile"));
    }

    @Test
    public void personalProfile() throws Exception {
        // The controller is kept because pick needs it to bring the form back to front after each
        // list.
        ActivityController<PersonalProfileActivity> form = section(1, PersonalProfileActivity.class);
        PersonalProfileActivity profile = form.get();
        click(profile, R.id.cs_country_et);
        pick(form, "China");
        click(profile, R.id.right_bar);
        // A home country alone still fails the home-place check.
        refused(profile, "HOEM COUNTRY/REGION is a");
        click(profile, R.id.cs_province_et);
        pick(form, "Shanghai");
        // Country and province are still not enough; the home city is needed too.
        refused(profile, "HOEM COUNTRY/REGION is a");
        click(profile, R.id.cs_city_et);
        pick(form, "Shanghai");
        click(profile, R.id.cl_country_et);
        pick(form, "China");
        // With the home place complete, the check moves on to the current location.
        refused(profile, "CURRENT LOCATION is a");
        click(profile, R.id.cl_province_et);
        pick(form, "Shanghai");
        click(profile, R.id.cl_city_et);
        pick(form, "Shanghai");
        type(profile, R.id.address_other_et, "Room 1201");
        saved(profile);
        JSONObject personal = server().getJSONObject("personal_profile");
        assertEquals("Room 1201", personal.getString("address2"));
        // The same city was picked for home and current place, so both fields hold the same id.
        assertEquals(21, personal.getInt("world_hukou_city"));
        assertEquals(21, personal.getInt("world_city"));
    }

    @Test
    public void chatToolsAndSocialNetworks() throws Exception {
        PersonalProfileActivity profile = section(1, PersonalProfileActivity.class).get();
        click(profile, R.id.social_networks);
        // Key 0 with a link adds one social-network entry.
        editPairs(profile, SocialNetworkActivity.class, 0, "https://social.example/wei");
        click(profile, R.id.right_bar);
        saved(profile);
        // Reopened with no chat tools yet, the form still shows the saved links.
        overview.pause().resume();
        TestServer.waitFor(() -> SharedPreferencesHelper.getPersonalProfile(overview.get()).contains("social.example"));
        profile = section(1, PersonalProfileActivity.class).get();
        assertTrue(text(profile, R.id.social_networks).contains("social.example/wei"));
        click(profile, R.id.chat_id);
        // Key 7 on the chat-tool list is the one the form then labels QQ, with a full-width colon
        // before the value.
        editPairs(profile, ChatToolsActivity.class, 7, "12345");
        assertEquals("QQ：12345", text(profile, R.id.chat_id));
        click(profile, R.id.right_bar);
        saved(profile);
        JSONObject personal = server().getJSONObject("personal_profile");
        // chat_tools is itself a JSON string, holding an array of values under each tool's key.
        assertEquals("12345", new JSONObject(personal.getString("chat_tools")).getJSONArray("qq").getString(0));
        assertTrue(personal.getString("social_net_works").contains("social.example"));
    }

    @Test
    public void education() throws Exception {
        // Education sits at overview row 2. The add step walks every refusal in order, and each
        // entry is saved with GPA 3.8 and then edited to 3.9.
        addEditDelete(2, ResumeEducationActivity.class, EducationWriteActivity.class, "education", "Peking University",
                form -> {
                    EducationWriteActivity f = form.get();
                    refused(f, "EDUCATION LEVEL is a");
                    click(f, R.id.degree_tv);
                    choose(5);
                    refused(f, "SCHOOL LEVEL is a");
                    click(f, R.id.school_tv);
                    pick(form, "Peking University");
                    refused(f, "MAJOR is a");
                    click(f, R.id.major_tv);
                    pick(form, "Finance");
                    refused(f, "START DATE is a");
                    // The start year is moved three years back from the wheel's initial year.
                    date(f, R.id.start_date_tv, 3);
                    type(f, R.id.gpa_et, "4.5");
                    // 4.5 exceeds the 4.0 limit and is refused; 3.8 is the value the server is
                    // then checked for.
                    refused(f, "GPA score must be 4.0 or lower.");
                    type(f, R.id.gpa_et, "3.8");
                }, form -> type(form.get(), R.id.gpa_et, "3.9"), "gpa", "3.8", "3.9");
    }

    @Test
    public void workExperience() throws Exception {
        // Work experience uses every refusal step of fillWork.
        addEditDelete(3, WorkExperienceActivity.class, WorkWriteActivity.class, "work_experience", "Test Works",
                form -> fillWork(form, text -> refused(form.get(), text)),
                form -> type(form.get(), R.id.job_et, "Lead Tester"), "job_title", "Tester", "Lead Tester");
    }

    @Test
    public void internExperience() throws Exception {
        // Intern experience shares the work form, but its refusal consumer does nothing, so only
        // the filling is reused.
        addEditDelete(4, InternExperienceActivity.class, WorkWriteActivity.class, "intern_experience", "Test Works",
                form -> fillWork(form, text -> { }),
                form -> type(form.get(), R.id.job_et, "Lead Tester"), "job_title", "Tester", "Lead Tester");
    }

    @Test
    public void languages() throws Exception {
        addEditDelete(5, LanguagesActivity.class, LanguagesWriteActivity.class, "language", "English",
                form -> {
                    LanguagesWriteActivity f = form.get();
                    refused(f, "LANGUAGE is a");
                    click(f, R.id.language_tv);
                    // The language chosen at position 3 hides the certificate fields, and the one
                    // at position 2 shows them, including the TOEFL field.
                    choose(3);
                    assertEquals(View.GONE, f.findViewById(R.id.cer_layout).getVisibility());
                    click(f, R.id.language_tv);
                    choose(2);
                    assertEquals(View.VISIBLE, f.findViewById(R.id.cer_layout).getVisibility());
                    type(f, R.id.toefl_et, "100");
                    // A score alone is not enough; a level must still be chosen.
                    refused(f, "LEVEL is a");
                    click(f, R.id.level_tv);
                    choose(1);
                }, form -> type(form.get(), R.id.toefl_et, "105"), "toefl", "100", "105");
    }

    @Test
    public void additionalInfo() throws Exception {
        // Captured before the change, and final, so the waiting lambda can compare against it.
        final SeekBar bar = (SeekBar) overview.get().findViewById(R.id.seekBar);
        final int before = bar.getProgress();
        AdditionalActivity form = section(6, AdditionalActivity.class).get();
        type(form, R.id.hobbies_et, "Chess");
        saved(form);
        assertEquals("Chess", server().getJSONObject("additional").getString("hobbies"));
        overview.pause().resume();
        // Hobbies alone add 3 to the completeness bar.
        TestServer.waitFor(() -> bar.getProgress() == before + 3);

        form = section(6, AdditionalActivity.class).get();
        // Emptying hobbies through back and "Save changes?" stores an empty string on the server,
        // not a missing field.
        type(form, R.id.hobbies_et, "");
        click(form, R.id.left_bar);
        click(ShadowDialog.getLatestDialog(), R.id.confirm);
        TestServer.waitFor(form::isFinishing);
        assertEquals("", server().getJSONObject("additional").getString("hobbies"));
    }

    /**
     * Adds two like entries on the section list of overview row `row`, checks the server holds
     * `added` under `key` and the list shows `title`, deletes the first by its row's delete button,
     * edits the second, which a tap on the same row opens, to `edited`, then deletes it too.
     */
    private <L extends Activity, F extends Activity> void addEditDelete(int row, Class<L> listScreen,
            Class<F> formScreen, String part, String title, Consumer<ActivityController<F>> add,
            Consumer<ActivityController<F>> edit, String key, String added, String edited) throws Exception {
        // Existing entries are counted first, so the indexes below work whether or not the section
        // already held data.
        final int before = server().getJSONArray(part).length();
        ActivityController<L> list = section(row, listScreen);
        // Two entries are added through the list's right bar, each filled by the caller's add step
        // and saved.
        for (int i = 0; i < 2; i++) {
            click(list.get(), R.id.right_bar);
            ActivityController<F> adding = open(formScreen, list.get());
            add.accept(adding);
            saved(adding.get());
        }
        JSONArray entries = server().getJSONArray(part);
        assertEquals(before + 2, entries.length());
        // New entries are appended, so the second add sits at index before + 1. For example, with
        // before = 1 the adds land at 1 and 2. Its pk is kept to prove the later edit updates in
        // place.
        int pk = entries.getJSONObject(before + 1).getInt("pk");
        assertEquals(added, entries.getJSONObject(before + 1).getString(key));

        // Bringing the list back to front reloads it with both new rows.
        list.pause().resume();
        final ListView rows = (ListView) list.get().findViewById(R.id.list_view);
        assertEquals(title, text(row(rows, before), R.id.title_text));
        // Deleting the first added row leaves the second at position before once the count drops.
        click(row(rows, before), R.id.delete_btn);
        TestServer.waitFor(() -> rows.getAdapter().getCount() == before + 1);
        View front = row(rows, before);
        // A down and up pair, 20 ms apart at the row's centre, taps it through the list's own
        // touch handling, which opens the edit form.
        float x = front.getLeft() + front.getWidth() / 2f, y = front.getTop() + front.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        ActivityController<F> form = open(formScreen, list.get());
        edit.accept(form);
        saved(form.get());
        assertEquals(edited, server().getJSONArray(part).getJSONObject(before).getString(key));
        // Same pk and the edited value at the same index mean the edit replaced the entry rather
        // than adding one.
        assertEquals(pk, server().getJSONArray(part).getJSONObject(before).getInt("pk"));

        list.pause().resume();
        final ListView shown = (ListView) list.get().findViewById(R.id.list_view);
        click(row(shown, before), R.id.delete_btn);
        // After the second delete, the list and the server are back to the starting count.
        TestServer.waitFor(() -> shown.getAdapter().getCount() == before);
        assertEquals(before, server().getJSONArray(part).length());
    }

    /** Fills the work form in order, calling refusal with the message that Save shows before each step. */
    private static void fillWork(ActivityController<WorkWriteActivity> form, Consumer<String> refusal) {
        WorkWriteActivity f = form.get();
        // The order matters: each refusal message belongs to the first field still empty at that
        // point.
        refusal.accept("COMPANY NAME is a");
        type(f, R.id.company_et, "Test Works");
        refusal.accept("JOB NAME is a");
        type(f, R.id.job_et, "Tester");
        refusal.accept("INDUSTRY is a");
        click(f, R.id.industry_tv);
        pick(form, "Finance");
        refusal.accept("COUNTRY is a");
        click(f, R.id.conutry_tv);
        pick(form, "China");
        refusal.accept("PROVINCE is a");
        click(f, R.id.province_tv);
        pick(form, "Beijing");
        refusal.accept("CITY is a");
        click(f, R.id.city_tv);
        pick(form, "Beijing");
        refusal.accept("START DATE is a");
        // The end date is one year back and the start zero years back, so the end comes first and
        // is refused. Moving the start two years back puts it before the end, e.g. a start of Y-2
        // against an end of Y-1.
        date(f, R.id.start_date_tv, 0);
        date(f, R.id.end_date_tv, 1);
        refusal.accept("END DATE must be greater than START DATE");
        date(f, R.id.start_date_tv, 2);
    }

    /** Adds one row on the chat-tool or social-network screen the tap opened and hands its result back. */
    private static void editPairs(Activity profile, Class<? extends Activity> screen, int key, String value) {
        // The tap on the profile started the screen for a result, and this call consumes that
        // recorded request.
        Intent request = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), request.getComponent().getClassName());
        // Built from the same intent, so the screen sees whatever extras the profile sent.
        Activity pairs = Robolectric.buildActivity(screen, request).setup().get();
        click(pairs, R.id.add_btn);
        // Child 0 is the row just added only while the screen opens with no rows, as it does on
        // both calls here.
        View pair = ((ViewGroup) pairs.findViewById(R.id.chat_view)).getChildAt(0);
        click(pair, R.id.chat_key);
        choose(key);
        type(pair, R.id.chat_value, value);
        click(pairs, R.id.right_bar);
        assertTrue(pairs.isFinishing());
        // The pairs screen's result code and intent are handed back to the profile, as
        // onActivityResult would receive them.
        shadowOf(profile).receiveResult(request, shadowOf(pairs).getResultCode(), shadowOf(pairs).getResultIntent());
    }

    /** Opens overview row `row` and the screen it leads to. */
    private <T extends Activity> ActivityController<T> section(int row, Class<T> screen) {
        shadowOf((ListView) overview.get().findViewById(R.id.list_view)).performItemClick(row);
        return open(screen, overview.get());
    }

    private static <T extends Activity> ActivityController<T> open(Class<T> screen, Activity from) {
        // TestServer.next yields the intent the given activity started last.
        return start(screen, TestServer.next(from));
    }

    private static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        // The class check runs before building, so a different destination fails here rather than
        // later. setup() takes the new screen through create, start and resume.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** Picks the named entry in the letter-indexed list just opened; the form reads it once back in front. */
    private static void pick(ActivityController<?> form, String name) {
        // The list screen is started from the form's own recorded intent.
        ListView list = (ListView) open(SortListActivity.class, form.get()).get().findViewById(R.id.country_lvcountry);
        for (int i = 0; i < list.getCount(); i++) {
            // Names are matched exactly against each Location; the first match is clicked.
            if (((Location) list.getItemAtPosition(i)).getName().equals(name)) {
                shadowOf(list).performItemClick(i);
                form.pause().resume();
                return;
            }
        }
        // A name missing from the list fails the test with the text "no " and the name.
        throw new AssertionError("no " + name);
    }

    /** Turns the year wheel of the date picker the tap opened back by yearsBack, and confirms. */
    private static void date(Activity form, int id, int yearsBack) {
        click(form, id);
        Dialog picker = ShadowDialog.getLatestDialog();
        WheelView year = (WheelView) picker.findViewById(R.id.year);
        // The year wheel moves down from its current item, so yearsBack = 0 keeps the preset year.
        year.setCurrentItem(year.getCurrentItem() - yearsBack);
        click(picker, R.id.confirm);
    }

    /** Taps row `position` of the list dialog just opened. */
    private static void choose(int position) {
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(position);
    }

    private static void refused(Activity form, String message) {
        // Clearing toasts first means the toast read below can only come from this Save.
        ShadowToast.reset();
        click(form, R.id.right_bar);
        // The toast text doubles as the failure message, and a prefix such as "MAJOR is a" is
        // enough to match.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(message));
        // A refused save must leave the form open.
        assertFalse(form.isFinishing());
    }

    /** Saves the form and waits for it to close, which it does once the server took the change. */
    private static void saved(Activity form) {
        saved(form, R.id.right_bar);
    }

    private static void saved(Activity form, int button) {
        click(form, button);
        // Any button that closes the form once the server accepts the change can be awaited this
        // way.
        TestServer.waitFor(form::isFinishing);
    }

    private static View row(ListView list, int position) {
        // Idling the main looper lets pending adapter changes be laid out before children are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts only visible children, so the first visible position is subtracted.
        // For example, position 3 with first visible 1 gives child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The résumé the server now holds for the signed-in candidate, asked with the app's session. */
    private static JSONObject server() {
        try {
            URLConnection c = new URL(TestServer.get().baseUrl() + "resume/v1/candidate/resume/").openConnection();
            // The app's stored cookies are copied into the request, so the server answers as the
            // logged-in candidate.
            for (Cookie cookie : new PersistentCookieStore(RuntimeEnvironment.getApplication()).getCookies()) {
                c.addRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
            }
            try (InputStream in = c.getInputStream()) {
                // The \A delimiter reads the whole stream as one token; only the "data" object is
                // returned.
                return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONObject("data");
            }
        } catch (Exception e) {
            // Any failure is rethrown as an AssertionError, so callers and lambdas fail the test
            // without handling checked exceptions.
            throw new AssertionError(e);
        }
    }

    private static void click(Object within, int id) {
        find(within, id).performClick();
    }

    /**
     * The text is set directly, with no key events, so it skips any input filters that react only
     * to typing.
     */
    private static void type(Object within, int id, String text) {
        ((TextView) find(within, id)).setText(text);
    }

    private static String text(Object within, int id) {
        return ((TextView) find(within, id)).getText().toString();
    }

    private static View find(Object within, int id) {
        // Activities, dialogs and views are each searched by id; any other object fails on the
        // cast to View.
        return within instanceof Activity ? ((Activity) within).findViewById(id)
                : within instanceof Dialog ? ((Dialog) within).findViewById(id) : ((View) within).findViewById(id);
    }
}
