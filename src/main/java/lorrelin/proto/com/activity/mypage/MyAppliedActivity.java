/*
 * Lists the jobs returned by LorrelinConnectionMananger.getAppliedJobs in a pull-to-refresh list,
 * which the code pages ten at a time. Each onResume and each pull from the top reloads page 1. A
 * pull from the bottom asks for the page after those held, worked out from the list size. The
 * getJobData handler replaces mJobList for page 1 or appends to it for later pages, toggles the
 * empty layout, and passes the list to notifyJobsList. refresh_mode is set before each request,
 * read by notifyJobsList to decide whether to reattach the adapter, and set back to NORMAL_REFRESH
 * by both response paths. Rows open DetailJobActivity and the right bar button opens
 * JobSearchResultActivity.
 */
package lorrelin.proto.com.activity.mypage;

import lorrelin.proto.com.Adapter.AppliedJobListAdapter;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.search.DetailJobActivity;
import lorrelin.proto.com.activity.search.JobSearchResultActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.JobPackage;
import lorrelin.proto.com.model.VO.JobPackageVO;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MyAppliedActivity extends BaseActivity implements
        OnRefreshListener<ListView> {

    /**
     * Load kinds held in refresh_mode. Only NORMAL_REFRESH is tested by value, so the two pull
     * modes act alike: both are simply not NORMAL_REFRESH.
     */
    private static final int NORMAL_REFRESH = 100;
    private static final int DOWN_PULL_REFRESH = 101;
    private static final int UP_PULL_REFRESH = 102;

    private TextView title;
    private PullToRefreshListView jobLV;
    private AppliedJobListAdapter jobAdapter;
    /**
     * Starts empty rather than null. A pull from the bottom before any response sees size 0, and 0
     * % 10 is 0, so it asks for page (0 / 10) + 1 = 1. A page-1 response then replaces this object
     * with the response's own list, and later pages append to that list.
     */
    private List<JobPackage> mJobList = new ArrayList<JobPackage>();
    private CircleProgress cp;
    private int refresh_mode = NORMAL_REFRESH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_cmpnyresult_view);

        title = (TextView) findViewById(R.id.titleTv);
        title.setText(getResources().getString(R.string.ITEM_PROFILE_APPLIED));
        // Back closes the screen with a slide-right animation, the reverse of the slide-left used
        // when opening the search and detail screens.
        findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MyAppliedActivity.this.finish();
                MyAppliedActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            }
        });

        Button rightButton = (Button)findViewById(R.id.right_bar);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_add), null);
        rightButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View pView) {
                Intent intent = new Intent(context, JobSearchResultActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // The result layout, used by all three of these screens, has a tab strip that this list
        // does not use.
        findViewById(R.id.tabView).setVisibility(View.GONE);
        jobLV = (PullToRefreshListView) findViewById(R.id.job_list_view);
        jobLV.setOnRefreshListener(this);

        // Created here but attached to jobLV only when notifyJobsList handles the first response.
        jobAdapter = new AppliedJobListAdapter(this);
        jobLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(MyAppliedActivity.this,
                        DetailJobActivity.class);
                // Position 1 is taken as the first job, index 0, because the pull-to-refresh list
                // counts a leading header row.
                intent.putExtra("jobId", mJobList.get(position - 1).id);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // One progress dialog per screen. onResume shows it and both response handlers dismiss it;
        // pulls do not show it.
        cp = new CircleProgress(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first display and on every return to the screen, for example back from
        // DetailJobActivity. The list is refetched from page 1 as a normal load, so the adapter is
        // reattached.
        cp.show();
        refresh_mode = NORMAL_REFRESH;
        getJobData(1);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull from the top drops the pages held and starts again from page 1.
        if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
            refresh_mode = DOWN_PULL_REFRESH;
            getJobData(1);
        } else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
            // Pages hold 10 items; a partial last page means nothing more to load
            if ((mJobList.size() % 10) != 0) {
                // No request is made here, so no response handler will end the pull indicator; it
                // has to be ended now.
                refreshView.onRefreshComplete();
                return;
            }
            refresh_mode = UP_PULL_REFRESH;
            // With 20 jobs held, 20 % 10 is 0 and page 20 / 10 + 1 = 3 is requested. With 25 held,
            // the check above stops at the partial page.
            getJobData((mJobList.size() / 10) + 1);
        }
    }

    /**
     * The page number is sent as a decimal string. The callbacks capture page to choose between
     * replacing and appending.
     */
    public void getJobData(final int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", page + "");

        LorrelinConnectionMananger.getAppliedJobs(params,
                new GsonHttpResponseHandler<JobPackageVO>(JobPackageVO.class) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            HttpResponse<JobPackageVO> response) {

                        super.onSuccess(statusCode, headers, response);
                        cp.dismiss();
                        // Both the progress dialog and the pull indicator are closed first,
                        // whatever load started the request.
                        jobLV.onRefreshComplete();
                        if (page == 1) {
                            // Page 1 replaces the reference, so the earlier list object is dropped
                            // and later appends go into the response's list.
                            mJobList = response.data.results;
                            findViewById(R.id.empty_layout).setVisibility(
                                    response.data.count == 0 ? View.VISIBLE : View.GONE);
                            notifyJobsList(mJobList);
                        } else {
                            // Later pages append before checking count. The empty layout is
                            // toggled here as well as for page 1.
                            int totalCount = response.data.count;
                            mJobList.addAll(response.data.results);

                            // With a zero count, the appended jobs stay in mJobList but
                            // notifyJobsList is not called for them.
                            if (totalCount == 0) {
                                findViewById(R.id.empty_layout).setVisibility(
                                        View.VISIBLE);
                            } else {
                                findViewById(R.id.empty_layout).setVisibility(
                                        View.GONE);
                                notifyJobsList(mJobList);
                            }
                        }
                        // Reset here and on failure, so a pull mode lasts only until its response
                        // arrives.
                        refresh_mode = NORMAL_REFRESH;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable,
                            HttpResponse<JobPackageVO> errorResponse) {

                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        cp.dismiss();
                        jobLV.onRefreshComplete();
                        refresh_mode = NORMAL_REFRESH;
                        // A positive code in the parsed error body means the server supplied a
                        // message to show. Otherwise, including a null body, the generic
                        // request-failed text is shown.
                        if (errorResponse != null && errorResponse.code > 0) {
                            Toast.makeText(context, errorResponse.message,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(context,
                                    LorrelinConnectionMananger.ERROR_REQUEST_FAILED,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Hands the list to the adapter and attaches the adapter on a normal load, or when no adapter
     * is attached yet. Other pull loads reuse the adapter already attached.
     */
    private void notifyJobsList(List<JobPackage> resultsArray) {

        // The adapter is given mJobList itself, the same list that later pages append to.
        jobAdapter.setJobsArray(resultsArray);
        jobAdapter.notifyDataSetChanged();

        if (refresh_mode == NORMAL_REFRESH
                || jobLV.getRefreshableView().getAdapter() == null) {
            jobLV.setAdapter(jobAdapter);
        }
    }
}
