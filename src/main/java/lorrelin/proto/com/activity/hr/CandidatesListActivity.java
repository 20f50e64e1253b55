/*
 * Shows a paged list of candidates for an HR user and fetches each page from the server according
 * to the request type passed in the launching Intent. onResume and pull-to-refresh call
 * gettalentData(1), which calls requestData. On success the response handler replaces or extends
 * talentsArray, and notifyTalentsData hands it to the adapter. requestMap is shared by every
 * request and holds the page size, the page number, type-specific keys and any search filters that
 * onActivityResult applies. Swipe-row buttons reported by the adapter open a group dialog, a
 * status changer, an invite screen or a contact screen. A stopped scroll at the list end loads the
 * next page.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.CandidatesListAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.eventbus.CandidatesListActivityNotifyDateOfStatusEvent;
import lorrelin.proto.com.eventbus.EventBus;
import lorrelin.proto.com.model.Group;
import lorrelin.proto.com.model.Talent;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.SearchWithQuestionVO;
import lorrelin.proto.com.model.VO.TalentVO;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.BadgeView;
import lorrelin.proto.com.view.ChangeStatusView;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.GroupListDialogView;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 候选人列表页面
 */
@SuppressLint("NewApi")
public class CandidatesListActivity extends BaseActivity{

	/**
	 * 数据类型，请求的哪些数据 , 我的人才库 <br>
	 */
	public static final int CANDIDATES = 2;
	/**
	 * 数据类型,请求的哪些数据 , 我的分组<br>
	 */
	public static final int GROUP = 3;
	/**
	 * 数据类型,请求的哪些数据 , 按推荐人 <br>
	 */
	public static final int REFERRER = 7;
	/**
	 * 数据类型,请求的哪些数据 , 申请我的职位 <br>
	 */
	public static final int APPLICANT = 1;
	/**
	 * 数据类型,请求的哪些数据 , 申请这个分组的职位 <br>
	 */
	public static final int APPLICANT_GROUP = 5;
	
	/**
	 * Request code for CandidatesSearchActivity. onActivityResult matches it to apply, clear or
	 * ignore the returned search criteria.
	 */
	public static final int REQUEST_SEARCH = 123;
	/**
	 * 数据类型,查看指定状态的候选人
	 */
	public static final int APPLICANT_STATUS = 4;
	/**
	 * 数据类型,搜索候选人数据
	 */
	public static final int SEARCH_CANDIDATES = 6;
	/**
	 * Chooses the title, the search bar, the swipe offset, the endpoint and the extra query keys.
	 * It is read from the "type" extra and falls back to APPLICANT (1).
	 */
	private int requestType = 1;
	/**
	 * Sent as page_size and also used to decide whether more pages exist. A list whose size is an
	 * exact multiple (for example 20) makes the scroll listener request page 20 / 10 + 1 = 3.
	 */
	private static final int PAGE_LIMIE = 10;
	private PullToRefreshSwipeListView talentLV;
	private CircleProgress cp;
	/**
	 * Set on every gettalentData call from the first company of the stored user info. The GROUP
	 * endpoint uses it, and it is forwarded to dialogs and resume pages.
	 */
	private int company_id;
	private CandidatesListAdapter talentAdapter;
	/**
	 * Rows currently shown. The adapter's callbacks give indexes into this list. A page-1 response
	 * replaces it and later pages append to it.
	 */
	private ArrayList<Talent> talentsArray;
	private List<View.OnClickListener> groupClicks;
	private List<View.OnClickListener> contactClicks;
	/**
	 * Created only in reloadSwipeList for the applicant, applicant-group, status and group types.
	 * For the other types it is still null when notifyTalentsData hands it to the adapter.
	 */
	private List<View.OnClickListener> statusClicks;
	private List<View.OnClickListener> inviteClicks;
	/**
	 * Request code for GroupManageActivity. Any result under this code reloads page 1.
	 */
	private static final int INTENT_GROUP = 2001;
	/**
	 * Stays -1 until gettalentData reads the "job_id" extra. It is then sent to job endpoints and
	 * copied into searchWithQuestionVO.jobId.
	 */
	private int job_id = -1;

	/**
	 * May hold several ids separated by commas, because notifyHandler splits it on ",". It is sent
	 * as "group_id" for APPLICANT_GROUP and GROUP.
	 */
	private String group_id;

	/**
	 * Keys stay in the map across calls until they are removed, so a filter added once applies to
	 * every later page. For CANDIDATES and SEARCH_CANDIDATES, requestData replaces the whole map
	 * with the "map" extra on each call.
	 */
	private HashMap<String, String> requestMap = new HashMap<String, String>();

