/*
 * Shows a paged, searchable list of jobs that the user can tick, and submits the ticked job ids so
 * a candidate is copied or shared to those jobs. A boolean intent extra picks one of two flows at
 * start: the share flow loads jobs with the HR account id and a typed response object, and the
 * copy flow loads them as raw maps. Both flows keep jobList and isCopyList index-aligned, so flag
 * i marks job i. Pulling up at the list end loads the next page, and the Enter key restarts from
 * page 1 with the search text. A successful submit resets to page 1 and runs the same init method
 * again, which rebuilds the views and reloads.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.CopyCandidateJobListAdapter;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.VO.JobForShareCandidateVO;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.view.CircleProgress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * Registers itself as the list's refresh listener so that pull-to-load events reach onRefresh.
 */
public class CopyCandidateActivity extends BaseActivity implements
		OnRefreshListener<ListView> {

	private ImageButton searchCancel;
	private EditText searchEt;
	private PullToRefreshListView jobLV;
	/**
	 * Next page to request; 1-based, set back to 1 by a new search or a successful submit, and
	 * raised only after a page that returned at least one job.
	 */
	private int currentPage = 1;
	/**
	 * Number of jobs asked for per page.
	 */
	private static final int PAGE_LIMIT = 20;
	private CircleProgress cp;
	/**
	 * Tick state per row, at the same index as jobList; the submit button re-reads it from the
	 * adapter before building the id string.
	 */
	private List<Boolean> isCopyList;
	private String candidateId;
	/**
	 * Number of ticked jobs in the last submit, used to fill the success toast.
	 */
	private int selectedJobListCount = 0;
	/**
	 * Job the candidate comes from; -1 when the intent has no "job_id" extra.
	 */
	private int currentJobId;
	private int hrAccountId;
	/**
	 * Compared without case against the "status" of the first element in the submit response.
	 */
	private static final String STATUS_COPY_SUCCESS = "success";

	private CopyCandidateJobListAdapter jobAdapter;

	/**
	 * Jobs loaded so far across pages; page 1 replaces the list, and later pages append to it.
	 */
	protected List<Job> jobList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_copy_candidate);
		// The same extra is read again in onRefresh and in the Enter handler, so paging and search
		// stay in the flow chosen here.
		if (getIntent().getBooleanExtra(
				"IS_FROM_SHARE_CANDIDATE_ACTIVITY", false)) {
			initViewForShareCandidate();
		} else {
			initView();
		}
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		boolean isFromShareCandidate = getIntent().getBooleanExtra(
				"IS_FROM_SHARE_CANDIDATE_ACTIVITY", false);
		// The list only allows PULL_FROM_END, so in practice only load-more events call a fetch
		// here.
		if (refreshView.getCurrentMode() == Mode.PULL_FROM_END) {
			if (isFromShareCandidate) {
				getJobDataForShareCandidate();
			} else {
				getJobData();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Another screen can close this one as well by returning RESULT_OK with "finish" set to
		// true.
		if (Activity.RESULT_OK == resultCode) {
			if (data.getBooleanExtra("finish", false)) {
				finish();
			}
		}
	}

	/**
	 * Sets up the share flow, which differs from initView by also reading "hr_account_id", using a
	 * different button label, and calling the share endpoints. It is also called again after a
	 * successful share, and each call rebuilds lists, listeners, adapter and progress dialog.
	 */
	public void initViewForShareCandidate() {

		TextView title = (TextView) findViewById(R.id.titleTv);
		title.setText(getResources().getString(R.string.NAV_COPY_CANDIDATE));

		jobList = new ArrayList<Job>();
		isCopyList = new ArrayList<Boolean>();

		// Must run before the first fetch, because the fetch reads searchEt for the query.
		initSearchView();

		candidateId = getIntent().getStringExtra("candidate_id");

		currentJobId = getIntent().getIntExtra("job_id", -1);
		// Defaults to -1 when absent; the value is sent as a string to the job list request and as
		// is to the share request.
		hrAccountId = getIntent().getIntExtra("hr_account_id", -1);

		findViewById(R.id.left_bar).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});

		Button ok = (Button) findViewById(R.id.right_bar);
		ok.setText(getResources().getString(R.string.SHARE_CANDIDATE_OK));
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cp.show();
				// 收集选中的职位 id
				isCopyList = jobAdapter.getIsCopy();
				// Builds a comma-separated id list from the ticked rows; for example, flags
				// [true,false,true] with ids 5, 8 and 9 give "5,9" with a count of 2. The count is
				// reset to 1 on the first hit, so earlier submits do not add to it.
				String ids = "";
				for (int i = 0; i < isCopyList.size(); i++) {
					if (isCopyList.get(i)) {
						if ("".equals(ids)) {
							ids = "" + jobList.get(i).id;
							selectedJobListCount = 1;
						} else {
							ids += "," + jobList.get(i).id;
							selectedJobListCount++;
						}
					}
				}
				// With nothing ticked, no request is sent; the dialog is closed and the user is
				// asked to pick a job.
				if (ids.equals("")) {
					cp.dismiss();
					Toast.makeText(context, R.string.REQUIRE_SELECT_JOB,
							Toast.LENGTH_SHORT).show();
				} else {
					// 选中之后提交到服务器
					LorrelinConnectionMananger
							.applyJobForShareCandidate("" + currentJobId, ids,
									candidateId, hrAccountId,
									new GsonHttpResponseHandler<ArrayList<Map<String, Object>>>(
											ArrayList.class) {

										@Override
										public void onSuccess(int statusCode,
												Header[] headers,
												HttpResponse<ArrayList<Map<String, Object>>> response) {
											super.onSuccess(statusCode, headers,
													response);
											cp.dismiss();

											// Only the first element's "status" decides between
											// success and failure.
											if (STATUS_COPY_SUCCESS
													.equalsIgnoreCase(response.data
															.get(0).get(
																	"status")
															.toString())) {
												String successToastStr = String
														.format(getString(R.string.COPY_CANDIDATE_SUCCESSFULLY),
																selectedJobListCount);
												Toast.makeText(context,
														successToastStr,
														Toast.LENGTH_SHORT)
														.show();
												// Resetting the page before re-initialising makes
												// the reload replace the list, not append to it.
												currentPage = 1;
												initViewForShareCandidate();

											} else {
												Toast.makeText(
														context,
														R.string.COPY_CANDIDATE_FAILED,
														Toast.LENGTH_SHORT)
														.show();
											}
										}

										@Override
										public void onFailure(
												int statusCode,
												Header[] headers,
												Throwable throwable,
												HttpResponse<ArrayList<Map<String, Object>>> response) {
											super.onFailure(statusCode, headers,
													throwable, response);
											cp.dismiss();
											globalErrorHandler(response);
										}
									});
				}
			}
		});
		// The list is styled in code with margins of 10 on the sides and 20 on top and bottom, and
		// set to load-more only.
		jobLV = (PullToRefreshListView) findViewById(R.id.job_list_view);
		jobLV.setBackgroundResource(R.drawable.rounded_edittext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(10, 20, 10, 20);
		jobLV.setLayoutParams(layoutParams);
		jobLV.setMode(Mode.PULL_FROM_END);
		jobLV.setOnRefreshListener(this);
		jobAdapter = new CopyCandidateJobListAdapter(context);
		jobLV.setAdapter(jobAdapter);

		// The progress dialog is created here, after the listeners that use it are set up; it is
		// shown until the first page arrives or fails.
		cp = new CircleProgress(context);
		cp.show();
		getJobDataForShareCandidate();
	}

	/**
	 * Sets up the copy flow; same steps as initViewForShareCandidate, but without the HR account
	 * id and with the copy endpoints.
	 */
	public void initView() {
		TextView title = (TextView) findViewById(R.id.titleTv);
		title.setText(getResources().getString(R.string.NAV_COPY_CANDIDATE));

		jobList = new ArrayList<Job>();
		isCopyList = new ArrayList<Boolean>();

		initSearchView();

		candidateId = getIntent().getStringExtra("candidate_id");

		currentJobId = getIntent().getIntExtra("job_id", -1);

		findViewById(R.id.left_bar).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});

		Button ok = (Button) findViewById(R.id.right_bar);
		ok.setText(getResources().getString(R.string.COPY_CANDIDATE_OK));
		ok.setVisibility(View.VISIBLE);
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				cp.show();
				// 收集选中的职位 id
				isCopyList = jobAdapter.getIsCopy();
				String ids = "";
				for (int i = 0; i < isCopyList.size(); i++) {
					if (isCopyList.get(i)) {
						if ("".equals(ids)) {
							ids = "" + jobList.get(i).id;
							selectedJobListCount = 1;
						} else {
							ids += "," + jobList.get(i).id;
							selectedJobListCount++;
						}

					}
				}
				if (ids.equals("")) {
					cp.dismiss();
					Toast.makeText(context, R.string.REQUIRE_SELECT_JOB,
							Toast.LENGTH_SHORT).show();
				} else {
					// 选中之后提交到服务器
					LorrelinConnectionMananger.applyJobForCopy(""
							+ currentJobId, ids, candidateId,
							new GsonHttpResponseHandler<ArrayList<Map<String, Object>>>(
									ArrayList.class) {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers,
										HttpResponse<ArrayList<Map<String, Object>>> response) {
									super.onSuccess(statusCode, headers,
											response);
									cp.dismiss();

									if (STATUS_COPY_SUCCESS
											.equalsIgnoreCase(response.data
													.get(0).get("status")
													.toString())) {
										String successToastStr = String
												.format(getString(R.string.COPY_CANDIDATE_SUCCESSFULLY),
														selectedJobListCount);
										Toast.makeText(context,
												successToastStr,
												Toast.LENGTH_SHORT).show();
										currentPage = 1;
										initView();

									} else {
										Toast.makeText(
												context,
												R.string.COPY_CANDIDATE_FAILED,
												Toast.LENGTH_SHORT)
												.show();
									}
								}

								@Override
								public void onFailure(
										int statusCode,
										Header[] headers,
										Throwable throwable,
										HttpResponse<ArrayList<Map<String, Object>>> response) {
									super.onFailure(statusCode, headers,
											throwable, response);
									cp.dismiss();
									globalErrorHandler(response);
								}
							});
				}
			}
		});

		jobLV = (PullToRefreshListView) findViewById(R.id.job_list_view);
		jobLV.setBackgroundResource(R.drawable.rounded_edittext);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(10, 20, 10, 20);
		jobLV.setLayoutParams(layoutParams);
		jobLV.setMode(Mode.PULL_FROM_END);
		jobLV.setOnRefreshListener(this);
		jobAdapter = new CopyCandidateJobListAdapter(context);
		jobLV.setAdapter(jobAdapter);

		cp = new CircleProgress(context);
		cp.show();
		getJobData();
	}

	/**
	 * Loads one page of copy targets for the current search text and merges it into jobList and
	 * isCopyList according to currentPage.
	 */
	public void getJobData() {
		String searchStr = searchEt.getText().toString();
		LorrelinConnectionMananger
				.getTargetJobListForCopy(candidateId, currentPage, PAGE_LIMIT,
						searchStr,
						new GsonHttpResponseHandler<ArrayList<Map<String, Object>>>(
								ArrayList.class) {

							@Override
							public void onSuccess(
									int statusCode,
									Header[] headers,
									HttpResponse<ArrayList<Map<String, Object>>> response) {

								super.onSuccess(statusCode, headers, response);
								// Ends the pull-to-load animation so that the next pull can fire
								// again.
								jobLV.onRefreshComplete();

								if (cp != null && cp.isShowing()) {
									cp.dismiss();
								}

								ArrayList<Map<String, Object>> tempArray = response.data;

								List<Job> jobs = new ArrayList<Job>();
								List<Boolean> booleans = new ArrayList<Boolean>();

								for (int i = 0; i < tempArray.size(); i++) {
									Job dic = new Job();
									// Numbers in these untyped maps arrive as doubles, so they are
									// parsed through Double and cut to int; for example "12.0"
									// becomes 12.
									dic.id = Double
											.valueOf(
													tempArray.get(i).get("id")
															.toString())
											.intValue();
									String tempNumberStr = ""
											+ Double
													.valueOf(
															tempArray
																	.get(i)
																	.get("number")
																	.toString())
													.intValue();
									// Builds the applicant label as "(" + count + unit + ")"; for
									// a count of 3 that is "(3", then the unit text, then ")".
									dic.jobApplyNumberStr = "("
											+ tempNumberStr
											+ context
													.getResources()
													.getString(
															R.string.COPY_CANDIDATE_PEOPLE_UNIT)
											+ ")";
									dic.cn_title = tempArray.get(i).get("title")
											.toString();
									dic.title = tempArray.get(i).get("title")
											.toString();
									jobs.add(dic);
									// Each new row starts unticked, keeping both lists the same
									// length.
									booleans.add(false);
								}
								// Page 1 takes the new lists as they are; later pages are appended
								// so that earlier ticks are kept.
								if (currentPage > 1) {
									jobList.addAll(jobs);
									isCopyList.addAll(booleans);
								} else {
									jobList = jobs;
									isCopyList = booleans;
								}
								jobAdapter.setJobsArray(jobList, isCopyList);
								jobAdapter.notifyDataSetChanged();
								// Runs after the lists are updated, so the empty view reflects the
								// merged result.
								showNoDataView();
								// An empty page leaves currentPage unchanged, so the next pull
								// asks for the same page again.
								if (jobs.size() >= 1) {
									currentPage += 1;
								}
							}

							@Override
							public void onFailure(
									int statusCode,
									Header[] headers,
									Throwable throwable,
									HttpResponse<ArrayList<Map<String, Object>>> response) {
								super.onFailure(statusCode, headers, throwable,
										response);
								cp.dismiss();
								jobLV.onRefreshComplete();
								globalErrorHandler(response);
							}
						});
	}

	/**
	 * Share-flow counterpart of getJobData; the response is a typed object, so ids and counts are
	 * used directly without parsing through Double.
	 */
	public void getJobDataForShareCandidate() {
		String searchStr = searchEt.getText().toString();
		LorrelinConnectionMananger.getTargetJobListForShareCandidate(candidateId,
				"" + hrAccountId, currentPage, PAGE_LIMIT, searchStr,
				new GsonHttpResponseHandler<JobForShareCandidateVO>(
						JobForShareCandidateVO.class) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							HttpResponse<JobForShareCandidateVO> response) {
						super.onSuccess(statusCode, headers, response);
						jobLV.onRefreshComplete();

						if (cp != null && cp.isShowing()) {
							cp.dismiss();
						}

						JobForShareCandidateVO tempVO = response.data;

						List<Job> jobs = new ArrayList<Job>();
						List<Boolean> booleans = new ArrayList<Boolean>();

						// A null job list is treated as an empty page.
						if (tempVO.jobs != null)
							for (int i = 0; i < tempVO.jobs.size(); i++) {
								Job dic = new Job();
								dic.id = tempVO.jobs.get(i).id;
								String tempNumberStr = ""
										+ tempVO.jobs.get(i).number;
								dic.jobApplyNumberStr = "("
										+ tempNumberStr
										+ context
												.getResources()
												.getString(
														R.string.COPY_CANDIDATE_PEOPLE_UNIT)
										+ ")";
								dic.cn_title = tempVO.jobs.get(i).title;
								dic.title = tempVO.jobs.get(i).title;
								jobs.add(dic);
								booleans.add(false);
							}
						if (currentPage > 1) {
							jobList.addAll(jobs);
							isCopyList.addAll(booleans);
						} else {
							jobList = jobs;
							isCopyList = booleans;
						}
						jobAdapter.setJobsArray(jobList, isCopyList);
						jobAdapter.notifyDataSetChanged();
						showNoDataView();
						if (jobs.size() >= 1) {
							currentPage += 1;
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							HttpResponse<JobForShareCandidateVO> response) {
						super.onFailure(statusCode, headers, throwable,
								response);
						cp.dismiss();
						jobLV.onRefreshComplete();
						globalErrorHandler(response);
					}
				});
	}

	/**
	 * Wires the search box: centers the hint when the box is empty and has no focus, hides the
	 * hint while there is text, and runs a new search on Enter.
	 */
	private void initSearchView() {
		findViewById(R.id.search_view).setVisibility(View.VISIBLE);
		searchEt = (EditText) findViewById(R.id.serach_text);
		searchCancel = (ImageButton) findViewById(R.id.search_cancel);
		searchCancel.setVisibility(View.GONE);
		searchCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				disableViewForSeconds(v);
				cp.show();
				searchCancel.setVisibility(View.GONE);
				searchEt.setText("");
				searchEt.clearFocus();
				searchEt.setGravity(Gravity.CENTER);
				((LinearLayout) findViewById(R.id.serach_icon))
						.setGravity(Gravity.CENTER);
			}
		});
		searchEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {

				// The text and icon go back to the center only when the box loses focus while
				// empty; in every other case both align left.
				if (!hasFocus && searchEt.getText().toString().equals("")) {
					searchEt.setGravity(Gravity.CENTER);
					((LinearLayout) findViewById(R.id.serach_icon))
							.setGravity(Gravity.CENTER);
				} else {
					searchEt.setGravity(Gravity.LEFT);
					((LinearLayout) findViewById(R.id.serach_icon))
							.setGravity(Gravity.LEFT);
				}
			}
		});
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StrUtils.isEmpty(s.toString())) {
					findViewById(R.id.serach_hint).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.serach_hint).setVisibility(
							View.INVISIBLE);
				}
			}
		});
		searchEt.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_ENTER)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					// Hides the keyboard using the token of the view that has focus at the time.
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(((Activity) context)
							.getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
					// Clears both lists in place and resets the page, so the following fetch
					// replaces the list with the results for the new query.
					jobList.clear();
					isCopyList.clear();
					jobAdapter.notifyDataSetChanged();
					currentPage = 1;
					cp.show();
					if (getIntent().getBooleanExtra(
							"IS_FROM_SHARE_CANDIDATE_ACTIVITY", false)) {
						getJobDataForShareCandidate();
					} else {
						getJobData();
					}
				}
				// Returning false lets the key event carry on to the default handling.
				return false;
			}
		});

	}

	/**
	 * Swaps the list for the no-data view only when jobList is non-null and empty; otherwise the
	 * list is shown.
	 */
	private void showNoDataView() {
		if (jobList != null && jobList.size() == 0) {
			jobLV.setVisibility(View.GONE);
			findViewById(R.id.no_data).setVisibility(View.VISIBLE);
		} else {
			jobLV.setVisibility(View.VISIBLE);
			findViewById(R.id.no_data).setVisibility(View.GONE);
		}
	}
}
