/*
 * Lists one company's jobs, taken from the "companyId" extra (0 if absent) and fetched a page at a
 * time through LorrelinConnectionMananger.getJobList. onCreate shows a progress circle and loads
 * page 1. Pulling down reloads page 1 and pulling up asks for the next page; each response
 * replaces or extends mjobList before the adapter is refreshed. Tapping a job opens
 * DetailJobActivity for a result, and a RESULT_OK reply marks that job as applied. The refresh
 * handler and the response callback share job_page and refresh_mode.
 */
package lorrelin.proto.com.activity.search;

import lorrelin.proto.com.Adapter.JobListAdapter;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.VO.JobVO;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

public class CompanyJobsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView>{
	private TextView title;
	private PullToRefreshListView jobLV;
	private JobListAdapter jobAdapter;
	private CircleProgress cp;
	
	private static final int NORMAL_REFRESH = 100;
	private static final int DOWN_PULL_REFRESH = 101;
	private static final int UP_PULL_REFRESH = 102;
	/**
	 * Only the up-pull value changes behaviour: for it notifyJobsList skips attaching the adapter
	 * again. The mode is never set back to NORMAL_REFRESH.
	 */
	private int refresh_mode = NORMAL_REFRESH;
	/**
	 * This is the last page that loaded. It moves only in onSuccess, so if a next-page request
	 * fails, the next pull up asks for the same page again.
	 */
	private int job_page = 1;
	private ArrayList<Job> mjobList = new ArrayList<Job>();
	private HashMap<String, String> jobMap;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_cmpnyresult_view);
		
		title = (TextView)findViewById(R.id.titleTv);
		title.setText(getResources().getString(R.string.TITLE_JOB));
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		findViewById(R.id.tabView).setVisibility(View.GONE);
		
		jobLV = (PullToRefreshListView)findViewById(R.id.job_list_view);
		jobLV.setOnRefreshListener(this);
		jobAdapter = new JobListAdapter(this);
		jobLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
				Intent jobIntent = new Intent(CompanyJobsActivity.this, DetailJobActivity.class);
				// Subtracts one to turn the list position into an mjobList index, so position 1
				// opens the first job. The same index goes out as applyIndex and comes back in
				// onActivityResult.
				jobIntent.putExtra("jobId", mjobList.get(position-1).id);
				jobIntent.putExtra("applyIndex", position-1);
				startActivityForResult(jobIntent, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		cp = new CircleProgress(this);
		cp.show();
		getJobData(job_page);
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
			//下拉刷新
			refresh_mode = DOWN_PULL_REFRESH;
			getJobData(1);
		}else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
			//上拉加载下一页
			if(mjobList.size()%10!=0){
				refreshView.onRefreshComplete();
				return;
			}
			refresh_mode = UP_PULL_REFRESH;
			getJobData(job_page+1);
		}
	}
	
	public void getJobData(final int page){
		jobMap = new HashMap<String, String>();
		jobMap.put("page",""+page);
		LorrelinConnectionMananger.getJobList(getIntent().getIntExtra("companyId", 0), jobMap, 
				new GsonHttpResponseHandler<JobVO>(JobVO.class){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					HttpResponse<JobVO> response) {
				super.onSuccess(statusCode, headers, response);
				// The progress circle and the pull refresh are closed before the list is touched,
				// on success and failure alike.
				cp.dismiss();
				jobLV.onRefreshComplete();
				
				// Page 1 replaces the list and later pages append to it.
				if (page == 1) {
					mjobList = response.data.results;
				} else {
					mjobList.addAll(response.data.results);
				}
				job_page = page;
				notifyJobsList(response.data.count, mjobList);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, HttpResponse<JobVO> response) {
				super.onFailure(statusCode, headers, throwable, response);
				cp.dismiss();
				jobLV.onRefreshComplete();
				
				// If the parsed response has a positive code, its own message is shown. Otherwise,
				// including when no response was parsed, the generic request-failed text is shown.
				if(response!=null && response.code>0){
					Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(context, LorrelinConnectionMananger.ERROR_REQUEST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private void notifyJobsList(int count, List<Job> results){
		jobAdapter.notifyDataSetChanged();		
		jobAdapter.setJobsArray(results);
		if(refresh_mode!=UP_PULL_REFRESH){
			jobLV.setAdapter(jobAdapter);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(1==requestCode && RESULT_OK==resultCode){
			//update job
			int index = data.getIntExtra("applyIndex", 0);
			// index is the applyIndex that DetailJobActivity returns, or 0 if it is missing. The
			// applied flag is set on the cached Job, and the adapter is given the list again and
			// redrawn.
			mjobList.get(index).applied = true;
			jobAdapter.setJobsArray(mjobList);
			jobAdapter.notifyDataSetChanged();
		}
	}
}
