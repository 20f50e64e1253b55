/*
 * Covers the HR Talent tab: opening a candidate from the pool, the search round trip, the group
 * manager, and a candidate's group dialog with its add, remove and move actions. A per-test
 * HRMainActivity is created on the first call to tab() and backs talents and next. row scrolls a
 * list one position at a time to find a view by its text, and group, members, tap, add and pick
 * build on it to drive lists and dialogs the way a user would. Server results arrive later, so
 * each action is followed by TestServer.waitFor on what it should show.
 */
package lorrelin.proto.com.activity.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.activity.setting.FeedbackActivity;
import lorrelin.proto.com.model.Group;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.GroupListDialogView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The HR Talent tab, the group manager and the group dialogs. */
@RunWith(RobolectricTestRunner.class)
public class TalentJobsTest {

    private static final String CANDIDATE = "Wei Li";

    static {
        TestServer.get();
    }

    /**
     * JUnit makes a new instance for each test, so each test starts with this null and opens its
     * own main on its first call to tab().
     */
    private HRMainActivity main;

    private View tab() {
        if (main == null) {
            main = TestServer.hrMain().get();
            main.findViewById(R.id.talent_item).performClick();
        }
        // The fragment's view is looked up again on every call.
        return main.getFragmentManager().findFragmentById(R.id.fragement_talent).getView();
    }

    private ListView talents() {
        ListView list = ((PullToRefreshSwipeListView) tab().findViewById(R.id.job_list_view)).getRefreshableView();
        // More than one item means at least one row besides the list's first position.
        TestServer.waitFor(() -> list.getCount() > 1);
        return list;
    }

