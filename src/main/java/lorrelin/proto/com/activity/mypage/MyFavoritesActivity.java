/*
 * Lists the jobs returned by LorrelinConnectionMananger.getFavouriteJobs in a pull-to-refresh
 * list, which the code pages ten at a time. onResume shows the progress dialog and loads page 1 as
 * a normal load. A pull from the top reloads page 1, and a pull from the bottom asks for the page
 * after those held. The getJobData handler replaces mJobList on page 1 or appends to it, toggles
 * the empty layout, and passes the list to notifyJobsList, which attaches the adapter according to
 * refresh_mode. Only onResume sets refresh_mode back to NORMAL_REFRESH; the response handlers
 * leave it as the request set it. Rows open DetailJobActivity and the right bar button opens
 * JobSearchResultActivity.
 */
package lorrelin.proto.com.activity.mypage;

import lorrelin.proto.com.Adapter.FavoritesJobListAdapter;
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

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MyFavoritesActivity extends BaseActivity implements
        OnRefreshListener<ListView> {

    private TextView title;
    private PullToRefreshListView jobLV;
    private FavoritesJobListAdapter jobAdapter;
    /**
     * Null until the first page-1 response assigns the response's own list. Any read before then
     * must check for null, as onRefresh does.
     */
    private List<JobPackage> mJobList;
    private CircleProgress cp;

    /**
     * Records which kind of load is in flight. notifyJobsList attaches the adapter for
     * NORMAL_REFRESH, or whenever it is not attached yet.
     */
    private static final int NORMAL_REFRESH = 100;
    private static final int DOWN_PULL_REFRESH = 101;
    private static final int UP_PULL_REFRESH = 102;

    /**
     * Set before each request and read by notifyJobsList once the response arrives.
     */
    private int refresh_mode = NORMAL_REFRESH;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_cmpnyresult_view);

        title = (TextView) findViewById(R.id.titleTv);
        title.setText(getResources().getString(R.string.ITEM_PROFILE_FAVORITE));
        // Back finishes the screen with the slide-right animation.
        findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MyFavoritesActivity.this.finish();
                MyFavoritesActivity.this.overridePendingTransition(
                        R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        
        Button rightButton = (Button)findViewById(R.id.right_bar);
        rightButton.setVisibility(View.VISIBLE);
        // The add icon on the right bar leads to the job search screen.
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

        // Not attached to jobLV here; the first notifyJobsList attaches it.
        jobAdapter = new FavoritesJobListAdapter(this);
        jobLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(MyFavoritesActivity.this,
                        DetailJobActivity.class);
                // Position 1 is taken as the first job, index 0, because the list counts a leading
                // header row.
                intent.putExtra("jobId", mJobList.get(position - 1).id);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        // onResume shows this dialog and both response handlers dismiss it; pulls do not show it.
        cp = new CircleProgress(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cp.show();
        // Every return to the screen is a normal load of page 1, so the adapter is reattached with
        // fresh data.
        refresh_mode = NORMAL_REFRESH;
        getJobData(1);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The mode is read from jobLV, the view this activity registered as its listener, rather
        // than from refreshView.
        if (jobLV.getCurrentMode() == Mode.PULL_FROM_START) {
            refresh_mode = DOWN_PULL_REFRESH;
            getJobData(1);
        } else if (jobLV.getCurrentMode() == Mode.PULL_FROM_END) {
            // Pages hold 10 items; a partial last page means nothing more to load
            if (mJobList == null || (mJobList.size() % 10) != 0) {
                // A null list means the first page has not arrived yet. In either case no request
                // is made, so the indicator must be ended here.
                jobLV.onRefreshComplete();
                return;
            }
            refresh_mode = UP_PULL_REFRESH;
            // 10 jobs held gives page 2 and 30 gives page 4; 15 held is stopped by the check
            // above.
            getJobData((mJobList.size() / 10) + 1);
        }
    }

    public void getJobData(final int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The page number is sent as a decimal string. The callbacks keep page to choose between
        // replacing and appending.
        params.put("page", page + "");

        LorrelinConnectionMananger.getFavouriteJobs(params,
                new GsonHttpResponseHandler<JobPackageVO>(JobPackageVO.class) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            HttpResponse<JobPackageVO> response) {

                        super.onSuccess(statusCode, headers, response);
                        cp.dismiss();
                        // Both indicators are closed before the data is handled. refresh_mode is
                        // not reset here or on failure, so it keeps the pull's value until the
                        // next onResume.
                        jobLV.onRefreshComplete();
                        if (page == 1) {
                            // Page 1 replaces the reference, so later pages append into the
                            // response's own list.
                            mJobList = response.data.results;
                            findViewById(R.id.empty_layout).setVisibility(
                                    response.data.count == 0 ? View.VISIBLE : View.GONE);
                            notifyJobsList(mJobList);
                        } else {
                            // Later pages also toggle the empty layout. A zero count leaves the
                            // appended list undisplayed.
                            int totalCount = response.data.count;
                            // mJobList is non-null here, because onRefresh asks for a later page
                            // only once a list is held.
                            mJobList.addAll(response.data.results);

                            if (totalCount == 0) {
                                findViewById(R.id.empty_layout).setVisibility(
                                        View.VISIBLE);
                            } else {
                                findViewById(R.id.empty_layout).setVisibility(
                                        View.GONE);
                                notifyJobsList(mJobList);
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable,
                            HttpResponse<JobPackageVO> errorResponse) {

                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        cp.dismiss();
                        jobLV.onRefreshComplete();
                        // The server's message is shown when the error body parsed with a positive
                        // code. Otherwise, including a null body, the generic failure text is
                        // shown.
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
     * Hands the list to the adapter and attaches the adapter while refresh_mode is
     * NORMAL_REFRESH, or when no adapter is attached yet.
     */
    private void notifyJobsList(List<JobPackage> resultsArray) {
        
        // The adapter is given mJobList itself, so it holds the list that later pages append to.
        jobAdapter.setJobsArray(resultsArray);
        jobAdapter.notifyDataSetChanged();

        if (refresh_mode == NORMAL_REFRESH
                || jobLV.getRefreshableView().getAdapter() == null) {
            jobLV.setAdapter(jobAdapter);
        }
    }
}
