/*
 * Shows a company's talent pool as a paged, pull-to-refresh swipe list that can be searched, and
 * whose rows can be grouped, invited or contacted. Every load goes through getTalentData, which
 * sends the shared requestMap (page size, page and search filters). On success it replaces
 * talentsArray for page 1 or appends to it for later pages, then updates the adapter and the count
 * badge. onActivityResult rewrites the filter keys from the search screen and reloads page 1, and
 * writes group changes back into the talent at openGroupIndex. The page field holds the last page
 * requested and steps back when a later page fails or comes back empty.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.CandidatesListAdapter;
import lorrelin.proto.com.Adapter.TalentListAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseFragmet;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.setting.FeedbackActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Talent;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.SearchWithQuestionVO;
import lorrelin.proto.com.model.VO.TalentVO;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.BadgeView;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.GroupListDialogView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class TalentActivity extends BaseFragmet {
    /**
     * Message code for the group dialog's handler; it shares the value 1 with REQUEST_SEARCH, but
     * one is matched against message codes and the other against request codes.
     */
    private static final int DISMISS_WHAT = 1;
    private static final int REQUEST_SEARCH = 1;
    protected GroupListDialogView listDialog;
    public static final int PAGE_LIMIT = 10;
    /**
     * Query parameters for every talent-pool request. page_size is set once in onActivityCreated
     * and page is overwritten by each getTalentData call. The search keys are added or removed in
     * onActivityResult, so a filter stays in effect for all later pages and refreshes until it is
     * removed.
     */
    public HashMap<String, String> requestMap = new HashMap<String, String>();

    private TalentListAdapter talentAdapter;
    private PullToRefreshSwipeListView talentLV;
    private BadgeView bv;
    /**
     * Rows shown by the adapter. Page 1 replaces this list and later pages append to it;
     * onClickFrontView indexes it with the reported position minus one, while the button callbacks
     * use the position directly.
     */
    protected List<Talent> talentsArray;
    /**
     * Row whose groups are replaced when the group dialog's handler fires or the resume screen
     * returns; groupClick and onClickFrontView set it.
     */
    protected int openGroupIndex;
    /**
     * Last criteria used; it is handed to the search screen so that screen opens with them, and it
     * is replaced by what the screen returns.
     */
    private SearchWithQuestionVO searchWithQuestionVO = new SearchWithQuestionVO();
    /**
     * Last page requested, starting at 1; the request callbacks step it back by one when a later
     * page fails or comes back empty, so the next scroll asks for that page again.
     */
    private int page = 1;
    private int company_id;
    private CircleProgress cp;
    /**
     * True while the last accepted search had at least one criterion; it picks the empty-list hint
     * and decides whether the count badge shows.
     */
    protected boolean isSearch;
    private EditText searchEt;
    private ImageButton searchCancel;

    @SuppressLint("HandlerLeak")
    private Handler notifyHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_WHAT:
                    talentLV.getRefreshableView()
                            .resetAndClearFlag();
                    // Unchecked cast; the list replaces the groups of the row at openGroupIndex,
                    // then the adapter is given the whole array again and redrawn.
                    List groups = (List) msg.obj;
                    talentsArray.get(openGroupIndex).groups = groups;
                    talentAdapter.setTalentsArray(talentsArray, null, null, null);
                    talentAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with attachToRoot false because the fragment system attaches the returned view
        // itself.
        View v = inflater
                .inflate(R.layout.resume_talent_view, container, false);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set before the first getTalentData call below, so every page request, the first
        // included, carries the fixed page size of 10.
        requestMap.put("page_size", String.valueOf(PAGE_LIMIT));

        title = (TextView) getView().findViewById(R.id.titleTv);
        title.setText(getResources().getString(R.string.NAV_TALENT));

        Button left = (Button) getView().findViewById(R.id.left_bar);
        Drawable icon_feedback = getResources()
                .getDrawable(R.drawable.icon_forgot);
        // The bounds draw the icon 15 px below its minimum width and height, e.g. a 60×60 icon is
        // drawn at 45×45; setCompoundDrawables uses these bounds as given.
        icon_feedback.setBounds(0, 0, icon_feedback.getMinimumWidth() - 15,
                icon_feedback.getMinimumHeight() - 15);
        left.setCompoundDrawables(icon_feedback, null, null, null);
        left.setText(getResources().getString(R.string.FEEDBACK));
        left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(),
                        FeedbackActivity.class);
                startActivity(intent);
            }

        });

        TextView titleTvBadge = (TextView) getView().findViewById(
                R.id.titleTvBadge);
        // Badge attached to the title badge view; notifyTalentsData sets its text and shows or
        // hides it.
        bv = new BadgeView(getActivity(), titleTvBadge);

        Button editBt = (Button) getView().findViewById(R.id.right_bar);
        editBt.setText(getResources().getString(R.string.TOOLBAR_GROUP));
        editBt.setVisibility(View.VISIBLE);
        editBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(getActivity(),
                        GroupManageActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.push_left_in,
                        R.anim.push_left_out);
            }
        });

        showSearchView();

        talentLV = (PullToRefreshSwipeListView) getView().findViewById(
                R.id.job_list_view);
        talentAdapter = new TalentListAdapter(getActivity());
        talentAdapter
                .setOnBackButtonClickListener(new CandidatesListAdapter.OnBackButtonClickListener() {

                    // The position here indexes talentsArray directly, unlike onClickFrontView,
                    // which subtracts one first; button types other than 1 to 3 are ignored.
                    @Override
                    public void onBackClick(int position, int type) {
                        switch (type) {
                            case 1:
                                groupClick(position);
                                break;

                            case 2:
                                inviteClick(position);
                                break;
                            case 3:
                                contactClick(position);
                                break;

                            default:
                                break;
                        }

                    }
                });
        talentLV.getRefreshableView().setAdapter(talentAdapter);

        talentLV.getRefreshableView().setSwipeListViewListener(
                new clickSwipeListViewListener());

        // Only pulling from the top refreshes, so onPullUpToRefresh below stays empty and the
        // scroll listener drives paging instead.
        talentLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        talentLV.getRefreshableView().setOnScrollListener(
                new AbsListView.OnScrollListener() {

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                        // Loads the next page once scrolling stops with the last row visible, e.g.
                        // with a count of 10 the last visible position must be 9. page is raised
                        // before the call so the request asks for the new page, and the callbacks
                        // undo the raise if nothing comes back.
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            if (talentLV.getRefreshableView()
                                    .getLastVisiblePosition() == talentLV
                                    .getRefreshableView().getCount() - 1) {
                                cp.show();
                                page++;
                                getTalentData(page);
                            }
                        }
                    }

                    @Override
                    public void onScroll(AbsListView view,
                                         int firstVisibleItem, int visibleItemCount,
                                         int totalItemCount) {
                    }
                });

        talentLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<SwipeListView> refreshView) {

                // A pull-down resets paging to page 1 with the current filters, so the list is
                // replaced rather than appended to.
                page = 1;
                getTalentData(page);

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<SwipeListView> refreshView) {
            }
        });
        // Needs talentLV assigned above, since it configures the swipe behaviour of the inner
        // list.
        reloadSwipeList();
        // Id of the first company in the stored user info; it must be set before the first
        // request, since getTalentPool sends it.
        company_id = ((UserInfo) LorrelinApplication
                .getObject("KEY_USERINFO")).companies.get(0).id;

        // Created before the first request because both callbacks in getTalentData call
        // cp.isShowing.
        cp = new CircleProgress(getActivity());
        page = 1;
        getTalentData(page);
        // 200 ms after the first request starts, the list shows its refreshing indicator;
        // onRefreshComplete in the callbacks ends it.
        talentLV.postDelayed(new Runnable() {

            @Override
            public void run() {
                talentLV.setRefreshing();
            }
        }, 200);
    }

    /**
     * Makes the search box visible but turns it into a launcher for the search screen; the cancel
     * button stays hidden.
     */
    private void showSearchView() {
        // 搜索框
        getView().findViewById(R.id.search_view).setVisibility(View.VISIBLE);

        searchEt = (EditText) getView().findViewById(R.id.serach_text);
        searchCancel = (ImageButton) getView().findViewById(R.id.search_cancel);
        searchCancel.setVisibility(View.GONE);

        searchEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event consumes the touches, so the text field does not
                // take focus. Only the finger lift opens the search screen, which receives the
                // current criteria so it starts from them.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(getActivity(),
                            CandidatesSearchActivity.class);
                    intent.putExtra(
                            "CandidatesSearchActivity.SearchWithQuestionVO",
                            searchWithQuestionVO);
                    intent.putExtra("CandidatesSearchActivity.SEARCH_TYPE", 2);
                    // The reply comes back in onActivityResult under REQUEST_SEARCH, with
                    // RESULT_OK to apply criteria or RESULT_CANCELED to possibly clear them.
                    startActivityForResult(intent, REQUEST_SEARCH);
                }
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void reloadSwipeList() {
        talentLV.getRefreshableView().setSwipeMode(3);
        talentLV.getRefreshableView().setSwipeActionLeft(0);

        int count = 3;// 显示button个数
        // The left offset divides the screen width by the count, e.g. 1080 px gives 360.
        int offSet = getResources().getDisplayMetrics().widthPixels / count;
        talentLV.getRefreshableView().setOffsetLeft(offSet);

        talentLV.getRefreshableView().setAnimationTime(0);
    }

    /**
     * Tapping a row's front opens that talent's full resume with request code 0, and
     * onActivityResult copies the groups it returns back into that row.
     */
    class clickSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            // The reported position is one higher than the talentsArray index, e.g. position 1
            // reads talentsArray.get(0). The shifted value is also what the base listener and
            // openGroupIndex receive.
            position = position - 1;
            super.onClickFrontView(position);

            openGroupIndex = position;
            Intent intent = new Intent(getActivity(),
                    CandidatesResumeLookActivity.class);
            intent.putExtra("id", talentsArray.get(position).id);
            intent.putExtra("company_id", company_id);
            intent.putExtra("experience_required", true);
            intent.putExtra("isResumeOfCandidate", true);
            intent.putExtra("IS_FROM_TALENT", true);
            intent.putExtra("TALENT_TALENT", talentsArray.get(position));
            intent.putExtra("SHOW_CANDIDATE_RIGHT_BAR", false);
            startActivityForResult(intent, 0);
            getActivity().overridePendingTransition(R.anim.push_left_in,
                    R.anim.push_left_out);
        }
    }

    /**
     * Sends one page request with the current requestMap. The page parameter is final so the
     * callbacks can compare it with the field page, which may have moved on before the reply
     * arrives, to 1 after a pull-down or further after more scrolling.
     */
    public void getTalentData(final int page) {
        requestMap.put("page", page + "");
        LorrelinConnectionMananger.getTalentPool(company_id, requestMap,
                new GsonHttpResponseHandler<TalentVO>(TalentVO.class) {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers,
                                          HttpResponse<TalentVO> response) {
                        super.onSuccess(statusCode, headers, response);
                        if (cp.isShowing()) {
                            cp.dismiss();
                        }
                        try {
                            // Only the keyword, start and end filters count toward the search
                            // tracking event; the other filters do not.
                            if (!StrUtils.isEmpty(requestMap
                                    .get("keywords"))
                                    || !StrUtils.isEmpty(requestMap
                                    .get("start"))
                                    || !StrUtils.isEmpty(requestMap
                                    .get("end"))) {
                                TrackUtil.trackEvent("talent", "search");
                            }
                            talentLV.onRefreshComplete();
                            // Later pages are appended and page 1 replaces the list; the empty
                            // layout is updated only for page 1, and only while the fragment still
                            // has a view.
                            if (page > 1) {
                                if (response.data.results.size() == 0) {
                                    // Steps back only if no newer request changed page in the
                                    // meantime. For example, if page 3 comes back empty while page
                                    // is still 3, page is set to 2 and the next scroll asks for
                                    // page 3 again; if a pull-down already reset page to 1, it is
                                    // left alone.
                                    if (TalentActivity.this.page == page) {
                                        TalentActivity.this.page = page - 1;
                                    }
                                    Toast.makeText(getContext(),
                                            R.string.NO_MORE_DATA,
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    talentsArray.addAll(response.data.results);
                                }
                            } else {
                                if (getView() != null) {
                                    // count is the total reported by the server, not the size of
                                    // this page; zero shows the empty layout with a hint that
                                    // depends on whether a search is active.
                                    if (response.data.count == 0) {
                                        getView().findViewById(
                                                R.id.empty_layout)
                                                .setVisibility(View.VISIBLE);

                                        TextView hintTV = (TextView) getView()
                                                .findViewById(R.id.null_hint);
                                        if (isSearch) {
                                            hintTV.setText(getResources()
                                                    .getString(
                                                            R.string.SEARCH_RESULT_IS_EMPTY));
                                        } else {
                                            hintTV.setText(getResources()
                                                    .getString(
                                                            R.string.TALENT_POOL_IS_EMPTY));
                                        }
                                    } else {
                                        getView().findViewById(
                                                R.id.empty_layout)
                                                .setVisibility(View.GONE);
                                    }
                                    talentsArray = response.data.results;
                                }
                            }
                            // Runs for every page, so the badge always shows the latest total
                            // count.
                            notifyTalentsData(response.data.count);
                        } catch (Resources.NotFoundException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,
                                          Throwable throwable,
                                          HttpResponse<TalentVO> response) {
                        super.onFailure(statusCode, headers, throwable,
                                response);
                        // On failure the progress is dismissed and the refresh ends. talentsArray
                        // keeps its value, and a failed later page is requested again next time.
                        if (page > 1 && TalentActivity.this.page == page) {
                            TalentActivity.this.page = page - 1;
                        }
                        if (cp.isShowing()) {
                            cp.dismiss();
                        }
                        globalErrorHandler(response);
                        talentLV.onRefreshComplete();
                    }
                });
    }

    /**
     * Opens the group dialog with the row's id and current groups. openGroupIndex and the handler
     * tell notifyHandler which row to update when the dialog sends its result.
     */
    private void groupClick(int position) {
        this.listDialog = new GroupListDialogView(getActivity(),
                company_id, talentsArray.get(position).id,
                talentsArray.get(position).groups);
        openGroupIndex = position;
        listDialog.dismissHandler(notifyHandler);
        listDialog.show();
    }

    /**
     * Passes the single id as a string under candidate_ids, then closes any opened swipe row so
     * the list is back to normal on return.
     */
    private void contactClick(int position) {
        Intent intent = new Intent(getActivity(), ContactCandidateActivity.class);
        intent.putExtra("candidate_ids", talentsArray.get(position).id + "");
        intent.putExtra("name", talentsArray.get(position).legal_name);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
        talentLV.getRefreshableView().closeOpenedItems();
    }

    /**
     * Sends the same id and name extras as contactClick plus a KEY_FROM marker, but leaves the
     * swiped row open.
     */
    private void inviteClick(int position) {
        Intent intent = new Intent(getActivity(), JobsInviteActivity.class);
        intent.putExtra("candidate_ids", talentsArray.get(position).id + "");
        intent.putExtra("KEY_FROM", "FROM_TANLENT");
        intent.putExtra("name", talentsArray.get(position).legal_name);
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.push_left_in,
                R.anim.push_left_out);
    }

    /**
     * Hands the current array to the adapter. The total count goes on the badge only during a
     * search, capped at "99+", e.g. 150 shows "99+" and 42 shows "42"; outside a search the badge
     * is hidden.
     */
    private void notifyTalentsData(int i) {
        talentAdapter.setTalentsArray(talentsArray, null, null, null);
        talentAdapter.notifyDataSetChanged();
        if (isSearch) {
            if (i > 99) {
                bv.setText("99+");
            } else {
                bv.setText(String.valueOf(i));
            }
            bv.setBadgeBackgroundColor(getResources().getColor(R.color.oranges));
            bv.show();
        } else {
            bv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the resume screen opened in onClickFrontView; its "groups" extra
        // replaces the groups of the row opened there.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            List groups = (List) data
                    .getSerializableExtra("groups");
            talentsArray.get(openGroupIndex).groups = groups;
            talentAdapter.setTalentsArray(talentsArray, null, null, null);
            talentAdapter.notifyDataSetChanged();
        } else if (requestCode == REQUEST_SEARCH
                && resultCode == Activity.RESULT_OK && data != null) {
            searchWithQuestionVO = (SearchWithQuestionVO) data
                    .getSerializableExtra("CandidatesSearchActivity.SearchWithQuestionVO");
            // A criterion counts as set when a text field is non-empty or a number is zero or
            // more, so negative numbers mean unset; with none set, the else branch below clears
            // every filter.
            if (!(searchWithQuestionVO.keyword == null || searchWithQuestionVO.keyword
                    .isEmpty())
                    || !(searchWithQuestionVO.start == null || searchWithQuestionVO.start
                    .isEmpty())
                    || !(searchWithQuestionVO.end == null || searchWithQuestionVO.end
                    .isEmpty())
                    || !StrUtils.isEmpty(searchWithQuestionVO.current_location)
                    || !StrUtils.isEmpty(searchWithQuestionVO.education_levels)
                    || searchWithQuestionVO.experience_min >= 0
                    || searchWithQuestionVO.experience_max >= 0
                    || searchWithQuestionVO.job_id >= 0) {
                // Each filter key is either written or removed, so a filter dropped from this
                // search does not linger from the previous one.
                isSearch = true;
                if (searchWithQuestionVO.keyword != null
                        && !searchWithQuestionVO.keyword.isEmpty()) {
                    requestMap.put("keywords",
                            searchWithQuestionVO.keyword);
                } else {
                    requestMap.remove("keywords");
                }

                if (searchWithQuestionVO.start != null
                        && !searchWithQuestionVO.start.isEmpty()) {
                    requestMap.put("start",
                            searchWithQuestionVO.start);
                } else {
                    requestMap.remove("start");
                }

                if (searchWithQuestionVO.end != null
                        && !searchWithQuestionVO.end.isEmpty()) {
                    requestMap.put("end",
                            searchWithQuestionVO.end);
                } else {
                    requestMap.remove("end");
                }
                if (!StrUtils.isEmpty(searchWithQuestionVO.current_location)) {
                    requestMap
                            .put("current_location",
                                    searchWithQuestionVO.current_location);
                } else {
                    requestMap.remove("current_location");
                }
                if (!StrUtils.isEmpty(searchWithQuestionVO.education_levels)) {
                    requestMap.put("education_levels",
                            searchWithQuestionVO.education_levels);
                } else {
                    requestMap.remove("education_levels");
                }

                if (searchWithQuestionVO.experience_min >= 0) {
                    requestMap.put("experience_min",
                            searchWithQuestionVO.experience_min + "");
                } else {
                    requestMap.remove("experience_min");
                }

                if (searchWithQuestionVO.experience_max >= 0) {
                    requestMap.put("experience_max",
                            searchWithQuestionVO.experience_max + "");
                } else {
                    requestMap.remove("experience_max");
                }

                // job_id is sent only when above zero, while the check above accepts zero, so a
                // job_id of 0 on its own turns search mode on but sends no job filter.
                if (searchWithQuestionVO.job_id > 0) {
                    requestMap.put("job_id",
                            searchWithQuestionVO.job_id + "");
                } else {
                    requestMap.remove("job_id");
                }

                // The progress dialog is shown only for a search with criteria; the clearing
                // branch below reloads without it.
                cp.show();

                page = 1;
                getTalentData(page);
            } else {
                // With no criteria, leave search mode, drop all filter keys and reload page 1;
                // notifyTalentsData then hides the badge.
                isSearch = false;
                requestMap.remove("keywords");
                requestMap.remove("start");
                requestMap.remove("end");
                requestMap.remove("current_location");
                requestMap.remove("education_levels");
                requestMap.remove("experience_min");
                requestMap.remove("experience_max");
                requestMap.remove("job_id");

                page = 1;
                getTalentData(page);
            }
        }

        // cancel search
        if (requestCode == REQUEST_SEARCH && resultCode == Activity.RESULT_CANCELED && data != null) {
            // On cancel, the filters are cleared only when the returned criteria have no keyword;
            // otherwise the earlier filters and search mode stay as they were and nothing is
            // reloaded.
            SearchWithQuestionVO searchWithQuestionVOcancel = (SearchWithQuestionVO) data
                    .getSerializableExtra("CandidatesSearchActivity.SearchWithQuestionVO");
            if (searchWithQuestionVOcancel != null){
                if (searchWithQuestionVOcancel.keyword == null || searchWithQuestionVOcancel.keyword .isEmpty()){
                    isSearch = false;
                    requestMap.remove("keywords");
                    requestMap.remove("start");
                    requestMap.remove("end");
                    requestMap.remove("current_location");
                    requestMap.remove("education_levels");
                    requestMap.remove("experience_min");
                    requestMap.remove("experience_max");
                    requestMap.remove("job_id");
                    // Kept so the next search screen opens with the cancelled criteria.
                    searchWithQuestionVO = searchWithQuestionVOcancel;

                    cp.show();
                    page = 1;
                    getTalentData(page);
                }
            }
        }
    }

}