    private Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Scrolls the list to the row whose text view id reads text; null when there is none. */
    private static View row(ListView list, int id, String text) {
        // Rows off screen have no child view, so each position is selected and the looper idled
        // before getChildAt, with the first visible position subtracted. For example, p = 7 with
        // first visible 5 reads child 2.
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getChildAt(p - list.getFirstVisiblePosition());
            TextView view = row == null ? null : (TextView) row.findViewById(id);
            // contentEquals compares against the CharSequence directly, so styled text matches
            // too.
            if (view != null && text.contentEquals(view.getText())) return row;
        }
        // Callers use the null result to wait for a group to appear or disappear.
        return null;
    }

    private static View group(ListView list, String name) {
        return row(list, R.id.center_text, name);
    }

    /** The member count a group row shows ("" for none). */
    private static String members(ListView list, String name) {
        View row = group(list, name);
        // Returns null when the group has no row, as opposed to "" for a row with no members.
        return row == null ? null : ((TextView) row.findViewById(R.id.tips)).getText().toString();
    }

    /** A finger's tap on a row, as the swipe list sees it. */
    private static void tap(ListView list, View row) {
        // The touch point is the row's centre in list coordinates; a down and an up 50 ms apart at
        // the same spot read as a tap, not a swipe.
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The "add group" button, its name dialog, the name typed and confirmed. */
    private static void add(View button, String name) {
        button.performClick();
        // The latest dialog is taken to be the name dialog the click just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText(name);
        dialog.findViewById(R.id.confirm).performClick();
    }

    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks every position whose item equals name, so the items must be the names
            // themselves; if a name appears twice, each copy is clicked.
            if (name.equals(list.getItemAtPosition(i))) list.performItemClick(null, i, i);
        }
    }

    @Test
    public void talentPoolListsCandidatesAndSearchesThem() {
        ListView list = talents();
        // Tapping the candidate's row starts the résumé screen.
        tap(list, row(list, R.id.name_txt, CANDIDATE));
        Intent resume = next();
        assertEquals(CandidatesResumeLookActivity.class.getName(), resume.getComponent().getClassName());
        assertTrue(resume.getBooleanExtra("IS_FROM_TALENT", false));
        tab().findViewById(R.id.right_bar).performClick();
        assertEquals(GroupManageActivity.class.getName(), next().getComponent().getClassName());
        tab().findViewById(R.id.left_bar).performClick();
        assertEquals(FeedbackActivity.class.getName(), next().getComponent().getClassName());

        long now = SystemClock.uptimeMillis();
        // The search field reacts to a lone ACTION_UP touch at (1,1) rather than to performClick.
        tab().findViewById(R.id.serach_text).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(CandidatesSearchActivity.SEARCH_TYPE_TALENT_POOL, request.getIntExtra(CandidatesSearchActivity.SEARCH_TYPE, 0));
        Activity search = Robolectric.buildActivity(CandidatesSearchActivity.class, request).setup().get();
        ((EditText) search.findViewById(R.id.title_et)).setText("Nobody Of That Name");
        search.findViewById(R.id.search_result_btn).performClick();
        // Hands the search screen's result intent back to main, as if the search activity had
        // returned it.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        TestServer.waitFor(() -> tab().findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(string(R.string.SEARCH_RESULT_IS_EMPTY), ((TextView) tab().findViewById(R.id.null_hint)).getText().toString());
        // The badge is the second child of titleTvBadge's parent; a search with no match shows 0
        // there.
        TextView badge = (TextView) ((ViewGroup) tab().findViewById(R.id.titleTvBadge).getParent()).getChildAt(1);
        assertEquals("0", badge.getText().toString());
    }

    @Test
    public void groupManagerRefusesBlankNamesAndEmptyPicksThenOpensTheCheckedGroups() {
        tab().findViewById(R.id.right_bar).performClick();
        GroupManageActivity manager = Robolectric.buildActivity(GroupManageActivity.class, next()).setup().get();
        ListView list = ((PullToRefreshSwipeListView) manager.findViewById(R.id.job_list_view)).getRefreshableView();
        // A name made only of spaces is refused as blank.
        add(manager.findViewById(R.id.right_bar), "  ");
        assertEquals(string(R.string.REQUIRE_GROUP_NAME), ShadowToast.getTextOfLatestToast());
        add(manager.findViewById(R.id.right_bar), "Shortlist");
        TestServer.waitFor(() -> group(list, "Shortlist") != null);
        add(manager.findViewById(R.id.right_bar), "Longlist");
        TestServer.waitFor(() -> group(list, "Longlist") != null);
        // Confirming with no group checked is refused.
        manager.findViewById(R.id.confirm_btn).performClick();
        assertEquals(string(R.string.REQUIRE_SELECT_GROUP), ShadowToast.getTextOfLatestToast());

        // The lower group is checked and the upper one deleted: the check stays with its group.
        boolean shortlistFirst = list.getPositionForView(group(list, "Shortlist")) < list.getPositionForView(group(list, "Longlist"));
        String upper = shortlistFirst ? "Shortlist" : "Longlist", lower = shortlistFirst ? "Longlist" : "Shortlist";
        group(list, lower).findViewById(R.id.center_text).performClick();
        // The checked Group is captured before the delete, while its position is still the current
        // one.
        Group checked = (Group) list.getItemAtPosition(list.getPositionForView(group(list, lower)));
        group(list, upper).findViewById(R.id.delete_btn).performClick();
        TestServer.waitFor(() -> group(list, upper) == null);
        // After the upper row is deleted the lower group moves up a position and must still be
        // checked.
        assertTrue(((CheckBox) group(list, lower).findViewById(R.id.check_item)).isChecked());
        manager.findViewById(R.id.confirm_btn).performClick();
        Intent candidates = shadowOf(manager).getNextStartedActivity();
        assertEquals(CandidatesListActivity.class.getName(), candidates.getComponent().getClassName());
        assertEquals(3, candidates.getIntExtra("type", 0));
        // group_id is sent as the checked group's id in string form.
        assertEquals(String.valueOf(checked.id), candidates.getStringExtra("group_id"));
    }

    @Test
    public void groupDialogPutsTheCandidateIntoAGroupAndTakesThemOut() {
        ListView talents = talents();
        GroupListDialogView dialog = groupDialog(talents);
        ListView groups = dialog.findViewById(R.id.listview);
        // A single space is refused just like the manager's blank name.
        add(dialog.findViewById(R.id.add), " ");
        assertEquals(string(R.string.REQUIRE_GROUP_NAME), ShadowToast.getTextOfLatestToast());
        add(dialog.findViewById(R.id.add), "Finalists");
        TestServer.waitFor(() -> group(groups, "Finalists") != null);

        // Tapping a group in the dialog adds the candidate to it, so its count becomes 1.
        tap(groups, group(groups, "Finalists"));
        TestServer.waitFor(() -> "1".equals(members(groups, "Finalists")));
        // Remove opens a second dialog listing the groups; picking one takes the candidate out,
        // and the count text goes empty.
        dialog.findViewById(R.id.remove).performClick();
        pick((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview), "Finalists");
        TestServer.waitFor(() -> "".equals(members(groups, "Finalists")));
        // The group dialog stays open through the removal.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void moveDialogNeedsBothGroupsThenMovesTheCandidate() {
        ListView talents = talents();
        GroupListDialogView dialog = groupDialog(talents);
        ListView groups = dialog.findViewById(R.id.listview);
        add(dialog.findViewById(R.id.add), "Phone screen");
        TestServer.waitFor(() -> group(groups, "Phone screen") != null);
        add(dialog.findViewById(R.id.add), "On-site");
        TestServer.waitFor(() -> group(groups, "On-site") != null);
        tap(groups, group(groups, "Phone screen"));
        TestServer.waitFor(() -> "1".equals(members(groups, "Phone screen")));

        dialog.findViewById(R.id.move).performClick();
        Dialog move = ShadowDialog.getLatestDialog();
        // In the move dialog the remove button confirms: with nothing picked, and then with only a
        // source picked, the dialog stays open.
        move.findViewById(R.id.remove).performClick();
        pick((ListView) move.findViewById(R.id.listview), "Phone screen");
        move.findViewById(R.id.remove).performClick();
        assertTrue(move.isShowing());
        pick((ListView) move.findViewById(R.id.listview2), "On-site");
        // With both a source and a target picked, the candidate moves: On-site gains the member
        // and Phone screen is left empty.
        move.findViewById(R.id.remove).performClick();
        TestServer.waitFor(() -> "1".equals(members(groups, "On-site")));
        assertEquals("", members(groups, "Phone screen"));
    }

    /** Opens the candidate's group dialog and waits until its group list has arrived. */
    private static GroupListDialogView groupDialog(ListView talents) {
        // first_btn on the candidate's row opens the dialog; once no CircleProgress is showing,
        // its groups have loaded.
        row(talents, R.id.name_txt, CANDIDATE).findViewById(R.id.first_btn).performClick();
        TestServer.waitFor(() -> ShadowDialog.getShownDialogs().stream()
                .noneMatch(d -> d instanceof CircleProgress && d.isShowing()));
        // The dialog comes from the static field GroupListDialogView.groupListView, not from
        // ShadowDialog.
        return GroupListDialogView.groupListView;
    }
}
