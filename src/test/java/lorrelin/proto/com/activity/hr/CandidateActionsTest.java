/*
 * Robolectric tests for what a candidate's résumé hub and the applicant and search lists start:
 * changing status with a cause, contacting, inviting, notes, interviews, sharing and copying. Each
 * test builds its data on the test server through the HTTP helpers in CandidateJobsTest. It then
 * opens HR main, a job's applicant list or the résumé hub, and drives buttons, dialogs and
 * follow-on screens. Checks look at toasts, view visibility and the records the server kept. The
 * fields job, jobId and candidate are filled by applicants() and read by later assertions, so a
 * test calls applicants() or hub() first. Premium is set per company on the server, and the @After
 * method turns it off and closes every opened screen.
 */
package lorrelin.proto.com.activity.hr;

import static lorrelin.proto.com.activity.hr.CandidateJobsTest.applies;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.call;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.dialog;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.find;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.newJob;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.openApplicants;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.pick;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.row;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.searchResults;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.start;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.string;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.tap;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.text;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.toast;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.unique;
import static lorrelin.proto.com.activity.hr.CandidateJobsTest.withText;
import static lorrelin.proto.com.activity.hr.HrJobsTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.activity.search.JobSearchTest;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.model.VO.JobVO;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.view.ChangeStatusView;
import lorrelin.proto.com.view.InterviewDialogView;
import lorrelin.proto.com.view.ListDialogView;
import lorrelin.proto.com.view.StatusChangeCauseView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The résumé hub and what it and the candidate lists start. */
@RunWith(RobolectricTestRunner.class)
public class CandidateActionsTest {

    static {
        // Obtains the shared TestServer once when the class loads, so it is ready before the first
        // test or helper uses it.
        TestServer.get();
    }

    /**
     * Title of the job made by the latest applicants() call; notesForAnAppliedJob picks it from
     * the notes dialog.
     */
    private String job;
    /**
     * Server id of that job; the interview test expects it as the last segment of the rating page
     * URL.
     */
    private int jobId;
    /**
     * Server id of the latest applicant; inviteFromTheSearchResultsNeedsAJob overwrites it with a
     * candidate who applied to no job.
     */
    private int candidate;

    /** A new job with one new applicant: HR main, then that job's applicant list. */
    private CandidatesListActivity applicants(String name) {
        // unique() appends a nanoTime-based suffix so that titles from earlier tests on the same
        // server don't match this one.
        job = unique("Job of " + name);
        jobId = newJob(job);
        candidate = applies(name, null, jobId);
        // Waits until HR main's Jobs tab lists the new job, taps it and returns the started
        // applicant list.
        return openApplicants(TestServer.hrMain().get(), job);
    }

    /** The applicant's résumé hub, opened from the job's applicant list, premium or not. */
    private CandidatesResumeLookActivity hub(String name, boolean premium) {
        CandidatesListActivity applicants = applicants(name);
        // Set before the hub starts so that the hub's own load sees this premium state; the list
        // itself was opened as whichever state the server held before.
        TestServer.get().setPremium(company(), premium);
        CandidatesResumeLookActivity hub = start(CandidatesResumeLookActivity.class, tap(applicants, name));
        // The name appears only after the hub's résumé request has answered, so assertions after
        // this see loaded data.
        TestServer.waitFor(() -> text(hub, R.id.name_tv).equals(name));
        return hub;
    }

    /** The stand-in server answers "not premium" again, and the screens close, for the tests that follow. */
    @After
    public void notPremium() {
        // Without this, a test that turned premium on would leave the server premium for the next
        // test, which expects the non-premium buttons.
        TestServer.get().setPremium(company(), false);
        CandidateJobsTest.closeAll();
    }

    private static int company() {
        // The HR user's first company, read from the UserInfo the app keeps under "KEY_USERINFO";
        // both setPremium and the colleague account use it.
        return ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies.get(0).id;
    }

    /**
     * Shown means VISIBLE and hidden means GONE (INVISIBLE fails either way); each assertion
     * message is the view's resource entry name, so a failure names the view.
     */
    private static void visible(Activity screen, boolean shown, int... ids) {
        for (int id : ids) {
            assertEquals(screen.getResources().getResourceEntryName(id), shown ? View.VISIBLE : View.GONE,
                    screen.findViewById(id).getVisibility());
        }
    }

    /**
     * The newest record of kind "message" on the server, i.e. the one the latest send made; the
     * index is size - 1, so at least one message must exist.
     */
    private static Map<String, Object> lastMessage() {
        List<Map<String, Object>> messages = TestServer.get().records("message");
        return messages.get(messages.size() - 1);
    }

