/*
 * Each test signs up a new candidate through the register form, follows the started screens to the
 * main screen, and taps the home item and then the gear to reach SettingActivity. Every later
 * screen is reached the same way. A menu row is clicked, the next started intent is checked for
 * its class, and the screen is built from that intent. Results are checked against TestServer's
 * records and password lookup, and toasts, dialogs and started intents are read through
 * Robolectric shadows.
 */
package lorrelin.proto.com.activity.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import lorrelin.proto.com.LorrelinMainActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.activity.LoginActivity;
import lorrelin.proto.com.activity.RegisterActivity;
import lorrelin.proto.com.service.UpdateDataService;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.permission.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * G1-G7: the settings of a candidate who has just signed up (so the password and privacy changes
 * touch no account other tests use), reached from my page's gear.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    static {
        // Runs once when the class loads, before the first @Before.
        TestServer.get();
    }

    /**
     * Used for the sign-up and again as the correct old password in changePassword, so both must
     * stay the same value.
     */
    private static final String PASSWORD = "start123";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Unique for each test, so passwordOf and the feedback records point at this test's account
     * alone.
     */
    private String email;
    private LorrelinMainActivity main;
    /**
     * The settings screen that row() clicks each time; the fixture sets it for every test.
     */
    private SettingActivity settings;

    @Before
    public void signUpAndOpenSettings() {
        TestServer.newApp();
        // The metadata sync the launcher runs before candidate main opens.
        Robolectric.buildService(UpdateDataService.class).create();
        // nanoTime gives each run a new address, so repeated sign-ups do not reuse an account.
        email = "settings" + System.nanoTime() + "@lorrelin.test";
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.email_et, email);
        type(register, R.id.psd_et, PASSWORD);
        type(register, R.id.confirm_pwd, PASSWORD);
        click(register, R.id.submit_btn);
        // open fails unless the register submit started LorrelinMainActivity.
        main = open(LorrelinMainActivity.class, register);
        click(main, R.id.home_item);
        // The gear sits in the fragment's view, not the activity's own layout, so it is found
        // through the fragment.
        main.getFragmentManager().findFragmentById(R.id.fragement_main).getView().findViewById(R.id.right_bar)
                .performClick();
        settings = open(SettingActivity.class, main);
    }

    @Test
    public void menu() {
        ListView rows = (ListView) settings.findViewById(R.id.list_view);
        int[] names = {R.string.ABOUT_LORRELIN, R.string.FEEDBACK, R.string.CHANGE_PASSWORD, R.string.PRIVACY_SETTING,
                R.string.TERMS_POLICY};
        Class<?>[] screens = {AboutLorreLinActivity.class, FeedbackActivity.class, AlterPwdActivity.class,
                PrivacySetActivity.class, UserTermsActivity.class};
        // An equal count means any added or missing row fails here before the loop.
        assertEquals(names.length, rows.getCount());
        for (int i = 0; i < names.length; i++) {
            assertEquals(app.getString(names[i]), rows.getItemAtPosition(i));
            shadowOf(rows).performItemClick(i);
            // getNextStartedActivity consumes the intent, so each pass checks only the screen its
            // own click started.
            assertEquals(screens[i].getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aboutAndTerms() throws Exception {
        AboutLorreLinActivity about = row(0, AboutLorreLinActivity.class);
        WebView page = (WebView) about.findViewById(R.id.about_content);
        assertEquals("file:///android_asset/html/About_en.html", shadowOf(page).getLastLoadedUrl());
        // Checks the asset exists and has bytes, not just that its URL was loaded.
        assertTrue(app.getAssets().open("html/About_en.html").available() > 0);

        UserTermsActivity terms = row(4, UserTermsActivity.class);
        page = (WebView) terms.findViewById(R.id.description_view);
        assertEquals("file:///android_asset/html/user_terms_en.html", shadowOf(page).getLastLoadedUrl());
        assertTrue(app.getAssets().open("html/user_terms_en.html").available() > 0);
    }

    @Test
    public void feedback() {
        FeedbackActivity feedback = row(1, FeedbackActivity.class);
        click(feedback, R.id.send_btn);
        assertEquals(app.getString(R.string.MESSAGE_CAN_NOT_BE_EMPTY), TestServer.toastText());
        ShadowToast.reset();
        // Whitespace-only content must be refused the same way as empty content.
        type(feedback, R.id.content_et, "   ");
        click(feedback, R.id.send_btn);
        assertEquals(app.getString(R.string.MESSAGE_CAN_NOT_BE_EMPTY), TestServer.toastText());

        click(feedback, R.id.email_tv);
        Intent mail = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("mailto:support@mail.example", mail.getDataString());
        click(feedback, R.id.weixin_btn);
        assertEquals(app.getString(R.string.follow_us), text(ShadowDialog.getLatestDialog(), R.id.title));

        // Including the unique email ties the record to this run.
        String message = "Feedback from " + email;
        type(feedback, R.id.content_et, message);
        click(feedback, R.id.send_btn);
        TestServer.waitFor(feedback::isFinishing);
        List<Map<String, Object>> sent = TestServer.get().records("feedback");
        // Only the newest record is checked, so earlier entries in the store do not matter.
        assertEquals(message, sent.get(sent.size() - 1).get("content"));
    }

    /** The call link asks PermissionActivity for CALL_PHONE and calls only when it answers 0 (granted). */
    @Test
    public void callSupport() {
        FeedbackActivity feedback = row(1, FeedbackActivity.class);
        PermissionActivity ask = askToCall(feedback);
        String[] permissions = {Manifest.permission.CALL_PHONE};
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(ask).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(ask).getNextStartedActivity(); // the system's permission dialog
        // Feeds the denial straight to the permission screen, so answer can then check the result
        // it finishes with.
        ask.onRequestPermissionsResult(0, permissions, new int[] {PackageManager.PERMISSION_DENIED});
        answer(feedback, ask, PermissionActivity.PERMISSIONS_DENIED);
        // Null means no call intent was started after the denial.
        assertNull(shadowOf(feedback).getNextStartedActivity());

        // With the permission already granted, the second permission screen is expected to finish
        // with PERMISSIONS_GRANTED without a result being fed to it.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        answer(feedback, askToCall(feedback), PermissionActivity.PERMISSIONS_GRANTED);
        Intent call = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:4000000000", call.getDataString());
    }

    @Test
    public void changePassword() {
        AlterPwdActivity form = row(2, AlterPwdActivity.class);
        type(form, R.id.old_pwd, "wrong");
        // Each refusal changes one field and tries again, so each message is tied to the field
        // changed just before.
        refused(form, R.string.PASSWORD_ERROR);
        type(form, R.id.old_pwd, PASSWORD);
        refused(form, R.string.REQUIRE_NEW_PASSWORD);
        type(form, R.id.new_pwd, "changed456");
        type(form, R.id.confirm_pwd, "changed457");
        refused(form, R.string.MISMATCH_PASSWORD);
        type(form, R.id.confirm_pwd, "changed456");
        click(form, R.id.send_btn);
        TestServer.waitFor(form::isFinishing);
        // Read from the server's account, not from the form.
        assertEquals("changed456", TestServer.get().passwordOf(email));

        // A second change in the same session starts from the new password.
        AlterPwdActivity again = row(2, AlterPwdActivity.class);
        type(again, R.id.old_pwd, "changed456");
        type(again, R.id.new_pwd, "again789");
        type(again, R.id.confirm_pwd, "again789");
        click(again, R.id.send_btn);
        TestServer.waitFor(again::isFinishing);
        assertEquals("again789", TestServer.get().passwordOf(email));
    }

    @Test
    public void privacyLevel() {
        PrivacySetActivity form = loadedPrivacy();
        // A new account starts with the default level checked.
        assertTrue(checked(form, R.id.default_item));
        click(form, R.id.private_layout);
        assertTrue(checked(form, R.id.private_item));
        assertFalse(checked(form, R.id.default_item));
        // right_bar saves the choice; the form finishing marks the save as done.
        click(form, R.id.right_bar);
        TestServer.waitFor(form::isFinishing);
        // A fresh form reloads from the server, so this proves the level was stored.
        assertTrue(checked(loadedPrivacy(), R.id.private_item));
    }

    @Test
    public void logOut() {
        click(settings, R.id.logout_btn);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's title is the logout string followed by "?".
        assertEquals(app.getString(R.string.logout) + "?", text(confirm, R.id.title));
        click(confirm, R.id.confirm);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertFalse(LorrelinUtils.isLogin(app));
        // Logging out must close both the main screen and settings, not just start LoginActivity.
        assertTrue(main.isFinishing());
        assertTrue(settings.isFinishing());
    }

    /** Privacy settings opened from the menu, once the level from the server is shown. */
    private PrivacySetActivity loadedPrivacy() {
        PrivacySetActivity form = row(3, PrivacySetActivity.class);
        // The dialog shown on opening is captured before waiting, so the wait follows that dialog
        // even if another appears later.
        final Dialog spinner = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !spinner.isShowing());
        return form;
    }

    private static boolean checked(Activity form, int id) {
        // Index 2 of getCompoundDrawables is the right-hand drawable; a row counts as checked when
        // it was created from the selected checkbox resource.
        return shadowOf(((TextView) form.findViewById(id)).getCompoundDrawables()[2]).getCreatedFromResId()
                == R.drawable.icon_ckeckbox_selected;
    }

    /** Taps the phone number and confirms it; returns the permission screen the app opens. */
    private static PermissionActivity askToCall(FeedbackActivity feedback) {
        click(feedback, R.id.tel_tv);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("400-000-0000", text(dialog, R.id.title));
        click(dialog, R.id.confirm);
        Intent request = shadowOf(feedback).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), request.getComponent().getClassName());
        // Built from the request intent, so the permission screen sees what the feedback screen
        // asked for.
        return Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
    }

    /** Hands the permission screen's answer, which must be `expected`, back to the feedback screen. */
    private static void answer(FeedbackActivity feedback, PermissionActivity ask, int expected) {
        assertTrue(ask.isFinishing());
        assertEquals(expected, shadowOf(ask).getResultCode());
        // Delivers the result with ask's own intent and null data, as an activity result would
        // arrive.
        shadowOf(feedback).receiveResult(ask.getIntent(), shadowOf(ask).getResultCode(), null);
    }

    private void refused(Activity form, int message) {
        // Clearing earlier toasts means the next read can only see this tap's message.
        ShadowToast.reset();
        click(form, R.id.send_btn);
        assertEquals(app.getString(message), ShadowToast.getTextOfLatestToast());
        // A refused form must stay open.
        assertFalse(form.isFinishing());
    }

    private <T extends Activity> T row(int position, Class<T> screen) {
        shadowOf((ListView) settings.findViewById(R.id.list_view)).performItemClick(position);
        return open(screen, settings);
    }

    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        // Takes the next intent TestServer.next gives for from; open fails if no screen of the
        // given class was started.
        Intent next = TestServer.next(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume, so the screen's views exist when the test uses
        // them.
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Sets the text directly, without key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
