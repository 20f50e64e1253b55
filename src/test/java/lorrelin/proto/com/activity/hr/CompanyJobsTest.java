/*
 * Drives the HR screens under Robolectric against the server TestServer provides. Each test opens
 * HR main, either for the account TestServer.hrMain() signs in with no arguments or for one made
 * by registerHr, reaches a screen through the Manage tab or an intent another screen started,
 * fills views, taps right_bar and waits with TestServer.waitFor for the round trip or for the
 * screen to finish. Started intents must be taken in the order screens start them. Results are
 * checked on reloaded screens, on the server's copy of the company, or on objects
 * LorrelinApplication caches.
 */
package lorrelin.proto.com.activity.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.UUID;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.activity.search.DetailCompanyActivity;
import lorrelin.proto.com.activity.setting.SettingActivity;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.CompanyAccount;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.model.RecruiterInfo;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.sortlistview.SortListActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A1-A6 and the HR Manage tab: company, accounts and my profile, from HR main on. */
@RunWith(RobolectricTestRunner.class)
public class CompanyJobsTest {

    /**
     * Shared by registerHr and the hrMain(email, PASSWORD) logins, so a freshly registered account
     * can sign in with the same value it was created with.
     */
    private static final String PASSWORD = "pw123456";

    static {
        // Runs once when the class loads, ahead of every test and helper that sends requests.
        TestServer.get();
    }

    /** Logos and photos load from the product's own image hosts, which tests must not reach. */
    @Before
    public void denyImageDownloads() {
        // The flag lives on the shared ImageLoader singleton, so it would leak into later tests
        // without the reset below.
        ImageLoader.getInstance().denyNetworkDownloads(true);
    }

    @After
    public void allowImageDownloads() {
        ImageLoader.getInstance().denyNetworkDownloads(false);
    }

    /** Waits until the view shows a picture the image loader fetched, in place of its own resource. */
    static void downloaded(ImageView view) {
        // Robolectric reports -1 as the creating resource id for a drawable not built from a
        // resource, so a placeholder set from resources keeps the wait going, as does a null
        // drawable.
        TestServer.waitFor(() -> view.getDrawable() != null && shadowOf(view.getDrawable()).getCreatedFromResId() == -1);
    }