    @Test
    public void resumeHubOffersPremiumActionsOnlyToPremiumCompanies() {
        String name = unique("Fay K5");
        CandidatesResumeLookActivity hub = hub(name, false);
        assertEquals(name, text(hub, R.id.titleTv));
        assertEquals("New", text(hub, R.id.status_tv));
        visible(hub, true, R.id.resume_actions, R.id.resume_group_btn, R.id.resume_status_btn, R.id.resume_notes_btn,
                R.id.resume_contact_btn);
        visible(hub, false, R.id.resume_invite_btn, R.id.resume_interview_btn, R.id.resume_copy_btn, R.id.right_bar);
        hub.findViewById(R.id.resume_status_btn).performClick();
        ChangeStatusView status = dialog(ChangeStatusView.class);
        withText(status.findViewById(R.id.statusRg), "Screening").performClick();
        status.findViewById(R.id.confirm_btn).performClick();
        // The cause dialog is confirmed with no cause chosen, so a cause is optional here.
        dialog(StatusChangeCauseView.class).findViewById(R.id.confirm_btn).performClick();
        TestServer.waitFor(() -> text(hub, R.id.status_tv).equals("Screening"));

        TestServer.get().setPremium(company(), true);
        // A new hub started from the old hub's intent reloads with premium now on; the first hub
        // is not reused because it read the flag when it started.
        CandidatesResumeLookActivity again = start(CandidatesResumeLookActivity.class, hub.getIntent());
        TestServer.waitFor(() -> text(again, R.id.name_tv).equals(name));
        visible(again, true, R.id.resume_interview_btn, R.id.resume_copy_btn, R.id.right_bar);
    }

    @Test
    public void statusChangeWithCause() {
        String name = unique("Gus K6");
        CandidatesListActivity applicants = applicants(name);
        // On a job's applicant row the second button is the status action (its label is checked in
        // CandidateJobsTest).
        row(applicants, name).findViewById(R.id.second_btn).performClick();
        ChangeStatusView status = dialog(ChangeStatusView.class);
        withText(status.findViewById(R.id.statusRg), "Rejected").performClick();
        status.findViewById(R.id.confirm_btn).performClick();
        StatusChangeCauseView cause = dialog(StatusChangeCauseView.class);
        withText(cause.findViewById(R.id.status_cause_radio_group), "Not enough experience").performClick();
        cause.findViewById(R.id.confirm_btn).performClick();

        // Both conditions: the cause dialog has closed and the row, rebound from the server's
        // reply, shows the new status.
        TestServer.waitFor(() -> !cause.isShowing() && text(row(applicants, name), R.id.status_tv).equals("Rejected"));
    }

    @Test
    public void keepingTheStatusKeepsTheRowOnItsStatusList() {
        String name = unique("Ivy K6");
        CandidatesListActivity applicants = applicants(name);
        // The status counts screen is opened and "New" chosen, so the following list holds only
        // applicants with status New.
        applicants.findViewById(R.id.status_item).performClick();
        JobStatusListActivity statuses = start(JobStatusListActivity.class, shadowOf(applicants).getNextStartedActivity());
        ((View) withText(statuses.findViewById(R.id.list_view), "New").getParent()).performClick();
        statuses.findViewById(R.id.confirm_btn).performClick();
        CandidatesListActivity byStatus = start(CandidatesListActivity.class, shadowOf(statuses).getNextStartedActivity());
        row(byStatus, name).findViewById(R.id.second_btn).performClick();
        ChangeStatusView status = dialog(ChangeStatusView.class);
        // The same status the candidate already has is chosen again.
        withText(status.findViewById(R.id.statusRg), "New").performClick();
        status.findViewById(R.id.confirm_btn).performClick();
        StatusChangeCauseView cause = dialog(StatusChangeCauseView.class);
        cause.findViewById(R.id.confirm_btn).performClick();

        // Still "New", the candidate stays on the list of new applicants.
        TestServer.waitFor(() -> !cause.isShowing());
        assertEquals("New", text(row(byStatus, name), R.id.status_tv));
    }

    @Test
    public void contactNeedsTitleAndContent() {
        String name = unique("Hal K8");
        CandidatesListActivity applicants = applicants(name);
        // The third row button opens the contact screen for this one candidate.
        row(applicants, name).findViewById(R.id.third_btn).performClick();
        ContactCandidateActivity contact = start(ContactCandidateActivity.class, shadowOf(applicants).getNextStartedActivity());
        View send = contact.findViewById(R.id.right_bar);

        // The checks run in order: with both fields empty only the missing title is reported, then
        // with a title the missing content.
        send.performClick();
        assertEquals(string(R.string.REQUIRE_TITLE), toast());
        ((TextView) contact.findViewById(R.id.title_et)).setText("Hello");
        send.performClick();
        assertEquals(string(R.string.REQUIRE_CONTENT), toast());
        ((TextView) contact.findViewById(R.id.content_et)).setText("Are you free on Monday?");
        send.performClick();
        // The screen finishes only after the send succeeds, so the server's message record exists
        // when it is read below.
        TestServer.waitFor(contact::isFinishing);
        Map<String, Object> message = lastMessage();
        assertEquals("contact", message.get("kind"));
        assertEquals(Arrays.asList(candidate), message.get("candidates"));
        assertEquals("Are you free on Monday?", message.get("content"));
    }

