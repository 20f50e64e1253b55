/*
 * Shows search results as jobs and, unless company browsing is hidden, as companies, in one
 * pull-to-refresh list that swaps between two adapters. getJobData and getCompyData send the query
 * maps jobMap and companyMap, which hold page, page_size, keywords and radius. Page 1 replaces the
 * held list and later pages append to it, then notifyJobsList or notifyCompanysList refreshes the
 * count badge, the empty hint and the adapter, and sets isJobs. isJobs then decides which request
 * the refresh, scroll-to-end, search and tab handlers make. Company follow toggles share
 * followHandler, and followIndex marks the row being changed.
 */
package lorrelin.proto.com.activity.search;

import lorrelin.proto.com.Adapter.CompanyListAdapter;
import lorrelin.proto.com.Adapter.JobListAdapter;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.LoginActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.VO.CompanyVO;
import lorrelin.proto.com.model.VO.JobVO;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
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

/**
 * Implements the refresh listener so that pulling from either end of the list reaches onRefresh.
 */
public class JobSearchResultActivity extends BaseActivity implements OnRefreshListener<ListView>{

	private Context context;
	private TextView title;
	private Button leftBar;
	private ImageButton searchCancel;
	private CircleProgress cp;
	private PullToRefreshListView jobLV;
	private JobListAdapter jobAdapter;
	private CompanyListAdapter companyAdapter;
	/**
	 * Backing list of the job adapter. A page-1 load replaces the reference, so notifyJobsList
	 * hands the new list to the adapter again.
	 */
	private ArrayList<Job> mjobList = new ArrayList<Job>();
	/**
	 * Stays null until the first company load, and the tab listener checks for null to decide
	 * whether to fetch or only redisplay.
	 */
	private List<Company> companysArray;
	private int companyCount;
	/**
	 * Last total count received for jobs, reused when notifyJobsList is called without a count.
	 */
	private int jobCount;
	/**
	 * Sent as page_size, and also used to guess whether more pages exist: 60 loaded items request
	 * page 3, while 45 items mean the end was reached.
	 */
	private final int PAGE_LIMIT = 30;
	private RadioButton company_item;
	private RadioButton job_item;
	/**
	 * True while the job list is shown. Only notifyJobsList and notifyCompanysList change it.
	 */
	private boolean isJobs = true;
	private HashMap<String, String> jobMap = new HashMap<String, String>();
	private HashMap<String, String> companyMap = new HashMap<String, String>();
	private RadioGroup radiusRg;
	private EditText searchEt;
	protected boolean isSearch;
	private boolean isLogin;
	private boolean hideCompany;
	protected CommonDialogView loginDialog;
	private Button countB;
	/**
	 * Row whose follow request is in flight, read by followHandler when the reply arrives.
	 */
	int followIndex;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_cmpnyresult_view);
		context = this;
		isLogin = LorrelinUtils.isLogin(context);
		hideCompany = this.getIntent().getBooleanExtra("hideCompany", false);
		// In this mode the job filters come from the caller's map instead of starting empty.
		if(hideCompany)
			jobMap = (HashMap<String, String>) getIntent().getSerializableExtra("map");
		
		// Runs after the intent map is taken, so page_size is always this activity's own limit.
		jobMap.put("page_size", String.valueOf(PAGE_LIMIT));
		companyMap.put("page_size", String.valueOf(PAGE_LIMIT));
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		boolean isLoginNew = LorrelinUtils.isLogin(context);
		// Acts only on a change from logged out to logged in, and hides the login button shown by
		// initView.
		if (!isLogin && isLoginNew) {
			isLogin = true;
			findViewById(R.id.right_bar).setVisibility(View.GONE);
		}
	}

	public void initView(){
		// This mode uses the second title bar, with ids ending in 2, offering a map button and a
		// radius picker in place of search.
		if(hideCompany){
			findViewById(R.id.title_bar).setVisibility(View.GONE);
			findViewById(R.id.result_title_bar).setVisibility(View.VISIBLE);
			title = (TextView) findViewById(R.id.titleTv2);
			countB = (Button)findViewById(R.id._count2);
			Button right_bar = (Button) findViewById(R.id.right_bar2);
			Drawable drawable= getResources().getDrawable(R.drawable.icon_map);
			right_bar.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			right_bar.setVisibility(View.VISIBLE);
			right_bar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(context,MapMarkerActivity.class);
					// Hands the map screen the jobs loaded so far and the current filters.
					i.putExtra("jobsArray", mjobList);
					i.putExtra("map", jobMap);
					startActivity(i);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			leftBar = (Button) findViewById(R.id.left_bar2);
			
			title.setText(getResources().getString(R.string.NAV_JOB_SEARCH));
			radiusRg = (RadioGroup) findViewById(R.id.distanceRG);
			radiusRg.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					// Each option writes its radius into jobMap. Any checked id, even an unlisted
					// one, reloads from page 1.
					switch (checkedId) {
					case R.id.distance_item1:
						jobMap.put("radius", "500");
						break;
					case R.id.distance_item2:
						jobMap.put("radius", "1000");
						break;
					case R.id.distance_item3:
						jobMap.put("radius", "2000");
						break;
					case R.id.distance_item4:
						jobMap.put("radius", "5000");
						break;
					case R.id.distance_item5:
						jobMap.put("radius", "10000");
						break;
					
					default:break;
					}
					cp.show();
					getJobData(1);
				}
			});
		}else{
			title = (TextView) findViewById(R.id.titleTv);
			leftBar = (Button) findViewById(R.id.left_bar);
			title.setText(getResources().getString(R.string.NAV_ALL_JOB));
			countB = (Button)findViewById(R.id._count);
			// The login button is added only for guests; onResume hides it once they log in.
			if(!LorrelinUtils.isLogin(context)){
				Button right_bar = (Button) findViewById(R.id.right_bar);
				right_bar.setText(getResources().getString(R.string.login));
				right_bar.setVisibility(View.VISIBLE);
				right_bar.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent i = new Intent(context,LoginActivity.class);
						i.putExtra("from_common", true);
						startActivity(i);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}
			showSearchView();
		}
		
		leftBar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();	
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		jobLV = (PullToRefreshListView) findViewById(R.id.job_list_view);
		jobLV.setOnRefreshListener(this);
		jobAdapter = new JobListAdapter(context);
		jobAdapter.setJobsArray(mjobList);
		jobLV.setAdapter(jobAdapter);
		companyAdapter = new CompanyListAdapter(context);
		jobLV.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position - 1 skips the pull-to-refresh header row
				if (isJobs) {
					Intent intent = new Intent(context,
							DetailJobActivity.class);
					intent.putExtra("jobId", mjobList.get(position - 1).id);
					// The row index comes back in the result so onActivityResult can mark that job
					// as applied.
					intent.putExtra("applyIndex", position - 1);
					JobSearchResultActivity.this.startActivityForResult(intent, 1);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				} else {
					Intent intent = new Intent(context,
							DetailCompanyActivity.class);
					intent.putExtra("companyId", companysArray.get(position - 1).id);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
				}
			}
		});
		
		jobLV.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once scrolling stops on the last row, the next page is fetched. The header takes
				// position 0, so with 30 jobs the last row sits at position 30, and 30 % 30 == 0
				// requests page 2.
				if(scrollState == OnScrollListener.SCROLL_STATE_IDLE){
					if (isJobs){
						if (jobLV.getRefreshableView().getLastVisiblePosition() == mjobList.size() && mjobList.size() % PAGE_LIMIT == 0) {
							getJobData(mjobList.size()/PAGE_LIMIT + 1);
						}
					}else{
						if (jobLV.getRefreshableView().getLastVisiblePosition() == companysArray.size() && companysArray.size() % PAGE_LIMIT == 0) {
							getCompyData(companysArray.size()/PAGE_LIMIT + 1);
						}
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		RadioGroup tabBtn = (RadioGroup) findViewById(R.id.tabView);
		// Without the company tab only the job list is ever shown.
		if(hideCompany)
			tabBtn.setVisibility(View.GONE);
		job_item = (RadioButton) findViewById(R.id.job_list_item);
		company_item = (RadioButton) findViewById(R.id.company_list_item);
		tabBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.company_list_item:
					// Runs only on a real switch. The first visit to companies fetches page 1, and
					// later visits redisplay the cached list.
					if(isJobs){
						if (companysArray == null) {
							cp.show();
							getCompyData(1);
						} else {
							notifyCompanysList();
						}
					}

					break;
				case R.id.job_list_item:
					// Fetches if no jobs are held, or else redisplays them with the cached
					// jobCount.
					if(!isJobs)
						if(mjobList.size()==0){
							cp.show();
							getJobData(1);
						}else
							notifyJobsList(mjobList);
					
					break;
				}
			}
		});
		
		// Must exist before tabBtn.check below, which fires the tab listener at once and calls
		// cp.show.
		cp = new CircleProgress(context);
		// Opens on the company tab. Because isJobs starts true and companysArray is null, the
		// check triggers the first company load.
		if(getIntent().getBooleanExtra("joinCompanies", false)){
			title.setText(getResources().getString(R.string.NAV_ALL_COMPANY));
			tabBtn.check(R.id.company_list_item);
		} else {
			cp.show();
			getJobData(1);
		}
	}

	private void showSearchView() {
		findViewById(R.id.search_view).setVisibility(View.VISIBLE);
		searchEt = (EditText) findViewById(R.id.serach_text);
		searchCancel = (ImageButton) findViewById(R.id.search_cancel);
		searchCancel.setVisibility(View.GONE);
		searchCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Keywords are cleared to an empty string rather than removed, and the current
				// list reloads from page 1.
				isSearch = false;
				searchCancel.setVisibility(View.GONE);
				searchEt.setText("");
				searchEt.clearFocus();
				searchEt.setGravity(Gravity.CENTER);
				((LinearLayout)findViewById(R.id.serach_icon)).setGravity(Gravity.CENTER);
				cp.show();
				if(isJobs){
					jobMap.put("keywords", "");
					getJobData(1);
				}else{
					companyMap.put("keywords", "");
					getCompyData(1);
				}
				
			}
		});
		searchEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The field and icon are centred only when the field is empty and not focused, and
				// left-aligned otherwise.
				if (!hasFocus && searchEt.getText().toString().equals("")) {
					searchEt.setGravity(Gravity.CENTER);
					((LinearLayout)findViewById(R.id.serach_icon)).setGravity(Gravity.CENTER);
				} else {
					searchEt.setGravity(Gravity.LEFT);
					((LinearLayout)findViewById(R.id.serach_icon)).setGravity(Gravity.LEFT);
				}
			}
		});
		searchEt.setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter hides the keyboard and starts a search unless the text is empty. Returning
				// false lets the EditText handle the key as well.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(((Activity) context).getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					if(!searchEt.getText().toString().equals("")){
						isSearch = true;
						searchCancel.setVisibility(View.VISIBLE);
						cp.show();
						if(isJobs){
							jobMap.put("keywords", searchEt.getText().toString());
							getJobData(1);
						}else{
							companyMap.put("keywords", searchEt.getText().toString());
							getCompyData(1);
						}
					}
				}
				return false;
			}
		});
	}

	@Override
	public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_START) {
			if (isJobs) {
				getJobData(1);
			} else {
				getCompyData(1);
			}
		} else if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			if (isJobs) {
				if ((mjobList.size() % PAGE_LIMIT) != 0) {
					refreshView.onRefreshComplete();
					return;
				}
			} else {
				if ((companysArray.size() % PAGE_LIMIT) != 0) {
					refreshView.onRefreshComplete();
					return;
				}
			}
			if (isJobs) {
				getJobData(mjobList.size()/PAGE_LIMIT + 1);
			} else {
				getCompyData(companysArray.size()/PAGE_LIMIT + 1);
			}
		}
	}
	
	private void getJobData(final int page){
		// The page is written into the shared map, so the map screen later receives the last page
		// requested.
		jobMap.put("page", String.valueOf(page));
		LorrelinConnectionMananger.getJobList(jobMap, new GsonHttpResponseHandler<JobVO>(JobVO.class) {
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable error, HttpResponse<JobVO> response) {
				super.onFailure(statusCode, headers, error, response);
				cp.dismiss();
				jobLV.onRefreshComplete();
				// A positive code means the server sent its own message; any other failure shows
				// the generic text.
				if(response != null && response.code > 0)
					Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
				else 
					Toast.makeText(context, LorrelinConnectionMananger.ERROR_REQUEST_FAILED, Toast.LENGTH_SHORT).show();
				// isJobs is still unchanged, so this re-checks the tab of the list on screen,
				// undoing a tab switch whose load failed.
				if (isJobs) {
					job_item.setChecked(true);
				} else {
					company_item.setChecked(true);
				}
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					HttpResponse<JobVO> response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				jobLV.onRefreshComplete();
				// Page 1 replaces the list, and later pages are added to the existing one.
				if (page == 1) {
					mjobList = response.data.results;
				} else {
					mjobList.addAll(response.data.results);
				}
				notifyJobsList(response.data.count, mjobList);
			}
		});
	}
	
	private void notifyJobsList(List<Job> jobArray){
		notifyJobsList(-1, jobArray);
	}
	
	/**
	 * A count of -1 means reuse jobCount. The empty-hint test runs before that substitution, so a
	 * redisplay never shows the hint. A count of 150 displays as "99+".
	 */
	private void notifyJobsList(int count, List<Job> jobArray){
		if(count == 0){
			findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.null_hint)).setText(getResources().getString(R.string.SEARCH_RESULT_IS_EMPTY));
		} else {
			findViewById(R.id.empty_layout).setVisibility(View.GONE);
		}
		countB.setVisibility(View.VISIBLE);
		if(count < 0)
			count = jobCount;
		else
			jobCount = count;
		if(count > 99)
			countB.setText("99+");
		else
			countB.setText(count+"");
		jobAdapter.setJobsArray(jobArray);
		jobAdapter.notifyDataSetChanged();
		// In hideCompany mode the adapter and title never change here.
		if(!hideCompany){
			// The adapter is swapped only when coming from the company list.
			if(!isJobs) jobLV.setAdapter(jobAdapter);
			isJobs = true;
			title.setText(getResources().getString(R.string.NAV_ALL_JOB));	
		}		
	}
	
	private void getCompyData(final int page){
		companyMap.put("page", page + "");
		LorrelinConnectionMananger.getFollowedCompany(companyMap, new GsonHttpResponseHandler<CompanyVO>(CompanyVO.class) {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					HttpResponse<CompanyVO> response) {
				super.onSuccess(statusCode, headers, response);
				// The spinner is dismissed only when it was shown. The pull-to-refresh state is
				// always cleared.
				if(cp.isShowing()){					
					cp.dismiss();
				}
				jobLV.onRefreshComplete();
				// companyCount is set only from a page-1 reply, and later pages just grow the
				// list.
				if (page > 1) {
					companysArray.addAll(response.data.results);
				} else {
					companyCount = response.data.count;
					companysArray = response.data.results;
				}
				notifyCompanysList();
				// notifyCompanysList has just set isJobs to false, so this checks the company tab.
				if (isJobs) {
					job_item.setChecked(true);
				} else {
					company_item.setChecked(true);
				}
			}
			
			public void onFailure(int statusCode, Header[] headers, Throwable error, HttpResponse<CompanyVO> response) {
				super.onFailure(statusCode, headers, error, response);
				if(cp.isShowing()){
					cp.dismiss();
				}
				jobLV.onRefreshComplete();
				if(response != null && response.code > 0)
					Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
				else 
					Toast.makeText(context, LorrelinConnectionMananger.ERROR_REQUEST_FAILED, Toast.LENGTH_SHORT).show();
				if (isJobs) {
					job_item.setChecked(true);
				} else {
					company_item.setChecked(true);
				}
			}
		});
	}

	/**
	 * Builds one follow listener per company. Each keeps its own index, so a click acts on its
	 * row.
	 */
	private void notifyCompanysList(){
		if (companyCount == 0) {
			findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.null_hint)).setText(getResources()
					.getString(R.string.SEARCH_RESULT_IS_EMPTY));
		} else {
			findViewById(R.id.empty_layout).setVisibility(View.GONE);
		}
		OnClickListener[] followListeners = new OnClickListener[companysArray
				.size()];
		for (int i = 0; i < followListeners.length; i++) {
			final int postion = i;
			followListeners[i] = new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (LorrelinUtils.isLogin(context)) {
						cp.show();
						HashMap<String, String> map = new HashMap<String, String>();
						// Sends the opposite of the current flag: followed 0 asks to follow with
						// 1, and any other value sends 0.
						if (companysArray.get(postion).followed == 0)
							map.put("follow", "1");
						else
							map.put("follow", "0");
						// Stored before the request so the shared handler knows which row to flip.
						followIndex = postion;
						LorrelinConnectionMananger.updateFollowedCompany(
								companysArray.get(postion).id, map, followHandler);
					} else {
						loginDialog = new CommonDialogView(context, "",
								getResources().getString(R.string.NOT_SIGNED_IN),
								new OnClickListener() {

									@Override
									public void onClick(View v) {
										Intent i = new Intent(context,
												LoginActivity.class);
										i.putExtra("from_common", true);
										startActivity(i);
										overridePendingTransition(
												R.anim.push_left_in,
												R.anim.push_left_out);
										loginDialog.dismiss();
									}
								});
						loginDialog.show();
					}
				}
			};
		}
		countB.setVisibility(View.VISIBLE);
		// Same badge rule as for jobs: counts over 99 show "99+".
		if (companyCount > 99)
			countB.setText("99+");
		else
			countB.setText(companyCount + "");
		companyAdapter.setCompanyList(companysArray, followListeners);
		companyAdapter.notifyDataSetChanged();
		// Swaps in the company adapter only when coming from the job list, and from here on isJobs
		// is false.
		if(isJobs) jobLV.setAdapter(companyAdapter);
		isJobs = false;
		title.setText(getResources().getString(R.string.NAV_ALL_COMPANY));
	}
	
	/**
	 * On success it flips the local followed flag of the followIndex row without reloading the
	 * list. On failure it passes the response to globalErrorHandler.
	 */
	private GsonHttpResponseHandler followHandler = new GsonHttpResponseHandler((Class) null) {
		
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				HttpResponse response) {
			super.onSuccess(statusCode, headers, response);
			cp.dismiss();
			jobLV.onRefreshComplete();
			if (companysArray.get(followIndex).followed == 0) {
				companysArray.get(followIndex).followed = 1;
			} else {
				companysArray.get(followIndex).followed = 0;
			}
			companyAdapter.setCompanyList(companysArray);
			companyAdapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable error, HttpResponse response) {
			super.onFailure(statusCode, headers, error, response);
			cp.dismiss();
			jobLV.onRefreshComplete();
			globalErrorHandler(response);
		}

	};
	
	/** 详细岗位的返回 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Request code 1 is the job detail screen. RESULT_OK marks the job at the returned
		// applyIndex, default 0, as applied and redraws the list.
		if (1 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				mjobList.get(intent.getIntExtra("applyIndex", 0)).applied = true;
				jobAdapter.setJobsArray(mjobList);
				jobAdapter.notifyDataSetChanged();
			}
		}
	}

}
