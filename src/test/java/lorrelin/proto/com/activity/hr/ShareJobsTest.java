/*
 * Checks the job view's share sheet and that the WeChat callback screen is exported. jobView goes
 * down the HR job list to the seeded Android Developer row and builds its JobViewActivity. shown
 * lists which of the four share targets a sheet makes visible. Recorder subclasses the share
 * service to record each platform it posts to, then passes the call on. The first test compares
 * the targets with and without the WeChat package installed; the second reads the callback
 * activity's exported flag from the package manager.
 */
package lorrelin.proto.com.activity.hr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.view.SharePopView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The share sheet and the WeChat callback screen. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    static {
        TestServer.get();
    }

    /** Launcher, log-in, HR main's Jobs tab, then a tap on the seeded Android Developer job: its view. */
    static JobViewActivity jobView() {
        HRMainActivity main = TestServer.hrMain().get();
        // The Jobs tab's pull-to-refresh view wraps the real ListView, which getRefreshableView
        // returns.
        ListView jobs = ((PullToRefreshListView) main.getFragmentManager().findFragmentById(R.id.fragement_job)
                .getView().findViewById(R.id.job_list_view)).getRefreshableView();
        TestServer.waitFor(() -> {
            // The loop starts at position 1, skipping the list's first item, and builds each row
            // view fresh from the adapter to read its title.
            for (int i = 1; i < jobs.getAdapter().getCount(); i++) {
                TextView title = jobs.getAdapter().getView(i, null, jobs).findViewById(R.id.job_txt);
                if (title.getText().toString().equals("Android Developer")) {
                    // The title is clicked inside the wait condition, and returning true ends the
                    // wait after that single click, so the job view is started only once.
                    title.performClick();
                    return true;
                }
            }
            return false;
        });
        JobViewActivity job = Robolectric.buildActivity(JobViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Waits until the share button has a click listener, so the test's first tap is handled.
        TestServer.waitFor(() -> job.findViewById(R.id.share_btn).hasOnClickListeners());
        return job;
    }

    static List<Integer> shown(Dialog sheet) {
        List<Integer> targets = new ArrayList<Integer>();
        // Visible ids are collected in this fixed order, which lets tests compare them with
        // ordered lists.
        for (int id : new int[] {R.id.share_weixin, R.id.share_circle, R.id.share_weibo, R.id.share_renren}) {
            if (sheet.findViewById(id).getVisibility() == View.VISIBLE) {
                targets.add(id);
            }
        }
        return targets;
    }

    /** A share service that notes where the sheet posts; the post itself goes on as usual. */
    static class Recorder extends UMSocialService {
        final List<SHARE_MEDIA> posts = new ArrayList<SHARE_MEDIA>();

        @Override
        public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
            // The platform is recorded before super is called, so it is noted even if the real
            // post fails.
            posts.add(platform);
            super.postShare(context, platform, listener);
        }
    }

    @Test
    public void shareSheetOffersTheAppsTargets() {
        JobViewActivity job = jobView();
        job.findViewById(R.id.share_btn).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // What is shared: the job's title and its public address, which the job view carries.
        int id = job.getIntent().getIntExtra("job_id", 0);
        // The expected share_url has the id twice after v1/jobs/; it is read by reflection from
        // the activity's job field.
        assertEquals(TestServer.get().baseUrl() + "v1/jobs/" + id + "/" + id + "/",
                ReflectionHelpers.<Job>getField(job, "job").share_url);
        // No WeChat on the device: only Weibo and Renren.
        assertEquals(Arrays.asList(R.id.share_weibo, R.id.share_renren), shown(sheet));
        sheet.findViewById(R.id.share_weibo).performClick();
        // Choosing a target closes the sheet.
        assertFalse(sheet.isShowing());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Only SharePopView instances built after a package with this name is installed are
        // checked with WeChat present.
        shadowOf(job.getPackageManager()).installPackage(weChat);
        Recorder service = new Recorder();
        // With false as the third argument all four targets show; with true only share_weixin
        // shows.
        SharePopView all = new SharePopView(job, service, false);
        assertEquals(4, shown(all).size());
        all.findViewById(R.id.share_circle).performClick();
        new SharePopView(job, service, false).findViewById(R.id.share_renren).performClick();
        SharePopView group = new SharePopView(job, service, true);
        assertEquals(Collections.singletonList(R.id.share_weixin), shown(group));
        group.findViewById(R.id.share_weixin).performClick();
        // Posts are recorded in click order: circle, then renren, then weixin from the one-target
        // sheet.
        assertEquals(Arrays.asList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.RENREN, SHARE_MEDIA.WEIXIN), service.posts);
    }

    @Test
    public void weChatCallbackScreenIsExported() throws PackageManager.NameNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        // The check goes through the package manager, so it reflects the exported flag the app
        // declares for this activity.
        ActivityInfo entry = app.getPackageManager().getActivityInfo(
                new ComponentName(app.getPackageName(), "lorrelin.proto.com.wxapi.WXEntryActivity"), 0);
        assertTrue(entry.exported);
    }
}