    @Test
    public void inviteFromTheSearchResultsNeedsAJob() {
        String name = unique("Ida K9"), target = unique("K9 job");
        // This candidate applies to no job, so only the database search finds them.
        candidate = applies(name, null);
        HRMainActivity main = TestServer.hrMain().get();
        // Enough open jobs, the target's included, that the last page of the invite list is short.
        HashMap<String, String> firstPage = new HashMap<String, String>();
        firstPage.put("company_id", String.valueOf(company()));
        firstPage.put("page", "1");
        firstPage.put("open", "true");
        // open is the current count plus one for the target job still to be made; the loop adds
        // jobs until open is above 10 and not a multiple of 10, so the last page is short.
        // Example: a count of 19 gives open 20, a multiple of 10, so one job is added; a count of
        // 20 then gives 21 and the loop stops.
        int open;
        while ((open = send(JobVO.class, h -> LorrelinConnectionMananger.getClientJobs(firstPage, h)).count + 1) <= 10
                || open % 10 == 0) {
            newJob(unique("K9 other"));
        }
        int targetId = newJob(target);
        CandidatesListActivity results = searchResults(main, name);
        row(results, name).findViewById(R.id.second_btn).performClick();
        JobsInviteActivity invite = start(JobsInviteActivity.class, shadowOf(results).getNextStartedActivity());

        // Pulls up past the short last page load nothing more: each open job is listed once.
        View pullable = invite.findViewById(R.id.job_list_view);
        ListView jobs = ((PullToRefreshListView) pullable).getRefreshableView();
        // getCount() - 1 leaves out the list's header row; the first page holds 10 jobs.
        TestServer.waitFor(() -> jobs.getCount() - 1 == 10);
        // After each pull the test waits for the last row's first child to become GONE, then
        // checks every open job appears once; the second pull shows that pulling past the end adds
        // no repeats.
        for (int pull = 0; pull < 2; pull++) {
            JobSearchTest.dragToTheEnd(jobs);
            JobSearchTest.pull(pullable, 300, 20);
            TestServer.waitFor(() -> ((ViewGroup) JobSearchTest.row(jobs, -1)).getChildAt(0).getVisibility() == View.GONE);
            assertEquals(open, jobs.getCount() - 1);
        }
        jobs.setSelection(0);

        // Sending with no job selected only toasts and starts nothing.
        invite.findViewById(R.id.right_bar).performClick();
        assertEquals(string(R.string.REQUIRE_SELECT_JOB), toast());
        withText(invite.findViewById(R.id.job_list_view), target).performClick();
        invite.findViewById(R.id.right_bar).performClick();
        // Choosing a job and confirming opens the same contact screen, which then sends the invite
        // message with the chosen job id.
        ContactCandidateActivity message = start(ContactCandidateActivity.class, shadowOf(invite).getNextStartedActivity());
        ((TextView) message.findViewById(R.id.title_et)).setText("A job for you");
        ((TextView) message.findViewById(R.id.content_et)).setText("Please apply.");
        message.findViewById(R.id.right_bar).performClick();
        TestServer.waitFor(message::isFinishing);
        assertEquals("invite", lastMessage().get("kind"));
        assertEquals(Arrays.asList(targetId), lastMessage().get("jobs"));
        assertEquals(Arrays.asList(candidate), lastMessage().get("candidates"));
    }

    @Test
    public void notesForAnAppliedJob() {
        String name = unique("Jo K10");
        CandidatesResumeLookActivity hub = hub(name, false);
        hub.findViewById(R.id.resume_notes_btn).performClick();
        // The notes button first asks which applied job the notes are for; the job made by hub()
        // is the one offered.
        pick((ListView) dialog(ListDialogView.class).findViewById(R.id.listview), job);
        NoteListActivity notes = start(NoteListActivity.class, shadowOf(hub).getNextStartedActivity());
        // A new candidate has no notes, so the empty layout shows once loading ends.
        TestServer.waitFor(() -> notes.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);

        notes.findViewById(R.id.right_bar).performClick();
        NoteWriteActivity write = start(NoteWriteActivity.class, shadowOf(notes).getNextStartedActivity());
        // Saving an empty note only toasts.
        write.findViewById(R.id.right_bar).performClick();
        assertEquals(string(R.string.REQUIRE_CONTENT), toast());
        ((TextView) write.findViewById(R.id.content_et)).setText("Strong Kotlin skills.");
        write.findViewById(R.id.right_bar).performClick();
        TestServer.waitFor(write::isFinishing);

        // A fresh start from the same intent reloads the notes from the server; withText waits
        // until the saved note's text appears.
        NoteListActivity reopened = start(NoteListActivity.class, notes.getIntent());
        withText(reopened.findViewById(R.id.list_view), "Strong Kotlin skills.");
    }