    /**
     * Works for EditText fields too, since EditText extends TextView; reads the text as the field
     * holds it now.
     */
    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly with no key events; the screens read the field's content when
     * right_bar is tapped.
     */
    static void type(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Fails on the spot if the captured intent targets another screen, rather than building the
     * wrong activity; setup() takes the new activity through create, start and resume.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Taps a row of the Manage tab and returns the screen it starts. */
    static Intent manage(HRMainActivity main, int row) {
        // Taps the Manage item every time, so the helper works whether or not the tab is already
        // showing.
        main.findViewById(R.id.manage_item).performClick();
        main.getFragmentManager().findFragmentById(R.id.fragement_manage).getView().findViewById(row).performClick();
        // getNextStartedActivity hands back, and removes, the oldest started intent not yet taken,
        // so any intent a test leaves untaken would be returned here instead.
        return shadowOf(main).getNextStartedActivity();
    }

    /** A new HR account whose company has no profile yet; returns its e-mail address. */
    static String registerHr() {
        // A random eight-character UUID prefix gives a new address on each run, so registering
        // never collides with an account from an earlier run against the same server.
        String email = "hr-" + UUID.randomUUID().toString().substring(0, 8) + "@lorrelin.test";
        HashMap<String, String> form = new HashMap<String, String>();
        form.put("email_address", email);
        form.put("password", PASSWORD);
        form.put("first_name", "Nora");
        form.put("last_name", "Lane");
        // A one-element array acts as a flag the anonymous handler can set, since it may only
        // capture effectively final locals.
        boolean[] done = new boolean[1];
        LorrelinConnectionMananger.hrRegister(form, new GsonHttpResponseHandler(null) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse response) {
                // Only onSuccess sets the flag, so the wait below ends only after the server
                // accepts the registration.
                done[0] = true;
            }
        });
        TestServer.waitFor(() -> done[0]);
        return email;
    }

    /** The user's company as the server now holds it. */
    static Company serverCompany() {
        // Uses the id of the first company in the cached UserInfo, the one a new HR account gets
        // and fills in through the company form.
        int id = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies.get(0).id;
        Company[] company = new Company[1];
        LorrelinConnectionMananger.getClientCompanies(id, new GsonHttpResponseHandler<Company>(Company.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<Company> response) {
                company[0] = response.data;
            }
        });
        // The request is asynchronous; the wait ends once a response has put non-null data in the
        // array.
        TestServer.waitFor(() -> company[0] != null);
        return company[0];
    }

    /** Picks the named row on the SortListActivity the field opens; the form reads it on resume. */
    static void pick(ActivityController<CreateCompanyActivity> form, int field, String name) {
        form.get().findViewById(field).performClick();
        // The field click starts a SortListActivity, which is built from that captured intent.
        SortListActivity list = start(SortListActivity.class, shadowOf(form.get()).getNextStartedActivity()).get();
        ListView rows = list.findViewById(R.id.country_lvcountry);
        // Clicks every row whose name matches; with no match nothing is clicked and the finishing
        // check below fails.
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            if (((Location) rows.getAdapter().getItem(i)).getName().equals(name)) {
                rows.performItemClick(null, i, i);
            }
        }
        assertTrue(list.isFinishing());
        // Cycling the controller runs the form's pause and resume code, as returning from the list
        // would; Robolectric does not bring the form back by itself.
        form.pause().resume();
    }

    /** Chooses the second entry of the list dialog the field opens. */
    static void choose(Activity form, int field) {
        // Item position 1 is the second entry; for the employee-size field this is the entry later
        // shown as "50-199".
        form.findViewById(field).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(null, 1, 1);
    }

    /** A gallery pick then the system crop, as the picker dialog the view opens starts them. */
    static void cropPhoto(Activity screen, int picker) {
        screen.findViewById(picker).performClick();
        // The album entry of the picker dialog starts the gallery; receiveResult then hands its
        // RESULT_OK and content URI to the screen's result handling, which must start the crop
        // next.
        ShadowDialog.getLatestDialog().findViewById(R.id.photo_album).performClick();
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop result carries a 30 by 30 RGB_565 bitmap under the "data" extra, the image the
        // screen then keeps for the photo or logo.
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(30, 30, Bitmap.Config.RGB_565)));
    }

    /** The company form's fields in the order its checks name them, each filled as a user does. */
    static Runnable[] companyFields(ActivityController<CreateCompanyActivity> c) {
        CreateCompanyActivity form = c.get();
        // Entries 0 to 9 fill page one, 10 the description on page two and 11 the license number
        // on page three; entries 0 to 10 must stay aligned with the refusal texts in
        // companyPagesRefuseMissingFields.
        return new Runnable[] {
            () -> type(form, R.id.chinese_name, "北辰科技"),
            () -> type(form, R.id.english_name, "Beichen Tech"),
            () -> choose(form, R.id.company_type),
            () -> pick(c, R.id.industry_type, "Internet"),
            () -> choose(form, R.id.empolyee_size),
            () -> pick(c, R.id.cs_country_et, "China"),
            () -> pick(c, R.id.cs_province_et, "Guangdong"),
            () -> pick(c, R.id.cs_city_et, "Shenzhen"),
            () -> type(form, R.id.contact_person, "Nora Lane"),
            () -> type(form, R.id.contact_phone, "13700000000"),
            () -> type(form, R.id.EH_content_et, "We build maps."),
            () -> type(form, R.id.license_number, "LIC-2024-7"),
        };
    }

    @Test
    public void manageTabOpensItsScreens() {
        HRMainActivity main = TestServer.hrMain().get();
        Fragment tab = main.getFragmentManager().findFragmentById(R.id.fragement_manage);
        assertTrue(tab.isHidden());
        main.findViewById(R.id.manage_item).performClick();
        // Idling the main looper runs pending posted work, such as the fragment transaction the
        // click queued, before the tab's visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tab.isHidden());
        // Each manage call re-taps the Manage item and takes the intent its row started, so the
        // rows are checked one by one in this order.
        assertEquals(CompanyViewActivity.class.getName(), manage(main, R.id.manage_company).getComponent().getClassName());
        assertEquals(AccountManageActivity.class.getName(), manage(main, R.id.manage_accounts).getComponent().getClassName());
        assertEquals(PersonalInfoActivity.class.getName(), manage(main, R.id.manage_profile).getComponent().getClassName());
        assertEquals(NotificationListActivity.class.getName(), manage(main, R.id.manage_notifications).getComponent().getClassName());
        Intent settings = manage(main, R.id.manage_settings);
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        // Settings is the only row checked for an extra: it must be told it opens for an HR user.
        assertTrue(settings.getBooleanExtra("isHr", false));
    }

    @Test
    public void createCompanyOverThreePages() {
        // A company with no profile makes HR main start CreateCompanyActivity on its own; that
        // intent is taken first so manage below gets the one its row started.
        HRMainActivity main = TestServer.hrMain(registerHr(), PASSWORD).get();
        ActivityController<CreateCompanyActivity> c = start(CreateCompanyActivity.class, shadowOf(main).getNextStartedActivity());
        // With no profile yet, the company row leads to the form rather than to
        // CompanyViewActivity.
        assertEquals(CreateCompanyActivity.class.getName(), manage(main, R.id.manage_company).getComponent().getClassName());
        CreateCompanyActivity form = c.get();
        Runnable[] fields = companyFields(c);
        // Fills the ten page-one fields, entries 0 to 9.
        for (int i = 0; i < 10; i++) {
            fields[i].run();
        }
        cropPhoto(form, R.id.logo_tv);
        // Each page change saves quietly.
        form.findViewById(R.id.right_bar).performClick();
        // serverCompany fetches anew on each poll, so the wait ends only once the server holds the
        // logo the first page change sent.
        TestServer.waitFor(() -> serverCompany().logo.endsWith("/logo.jpg"));
        fields[10].run();
        form.findViewById(R.id.right_bar).performClick();
        TestServer.waitFor(() -> serverCompany().description.equals("We build maps."));
        fields[11].run();
        // The third tap on page three submits, and the form finishes once the server has answered.
        form.findViewById(R.id.right_bar).performClick();
        TestServer.waitFor(form::isFinishing);
        assertTrue(TestServer.toastText().startsWith("Thanks! Your application has been submitted."));
        // The cached UserInfo is updated too, so later screens read the new company name without
        // another fetch.
        assertEquals("北辰科技", ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies.get(0).cn_name);

        // The logo comes back from the server, here and on the company's page for candidates.
        ImageLoader.getInstance().denyNetworkDownloads(false);
        // The finishing form starts CompanyViewActivity, taken here from the form's started
        // intents.
        CompanyViewActivity view = start(CompanyViewActivity.class, shadowOf(form).getNextStartedActivity()).get();
        // The license number is awaited as the sign that the company has loaded, before the other
        // fields are read.
        TestServer.waitFor(() -> text(view, R.id.license_number).equals("LIC-2024-7"));
        assertEquals("Beichen Tech", text(view, R.id.english_name));
        assertEquals("50-199", text(view, R.id.empolyee_size));
        assertEquals("13700000000", text(view, R.id.contact_phone));
        assertEquals("We build maps.", text(view, R.id.cn_description_tv));
        downloaded((ImageView) view.findViewById(R.id.logo_img));
        Intent page = new Intent().putExtra("companyId", serverCompany().id);
        // The candidate page is built directly from an intent carrying only the company id, since
        // it has no component for start to check.
        downloaded((ImageView) Robolectric.buildActivity(DetailCompanyActivity.class, page).setup().get()
                .findViewById(R.id.logo_img));
    }

    @Test
    public void companyPagesRefuseMissingFields() {
        HRMainActivity main = TestServer.hrMain(registerHr(), PASSWORD).get();
        ActivityController<CreateCompanyActivity> c = start(CreateCompanyActivity.class, shadowOf(main).getNextStartedActivity());
        // The same right_bar view serves as the next button on every page.
        View next = c.get().findViewById(R.id.right_bar);
        String[] refusals = {"CHINESE COMPANY NAME", "ENGLISH COMPANY NAME", "COMPANY TYPE", "INDUSTRY", "EMPLOYEE SIZE",
            "COUNTRY", "PROVINCE", "CITY", "CONTACT PERSON NAME", "CONTACT PERSON MOBILE", "COMPANY DESCRIPTION"};
        Runnable[] fields = companyFields(c);
        // Page 1 leads to page 2 unchecked; page 2 checks page 1 and the description.
        next.performClick();
        // Each tap fails on the first empty field: with i entries filled, refusal i is shown, then
        // entry i is filled; for example i = 3 names INDUSTRY, then "Internet" is picked. The logo
        // is never set and no refusal names it.
        for (int i = 0; i < refusals.length; i++) {
            next.performClick();
            assertTrue(TestServer.toastText(), TestServer.toastText().contains(refusals[i]));
            fields[i].run();
        }
        // Page two now passes, and the tap on page three with no license number is refused.
        next.performClick();
        next.performClick();
        assertTrue(TestServer.toastText(), TestServer.toastText().contains("LICENSE NUMBER"));
        // No refusal submits anything, so the form stays open.
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void viewCompanyAndEditIt() {
        // The default account already has a company profile, so the company row opens the view
        // screen.
        HRMainActivity main = TestServer.hrMain().get();
        ActivityController<CompanyViewActivity> v = start(CompanyViewActivity.class, manage(main, R.id.manage_company));
        CompanyViewActivity view = v.get();
        // Waiting for the license number shows the company has loaded before the other fields are
        // compared.
        TestServer.waitFor(() -> text(view, R.id.license_number).equals("91310000TEST00001"));
        assertEquals("洛瑞林测试公司", text(view, R.id.chinese_name));
        assertEquals("Private enterprise", text(view, R.id.company_type));
        assertEquals("200-499", text(view, R.id.empolyee_size));

        view.findViewById(R.id.right_bar).performClick();
        CreateCompanyActivity form = start(CreateCompanyActivity.class, shadowOf(view).getNextStartedActivity()).get();
        // The form opened from the view screen shows the edit title and is prefilled, here with
        // the saved city.
        assertEquals(view.getString(R.string.CLIENT_MANAGE_COMPANY_EDIT), text(form, R.id.titleTv));
        assertEquals("Shanghai", text(form, R.id.cs_city_et));
        // A random suffix makes each run a real change, so the reloaded value proves this save
        // reached the server.
        String contact = "Hannah Reed " + UUID.randomUUID().toString().substring(0, 4);
        type(form, R.id.contact_person, contact);
        // Prefilled fields pass every page's checks, so three taps carry the edit through to
        // submission.
        for (int page = 0; page < 3; page++) {
            form.findViewById(R.id.right_bar).performClick();
        }
        TestServer.waitFor(form::isFinishing);
        // On finishing, the form starts an activity whose flags are exactly
        // FLAG_ACTIVITY_REORDER_TO_FRONT, bringing an existing screen forward rather than making a
        // new one.
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, shadowOf(form).getNextStartedActivity().getFlags());
        // Resuming the view makes it reload, and untouched fields must come back unchanged.
        v.pause().resume();
        TestServer.waitFor(() -> text(view, R.id.contact_person).equals(contact));
        assertEquals("91310000TEST00001", text(view, R.id.license_number));
        assertEquals("Private enterprise", text(view, R.id.company_type));
        assertEquals("200-499", text(view, R.id.empolyee_size));
    }

    /** Opens the accounts list from the Manage tab and waits for its rows. */
    static ActivityController<AccountManageActivity> accounts() {
        HRMainActivity main = TestServer.hrMain().get();
        ActivityController<AccountManageActivity> c = start(AccountManageActivity.class, manage(main, R.id.manage_accounts));
        ListView list = c.get().findViewById(R.id.list_view);
        // The list fills asynchronously; at least one row means the first load has arrived.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 0);
        return c;
    }

    /** Adds an account through the list's add button; returns its position once the list shows it. */
    static int addAccount(ActivityController<AccountManageActivity> c, String email) {
        c.get().findViewById(R.id.right_bar).performClick();
        AccountWriteActivity write = start(AccountWriteActivity.class, shadowOf(c.get()).getNextStartedActivity()).get();
        type(write, R.id.first_name_et, "Sam");
        type(write, R.id.last_name_et, "Stone");
        type(write, R.id.email_et, email);
        write.findViewById(R.id.right_bar).performClick();
        TestServer.waitFor(write::isFinishing);
        // The toast text confirms the creation before the list is reloaded.
        assertEquals(write.getString(R.string.CREATE_ACCOUNT_TIP), TestServer.toastText());
        // Resuming the list makes it fetch again, so the new account appears.
        c.pause().resume();
        ListView list = c.get().findViewById(R.id.list_view);
        TestServer.waitFor(() -> position(list, email) >= 0);
        // The position is looked up again once the email shows, so callers get its place in the
        // reloaded list.
        return position(list, email);
    }

    /**
     * Scans the adapter's CompanyAccount items for an exact e-mail match; returns -1 when none
     * matches.
     */
    static int position(ListView list, String email) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CompanyAccount) list.getAdapter().getItem(i)).email_address.equals(email)) {
                return i;
            }
        }
        return -1;
    }

    /** The row the list shows at this position, as its adapter draws it. */
    static View row(ListView list, int position) {
        // Passing no view to recycle makes the adapter draw the row anew, so the result reflects
        // the item's current data.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static String newEmail() {
        return "sam-" + UUID.randomUUID().toString().substring(0, 8) + "@lorrelin.test";
    }

    @Test
    public void listAndCreateAccounts() {
        ActivityController<AccountManageActivity> c = accounts();
        ListView list = c.get().findViewById(R.id.list_view);
        // Rows show first and last name as the title; the default account's row is found by its
        // e-mail.
        assertEquals("Hannah Reed", text(row(list, position(list, TestServer.HR_EMAIL)), R.id.title_tv));
        int count = list.getAdapter().getCount();
        View added = row(list, addAccount(c, newEmail()));
        assertEquals(count + 1, list.getAdapter().getCount());
        assertEquals("Sam Stone", text(added, R.id.title_tv));
        // The minor text is compared as the adapter composes it, including its trailing space.
        assertEquals("Administrator ", text(added, R.id.minor_tv));

        // The switcher lists the company and its branch; the branch's accounts replace the list.
        TestServer.waitFor(() -> {
            c.get().findViewById(R.id.selector_view).performClick();
            return ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null;
        });
        ListView companies = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // Exactly two entries: the company and its branch, the branch at position 1.
        assertEquals(2, companies.getAdapter().getCount());
        companies.performItemClick(null, 1, 1);
        assertEquals("Lorrelin Test Co. Beijing Branch", text(c.get(), R.id.selector_hint));
        // The default account belongs to the main company, so its row leaving the list shows the
        // branch's accounts replaced the list.
        TestServer.waitFor(() -> position(list, TestServer.HR_EMAIL) < 0);
    }

    @Test
    public void disableAnAccountButNotMine() {
        ActivityController<AccountManageActivity> c = accounts();
        ListView list = c.get().findViewById(R.id.list_view);
        View mine = row(list, position(list, TestServer.HR_EMAIL));
        // The signed-in account's own row hides its status button, so it cannot disable itself.
        assertEquals(View.GONE, mine.findViewById(R.id.status_btn).getVisibility());
        int position = addAccount(c, newEmail());
        row(list, position).findViewById(R.id.status_btn).performClick();
        int gray = c.get().getResources().getColor(R.color.gray);
        // The title turns gray in the redrawn row once the server has accepted the change.
        TestServer.waitFor(() -> ((TextView) row(list, position).findViewById(R.id.title_tv)).getCurrentTextColor() == gray);
        c.pause().resume();
        // After a reload the item itself must report status 0, not only the row's color.
        TestServer.waitFor(() -> ((CompanyAccount) list.getAdapter().getItem(position)).status == 0);
    }

    @Test
    public void editAnAccount() {
        ActivityController<AccountManageActivity> c = accounts();
        ListView list = c.get().findViewById(R.id.list_view);
        String email = newEmail();
        int position = addAccount(c, email);
        // Clicking a row opens the write form for that account rather than an empty one.
        list.performItemClick(row(list, position), position, position);
        AccountWriteActivity write = start(AccountWriteActivity.class, shadowOf(c.get()).getNextStartedActivity()).get();
        // The form is prefilled with the chosen account's e-mail.
        assertEquals(email, text(write, R.id.email_et));
        type(write, R.id.last_name_et, "Rivers");
        write.findViewById(R.id.right_bar).performClick();
        TestServer.waitFor(write::isFinishing);
        c.pause().resume();
        TestServer.waitFor(() -> text(row(list, position), R.id.title_tv).equals("Sam Rivers"));
    }

    /** Taps the view until it shows a list dialog (its company list may still be loading); returns that list. */
    static ListView companies(View chooser) {
        TestServer.waitFor(() -> {
            chooser.performClick();
            // Each poll taps again, so several dialogs may open; only the newest is checked and
            // returned, and only once it shows a list.
            return ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null;
        });
        return ShadowDialog.getLatestDialog().findViewById(R.id.listview);
    }

    @Test
    public void editABranchAccountKeepsItsCompany() {
        ActivityController<AccountManageActivity> c = accounts();
        ListView list = c.get().findViewById(R.id.list_view);
        // Switches the accounts list to the branch, position 1, before adding.
        companies(c.get().findViewById(R.id.selector_view)).performItemClick(null, 1, 1);
        String email = newEmail();
        c.get().findViewById(R.id.right_bar).performClick();
        AccountWriteActivity add = start(AccountWriteActivity.class, shadowOf(c.get()).getNextStartedActivity()).get();
        type(add, R.id.first_name_et, "Sam");
        type(add, R.id.last_name_et, "Stone");
        type(add, R.id.email_et, email);
        // The new account's company is also set to the branch, so it lands in the list now shown.
        companies(add.findViewById(R.id.company_name)).performItemClick(null, 1, 1);
        add.findViewById(R.id.right_bar).performClick();
        TestServer.waitFor(add::isFinishing);
        c.pause().resume();
        TestServer.waitFor(() -> position(list, email) >= 0);

        // Renamed, its company untouched: the account stays in the branch.
        int position = position(list, email);
        // Reopening the branch account's form must prefill its company with the branch.
        list.performItemClick(row(list, position), position, position);
        AccountWriteActivity write = start(AccountWriteActivity.class, shadowOf(c.get()).getNextStartedActivity()).get();
        assertEquals("Lorrelin Test Co. Beijing Branch", text(write, R.id.company_name));
        type(write, R.id.first_name_et, "Samuel");
        write.findViewById(R.id.right_bar).performClick();
        TestServer.waitFor(write::isFinishing);
        c.pause().resume();
        // The position is looked up again on every poll, since the reload may place the account
        // elsewhere.
        TestServer.waitFor(() -> position(list, email) >= 0 && text(row(list, position(list, email)), R.id.title_tv).equals("Samuel Stone"));
    }

    @Test
    public void accountFormRefusesBadInput() {
        ActivityController<AccountManageActivity> c = accounts();
        c.get().findViewById(R.id.right_bar).performClick();
        AccountWriteActivity write = start(AccountWriteActivity.class, shadowOf(c.get()).getNextStartedActivity()).get();
        View save = write.findViewById(R.id.right_bar);
        // A single space counts as missing, so the first-name check is not met by whitespace
        // alone.
        type(write, R.id.first_name_et, " ");
        save.performClick();
        assertEquals(write.getString(R.string.REQUIRE_FIRST_NAME), TestServer.toastText());
        type(write, R.id.first_name_et, "Sam");
        save.performClick();
        assertEquals(write.getString(R.string.REQUIRE_LAST_NAME), TestServer.toastText());
        type(write, R.id.last_name_et, "Stone");
        // An address without "@" is refused with the e-mail message.
        type(write, R.id.email_et, "sam.stone");
        save.performClick();
        assertEquals(write.getString(R.string.REQUIRE_EMAIL), TestServer.toastText());
        // Each refusal names only the first bad field, in the order first name, last name, e-mail,
        // and nothing is saved.
        assertFalse(write.isFinishing());
    }

    @Test
    public void editMyProfile() {
        // A fresh account gives a known first name to wait for on load.
        HRMainActivity main = TestServer.hrMain(registerHr(), PASSWORD).get();
        PersonalInfoActivity info = start(PersonalInfoActivity.class, manage(main, R.id.manage_profile)).get();
        TestServer.waitFor(() -> text(info, R.id.first_name_et).equals("Nora"));
        type(info, R.id.first_name_et, "Noor");
        type(info, R.id.mobile_et, "13611112222");
        // Sets a new photo through the gallery and crop steps before saving.
        cropPhoto(info, R.id.photo_img);
        info.findViewById(R.id.right_bar).performClick();
        TestServer.waitFor(info::isFinishing);

        // Reopening through the Manage tab loads the profile again, showing the saved values came
        // back.
        PersonalInfoActivity again = start(PersonalInfoActivity.class, manage(main, R.id.manage_profile)).get();
        TestServer.waitFor(() -> text(again, R.id.first_name_et).equals("Noor"));
        assertEquals("13611112222", text(again, R.id.mobile_et));
        // The cached recruiter record carries the uploaded photo's address after the save.
        assertTrue(((RecruiterInfo) LorrelinApplication.getObject("KEY_RECRUITER")).photo.endsWith("/my_photo.jpg"));
    }

    @Test
    public void profileRefusesMissingFields() {
        HRMainActivity main = TestServer.hrMain().get();
        PersonalInfoActivity info = start(PersonalInfoActivity.class, manage(main, R.id.manage_profile)).get();
        // Waiting for the e-mail shows the profile has loaded before fields are cleared.
        TestServer.waitFor(() -> text(info, R.id.email_et).equals(TestServer.HR_EMAIL));
        View save = info.findViewById(R.id.right_bar);
        // Each check clears one field and refills the last one before the next tap, so every toast
        // is caused by exactly one field.
        type(info, R.id.first_name_et, "");
        save.performClick();
        assertEquals(info.getString(R.string.FIRST_NAME), TestServer.toastText());
        type(info, R.id.first_name_et, "Hannah");
        type(info, R.id.last_name_et, " ");
        save.performClick();
        assertEquals(info.getString(R.string.LAST_NAME), TestServer.toastText());
        type(info, R.id.last_name_et, "Reed");
        type(info, R.id.mobile_et, "");
        save.performClick();
        assertEquals(info.getString(R.string.REQUIRE_MOBILE), TestServer.toastText());
        // No save passed its checks, so the screen stays open.
        assertFalse(info.isFinishing());
    }
}