    // 是否要过滤 : 从搜索来的（包括自然语言搜索）
	private boolean isSearch;

	private BadgeView bv;


    /**
     * Read once from the Intent and forwarded to GroupManageActivity and
     * CandidatesResumeLookActivity.
     */
    private boolean experienceRequired;

    private EditText searchEt;

    /**
     * Sent to CandidatesSearchActivity so the search screen opens with the previous criteria. It
     * is replaced by the object that screen returns.
     */
    private SearchWithQuestionVO searchWithQuestionVO = new SearchWithQuestionVO();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestType must be read before initView, because every branch there depends on it.
		// page_size must be in requestMap before the first request is sent.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_talent_view);
		requestType = getIntent().getIntExtra("type", APPLICANT);
        experienceRequired = getIntent().getBooleanExtra("experience_required", false);

		requestMap.put("page_size", String.valueOf(PAGE_LIMIE));
        initView();
		// Registration lets status-change events reach the subscriber below until onDestroy
		// unregisters it.
		EventBus.getInstance().register(this);
		// Only APPLICANT, APPLICANT_GROUP and GROUP send a tracking event when the screen opens.
		// GROUP ends the switch, so no break is needed.
		switch (requestType) {
		case APPLICANT:
			TrackUtil.trackEvent("applicant",
					"list");
			break;
		case APPLICANT_GROUP:
			TrackUtil.trackEvent("applicant",
					"list_bygroup");
			break;
		case GROUP:
			TrackUtil.trackEvent("talent",
					"list_bygroup");
		}
		
	}

	@Override
	protected void onDestroy() {
		EventBus.getInstance().unregister(this);
		super.onDestroy();
	}
	
	@Subscribe
	public void onCandidatesListActivityNotifyDateOfStatusEvent(CandidatesListActivityNotifyDateOfStatusEvent event){
		try {
			notifyDataOfStatus(event.index, event.status);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 each time the screen comes to the foreground. Changes made in screens
		// opened from here are shown on return, and the list is replaced rather than appended.
		gettalentData(1);
        talentLV.clearFocus();
        talentLV.setSelected(false);
	}
	
	/**
	 * 初始化 视图
	 */
	@SuppressWarnings("deprecation")
    public void initView() {

        TextView tv = (TextView) findViewById(R.id.titleTv);
        TextView tvlayout = (TextView) findViewById(R.id.titleTvBadge);
        // bv is attached to the second title view here, before notifyTalentsData later sets its
        // text or visibility.
        bv = new BadgeView(this, tvlayout);

        switch (requestType) {
            case GROUP:
                 tv.setText(getResources().getString(
                        R.string.TOOLBAR_GROUP));
                 break;
            case APPLICANT_GROUP:
                 tv.setText(getResources().getString(R.string.TOOLBAR_GROUP));
            break;
            case CANDIDATES:
            case SEARCH_CANDIDATES:
                tv.setText(getResources().getString(
                        R.string.search));
                break;
            case APPLICANT:
                // Only APPLICANT takes its title from the "title" extra. It is also the only type
                // that shows the tab layout with group and status entries.
                tv.setText(getIntent().getStringExtra("title"));
                findViewById(R.id.tabLayout).setVisibility(View.VISIBLE);
                findViewById (R.id.group_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context,GroupManageActivity.class);
                        intent.putExtra("job_id",job_id);
                        intent.putExtra("experience_required",experienceRequired);
                        // Starting for a result under INTENT_GROUP makes onActivityResult reload
                        // page 1 when the group screen closes.
                        startActivityForResult(intent,INTENT_GROUP);
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }
                });
                findViewById (R.id.status_item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context,JobStatusListActivity.class);
                        intent.putExtra("job_id",job_id);
                        intent.putExtra("experience_required",getIntent().getBooleanExtra("experience_required",false));
                        // Started without a result. The list is refreshed by onResume when this
                        // screen returns.
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                    }
                });
                break;
            default:
                tv.setText(getResources()
                        .getString(R.string.NAV_JOB_APPLICANT));
                break;
		}

		// CANDIDATES and SEARCH_CANDIDATES display results of a search already made, so they get
		// no search bar. The other types show a search field without a cancel button.
		if (requestType != CANDIDATES && requestType != SEARCH_CANDIDATES) {
            findViewById(R.id.search_view).setVisibility(View.VISIBLE);
            findViewById(R.id.search_cancel).setVisibility(View.GONE);

            searchEt = (EditText) findViewById(R.id.serach_text);

            switch (requestType) {
                case APPLICANT:
                case APPLICANT_GROUP:
                case APPLICANT_STATUS:
                case GROUP:
                case REFERRER:
                    // The field is never typed into. A finger lifting off it opens the search
                    // screen with the current criteria. Returning true consumes every touch event,
                    // so the field does not take focus itself.
                    searchEt.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                Intent intent = new Intent(CandidatesListActivity.this,
                                        CandidatesSearchActivity.class);
                                intent.putExtra("CandidatesSearchActivity.SearchWithQuestionVO",
                                        searchWithQuestionVO);
                                // Only GROUP adds a search type (2). The other applicant types
                                // open the search screen without one.
                                if (requestType == GROUP) {
                                    intent.putExtra("CandidatesSearchActivity.SEARCH_TYPE",
                                            2);
                                }

                                startActivityForResult(intent, REQUEST_SEARCH);
                            }
                            return true;
                        }
                    });
                    break;
            }

        }

		findViewById(R.id.left_bar).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
					}
				});
		talentLV = (PullToRefreshSwipeListView) findViewById(R.id.job_list_view);
		// Pull-down only. Loading further pages is handled by the scroll listener instead of a
		// pull-up gesture.
		talentLV.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

		talentAdapter = new CandidatesListAdapter(context);
		talentAdapter
				.setOnBackButtonClickListener(new CandidatesListAdapter.OnBackButtonClickListener() {
					@Override
					public void onBackClick(final int index, int item) {
                        // item: 1 分组, 2 状态, 3 邀请, 4 联系
                        if (item == 1) {
                            // openGroupIndex must be saved before the dialog is shown, because
                            // notifyHandler writes the dialog's returned groups back into that row
                            // when it is dismissed.
                            listDialog = new GroupListDialogView(context, company_id,
                                    talentsArray.get(index).id,
                                    job_id, talentsArray.get(index).groups );

                            openGroupIndex = index;
                            listDialog.dismissHandler(notifyHandler);
                            listDialog.show();
                        } else if (item == 2) {
                            // Captured before the dialog opens so the listener can compare it with
                            // the status the dialog reports.
                            final String oldStatus = talentsArray.get(index).status;
                            new ChangeStatusView(context,index, job_id, talentsArray
                                    .get(index).id, talentsArray.get(index).status, "",  new ChangeStatusView.OnStatusChangedListener() {
                                        @Override
                                        public void OnStatusChangedListener(int changedIndex, String statusData) {

                                            // On a status-filtered list, a row whose reported
                                            // status differs from its earlier one is removed locally and
                                            // no reload follows. In every other case the row is
                                            // updated and page 1 is fetched again.
                                            if (requestType == APPLICANT_STATUS) {
                                                if (!statusData.equals(oldStatus)) {
                                                    talentsArray.remove(index);
                                                    talentAdapter.notifyDataSetChanged();
                                                    if (talentsArray.size() == 0) {
                                                        findViewById(R.id.empty_layout)
                                                                .setVisibility(View.VISIBLE);
                                                    }
                                                    return;
                                                }
                                            } else {
                                                talentsArray.get(index).status = statusData;
                                                talentAdapter.notifyDataSetChanged();
                                            }
                                            gettalentData(1);
                                        }
                                    }).show();
                        } else if (item == 3) {
                            Intent intent = new Intent(CandidatesListActivity.this,
                                    JobsInviteActivity.class);
                            // Converts the numeric id to a string by concatenation, for example id
                            // 42 becomes "42".
                            intent.putExtra("candidate_ids", "" + talentsArray
                                    .get(index).id);
                            intent.putExtra("name", talentsArray.get(index).legal_name);

                            // Applicant and group lists are tagged FROM_APPLICANT and CANDIDATES
                            // is tagged FROM_TANLENT. SEARCH_CANDIDATES and REFERRER start the
                            // invite screen with no KEY_FROM.
                            if (requestType == APPLICANT
                                    || requestType == APPLICANT_GROUP
                                    || requestType == APPLICANT_STATUS
                                    || requestType == GROUP) {
                                intent.putExtra("KEY_FROM", "FROM_APPLICANT");
                            } else if (requestType == CANDIDATES) {
                                intent.putExtra("KEY_FROM", "FROM_TANLENT");
                            }
                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else if (item == 4) {

                            Intent intent = new Intent(context,ContactCandidateActivity.class);
                            // The contact screen receives the whole Talent object as well as its
                            // name and its id as a string.
                            intent.putExtra("candidate", talentsArray.get
                                    (index));
                            intent.putExtra("name", talentsArray.get(index).legal_name);
                            intent.putExtra("candidate_ids", "" + talentsArray
                                    .get(index).id);

                            startActivity(intent);
                            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
					}
				});
		// The adapter learns the request type before it is attached to the list, so its rows can
		// depend on it.
		talentAdapter.setRequestType(requestType);
		talentLV.setAdapter(talentAdapter);
		talentLV.setScrollingWhileRefreshingEnabled(false);
		talentLV.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<SwipeListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				gettalentData(1);
			}

			// Left empty because the mode set above never allows a pull from the end.
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

			}
		});

		// Front-view taps open a resume page, and opening a row records a tracking event.
		talentLV.getRefreshableView().setSwipeListViewListener(new clickSwipeListViewListener());
		talentLV.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires only when scrolling stops with the last item visible. With 20 rows, 20 %
				// 10 == 0 requests page 3. With 23 rows, 23 % 10 != 0, so the last page has been
				// reached and nothing is requested.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& talentLV.getRefreshableView()
								.getLastVisiblePosition() == talentLV
								.getRefreshableView().getCount() - 1) {
					if (talentsArray.size() % PAGE_LIMIE == 0) {
						cp.show();
						requestData(talentsArray.size() / PAGE_LIMIE + 1);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		// Must run before the click lists are built below, because it creates statusClicks for the
		// applicant and group types.
		reloadSwipeList();

		// These are created after the listeners are registered but before any response can arrive,
		// because the callbacks and handlers read them.
		talentsArray = new ArrayList<Talent>();
		cp = new CircleProgress(context);
		groupClicks = new ArrayList<View.OnClickListener>();
		contactClicks = new ArrayList<View.OnClickListener>();
		inviteClicks = new ArrayList<View.OnClickListener>();
		// Puts the list into its refreshing state 200 ms after setup.
		talentLV.postDelayed(new Runnable() {
			@Override
			public void run() {
				talentLV.setRefreshing();
			}
		}, 200);
	}

	/**
	 * 设置列表的滑动方式和左侧偏移
	 */
	private void reloadSwipeList() {
		talentLV.getRefreshableView().setSwipeMode(3);

		talentLV.getRefreshableView().setSwipeActionLeft(0);

		// Applicant, status and group lists use one third of the screen width as the left offset,
		// and SEARCH_CANDIDATES uses half. On a 1080-pixel-wide screen that is 360 or 540 pixels.
		if (requestType == APPLICANT || requestType == APPLICANT_GROUP
				|| requestType == APPLICANT_STATUS || requestType == GROUP) {
			statusClicks = new ArrayList<View.OnClickListener>();
			talentLV.getRefreshableView().setOffsetLeft(
					getResources().getDisplayMetrics().widthPixels / 3);
		} else if (requestType == SEARCH_CANDIDATES) {
			talentLV.getRefreshableView().setOffsetLeft(
					getResources().getDisplayMetrics().widthPixels / 2);
		} else {
			talentLV.getRefreshableView().setOffsetLeft(
					getResources().getDisplayMetrics().widthPixels / 3);
		}

		/* 设置点击动画时间 */
		talentLV.getRefreshableView().setAnimationTime(0);
	}

	/**
	 * 请求数据
	 */
	@SuppressLint("InflateParams")
	public void gettalentData(int page) {
		// job_id and group_id are re-read from the Intent on every call, so they always match the
		// launching extras before the request is built.
		job_id = getIntent().getIntExtra("job_id", -1);
		group_id = getIntent().getStringExtra("group_id");
        searchWithQuestionVO.jobId = job_id;
		UserInfo userInfo = (UserInfo) LorrelinApplication
				.getObject("KEY_USERINFO");
		// Requires stored user info that has at least one company. The first company is used.
		company_id = userInfo.companies.get(0).id;
		// A CANDIDATES screen launched with a ready "data" list shows that list, passing its size
		// as the count, and makes no network request. Without that extra it loads from the server
		// like the other types.
		if (requestType == CANDIDATES) {
			talentsArray = (ArrayList<Talent>) getIntent()
					.getSerializableExtra("data");
			if (talentsArray != null) {
				talentLV.onRefreshComplete();
				notifyTalentsData(talentsArray.size());
				return;
			}
		}
		requestData(page);
	}

	@SuppressLint("DefaultLocale")
	private void requestData(final int page) {
		// Each call builds a handler that captures page, so the response knows whether to replace
		// the list or append to it.
		GsonHttpResponseHandler<TalentVO> resultHandler = new GsonHttpResponseHandler<TalentVO>(
				TalentVO.class) {
			@Override
			public void onSuccess(int arg0, Header[] arg1,
					HttpResponse<TalentVO> response) {
				super.onSuccess(arg0, arg1, response);

                // 有关键词时追踪搜索事件
                if (requestMap.get("keywords") != null) {
                    TrackUtil.trackEvent("applicant",
                            "search");
                }

				// Both the success and the failure path end the pull-to-refresh state and dismiss
				// cp if it is showing, so neither stays visible after a response.
				talentLV.onRefreshComplete();
				if (cp.isShowing()) {
					cp.dismiss();
				}
				// Pages after the first only append rows and leave the empty layout and the count
				// button as they are.
				if (page > 1) {
					talentsArray.addAll(response.data.results);
				} else {
					// An empty first page shows the empty layout. The hint is chosen in order:
					// search, applicant, status, then the generic hint.
					if (response.data.count == 0) {
						if (requestType == CANDIDATES || requestType == SEARCH_CANDIDATES) {
							findViewById(R.id._count).setVisibility(View.GONE);
						}
						findViewById(R.id.empty_layout).setVisibility(
								View.VISIBLE);
						TextView tv = (TextView) findViewById(R.id.null_hint);
						if (isSearch) {
							tv.setText(getResources().getString(
									R.string.SEARCH_RESULT_IS_EMPTY));
                        } else if (requestType == CandidatesListActivity.APPLICANT) {
                            tv.setText(getResources().getString(
                                    R.string.APPLICANTS_LIST_IS_EMPTY));//没有人申请该职位
                        } else if (requestType == CandidatesListActivity.APPLICANT_STATUS) {
                            tv.setText(getResources().getString(
									R.string.APPLICANTS_STATUS_LIST_IS_EMPTY));
                        } else {
                            tv.setText(getResources().getString(
                                    R.string.NULL_DATA_HINT2));
                        }
					} else {
                        if (requestType == CANDIDATES || requestType == SEARCH_CANDIDATES) {
                            Button button = (Button) findViewById(R.id._count);
							button.setVisibility(View.VISIBLE);
							// The count button is capped at two digits. A count of 150 shows "99+"
							// and a count of 42 shows "42".
							if (response.data.count > 99) {
								button.setText("99+");
							} else {
								button.setText("" + response.data.count);
							}
						}
						findViewById(R.id.empty_layout).setVisibility(
								View.GONE);
					}
					// The first page replaces the list reference with the response's list. Rows
					// from earlier pages are dropped, and later pages append to this new list.
					talentsArray = (ArrayList<Talent>) response.data.results;
				}
				// Passes the server's total count so notifyTalentsData can show it in search mode.
				notifyTalentsData(response.data.count);
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, Throwable arg2,
					HttpResponse<TalentVO> errorResponse) {
				super.onFailure(arg0, arg1, arg2, errorResponse);
				if(cp.isShowing()){
					cp.dismiss();
				}
				talentLV.onRefreshComplete();
				// The rows already shown are kept, and the error response is handed to the shared
				// error handler.
				globalErrorHandler(errorResponse);
			}
		};

		// Set before the switch. The CANDIDATES branch puts it again because it swaps in a new
		// map.
		requestMap.put("page", String.valueOf(page));
		switch (requestType) {
		case APPLICANT:
			LorrelinConnectionMananger.getCandidatesForJob(job_id, requestMap,
					resultHandler);
			break;
		case APPLICANT_GROUP:
			// group_id is written on every request, so it always reflects the Intent extra.
			requestMap.put("group_id", group_id);
			LorrelinConnectionMananger.getCandidatesForJob(job_id, requestMap,
					resultHandler);
			break;
		case GROUP:
			requestMap.put("group_id", group_id);
			LorrelinConnectionMananger.getCandidatesForCompany(company_id,
					requestMap, resultHandler);
			break;
		case APPLICANT_STATUS:
			// The status filter comes from the Intent on every request, replacing any earlier
			// value under the same key.
			requestMap.put("status",getIntent().getStringExtra("status"));
			LorrelinConnectionMananger.getCandidatesForJob(job_id, requestMap,
					resultHandler);
			break;
		case CANDIDATES:
		case SEARCH_CANDIDATES:
			// Replaced by the caller's map, so filters set here by earlier searches and the
			// page_size from onCreate remain only if that map contains them.
			requestMap = (HashMap<String, String>) getIntent()
					.getSerializableExtra("map");
			requestMap.put("page", String.valueOf(page));
			LorrelinConnectionMananger.getCandidates(requestMap, resultHandler);
			break;
		case REFERRER :
            // Put on every request, so the referrers from the Intent overwrite any "referrers"
            // value a search filter stored before this call.
            requestMap.put("referrers",getIntent().getStringExtra("referrers"));
            LorrelinConnectionMananger.getCandidatesForJob(job_id, requestMap,
                    resultHandler);
		default:
			break;
		}
	}
	

	/**
	 * Index of the row last opened through the group dialog or a resume page. notifyHandler and
	 * request code 0 in onActivityResult write groups back to this row.
	 */
	protected int openGroupIndex;
    protected GroupListDialogView listDialog;
	@SuppressLint("HandlerLeak")
	private Handler notifyHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == DISMISS_WHAT) {
				// Clears the swipe state of the opened row before the data changes underneath it.
				talentLV.getRefreshableView().resetAndClearFlag();
				talentsArray.get(openGroupIndex).groups = (List<Group>) msg.obj;

                List<Group> groups = (List<Group>) msg.obj;
                // 过滤分组时，候选人已不在当前分组中则从列表移除
                if (group_id != null && !"".equals(group_id)) {
                    String[] groupIds = group_id.split(",");
                    boolean isDisapprear = false;
                    for (int i = 0; i < groups.size(); i++) {
                        for (String ids : groupIds) {
                            if (ids.equals(String.valueOf(groups.get(i).id))) {
                                isDisapprear = true;
                                break;
                            }
                        }
                        
                        if (isDisapprear) {
                            break;
                        }
                    }
                    if (!isDisapprear) {
                        talentsArray.remove(openGroupIndex);
                    }
                }
				// -1 leaves bv's text unchanged, because notifyTalentsData only rewrites it for
				// counts of 0 or more.
				notifyTalentsData(-1);
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Positions reported by the list are one higher than indexes in talentsArray, so each handler
	 * subtracts 1. A tap at position 1 opens row 0.
	 */
	class clickSwipeListViewListener extends BaseSwipeListViewListener {
        @Override
        public void onClickFrontView(int position) {
            super.onClickFrontView(position - 1);
            // Search results open ResumeLookActivity. Every other type opens
            // CandidatesResumeLookActivity.
            if (requestType == SEARCH_CANDIDATES) {
                startResumeLookActivty(position - 1);
            } else {
                startCandidatesResumeLookActivity(position - 1);
            }
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

		@Override
		public void onOpened(int position, boolean toRight) {
            // Applicant-type lists and group or talent lists track different categories.
            // SEARCH_CANDIDATES records no event.
            if (requestType == CandidatesListActivity.APPLICANT
                    || requestType == CandidatesListActivity.APPLICANT_GROUP
                    || requestType == CandidatesListActivity.APPLICANT_STATUS
                    || requestType == CandidatesListActivity.REFERRER) {
                TrackUtil.trackEvent("applicant",
                        "view_extend");
            } else if (requestType == CandidatesListActivity.GROUP
                    || requestType == CandidatesListActivity.CANDIDATES) {
                TrackUtil.trackEvent("talent",
                        "view_extend");
            }
		}
	}

	/**
	 * 打开候选人简历页
	 * 
	 * @param index
	 */
	private void startCandidatesResumeLookActivity(int index) {
		// Saved so that a RESULT_OK under request code 0 can write the returned groups into this
		// row.
		this.openGroupIndex = index;
		Intent intent = new Intent(context, CandidatesResumeLookActivity.class);
		intent.putExtra("id", talentsArray.get(index).id);
        intent.putExtra("experience_required", experienceRequired);
		if (requestType == APPLICANT || requestType == APPLICANT_GROUP
				|| requestType == APPLICANT_STATUS || requestType == GROUP || requestType == REFERRER) {
			intent.putExtra("job_id", job_id);
			// For job-related lists, the row's new flag is cleared locally and the adapter
			// refreshed, so the mark disappears before the resume opens.
			if (talentsArray.get(index).is_new) {
				talentsArray.get(index).is_new = false;
				talentAdapter.setTalentsArray(talentsArray);
				talentAdapter.notifyDataSetChanged();
			}
		}
		if (requestType == SEARCH_CANDIDATES) {
			intent.putExtra("KEY_FROM", "FROM_SEARCH");
		}
		intent.putExtra("KEY_TALENT", talentsArray.get(index));
		intent.putExtra("job_id", job_id);
		intent.putExtra("index", index);
		intent.putExtra("company_id", company_id);
		intent.putExtra("pricacy",talentsArray.get(index).privacy);
		intent.putExtra("isResumeOfCandidate",true);
        intent.putExtra("SHOW_CANDIDATE_RIGHT_BAR", true);
		if (requestType == GROUP) {
			intent.putExtra("IS_FROM_TALENT", true);
			// For GROUP this overrides the experienceRequired value added earlier, because the
			// later putExtra replaces the same key.
			intent.putExtra("experience_required", true);
		}
		// Request code 0 routes the returned groups to the row saved in openGroupIndex.
		startActivityForResult(intent, 0);
	}

	/**
	 * 打开简历页
	 * 
	 * @param index
	 */
	private void startResumeLookActivty(int index) {
		// Reached only for SEARCH_CANDIDATES through onClickFrontView. It sends fewer extras than
		// the candidate resume page and also shares request code 0.
		this.openGroupIndex = index;
		Intent intent = new Intent(context, ResumeLookActivity.class);
		intent.putExtra("id", talentsArray.get(index).id);
		if (requestType == APPLICANT || requestType == APPLICANT_GROUP
				|| requestType == APPLICANT_STATUS || requestType == GROUP || requestType == REFERRER) {
			intent.putExtra("job_id", job_id);
			if (talentsArray.get(index).is_new) {
				talentsArray.get(index).is_new = false;
				talentAdapter.setTalentsArray(talentsArray);
				talentAdapter.notifyDataSetChanged();
			}
		}
		if (requestType == SEARCH_CANDIDATES) {
			intent.putExtra("KEY_FROM", "FROM_SEARCH");
		}
		intent.putExtra("KEY_TALENT", talentsArray.get(index));
		intent.putExtra("job_id", job_id);
		intent.putExtra("index", index);
		intent.putExtra("company_id", company_id);
		intent.putExtra("pricacy",talentsArray.get(index).privacy);
		startActivityForResult(intent, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void notifyDataOfStatus(int index,String status){
		// The adapter updates the status at index. The row is then closed with an animation so its
		// back view is hidden again.
		talentAdapter.notifyDataOfStatus(index, status);
		talentAdapter.notifyDataSetChanged();
		talentLV.getRefreshableView().closeAnimate(index);
	}

	private void notifyTalentsData(int count) {
		// Every call passes the current list and the listener lists to the adapter. Callers that
		// replaced talentsArray therefore reach the adapter through this method.
		talentAdapter.setTalentsArray(talentsArray, groupClicks, contactClicks,
				statusClicks, inviteClicks, company_id, job_id);
		talentAdapter.notifyDataSetChanged();

		// 从搜索来的（包括自然语言搜索）
		if (isSearch) {
			// In search mode a count of 0 or more is written to bv, capped as "99+" above 99. A
			// count of -1 leaves it unchanged. Outside search mode bv is hidden.
			if (count >= 0) {
				if (count > 99) {
					bv.setText("99+");
				} else {
					bv.setText(String.valueOf(count));
				}
				bv.setBadgeBackgroundColor(getResources().getColor(
						R.color.oranges));
				bv.show();
			}
		}else {
			bv.setVisibility(View.GONE);
		}

		// Only shows the empty layout. Hiding it again is left to a non-empty first-page response.
		if (talentsArray.size() == 0) {
			findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * notifyHandler acts only on messages whose what equals this value.
	 */
	private static final int DISMISS_WHAT = 1;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A resume page finishing with RESULT_OK returns the candidate's groups, and they are
		// written into the row saved in openGroupIndex.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			List<Group> groups = (List<Group>) data
					.getSerializableExtra("groups");
			talentsArray.get(openGroupIndex).groups = groups;
			notifyTalentsData(-1);
		} else if (requestCode == INTENT_GROUP) {
			gettalentData(1);
		}

		if (requestCode == REQUEST_SEARCH && resultCode == RESULT_OK) {
            searchWithQuestionVO = (SearchWithQuestionVO) data
                    .getSerializableExtra("CandidatesSearchActivity.SearchWithQuestionVO");
            // Negative experience bounds and job_id mean "unset", so 0 counts as a criterion. A
            // job_id of 0 sets search mode, but the check below only adds job_id to the map when
            // it is greater than 0.
            if ((searchWithQuestionVO.keyword != null && !searchWithQuestionVO.keyword.isEmpty())
                    || (searchWithQuestionVO.start != null && !searchWithQuestionVO.start.isEmpty())
                    || (searchWithQuestionVO.end != null && !searchWithQuestionVO.end.isEmpty())
                    || searchWithQuestionVO.getSurveyIds().size() != 0
                    || !StrUtils.isEmpty(searchWithQuestionVO.current_location)
                    || !StrUtils.isEmpty(searchWithQuestionVO.education_levels)
                    || !StrUtils.isEmpty(searchWithQuestionVO.referrers)
                    || searchWithQuestionVO.experience_min >= 0
                    || searchWithQuestionVO.experience_max >= 0
                    || searchWithQuestionVO.job_id >= 0) {
                isSearch = true;

                // Each key is either set or removed, so a criterion dropped in the new search does
                // not linger from the previous one.
                if (searchWithQuestionVO.keyword != null && !searchWithQuestionVO.keyword.isEmpty()) {
                    requestMap.put("keywords", searchWithQuestionVO.keyword);
                } else {
                    requestMap.remove("keywords");
                }

                if (searchWithQuestionVO.start != null && !searchWithQuestionVO.start.isEmpty()) {
                    requestMap.put("start", searchWithQuestionVO.start);
                } else {
                    requestMap.remove("start");
                }

                if (searchWithQuestionVO.end != null && !searchWithQuestionVO.end.isEmpty()) {
                    requestMap.put("end", searchWithQuestionVO.end);
                } else {
                    requestMap.remove("end");
                }

                if (!StrUtils.isEmpty(searchWithQuestionVO.current_location)) {
                    requestMap.put("current_location", searchWithQuestionVO.current_location);
                } else {
                    requestMap.remove("current_location");
                }
                if (!StrUtils.isEmpty(searchWithQuestionVO.education_levels)) {
                    requestMap.put("education_levels", searchWithQuestionVO.education_levels);
                } else {
                    requestMap.remove("education_levels");
                }
                if (!StrUtils.isEmpty(searchWithQuestionVO.referrers)) {
                    requestMap.put("referrers", searchWithQuestionVO.referrers);
                } else {
                    requestMap.remove("referrers");
                }
                if (searchWithQuestionVO.experience_min >= 0) {
                    requestMap.put("experience_min", "" +searchWithQuestionVO.experience_min);
                } else {
                    requestMap.remove("experience_min");
                }
                if (searchWithQuestionVO.experience_max >= 0) {
                    requestMap.put("experience_max", "" +searchWithQuestionVO.experience_max);
                } else {
                    requestMap.remove("experience_max");
                }



                // Survey ids are joined with commas. The ids [4, 9, 12] produce "4,9,12".
                if (searchWithQuestionVO.getSurveyIds().size() > 0) {
                    String formatSurveyIds = "";
                    for (int id : searchWithQuestionVO.getSurveyIds()) {
                        if (!formatSurveyIds.isEmpty()) {
                            formatSurveyIds += ",";
                        }
                        formatSurveyIds += id;
                    }
                    requestMap.put("survey", formatSurveyIds);
                } else {
                    requestMap.remove("survey");
                }

                if (searchWithQuestionVO.job_id > 0) {
                    requestMap.put("job_id", searchWithQuestionVO.job_id + "");
                } else {
                    requestMap.remove("job_id");
                }


				cp.show();
				gettalentData(1);
			} else {
				// A returned search with no criteria ends search mode. Every filter key is removed
				// and the unfiltered page 1 is loaded.
				isSearch = false;
                requestMap.remove("keywords");
                requestMap.remove("survey");
                requestMap.remove("start");
                requestMap.remove("end");
                requestMap.remove("current_location");
                requestMap.remove("education_levels");
                requestMap.remove("referrers");
                requestMap.remove("experience_min");
                requestMap.remove("experience_max");
                requestMap.remove("job_id");

				cp.show();
				gettalentData(1);
			}
		}


        if (requestCode == REQUEST_SEARCH && resultCode == RESULT_CANCELED) {
            if(data != null){
                SearchWithQuestionVO intentFilter = (SearchWithQuestionVO) data.getSerializableExtra("CandidatesSearchActivity.SearchWithQuestionVO");
                // On cancel, the search is cleared only when the returned criteria exist with an
                // empty keyword and no surveys. Other filters are not checked. If the condition
                // fails, the current search is left untouched.
                if (intentFilter != null && (intentFilter.keyword == null || intentFilter.keyword.isEmpty()) && intentFilter.getSurveyIds().size() == 0) {
					isSearch = false;

					requestMap.remove("keywords");
					requestMap.remove("survey");
					requestMap.remove("start");
					requestMap.remove("end");
					requestMap.remove("current_location");
					requestMap.remove("education_levels");
					requestMap.remove("referrers");
					requestMap.remove("experience_min");
					requestMap.remove("experience_max");
					requestMap.remove("job_id");


                    // The cleared criteria become the current ones, so the next search screen
                    // opens with them.
                    searchWithQuestionVO = intentFilter;
					cp.show();
					gettalentData(1);
				}
			}
		}
	}
}