    @Test
    public void interviewNowOpensTheRatingPage() {
        String name = unique("Kai K11");
        CandidatesResumeLookActivity hub = hub(name, true);
        hub.findViewById(R.id.resume_interview_btn).performClick();
        InterviewDialogView choice = dialog(InterviewDialogView.class);
        choice.findViewById(R.id.confirm_btn).performClick();
        // Confirming with no option chosen only toasts.
        assertEquals(string(R.string.REQUIRE_SELECT_OPTION), toast());
        withText(choice.findViewById(R.id.interviewRg), string(R.string.START_INTERVIEW_IMMEDIATELY)).performClick();
        choice.findViewById(R.id.confirm_btn).performClick();

        // One-element array so the lambda can hand out the intent it found; the rating screen
        // starts only after an asynchronous step, so the test polls for it.
        Intent[] next = new Intent[1];
        TestServer.waitFor(() -> (next[0] = shadowOf(hub).getNextStartedActivity()) != null);
        CandidateRateActivity rate = start(CandidateRateActivity.class, next[0]);
        WebView page = rate.findViewById(R.id.webView_candidate_rate);
        // The rating page URL ends with rate/<candidate id>/<job id>.
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("rate/" + candidate + "/" + jobId));
    }

    @Test
    public void shareWithAnotherHrUser() {
        String colleague = unique("Lee");
        String[] session = new String[1];
        // Logs in as the HR user on the web to obtain a session cookie for creating a colleague
        // account.
        call("POST", "v1/login", session, "email_address", TestServer.HR_EMAIL, "password", TestServer.HR_PASSWORD);
        String name = unique("Max K12"), target = unique("K12 job");
        CandidatesResumeLookActivity hub = hub(name, true);
        newJob(target);
        // The nanoTime in the e-mail gives each run a new colleague account.
        call("POST", "v1/company-accounts", session, "company_id", String.valueOf(company()), "email_address",
                "hr" + System.nanoTime() + "@lorrelin.test", "first_name", colleague, "last_name", "Hr");
        hub.findViewById(R.id.right_bar).performClick();
        ShareCandidateActivity share = start(ShareCandidateActivity.class, shadowOf(hub).getNextStartedActivity());

        share.findViewById(R.id.right_bar).performClick();
        assertEquals(string(R.string.SHARE_CANDIDATE_NEED_TO_SELECT_ONE_HR), toast());
        // Colleagues are listed by first and last name.
        withText(share.findViewById(R.id.job_list_view), colleague + " Hr").performClick();
        share.findViewById(R.id.right_bar).performClick();
        CopyCandidateActivity jobs = start(CopyCandidateActivity.class, shadowOf(share).getNextStartedActivity());
        jobs.findViewById(R.id.right_bar).performClick();
        assertEquals(string(R.string.REQUIRE_SELECT_JOB), toast());
        withText(jobs.findViewById(R.id.job_list_view), target).performClick();
        jobs.findViewById(R.id.right_bar).performClick();
        // The success toast is formatted with a count of 1, the number of jobs chosen.
        TestServer.waitFor(() -> string(R.string.COPY_CANDIDATE_SUCCESSFULLY, 1).equals(toast()));
    }

    @Test
    public void copyToOtherJobs() {
        String name = unique("Ned K13"), first = unique("K13 job"), second = unique("K13 job");
        CandidatesResumeLookActivity hub = hub(name, true);
        newJob(first);
        newJob(second);
        hub.findViewById(R.id.resume_copy_btn).performClick();
        CopyCandidateActivity copy = start(CopyCandidateActivity.class, shadowOf(hub).getNextStartedActivity());
        View targets = copy.findViewById(R.id.job_list_view);

        copy.findViewById(R.id.right_bar).performClick();
        assertEquals(string(R.string.REQUIRE_SELECT_JOB), toast());
        // Only the first new job is chosen; the second stays as a check that the list keeps jobs
        // the candidate has not applied to.
        withText(targets, first).performClick();
        copy.findViewById(R.id.right_bar).performClick();
        TestServer.waitFor(() -> string(R.string.COPY_CANDIDATE_SUCCESSFULLY, 1).equals(toast()));
        // Reloaded from the server: the candidate has applied to the first job, not yet to the second.
        TestServer.waitFor(() -> find(targets, second) != null && find(targets, first) == null);
    }
}
