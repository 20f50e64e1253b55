/*
 * Lists the companies returned by LorrelinConnectionMananger.getFollowedCompany, ten per page, and
 * lets each row toggle its follow state. onResume shows the progress dialog and loads page 1. Each
 * pull creates a GetDataTask: its onPreExecute picks the page and calls getCompyData, and its
 * onPostExecute ends the pull indicator. getCompyData's handler replaces companysArray on page 1
 * or appends on later pages. notifyCompanysList then builds one click listener per row and passes
 * them with the list to the adapter, which is attached once in onCreate. A toggle calls
 * updateFollowedCompany and, on success, flips the local followed flag and refreshes the adapter.
 */
package lorrelin.proto.com.activity.mypage;

import lorrelin.proto.com.Adapter.CompanyListAdapter;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.search.DetailCompanyActivity;
import lorrelin.proto.com.activity.search.JobSearchResultActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.VO.CompanyVO;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class MyFollowingActivity extends BaseActivity implements
        OnRefreshListener<ListView> {
    private TextView title;
    private PullToRefreshListView jobLV;
    private CompanyListAdapter companyAdapter;
    /**
     * Page size assumed when paging. A held count that is a multiple of 10 means another page may
     * exist, and the next page is count / 10 + 1.
     */
    private static final int PAGE_LIMIT = 10;
    /**
     * Set from the tapped row as position - 1 before the detail screen opens.
     */
    protected int index;
    /**
     * Row of the most recent follow toggle. The success handler reads this field rather than the
     * position its own listener captured.
     */
    protected int followIndex;
    /**
     * Null until the first page-1 response. Page 1 replaces it with the response's list, and later
     * pages append to that list.
     */
    protected List<Company> companysArray;
    private CircleProgress cp;
    /**
     * The view of the pull in progress. GetDataTask's constructor sets it and its callbacks read
     * it; each new pull overwrites it.
     */
    PullToRefreshBase<?> mRefreshedView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_cmpnyresult_view);

        title = (TextView) findViewById(R.id.titleTv);
        title.setText(getResources().getString(R.string.ITEM_COMPANY_FOLLOWED));
        findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                MyFollowingActivity.this.finish();
                MyFollowingActivity.this.overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
            }
        });

        Button rightButton = (Button)findViewById(R.id.right_bar);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_add), null);
        rightButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View pView) {
                Intent intent = new Intent(context, JobSearchResultActivity.class);
                // Unlike the job screens, this entry passes joinCompanies true to the search
                // screen.
                intent.putExtra("joinCompanies", true);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        findViewById(R.id.tabView).setVisibility(View.GONE);
        jobLV = (PullToRefreshListView) findViewById(R.id.job_list_view);
        jobLV.setOnRefreshListener(this);

        companyAdapter = new CompanyListAdapter(this);
        // Attached at once, before any data arrives. notifyCompanysList later hands it the list
        // and listeners without setting it on jobLV again.
        jobLV.setAdapter(companyAdapter);

        jobLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                Intent intent = new Intent(MyFollowingActivity.this,
                        DetailCompanyActivity.class);
                // Position 1 is taken as index 0 because the list counts a leading header row.
                // isMyFollow is also sent as true.
                index = position - 1;
                intent.putExtra("companyId", companysArray.get(index).id);
                intent.putExtra("isMyFollow", true);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });
        cp = new CircleProgress(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cp.show();
        // Every return to the screen refetches page 1.
        getCompyData(1);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // The pull is handled through the task's callbacks rather than directly here.
        new GetDataTask(refreshView).execute();
    }

    public void getCompyData(final int page) {
        HashMap<String, String> params = new HashMap<String, String>();
        // The page number is sent as a decimal string. The callbacks keep page to choose between
        // appending and replacing.
        params.put("page", page + "");

        LorrelinConnectionMananger.getFollowedCompany(params,
                new GsonHttpResponseHandler<CompanyVO>(CompanyVO.class) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                            HttpResponse<CompanyVO> response) {

                        super.onSuccess(statusCode, headers, response);
                        cp.dismiss();
                        // Also ends the pull indicator, which GetDataTask may already have ended.
                        jobLV.onRefreshComplete();

                        if (page > 1) {
                            // Later pages are asked for only by GetDataTask once a list is held,
                            // so companysArray is non-null here. notifyCompanysList then rebuilds
                            // listeners for old and new rows alike.
                            companysArray.addAll(response.data.results);
                            notifyCompanysList();
                        } else {
                            int totalCount = response.data.count;

                            // A first page with count 0 shows the empty layout. Either way the
                            // page replaces the companies held.
                            if (totalCount == 0) {
                                findViewById(R.id.empty_layout).setVisibility(
                                        View.VISIBLE);
                            } else {
                                findViewById(R.id.empty_layout).setVisibility(
                                        View.GONE);
                            }
                            companysArray = response.data.results;
                            notifyCompanysList();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                            Throwable throwable,
                            HttpResponse<CompanyVO> errorResponse) {

                        super.onFailure(statusCode, headers, throwable,
                                errorResponse);
                        cp.dismiss();
                        jobLV.onRefreshComplete();
                        // Error display goes to globalErrorHandler, inherited since it is not
                        // declared here.
                        globalErrorHandler(errorResponse);
                    }
                });
    }

    private void notifyCompanysList() {
    	
        // One listener per company, sized to the list at this moment. The array is rebuilt on
        // every load, so appended rows get listeners too.
        OnClickListener[] lsitenrs = new OnClickListener[companysArray.size()];

        // One follow/unfollow toggle listener per company row
        for (int i = 0; i < lsitenrs.length; i++) {
            final int postion = i;
            lsitenrs[postion] = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    cp.show();
                    HashMap<String, String> params = new HashMap<String, String>();
                    // Sends the opposite of the current flag: followed 0 sends follow=1, and any
                    // other value sends follow=0.
                    if (companysArray.get(postion).followed == 0) {
                        params.put("follow", "1");
                    } else {
                        params.put("follow", "0");
                    }
                    followIndex = postion;

                    LorrelinConnectionMananger.updateFollowedCompany(companysArray
                            .get(postion).id, params,
                            new GsonHttpResponseHandler<Object>(null) {
                                @Override
                                public void onSuccess(int statusCode,
                                        Header[] headers,
                                        HttpResponse<Object> response) {
                                    super.onSuccess(statusCode, headers,
                                            response);
                                    cp.dismiss();

                                    // The flag flips only after the server accepts the change; on
                                    // failure it stays as it was. Example: followed 0 sends
                                    // follow=1, and success sets followed to 1.
                                    if (companysArray.get(followIndex).followed == 0) {
                                        companysArray.get(followIndex).followed = 1;
                                    } else {
                                        companysArray.get(followIndex).followed = 0;
                                    }
                                    // Only the list is passed here; no new listeners are built for
                                    // this refresh.
                                    companyAdapter
                                            .setCompanyList(companysArray);
                                    companyAdapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFailure(int statusCode,
                                        Header[] headers, Throwable throwable,
                                        HttpResponse<Object> errorResponse) {
                                    super.onFailure(statusCode, headers,
                                            throwable, errorResponse);
                                    cp.dismiss();
                                    globalErrorHandler(errorResponse);
                                }
                            });
                }
            };

        }

        // Listener i sits at the same index as company i, so each row toggles its own company.
        companyAdapter.setCompanyList(companysArray, lsitenrs);

        companyAdapter.notifyDataSetChanged();
    }

    private class GetDataTask extends
            AsyncTask<Void, Void, List<HashMap<String, String>>> {

        public GetDataTask(PullToRefreshBase<?> refreshView) {
            // Stored in the activity field that onPreExecute and onPostExecute read.
            mRefreshedView = refreshView;
        }

        @Override
        protected void onPreExecute() {
            // The page is requested here, on the main thread, whose looper the response handler
            // needs. A pull from the start reloads page 1 even before any data is held.
            if (mRefreshedView.getCurrentMode() == Mode.PULL_FROM_START) {
                getCompyData(1);
            } else if (companysArray != null
                    && mRefreshedView.getCurrentMode() == Mode.PULL_FROM_END) {
                // A partial last page means nothing more to load. Example: 20 held requests page
                // 3, while 25 held returns here with no request.
                if ((companysArray.size() % PAGE_LIMIT) != 0)
                    return;
                getCompyData(companysArray.size() / PAGE_LIMIT + 1);
            }
        }

        @Override
        protected List<HashMap<String, String>> doInBackground(Void... params) {
            // Does no work, so onPostExecute follows straight away without waiting for the request
            // started in onPreExecute.
            return null;
        }

        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {

            // Ends the indicator for every pull, including those for which onPreExecute made no
            // request. The response handler ends it again when a request returns.
            mRefreshedView.onRefreshComplete();
            super.onPostExecute(result);
        }
    }
}
