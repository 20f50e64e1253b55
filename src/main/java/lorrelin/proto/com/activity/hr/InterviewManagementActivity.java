/*
 * Shows the signed-in user's interviews as a paged, pull-to-refresh list with swipe-revealed row
 * actions, and lets the user filter it through a separate search screen. requestMap holds the
 * query parameters shared by every load: onActivityResult adds or removes the filter keys,
 * initInterviewView sets company_id and page_size, and getInterviewData writes page_index before
 * each request. pageIndex and totalPage drive paging, and notifyInterviewListData redraws rows,
 * the search badge and the empty view after each successful load. onResume rebuilds the list and
 * reloads page 1 unless a search is active. Row actions open CreateInterviewActivity or, after a
 * confirm dialog, post cancel or rating-link requests.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.InterviewListAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseFragmet;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.setting.FeedbackActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.Interview;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.InterviewSearchVO;
import lorrelin.proto.com.model.VO.InterviewVO;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.view.BadgeView;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class InterviewManagementActivity extends BaseFragmet {

    /**
     * Request codes for startActivityForResult; onActivityResult tells the search screen's result
     * from the create-interview screen's result by these values.
     */
    public static final int REQUEST_SEARCH = 0x01;
    public static final int REQUEST_CREATE_INTERVIEW = 0x02;

    /**
     * Sent as the "interview_action_type" extra so CreateInterviewActivity can tell a reschedule
     * from a view/edit of the same interview.
     */
    public static final String INTERVIEW_ACTION_TYPE_RESCHEDULE = "Reschedule";
    public static final String INTERVIEW_ACTION_TYPE_VIEW_EDIT = "View/Edit";

    // 每页条数
    private static final int PAGE_SIZE = 30;

    /**
     * Kept across requests, so a key stays in force until it is removed or overwritten; for
     * example, a job_title filter survives paging until a search result clears it.
     */
    private HashMap<String, String> requestMap = new HashMap<>();
    // 当前页数
    private int pageIndex = 1;
    // 总页数
    private int totalPage = -1;

    // 搜索对象
    private InterviewSearchVO interviewSearchVO;
    /**
     * While true, onResume skips initInterviewView, which would reset company_id to the first
     * company and reload the unfiltered list, and notifyInterviewListData shows the result-count
     * badge.
     */
    private boolean isSearch = false;

    private PullToRefreshSwipeListView interviewListView;
    private CircleProgress circleProgress;
    private InterviewListAdapter interviewListAdapter;
    /**
     * Null until the first successful load; page 1 replaces it and later pages append to it, and
     * row positions from the adapter index into it.
     */
    private List<Interview> interviews;
    private BadgeView badgeView;
    /**
     * Holds the most recent confirm dialog; the cancel and rating-link callbacks dismiss this
     * instance once the request ends.
     */
    private CommonDialogView dialogView;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before any request can run; getInterviewData and the scroll listener show it and
        // the response callbacks dismiss it.
        circleProgress = new CircleProgress(getActivity());

        title = (TextView) getView().findViewById(R.id.titleTv);
        title.setText(getResources().getString(R.string.INTERVIEW_MGMT_TITLE));

        TextView titleBadge = (TextView) getView().findViewById(R.id.titleTvBadge);
        badgeView = new BadgeView(getContext(), titleBadge);

        Button leftBar = (Button) getView().findViewById(R.id.left_bar);
        Drawable feedbackSetting = getResources().getDrawable(R.drawable.icon_forgot);
        // setCompoundDrawables draws nothing without bounds, so they are set here, 15 px smaller
        // in each dimension than the icon's minimum size.
        feedbackSetting.setBounds(0, 0, feedbackSetting.getMinimumWidth() - 15, feedbackSetting.getMinimumHeight() - 15);
        leftBar.setCompoundDrawables(feedbackSetting, null, null, null);
        leftBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                startActivity(intent);
            }
        });

        // The current filter is passed along so the search screen can start from it; the result
        // comes back through onActivityResult under REQUEST_SEARCH.
        getView().findViewById(R.id.search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), InterviewSearchActivity.class);
                intent.putExtra("interviewSearchVO", interviewSearchVO);
                startActivityForResult(intent, REQUEST_SEARCH);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.activity_interview_management, container, false);
    }

    /**
     * A cancelled create-interview screen reloads page 1 here; any other result from that screen
     * leaves the reload to onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. Backing out of the search screen drops the filter.
        if (requestCode == REQUEST_SEARCH) {
            // 搜索
            interviewSearchVO = resultCode == -1 ? (InterviewSearchVO) data.getSerializableExtra("interviewSearchVO") : null;
            // A filter counts as active when any field is set; company_id 0 passes the >= 0 test
            // but only a positive id goes into requestMap, so a filter of company 0 with empty
            // text and status 0 searches with company_id removed and status "0".
            if (interviewSearchVO != null
                    && (interviewSearchVO.company_id >= 0
                            || !StrUtils.isEmpty(interviewSearchVO.job_title)
                            || !StrUtils.isEmpty(interviewSearchVO.creator_name)
                            || !StrUtils.isEmpty(interviewSearchVO.hm_name)
                            || interviewSearchVO.status != 0)) {
                // 设置为搜索状态
                isSearch = true;
                // 搜索状态
                if (interviewSearchVO.company_id > 0) {
                    requestMap.put("company_id", String.valueOf(interviewSearchVO.company_id));
                } else {
                    requestMap.remove("company_id");
                }

                if (!StrUtils.isEmpty(interviewSearchVO.job_title)) {
                    requestMap.put("job_title", interviewSearchVO.job_title);
                } else {
                    requestMap.remove("job_title");
                }

                if (!StrUtils.isEmpty(interviewSearchVO.creator_name)) {
                    requestMap.put("creator_name", interviewSearchVO.creator_name);
                } else {
                    requestMap.remove("creator_name");
                }

                if (!StrUtils.isEmpty(interviewSearchVO.hm_name)) {
                    requestMap.put("hm_name", interviewSearchVO.hm_name);
                } else {
                    requestMap.remove("hm_name");
                }

                // In search mode status is sent even when it is 0, unlike the text fields, which
                // are dropped when empty.
                requestMap.put("status", interviewSearchVO.status + "");

                // Page 1 is requested directly because onResume will not reload while isSearch is
                // true.
                getInterviewData(1);
            } else {
                // 取消搜索状态
                isSearch = false;
                // company_id is left as is here; initInterviewView, run by onResume while isSearch
                // is false, sets it again from the user's first company.
                requestMap.remove("job_title");
                requestMap.remove("creator_name");
                requestMap.remove("hm_name");
                requestMap.remove("status");
                getInterviewData(1);
            }
        } else if (requestCode == REQUEST_CREATE_INTERVIEW && resultCode == Activity.RESULT_CANCELED) {
            // 取消创建
            getInterviewData(1);
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Rebuilds the adapter and listeners and reloads page 1 on every resume, so changes made
        // on other screens show up, unless a search result is on screen.
        if (!isSearch) {
            // 重新初始化列表
            initInterviewView();
        }
    }

    private void initInterviewView() {
        interviewListAdapter = new InterviewListAdapter(getActivity());
        // The adapter reports which row and which of the five swipe actions was tapped; cancel and
        // send-rating-link first ask for confirmation through a dialog.
        interviewListAdapter.setOnBackButtonClickListener(new InterviewListAdapter.OnBackButtonClickListener() {
            @Override
            public void onBackClick(int position, int actionType) {
                // final so the dialog click listeners below can capture the row the action was
                // tapped on.
                final Interview interview = interviews.get(position);
                switch (actionType) {
                    case 1:
                        // View/Edit
                        viewAndEditInterview(interview);
                        break;
                    case 2:
                        // Reschedule another
                        scheduleAnotherInterview(interview);
                        break;
                    case 3:
                        // Reschedule
                        rescheduleInterview(interview);
                        break;
                    case 4:
                        // Send rating link
                        dialogView = new CommonDialogView(getActivity(), "", getContext().getString(R.string.INTERVIEW_MGMT_RATING_TIPS), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 发送链接
                                sendAnotherInterviewRatingLink(interview);
                            }
                        });
                        // The network request starts only from the dialog's click listener;
                        // dismissing the dialog sends nothing.
                        dialogView.show();
                        break;
                    case 5:
                        // Cancel interview
                        dialogView = new CommonDialogView(getActivity(), "", getContext().getString(R.string.INTERVIEW_MGMT_CANCEL_TIPS), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // 取消面试
                                cancelInterview(interview);
                            }
                        });
                        dialogView.show();
                        break;
                }
            }
        });

        // 初始化界面
        interviewListView = (PullToRefreshSwipeListView) getView().findViewById(R.id.interview_list_view);
        interviewListView.getRefreshableView().setAdapter(interviewListAdapter);
        // Stops the list from scrolling while a refresh is running.
        interviewListView.setScrollingWhileRefreshingEnabled(false);
        interviewListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pulling down always restarts at page 1, which makes getInterviewData replace the
                // list rather than append to it.
                pageIndex = 1;
                // 加载数据
                getInterviewData(pageIndex);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Do not need to do anything
            }
        });
        // Only pull-down is enabled, so onPullUpToRefresh never fires; later pages come from the
        // scroll listener below.
        interviewListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        interviewListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops with the last row visible.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (interviewListView.getRefreshableView().getLastVisiblePosition() == (interviewListView.getRefreshableView().getCount() -1)) {
                        // totalPage is -1 until a response arrives, so nothing extra is fetched
                        // before the first load; with totalPage 3 and pageIndex 1 the next fetch
                        // is page 2, and at page 3 nothing more is fetched.
                        if (totalPage > 0 && pageIndex < totalPage) {
                            // 加载更多
                            circleProgress.show();
                            // The field is advanced before the request; onFailure steps it back if
                            // this page fails.
                            pageIndex ++;
                            getInterviewData(pageIndex);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // Swipe settings are applied to the list found above.
        reloadSwipeList();

        // Load data
        UserInfo userInfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
        List<Company> companies = userInfo.companies;
        // Overwrites any company_id left by an earlier search with the first company's id.
        requestMap.put("company_id", companies.get(0).id + "");
        requestMap.put("page_size", String.valueOf(PAGE_SIZE));
        pageIndex = 1;
        getInterviewData(pageIndex);

        // Delayed by 200 ms, then shows the pull-to-refresh header on the list.
        interviewListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                interviewListView.setRefreshing();
            }
        }, 200);
    }

    private void reloadSwipeList() {
        // Setting for swipe start
        interviewListView.getRefreshableView().setSwipeMode(3);
        interviewListView.getRefreshableView().setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
        // Left offset is a third of the screen width; on a 1080 px wide screen that is 360 px.
        interviewListView.getRefreshableView().setOffsetLeft(getResources().getDisplayMetrics().widthPixels / 3);
        // Zero animation time makes swipe open and close instantly.
        interviewListView.getRefreshableView().setAnimationTime(0);
    }

    /**
     * The parameter shadows the field; the callbacks use the parameter as the page this response
     * belongs to and compare it with the field in onFailure.
     */
    private void getInterviewData(final int pageIndex) {
        // Show the progress
        if (circleProgress != null && !circleProgress.isShowing()) {
            circleProgress.show();
        }
        // Overwrites the page_index of the previous request in the shared map.
        requestMap.put("page_index", pageIndex + "");
        LorrelinConnectionMananger.getInterviews(requestMap, new GsonHttpResponseHandler<InterviewVO>(InterviewVO.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<InterviewVO> response) {
                super.onSuccess(statusCode, headers, response);
                if (circleProgress != null && circleProgress.isShowing()) {
                    circleProgress.dismiss();
                }
                try {
                    // List the interviews
                    interviewListView.getRefreshableView().resetAndClearFlag();
                    // Ends the pull-down indicator whether this load came from a pull, a scroll or
                    // a direct call.
                    interviewListView.onRefreshComplete();
                    // Stored for the scroll listener's "more pages" check.
                    totalPage = response.data.pageCount;
                    // Rows are only taken when the page is within pageCount or pageCount is not
                    // positive; for pageCount 3 a response for page 4 leaves interviews unchanged
                    // but the adapter is still reset with it.
                    if (pageIndex <= response.data.pageCount || response.data.pageCount <= 0) {
                        // Later pages append to the rows already shown; page 1 replaces them and
                        // toggles interview_empty_layout by the total count.
                        if (pageIndex > 1) {
                            // 加载下一页
                            interviews.addAll(response.data.interviewRecords);
                        } else {
                            // 数据是否为空
                            if (response.data.count == 0) {
                                getView().findViewById(R.id.interview_empty_layout).setVisibility(View.VISIBLE);
                            } else {
                                getView().findViewById(R.id.interview_empty_layout).setVisibility(View.GONE);
                            }
                            interviews = response.data.interviewRecords;
                        }
                    }
                    interviewListAdapter.setData(interviews);
                    interviewListAdapter.notifyDataSetChanged();
                    notifyInterviewListData(response.data.count);
                } catch (Exception e) {
                    // Any exception while applying the response is only printed, leaving the list
                    // as it was.
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<InterviewVO> response) {
                super.onFailure(statusCode, headers, throwable, response);
                // Steps the field back only for a failed later page that is still current; if the
                // field is 3 and page 3 fails it becomes 2, so the next scroll asks for page 3
                // again, while a pull-down that already reset it to 1 is left alone.
                if (pageIndex > 1 && InterviewManagementActivity.this.pageIndex == pageIndex) {
                    InterviewManagementActivity.this.pageIndex = pageIndex - 1;
                }
                if (circleProgress.isShowing()) {
                    circleProgress.dismiss();
                }
                globalErrorHandler(response);
                interviewListView.onRefreshComplete();
            }
        });
    }

    /**
     * count is the server's total for the query, not the number of rows held.
     */
    private void notifyInterviewListData(int count) {
        interviewListAdapter.setData(interviews);
        interviewListAdapter.notifyDataSetChanged();

        // The badge shows the result count only while a search is active; 42 shows "42" and 150
        // shows "99+".
        if (isSearch) {
            // 搜索Badge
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
            // Outside search mode the badge is hidden.
            badgeView.setVisibility(View.GONE);
        }

        // empty_layout follows the rows held. On page 1, interview_empty_layout is switched on and
        // off separately by the response count.
        getView().findViewById(R.id.empty_layout).setVisibility(interviews.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the interview's job, uuid and candidate ids to the cancel endpoint, then reloads page
     * 1 on success.
     */
    private void cancelInterview(Interview interview) {
        // Show the progress
        if (circleProgress != null && !circleProgress.isShowing()) {
            circleProgress.show();
        }
        Map<String, String> map = new HashMap<String, String>();
        // Built as a comma-separated list and wrapped in brackets below; candidate ids 7 and 12
        // give "[7,12]", and no candidates give "[]".
        String candidateArr = "";
        for (int j = 0; j < interview.candidates.size(); j++) {
            // Only the first id goes in without a leading comma.
            if ("".equals(candidateArr)) {
                candidateArr += interview.candidates.get(j).id;
            } else {
                candidateArr += "," + interview.candidates.get(j).id;
            }
        }
        map.put("candidates", "[" + candidateArr + "]");
        map.put("job_id", interview.jobId + "");
        map.put("uuid", interview.uuid);

        LorrelinConnectionMananger.cancelInterview(map, new GsonHttpResponseHandler(null) {
            @Override
            public void onSuccess(int i, Header[] headers, HttpResponse httpResponse) {
                super.onSuccess(i, headers, httpResponse);
                if (circleProgress != null && circleProgress.isShowing()) {
                    circleProgress.dismiss();
                }

                // Refresh data
                pageIndex = 1;
                // Page 1 is reloaded so the list reflects the cancellation.
                getInterviewData(pageIndex);

                // dialogView here is the cancel confirmation shown in the adapter callback.
                if (dialogView.isShowing()) {
                    dialogView.dismiss();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, HttpResponse httpResponse) {
                super.onFailure(i, headers, throwable, httpResponse);
                if (dialogView.isShowing()) {
                    dialogView.dismiss();
                }

                if (circleProgress.isShowing()) {
                    circleProgress.dismiss();
                }

                globalErrorHandler(httpResponse);
            }
        });
    }

    /**
     * Uses the same candidates, job_id and uuid payload as cancelInterview; it shows no progress
     * and does not reload the list.
     */
    private void sendAnotherInterviewRatingLink(Interview interview) {
        Map<String, String> map = new HashMap<String, String>();
        String candidateArr = "";
        for (int j = 0; j < interview.candidates.size(); j++) {
            if ("".equals(candidateArr)) {
                candidateArr += interview.candidates.get(j).id;
            } else {
                candidateArr += "," + interview.candidates.get(j).id;
            }
        }
        map.put("candidates", "[" + candidateArr + "]");
        map.put("job_id", interview.jobId + "");
        map.put("uuid", interview.uuid);

        LorrelinConnectionMananger.sendAnotherInterviewRatingLink(map, new GsonHttpResponseHandler(null) {
            @Override
            public void onSuccess(int i, Header[] headers, HttpResponse httpResponse) {
                super.onSuccess(i, headers, httpResponse);
                if (dialogView.isShowing()) {
                    dialogView.dismiss();
                }
                // Confirms to the user that the link was sent, since the list itself does not
                // change.
                Toast.makeText(getActivity(), R.string.INTERVIEW_MGMT_SEND_RATING_LINK_SUCCESS, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int i, Header[] headers, Throwable throwable, HttpResponse httpResponse) {
                super.onFailure(i, headers, throwable, httpResponse);
                if (dialogView.isShowing()) {
                    dialogView.dismiss();
                }
                globalErrorHandler(httpResponse);
            }
        });
    }

    /**
     * Opens the create screen with only the job and the candidates, without the interview's uuid,
     * so a new interview is made for them.
     */
    private void scheduleAnotherInterview(Interview interview) {
        // Reschedule another
        String candidateStr = "";
        // Unlike the other actions, ids are passed as a comma-separated string without brackets;
        // ids 7 and 12 give "7,12".
        for (int j = 0; j < interview.candidates.size(); j++) {
            if ("".equals(candidateStr)) {
                candidateStr += interview.candidates.get(j).id;
            } else {
                candidateStr += "," + interview.candidates.get(j).id;
            }
        }
        Intent intent = new Intent(getActivity(), CreateInterviewActivity.class);
        intent.putExtra("jobId", interview.jobId);
        intent.putExtra("candidateId", candidateStr);
        // The result returns to onActivityResult under REQUEST_CREATE_INTERVIEW.
        startActivityForResult(intent, REQUEST_CREATE_INTERVIEW);
        // overridePendingTransition must follow the start call directly to apply the slide
        // animation to this transition.
        getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
    }

    /**
     * Opens the existing interview by uuid for viewing or editing; candidates go as an Integer
     * list extra.
     */
    private void viewAndEditInterview(Interview interview) {
        ArrayList<Integer> candidateArr = new ArrayList<>();
        for(int j = 0; j < interview.candidates.size(); j++) {
            candidateArr.add(interview.candidates.get(j).id);
        }

        Intent intent = new Intent(getActivity(), CreateInterviewActivity.class);
        // Together with interview_uuid, tells the create screen it is working on an existing
        // interview.
        intent.putExtra("is_from_interview", true);
        intent.putExtra("interview_uuid", interview.uuid);
        intent.putExtra("interview_action_type", INTERVIEW_ACTION_TYPE_VIEW_EDIT);
        intent.putIntegerArrayListExtra("candidates", candidateArr);
        intent.putExtra("jobId", interview.jobId);

        startActivityForResult(intent, REQUEST_CREATE_INTERVIEW);

        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    /**
     * Same extras as viewAndEditInterview; only interview_action_type differs, set to the
     * reschedule value.
     */
    private void rescheduleInterview(Interview interview) {
        ArrayList<Integer> candidateArr = new ArrayList<>();
        for(int j = 0; j < interview.candidates.size(); j++) {
            candidateArr.add(interview.candidates.get(j).id);
        }

        Intent intent = new Intent(getActivity(), CreateInterviewActivity.class);
        intent.putExtra("is_from_interview", true);
        intent.putExtra("interview_uuid", interview.uuid);
        intent.putExtra("interview_action_type", INTERVIEW_ACTION_TYPE_RESCHEDULE);
        intent.putIntegerArrayListExtra("candidates", candidateArr);
        intent.putExtra("jobId", interview.jobId);

        startActivityForResult(intent, REQUEST_CREATE_INTERVIEW);

        // Applies the same slide-in transition as the other create-screen launches.
        getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
