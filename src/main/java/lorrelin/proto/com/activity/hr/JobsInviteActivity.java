/*
 * Lets the user check one or more open jobs in a paged pull-to-refresh list, then passes the
 * chosen job ids on to ContactCandidateActivity along with the candidate extras this screen
 * received. initView sets up the toolbar, list and adapter, puts the first company's id into
 * requestMap and asks for page 1. The success callback of getJobData either replaces jobsArray and
 * a matching list of false invite flags (page 1) or appends to both (later pages), then gives both
 * lists to the adapter. jobsArray and isInvites stay index-aligned, and the Next button relies on
 * this to map each checked flag back to a job id.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.InviteJobListAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.JobVO;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class JobsInviteActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>{

	/**
	 * Used only to decide from jobsArray's size whether another page exists and which page number
	 * to ask for; requestMap itself sends no limit value.
	 */
	public static final int PAGE_LIMIT = 10;
	private PullToRefreshListView jobLV;
	private InviteJobListAdapter jobAdapter;
	private CircleProgress cp;
	/**
	 * Shared request parameters: company_id is set once in initView, and every getJobData call
	 * overwrites page and open, so the map must exist before the first fetch.
	 */
	private HashMap<String, String> requestMap;
	protected List<Job> jobsArray;
	/**
	 * Per-row invite flags, index-aligned with jobsArray; read back from the adapter so the user's
	 * checks are seen.
	 */
	private List<Boolean> isInvites;
	
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jobs_invite_view);
		initView();
		
	}

	public void initView() {
		
		// Set the Title of the Toolbar
		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(getResources().getString(R.string.NAV_INVITE_JOB));
		// Set the Left Bar
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		// Set the Right Bar
		Button rightButton = (Button) findViewById(R.id.right_bar);
		rightButton.setText(getResources().getString(R.string.NEXT));
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String job_ids = "";
				
				isInvites = jobAdapter.getIsInvites();
				// Builds a comma-separated id list from the checked rows. For example, flags
				// [true, false, true] over jobs with ids 4, 7 and 9 give "4,9", because the first
				// id gets no leading comma.
				for (int i = 0; i < isInvites.size(); i++) {
					if(isInvites.get(i)){
						if(job_ids.equals("")){
							job_ids += jobsArray.get(i).id;
						}else{
							job_ids += "," + jobsArray.get(i).id;
						}
					}
				}
				
				// No checked job leaves job_ids empty, so the user is warned and nothing is
				// started.
				if(job_ids.equals("")){
					Toast.makeText(context, R.string.REQUIRE_SELECT_JOB, Toast.LENGTH_SHORT).show();
			    	return;
				}
				
				// Create the intent to start the contact candidate
				Intent myIntent = new Intent(context, ContactCandidateActivity.class);
				myIntent.putExtra("isInvite", true);
				// Candidate, refresh and origin extras pass through unchanged, so the next screen
				// gets the same context this one was started with.
				myIntent.putExtra("candidate_ids", getIntent().getStringExtra("candidate_ids"));
				myIntent.putExtra("needRefreshPage", getIntent().getStringExtra("needRefreshPage"));
				myIntent.putExtra("name", getIntent().getStringExtra("name"));
				myIntent.putExtra("KEY_FROM", getIntent().getStringExtra("KEY_FROM"));
				myIntent.putExtra("job_ids", job_ids);
				// Start the activity
				startActivityForResult(myIntent, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		// The list view that will show all the jobs
		jobLV = (PullToRefreshListView) findViewById(R.id.job_list_view);
		jobLV.setBackgroundResource(R.drawable.rounded_edittext);
		
		// -1 is MATCH_PARENT for both width and height; the margins are in pixels.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -1);
		params.setMargins(10, 20, 10, 20);
		jobLV.setLayoutParams(params);
		
		jobLV.setOnRefreshListener(this);
        
        jobAdapter = new InviteJobListAdapter(context);
		
        jobLV.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View view, int position, long rid){
        	}
        });
        
        // This spinner is dismissed by either callback of the first getJobData call.
        cp = new CircleProgress(context);
        cp.show();
        
        requestMap = new HashMap<String, String>();
		// Expects the stored user info to hold at least one company; the first one's id scopes
		// every job request from this screen.
		UserInfo userInfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
		int company_id = userInfo.companies.get(0).id;
		requestMap.put("company_id", "" + company_id);
        getJobData(1);
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
			getJobData(1);
		}else if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
			// A partial last page means every job is loaded, so no page is requested.
			if (jobsArray.size() % PAGE_LIMIT != 0) {
				refreshView.onRefreshComplete();
				return;
			}
			// The next page is derived from how many jobs are loaded, PAGE_LIMIT per page. For
			// example, 20 jobs loaded gives 20 / 10 + 1 = 3.
			getJobData(jobsArray.size() / PAGE_LIMIT + 1);
		}
	}
	
	public void getJobData(final int page) {
		
		// Only page and open change per call; company_id stays as initView set it.
		requestMap.put("page", "" + page);
		requestMap.put("open", "true");
		
		LorrelinConnectionMananger.getClientJobs(
			requestMap,
			new GsonHttpResponseHandler<JobVO>(JobVO.class) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, HttpResponse<JobVO> response) {
					super.onSuccess(statusCode, headers, response);
					cp.dismiss();
					// Both callbacks end the spinner and the pull-to-refresh state first, whatever
					// the result.
					jobLV.onRefreshComplete();
					
					// Later pages append to the existing lists and take the flags from the
					// adapter, so earlier checks survive; page 1 replaces both lists with fresh
					// all-false flags.
					if(page > 1){
						isInvites = jobAdapter.getIsInvites();
						List<Job> jobs = response.data.results;
						for(int i = 0 ; i < jobs.size() ; i++){
							jobsArray.add(jobs.get(i));
							isInvites.add(false);
						}
					}else{
						isInvites = new ArrayList<Boolean>();
						
						jobsArray = response.data.results;
						for(int i = 0 ; i < jobsArray.size() ; i++){
							isInvites.add(false);
						}
					}
					
					jobAdapter.setJobsArray(jobsArray, isInvites);
					jobAdapter.notifyDataSetChanged();
					jobLV.setAdapter(jobAdapter);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<JobVO> response) {
					super.onFailure(statusCode, headers, throwable, response);
					cp.dismiss();
					jobLV.onRefreshComplete();
					
					// Showing the error is left to globalErrorHandler.
					globalErrorHandler(response);
				}
		});
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// An OK result carrying a true finish extra closes this screen as well, so the user goes
		// back past the job picker.
		if(RESULT_OK == resultCode && data.getBooleanExtra("finish", false)){
			finish();
		}
	}
}
