/*
 * Loads a job and its applicant count through two separate requests, both started in onCreate.
 * Only the detail request is tied to the progress circle. The count request changes the applicants
 * button whenever its reply arrives. showJob fills the views from the job and only then wires the
 * applicants, share and edit buttons, which all read the job. A saved edit reported as RESULT_OK
 * runs the detail request again, and that rebuilds the views and attaches the listeners anew. The
 * QR button needs only the id, so it is wired at creation.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.model.VO.TalentVO;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.QRDialog;
import lorrelin.proto.com.view.SharePopView;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * HR view of one of the company's jobs ("job_id" extra): its details, the number of applicants
 * with a way into their list, the job's QR code, sharing, and editing through CreateJobActivity.
 */
public class JobViewActivity extends BaseActivity {

	/**
	 * Matched in onActivityResult so that only the edit screen's return triggers a refetch.
	 */
	private static final int REQUEST_EDIT = 1;
	private int jobId;
	private Job job;
	private CircleProgress cp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.job_view);
		((TextView) findViewById(R.id.titleTv)).setText(getResources().getString(R.string.TITLE_JOB));
		closeOnLeftBar(this);
		// Reads as 0 when the extra is missing. The value is used unchanged for the detail
		// request, the count request and the QR dialog.
		jobId = getIntent().getIntExtra("job_id", 0);
		cp = new CircleProgress(context);
		cp.show();
		getJobData();
		// Runs alongside getJobData. The two replies may arrive in either order, because each one
		// touches only its own views.
		getApplicantCount();

		findViewById(R.id.qr_code_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new QRDialog(context, jobId).show();
			}
		});
	}

	private void getJobData() {
		LorrelinConnectionMananger.getClientJobDetail(jobId, null, new GsonHttpResponseHandler<Job>(Job.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, HttpResponse<Job> response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				// Replaced on every fetch. The share and edit listeners read this field when
				// tapped, so after a refetch they see the newer job.
				job = response.data;
				showJob();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<Job> response) {
				super.onFailure(statusCode, headers, throwable, response);
				cp.dismiss();
				globalErrorHandler(response);
			}
		});
	}

	/**
	 * Only the total is used: one applicant page is asked for and its count shown on the button.
	 */
	private void getApplicantCount() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", "1");
		params.put("page_size", "10");
		LorrelinConnectionMananger.searchApplicants(jobId, params, new GsonHttpResponseHandler<TalentVO>(TalentVO.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, HttpResponse<TalentVO> response) {
				// The label is the localized applicants text followed by the count in parentheses;
				// a count of 23 gives "… (23)". No progress circle waits on this request.
				super.onSuccess(statusCode, headers, response);
				((Button) findViewById(R.id.applicants_btn)).setText(getResources().getString(R.string.NAV_JOB_APPLICANT) + " (" + response.data.count + ")");
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<TalentVO> response) {
				super.onFailure(statusCode, headers, throwable, response);
				// On failure the shared error handler runs and the button keeps its plain label.
				globalErrorHandler(response);
			}
		});
	}

	/**
	 * Fills the screen and attaches the listeners that need the job, so they cannot run before it
	 * has arrived.
	 */
	private void showJob() {
		// Picked by system language once per showJob and captured by the applicants and share
		// listeners, so both use the title chosen when the job was shown.
		final String title = LorrelinUtils.systemLunarIsCh(context) ? job.cn_title : job.title;
		((TextView) findViewById(R.id.job_title)).setText(title);
		((TextView) findViewById(R.id.role_type)).setText(LorrelinUtils.getRoleType(context, job.role_type));
		((TextView) findViewById(R.id.job_type)).setText(LorrelinUtils.getJobType(context, job.experience_required));
		((TextView) findViewById(R.id.salary)).setText(LorrelinUtils.getCompensitionValue(job.compensation));
		((TextView) findViewById(R.id.close_date)).setText(job.expire_date);
		StringBuilder addresses = new StringBuilder();
		// Each address goes on its own line, and trim drops the last newline. An empty location
		// list leaves the view blank.
		for (Location location : job.locations) {
			addresses.append(location.address).append("\n");
		}
		((TextView) findViewById(R.id.job_locations)).setText(addresses.toString().trim());
		((TextView) findViewById(R.id.content_tv)).setText(Html.fromHtml(LorrelinUtils.systemLunarIsCh(context) ? job.cn_description : job.description));

		findViewById(R.id.applicants_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same list the job list opens on a row tap.
				Intent intent = new Intent(context, CandidatesListActivity.class);
				intent.putExtra("type", CandidatesListActivity.APPLICANT);
				intent.putExtra("job_id", job.id);
				// Any value other than "Y", null included, becomes false.
				intent.putExtra("experience_required", "Y".equals(job.experience_required));
				intent.putExtra("title", title);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UMSocialService controller = UMServiceFactory.getUMSocialService("com.umeng.share");
				// The shared text is the chosen title, a space, then the job's share URL.
				controller.setShareContent(title + " " + job.share_url);
				new SharePopView(context, controller, false).show();
			}
		});
		Button editBtn = (Button) findViewById(R.id.right_bar);
		editBtn.setText(getResources().getString(R.string.EDIT));
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CreateJobActivity.class);
				intent.putExtra("isEdit", true);
				intent.putExtra("data", job);
				// Started for result so that onActivityResult can fetch the saved job again.
				startActivityForResult(intent, REQUEST_EDIT);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// After a saved edit the job is fetched again, so the screen shows what the server kept.
		if (REQUEST_EDIT == requestCode && RESULT_OK == resultCode) {
			// The circle is shown again here because getJobData dismisses it on success and on
			// failure alike.
			cp.show();
			getJobData();
		}
	}
}
