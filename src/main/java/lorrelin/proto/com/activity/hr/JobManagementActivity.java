/*
 * Shows a paged list of the user's jobs for an HR role, with pull-to-refresh, scroll-to-end
 * paging, a search screen and a right-bar menu for creating a job or scanning a QR code.
 * getJobData is the single loader. It sends the shared requestMap (company, page size, page and
 * any search filters). On success it replaces the list for page 1 or appends later pages, then
 * updates the adapter, the empty view and the title badge. Page 1 is loaded at start-up, on a pull
 * from the top, on a JobListRefreshEvent and after each search result. Each resume runs
 * checkRootCompanyId, which on success calls checkPermission, which rebuilds the right bar from
 * the returned permission.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.HrJobListAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseFragmet;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.setting.FeedbackActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.eventbus.EventBus;
import lorrelin.proto.com.eventbus.JobListRefreshEvent;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.CurrentPermissionVO;
import lorrelin.proto.com.model.VO.JobSearchVO;
import lorrelin.proto.com.model.VO.JobVO;
import lorrelin.proto.com.model.VO.RootCompanyIdVO;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.view.BadgeView;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;
import lorrelin.proto.com.view.ListDialogView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.squareup.otto.Subscribe;
import com.widget.popmenu.ActionItem;
import com.widget.popmenu.PopMenu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class JobManagementActivity extends BaseFragmet implements PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView jobLV;
    private CircleProgress cp;
    private HrJobListAdapter jobAdapter;
    /**
     * Null until the first page arrives. Page-1 responses replace it and later pages are appended
     * to it, so it holds every job loaded so far in list order.
     */
    protected List<Job> jobsArray;

    /**
     * Query parameters kept across calls. company_id and page_size are set at start-up, and search
     * filters are added or removed in onActivityResult. getJobData overwrites page and open on
     * every request, so each page is fetched with the filters currently in force.
     */
    private HashMap<String, String> requestMap = new HashMap<>();
    /**
     * Used both as the requested page_size and to work out the next page number from how many jobs
     * are loaded.
     */
    public static final int PAGE_LIMIT=30;
    protected CommonDialogView judgeDialog;
    private BadgeView badgeView;
    public static final int REQUEST_SEARCH=123;
    /**
     * Last search returned by JobSearchActivity, handed back to that screen when it opens again.
     * It is null when the result was not RESULT_OK.
     */
    private JobSearchVO jobSearchVO;
    private static final int STARBUCKS_ROOT_COMPANY_ID = 3738;
    private boolean hasCreateJobPermission = false;
    private boolean hasScanQrCodePermission = false;
    private boolean isSearch = false;
    /**
     * True while a job request is in flight, so the scroll listener does not start a second page
     * request.
     */
    private boolean isLoadingJobs = false;
    /**
     * Cleared when a later page comes back empty, which stops scroll paging until page 1 is loaded
     * again.
     */
    private boolean hasMoreJobs = true;
    private int companyIndex=0;

    private ImageView intro;
    private ListDialogView listDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_job_list, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        EventBus.getInstance().register(this);
        cp = new CircleProgress(getActivity());
        title = (TextView) getView().findViewById(R.id.titleTv);
        title.setText(getResources().getString(R.string.NAV_JOB_MANAGEMENT));
        TextView textView = (TextView) getView().findViewById(R.id.titleTvBadge);
        badgeView = new BadgeView(getContext(), textView);
        final Button leftBarBtn = (Button) getView().findViewById(R.id.left_bar);
        Drawable leftBarDrawable = getResources().getDrawable(R.drawable.icon_forgot);
        // Shrinks the icon's bounds by 15 px in width and height from its minimum size.
        // setCompoundDrawables draws the drawable with these bounds as given.
        leftBarDrawable.setBounds(0, 0, leftBarDrawable.getMinimumWidth() - 15, leftBarDrawable.getMinimumHeight() - 15);
        leftBarBtn.setCompoundDrawables(leftBarDrawable, null, null, null);
        leftBarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });

        getView().findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), JobSearchActivity.class);
                intent.putExtra("jobSearchVO", jobSearchVO);
                startActivityForResult(intent, REQUEST_SEARCH); // activity is started with requestCode
            }
        });
        initRightBar();
        jobLV = (PullToRefreshListView) getView().findViewById(R.id.job_list_view);
        jobLV.setOnRefreshListener(this);
        jobAdapter = new HrJobListAdapter(getActivity());
        jobLV.setAdapter(this.jobAdapter);
        jobLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        jobLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), CandidatesListActivity.class);
                intent.putExtra("type", 1);
                // The clicked position is one past the job's index in jobsArray, so row 1 opens
                // jobsArray[0]. The same offset is used for every field read in this handler.
                intent.putExtra("job_id", jobsArray.get(position - 1).id);
                intent.putExtra("experience_required", "Y".equals(jobsArray.get(position - 1).experience_required));
                // Sends cn_title when LorrelinUtils.systemLunarIsCh returns true, otherwise title.
                if (LorrelinUtils.systemLunarIsCh(getActivity())) {
                    intent.putExtra("title", jobsArray.get(position - 1).cn_title);
                } else {
                    intent.putExtra("title", jobsArray.get(position - 1).title);
                }
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        });
        jobLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case OnScrollListener.SCROLL_STATE_IDLE:
                        // Loads the next page only when scrolling stops, no request is running,
                        // more jobs may exist, and the last visible row reaches the end of the
                        // list. The size must also be a whole multiple of PAGE_LIMIT. With 30 jobs
                        // and last visible position 30, page 30/30+1 = 2 is requested. With 45
                        // jobs the remainder 15 shows the last page was short, so nothing is
                        // loaded.
                        if (!isLoadingJobs && hasMoreJobs && jobsArray != null && jobLV.getRefreshableView().getLastVisiblePosition() >= jobsArray.size() && jobsArray.size() % PAGE_LIMIT == 0) {
                            cp.show();
                            getJobData(jobsArray.size() / PAGE_LIMIT + 1);
                        }
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        getView().findViewById(R.id.tabView).setVisibility(View.GONE);

        // Requires user info stored under KEY_USERINFO with at least one company. The first
        // company's id is the default filter until a search result replaces or clears it.
        List companies = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies;
        int companyId = ((Company) companies.get(0)).id;
        requestMap.put("company_id", companyId + "");
        requestMap.put("page_size", String.valueOf(PAGE_LIMIT));
        // Initial job list
        getJobData(1);
        // After 200 ms the list is put into its refreshing state, so the pull-to-refresh indicator
        // shows during the first load.
        jobLV.postDelayed(new Runnable() {
            @Override
            public void run() {
                jobLV.setRefreshing();
            }
        }, 200);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Permissions are fetched again on every resume, so the right bar reflects changes made
        // while the user was on other screens.
        checkRootCompanyId();
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // A pull from the top reloads page 1 and replaces all loaded pages. The end branch uses
        // the same page arithmetic as the scroll listener.
        if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            getJobData(1);
        } else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
            // 余数不为0,表示已是最后一页,则不需再加载
            if (jobsArray.size() % PAGE_LIMIT != 0) {
                refreshView.onRefreshComplete();
                return ;
            }
            // Example: 60 loaded jobs request page 60/30+1 = 3.
            getJobData(jobsArray.size() / PAGE_LIMIT + 1);
        }
    }

    /**
     * Get one page of job data, showing loading while requesting.
     * @param page the page to load, starting at 1
     */
    public void getJobData(final int page) {
        requestMap.put("page", page + "");
        requestMap.put("open", "false");
        // isLoadingJobs is cleared in both the success and failure callbacks, so scroll paging can
        // resume whatever the outcome.
        isLoadingJobs = true;

        if (this.cp != null && !this.cp.isShowing()) {
            this.cp.show();
        }
        LorrelinConnectionMananger.getClientJobs(requestMap, new GsonHttpResponseHandler<JobVO>(JobVO.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<JobVO> response) {
                super.onSuccess(statusCode, headers, response);
                isLoadingJobs = false;
                if (cp != null && cp.isShowing()) {
                    cp.dismiss();
                }

                try {
                    // onRefreshComplete runs before the response is read, so the pull indicator
                    // hides even if reading throws. Any exception in this block is only printed.
                    jobLV.onRefreshComplete();
                    if (page > 1) {
                        // Later pages are appended. An empty page sets hasMoreJobs to false, so
                        // scrolling stops asking for more.
                        jobsArray.addAll(response.data.results);
                        hasMoreJobs = !response.data.results.isEmpty();
                    } else {
                        // A first page always resets hasMoreJobs. The empty layout follows the
                        // total count the server reports, not the page size.
                        hasMoreJobs = true;
                        if (response.data.count == 0) {
                            getView().findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
                        } else {
                            getView().findViewById(R.id.empty_layout).setVisibility(View.GONE);
                        }
                        jobsArray = response.data.results;
                    }
                    jobAdapter.setJobsArray(jobsArray);
                    jobAdapter.notifyDataSetChanged();
                    // count is the server's total for the current filters, not the size of this
                    // page, and it drives the search badge.
                    notifyJobListData(response.data.count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<JobVO> response) {
                super.onFailure(statusCode, headers, throwable, response);
                isLoadingJobs = false;
                // On failure only the spinner and refresh state are reset. The loaded list is
                // kept, and globalErrorHandler handles the response.
                if (cp.isShowing()) {
                    cp.dismiss();
                }
                globalErrorHandler(response);
                jobLV.onRefreshComplete();
            }
        });
    }
    /**
     * Any JobListRefreshEvent posted on the shared bus reloads page 1. Events are delivered
     * between registration in onActivityCreated and unregistration in onDestroy.
     */
    @Subscribe
    public void onJobListRefreshEvent(JobListRefreshEvent event) {
        getJobData(1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(requestCode == REQUEST_SEARCH){
            // data is read only for RESULT_OK, and any other result code counts as no search.
            jobSearchVO = resultCode == Activity.RESULT_OK ? (JobSearchVO) data.getSerializableExtra("jobSearchVO") : null;
            // Backing out, a missing result, or one with no company and all keywords empty, counts
            // as no search. Every filter is then removed, including the company_id set at start-up,
            // so the list is no longer limited to the first company, and no badge shows.
            if (jobSearchVO == null || (jobSearchVO.company_id < 0 && StrUtils.isEmpty(jobSearchVO.job_keyword)
                    && StrUtils.isEmpty(jobSearchVO.job_creator_keyword) && StrUtils.isEmpty(jobSearchVO.job_city_keyword))) {
                isSearch = false;
                requestMap.remove("company_id");
                requestMap.remove("job_city_keyword");
                requestMap.remove("job_keyword");
                requestMap.remove("job_creator_keyword");
                getJobData(1);
            } else {
                // Each filter is set when present and removed otherwise, so values from an earlier
                // search never carry over. For example, a company_id of 0 with a job keyword
                // removes company_id, sends only job_keyword, and still marks a search for the
                // badge.
                isSearch = true;
                if (jobSearchVO.company_id > 0) {
                    requestMap.put("company_id", String.valueOf(jobSearchVO.company_id));
                } else {
                    requestMap.remove("company_id");
                }
                if (!StrUtils.isEmpty(jobSearchVO.job_city_keyword)) {
                    requestMap.put("job_city_keyword", jobSearchVO.job_city_keyword);
                } else {
                    requestMap.remove("job_city_keyword");
                }
                if (!StrUtils.isEmpty(jobSearchVO.job_keyword)) {
                    requestMap.put("job_keyword", jobSearchVO.job_keyword );
                } else {
                    requestMap.remove("job_keyword");
                }
                if (!StrUtils.isEmpty(jobSearchVO.job_creator_keyword)) {
                    requestMap.put("job_creator_keyword", jobSearchVO.job_creator_keyword);
                } else {
                    requestMap.remove("job_creator_keyword");
                }
                // Every search result restarts from page 1, replacing the loaded list.
                getJobData(1);
            }
        }
    }

    /**
     * Builds a new two-item menu whose tags 0 and 1 are the codes that showPopMenu's listener
     * switches on. It runs at start-up and again after each permission check, so the click action
     * follows the latest hasCreateJobPermission.
     */
    private void initRightBar() {
        final List<ActionItem> actionItemList = new ArrayList<>();
        actionItemList.add(new ActionItem(0, getResources().getText(R.string.CREATE_JOB).toString()));
        actionItemList.add(new ActionItem(1, getResources().getText(R.string.SCAN).toString()));
        final PopMenu popMenu = new PopMenu.Builder(getActivity())
                .addData(actionItemList).setCornerRadius(10f).setShowImage(false)
                .build();
        final Button rightBarBtn = (Button) getView().findViewById(R.id.right_bar);
        rightBarBtn.setBackground(getResources().getDrawable(R.drawable.icon_add));
        rightBarBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without create permission the menu is skipped, and the button opens the scanner
                // directly.
                if (hasCreateJobPermission) {
                    showPopMenu(popMenu, v);
                } else {
                    jumpToScanQrCodeActivity();
                }
            }
        });
        rightBarBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Clicking while the menu is open closes it. Otherwise the menu is shown and its item listener
     * is set again: tag 0 starts job creation and tag 1 starts scanning.
     */
    private void showPopMenu(final PopMenu popMenu, View v) {
        if (popMenu.isShowing()) {
            popMenu.dismiss();
        }
        else {
            popMenu.show(v);
            popMenu.setOnItemClickListener(new PopMenu.OnItemClickListener() {
                @Override
                public void onItemClickListener(ActionItem item, int position) {
                    int requestCode = item.getTag();
                    switch (requestCode) {
                        case 0:
                            jumpToCreateJobActivity();
                            break;
                        case 1:
                            jumpToScanQrCodeActivity();
                            break;
                    }
                }
            });
        }
    }

    private void jumpToCreateJobActivity() {
        // When the company info is incomplete, a dialog shows instead. Its confirm button,
        // labelled EDIT, closes the dialog and opens CreateCompanyActivity, so the job screen
        // opens only once the info is complete.
        if (!LorrelinApplication.isCompanyInfoComplete()) {
            judgeDialog = new CommonDialogView(getActivity(), "", getResources().getString(R.string.CREATE_JOB_NOCOMPANY), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    judgeDialog.dismiss();
                    Intent intent = new Intent(getActivity(), CreateCompanyActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
            });
            judgeDialog.setConfirmText(getResources().getString(R.string.EDIT));
            judgeDialog.show();
        } else {
            startActivity(new Intent(getActivity(), CreateJobActivity.class));
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }

    private void jumpToScanQrCodeActivity() {
        Intent i = new Intent(getActivity(), ScanQrCodeActivity.class);
        startActivity(i);
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * First step of the permission chain. hasScanQrCodePermission is set to true only when the
     * returned root id equals the fixed constant, and it is never set back to false here.
     * checkPermission runs only after this call succeeds, so a failure leaves the right bar as
     * last built.
     */
    private void checkRootCompanyId() {
        if (this.cp != null && !this.cp.isShowing()) {
            this.cp.show();
        }
        LorrelinConnectionMananger.getRootCompanyId(new GsonHttpResponseHandler<RootCompanyIdVO>(RootCompanyIdVO.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<RootCompanyIdVO> response) {
                super.onSuccess(statusCode, headers, response);
                if (cp != null && cp.isShowing()) {
                    cp.dismiss();
                }
                if (STARBUCKS_ROOT_COMPANY_ID == response.data.root_company_id) {
                    hasScanQrCodePermission = true;
                }
                checkPermission();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<RootCompanyIdVO> response) {
                super.onFailure(statusCode, headers, throwable, response);
                if (cp.isShowing()) {
                    cp.dismiss();
                }
                globalErrorHandler(response);
            }
        });
    }

    /**
     * Stores the server's create-job answer in hasCreateJobPermission and rebuilds the right bar
     * so its click action follows it. On failure the earlier value is kept.
     */
    private void checkPermission() {
        if (this.cp != null && !this.cp.isShowing()) {
            this.cp.show();
        }
        LorrelinConnectionMananger.checkCurrentPermission(new GsonHttpResponseHandler<CurrentPermissionVO>(CurrentPermissionVO.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<CurrentPermissionVO> response) {
                super.onSuccess(statusCode, headers, response);
                if (cp != null && cp.isShowing()) {
                    cp.dismiss();
                }
                hasCreateJobPermission = response.data.has_create_job_permission;
                initRightBar();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<CurrentPermissionVO> response) {
                super.onFailure(statusCode, headers, throwable, response);
                if (cp.isShowing()) {
                    cp.dismiss();
                }
                globalErrorHandler(response);
            }
        });
    }

    /**
     * Pushes the list to the adapter and updates the title badge. During a search the badge shows
     * the total count, capped as text: 42 shows "42" and 150 shows "99+". A negative count leaves
     * the badge unchanged. Outside a search the badge is hidden.
     */
    private void notifyJobListData(int count) {
        jobAdapter.setJobsArray(jobsArray);
        jobAdapter.notifyDataSetChanged();
        if (isSearch) {
            if (count >= 0) {
                if (count > 99) {
                    badgeView.setText("99+");
                } else {
                    badgeView.setText(String.valueOf(count));
                }
                badgeView.setBadgeBackgroundColor(getResources().getColor(R.color.oranges));
                badgeView.show();
            }
        } else {
            badgeView.setVisibility(View.GONE);
        }
        // Only shows the empty layout; hiding it happens in the page-1 branch of getJobData.
        if (jobsArray.size() == 0) {
            getView().findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
        }
    }
}
