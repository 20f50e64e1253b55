/*
 * Robolectric tests of the seeded HR's notifications: the unread overlay on HR main, the
 * notification list, and the detail screen, including ids the server does not know. Each test logs
 * in first, then seeds notices on TestServer, either directly or by sharing the seeded candidate
 * through LorrelinConnectionMananger, so the screens are built only after the server holds them.
 * List rows are read by calling the adapter's getView, and screens started by taps are built from
 * the intents Robolectric records.
 */
package lorrelin.proto.com.activity.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.model.Notification;
import lorrelin.proto.com.model.UserInfo;

import org.apache.http.Header;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The seeded HR's unread-notification overlay, notification list and detail. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    static {
        TestServer.get();
    }

    /** The launcher, then the seeded HR's log-in; returns the intent of HR main. */
    static Intent login() {
        // The launcher has to run before loginHr, which returns the intent for HR main.
        TestServer.launch(null);
        return TestServer.loginHr();
    }

    static int me() {
        // Reads the id from the user info saved at log-in, so it only works after login().
        return ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).id;
    }

    /** The HR shares the seeded candidate (2) for the seeded job (1) with themself: a type-2 notice. */
    static void shareCandidateWithMe() {
        // The anonymous handler can only write to an effectively final variable, so the outcome
        // goes into a one-slot array that stays null until a callback runs.
        String[] result = new String[1];
        LorrelinConnectionMananger.applyJobForShareCandidate("1", "1", "2", me(), new GsonHttpResponseHandler(ArrayList.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse response) {
                result[0] = "shared";
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e, HttpResponse response) {
                result[0] = "failed: " + statusCode + " " + e;
            }
        });
        TestServer.waitFor(() -> result[0] != null);
        // On failure, the message names the status code and exception from onFailure.
        assertEquals("shared", result[0]);
    }

    /** HR main, then its Manage tab's notifications row: the list, loaded. */
    static ActivityController<NotificationListActivity> list(Intent hrMain) {
        HRMainActivity main = Robolectric.buildActivity(HRMainActivity.class, hrMain).setup().get();
        main.findViewById(R.id.manage_item).performClick();
        main.getFragmentManager().findFragmentById(R.id.fragement_manage).getView()
                .findViewById(R.id.manage_notifications).performClick();
        ActivityController<NotificationListActivity> c =
                Robolectric.buildActivity(NotificationListActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Waits for more than one item, because position 0 is the pull-to-refresh header and not a
        // notification.
        TestServer.waitFor(() -> rows(c.get()).getAdapter().getCount() > 1);
        return c;
    }

    static ListView rows(Activity list) {
        return ((PullToRefreshListView) list.findViewById(R.id.notification_list_lv)).getRefreshableView();
    }

    /** The list row at this position (0 is the pull-to-refresh header), as its adapter draws it. */
    static String row(Activity list, int position, int id) {
        View row = rows(list).getAdapter().getView(position, null, rows(list));
        // For the tip view, the visibility is returned as text, so VISIBLE reads "0" and INVISIBLE
        // reads "4"; other ids return the TextView's text.
        return id == R.id.tip_v ? String.valueOf(row.findViewById(id).getVisibility()) : ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps a row and starts the detail screen it opens. */
    static NotificationDetailActivity tap(Activity list, int position) {
        // The position is passed as the row id too, and the detail screen is built from the intent
        // that the tap records.
        rows(list).performItemClick(null, position, position);
        return Robolectric.buildActivity(NotificationDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    static void clickLink(Activity screen) {
        TextView body = screen.findViewById(R.id.body_content);
        ClickableSpan[] links = ((Spanned) body.getText()).getSpans(0, body.length(), ClickableSpan.class);
        // The first clickable span in the body must cover exactly the word "here".
        assertEquals("here", body.getText().subSequence(((Spanned) body.getText()).getSpanStart(links[0]),
                ((Spanned) body.getText()).getSpanEnd(links[0])).toString());
        // Runs the span's onClick directly; it must start the resume screen for candidate 2 on job
        // 1, the pair that shareCandidateWithMe shares.
        links[0].onClick(body);
        Intent resume = shadowOf(screen).getNextStartedActivity();
        assertEquals(CandidatesResumeLookActivity.class.getName(), resume.getComponent().getClassName());
        assertEquals(2, resume.getIntExtra("id", 0));
        assertEquals(1, resume.getIntExtra("job_id", 0));
    }

    @Test
    public void unreadNotificationOverlay() {
        Intent hrMain = login();
        // The notice is added before HR main is built, so the overlay can find it when the screen
        // loads.
        TestServer.get().addNotification(me(), "Maintenance tonight", "The service pauses at 23:00.");
        HRMainActivity main = Robolectric.buildActivity(HRMainActivity.class, hrMain).setup().get();
        View overlay = main.findViewById(R.id.notification_ll);
        TestServer.waitFor(() -> overlay.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, main.findViewById(R.id.normal_notification_layout).getVisibility());
        WebView page = main.findViewById(R.id.notification_content_wv);
        // The normal notice is shown through the WebView, whose loaded data must contain its
        // title.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Maintenance tonight"));
        main.findViewById(R.id.tvNormalClose).performClick();
        assertEquals(View.GONE, overlay.getVisibility());

        shareCandidateWithMe();
        HRMainActivity again = Robolectric.buildActivity(HRMainActivity.class, hrMain).setup().get();
        View card = again.findViewById(R.id.share_candidate_layout);
        TestServer.waitFor(() -> card.getVisibility() == View.VISIBLE);
        // A share notice shows the share-candidate card in the overlay in place of the normal
        // layout.
        assertEquals(View.GONE, again.findViewById(R.id.normal_notification_layout).getVisibility());
        assertEquals("\nDear Hannah Reed,\n", ((TextView) again.findViewById(R.id.body_title)).getText().toString());
        clickLink(again);
        again.findViewById(R.id.tvShareCandidateClose).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.notification_ll).getVisibility());
    }

    @Test
    public void notificationList() {
        Intent hrMain = login();
        shareCandidateWithMe();
        TestServer.get().addNotification(me(), "New feature", "Interviews can now be rescheduled.");
        ActivityController<NotificationListActivity> c = list(hrMain);
        NotificationListActivity list = c.get();
        // The notice added last sits in row 1, above the share notice in row 2; its tip shows
        // while it is unread.
        assertEquals("New feature", row(list, 1, R.id.title_tv));
        assertEquals("Interviews can now be rescheduled.", row(list, 1, R.id.content_tv));
        assertEquals(String.valueOf(View.VISIBLE), row(list, 1, R.id.tip_v));
        assertEquals("Candidate shared with you", row(list, 2, R.id.title_tv));
        assertEquals("Dear Hannah Reed, a candidate was shared with you by Hannah Reed", row(list, 2, R.id.content_tv));

        NotificationDetailActivity detail = tap(list, 1);
        TestServer.waitFor(() -> ((TextView) detail.findViewById(R.id.content_tv)).length() > 0);
        detail.finish();
        // Delivering the detail screen's result makes the list reload, and the row's tip turns
        // INVISIBLE once the notice is read.
        shadowOf(list).receiveResult(detail.getIntent(), Activity.RESULT_CANCELED, null);
        TestServer.waitFor(() -> row(list, 1, R.id.tip_v).equals(String.valueOf(View.INVISIBLE)));
        assertEquals("New feature", row(list, 1, R.id.title_tv));
    }

    @Test
    public void notificationDetail() {
        Intent hrMain = login();
        TestServer.get().addNotification(me(), "Office move", "We move to Pudong in May.");
        shareCandidateWithMe();
        NotificationListActivity list = list(hrMain).get();

        // Here the share notice was added last, so it is row 1; its detail shows the share card
        // with the HR's name.
        NotificationDetailActivity shared = tap(list, 1);
        assertEquals(View.VISIBLE, shared.findViewById(R.id.share_candidate_layout).getVisibility());
        assertEquals("Hannah Reed", ((TextView) shared.findViewById(R.id.hr_name)).getText().toString());
        clickLink(shared);

        NotificationDetailActivity normal = tap(list, 2);
        TextView content = normal.findViewById(R.id.content_tv);
        TestServer.waitFor(() -> content.length() > 0);
        // The normal notice's content is its title, a blank line, then its body, and the WebView
        // is shown too.
        assertTrue(content.getText().toString().startsWith("Office move\n\nWe move to Pudong in May."));
        assertEquals(View.VISIBLE, normal.findViewById(R.id.content_wv).getVisibility());
    }

    @Test
    public void notificationDetailRefusesBadIds() {
        login();
        // A type-1 notice with no id set makes the detail screen finish during setup and show
        // THE_NOTIFICATION_IS_NOT_EXIT.
        Notification gone = new Notification();
        gone.type = 1;
        Intent intent = new Intent().putExtra(NotificationDetailActivity.NOTIFICATION, gone);
        NotificationDetailActivity none = Robolectric.buildActivity(NotificationDetailActivity.class, intent).setup().get();
        assertTrue(none.isFinishing());
        assertEquals(none.getString(R.string.THE_NOTIFICATION_IS_NOT_EXIT),
                ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        // An id the server does not know gets past that check, but the server's reply makes the
        // screen toast E1004 and leave the content empty.
        gone.id = 999999;
        intent.putExtra(NotificationDetailActivity.NOTIFICATION, gone);
        NotificationDetailActivity unknown = Robolectric.buildActivity(NotificationDetailActivity.class, intent).setup().get();
        TestServer.waitFor(() -> unknown.getString(R.string.E1004).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((TextView) unknown.findViewById(R.id.content_tv)).length());
    }
}
