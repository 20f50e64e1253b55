/*
 * Loads one job from the server and shows it, with buttons to favourite it, open its company and
 * apply. onCreate starts the detail request, and its success callback stores the job and calls
 * showJob, which fills the views and attaches every listener. Favourite taps go through
 * toggleFavorite, which picks add or delete from job.favorited. Applying starts
 * ResumePreviewActivity for a result, and onActivityResult marks the job applied and sets this
 * screen's own result for its caller. The progress dialog cp is shared by the load and favourite
 * requests.
 */
package lorrelin.proto.com.activity.search;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.resume.ResumePreviewActivity;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.model.City;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

import org.apache.http.Header;

/**
 * Shows the job whose id arrives as the "jobId" extra. The user can add it to or remove it from
 * the favourites, open its company, and apply through ResumePreviewActivity. After an apply the
 * caller gets RESULT_OK with the "applyIndex" it passed.
 */
public class DetailJobActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult matches to tell the apply screen's answer apart.
	 */
	private static final int REQUEST_APPLY = 1;
	/**
	 * Null until the detail request succeeds; every listener that reads it is attached after that.
	 */
	private Job job;
	private CircleProgress cp;
	private Button favoriteBtn;
	private Button applyBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_job_view);
		((TextView) findViewById(R.id.titleTv)).setText(getResources().getString(R.string.TITLE_JOB));
		closeOnLeftBar(this);
		favoriteBtn = (Button) findViewById(R.id.favorite_btn);
		applyBtn = (Button) findViewById(R.id.ask_btn);

		cp = new CircleProgress(context);
		cp.show();
		// A missing extra asks for job id 0.
		LorrelinConnectionMananger.getJobDetail(getIntent().getIntExtra("jobId", 0), new GsonHttpResponseHandler<Job>(Job.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, HttpResponse<Job> response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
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
	 * Fills the screen and attaches the button listeners, so nothing can be tapped before the job
	 * has arrived.
	 */
	private void showJob() {
		boolean isCh = LorrelinUtils.systemLunarIsCh(context);
		((TextView) findViewById(R.id.job_title)).setText(isCh ? job.cn_title : job.title);
		TextView companyTv = (TextView) findViewById(R.id.company_name_tv);
		// Without an embedded company the name view keeps its layout text, yet a tap still opens
		// the company by job.company_id.
		if (job.company != null) {
			companyTv.setText(isCh ? job.company.cn_name : job.company.name);
		}
		companyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, DetailCompanyActivity.class);
				intent.putExtra("companyId", job.company_id);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// Only the first location's city is shown; a null or empty list leaves the address view as
		// laid out.
		if (job.locations != null && job.locations.size() > 0) {
			List<City> citys = (List<City>) LorrelinApplication.getObject("KEY_META_CITY");
			((TextView) findViewById(R.id.adr_txt)).setText(LorrelinUtils.queryMetaNameOfId(context, citys, job.locations.get(0).city));
		}
		((TextView) findViewById(R.id.mmoney_txt)).setText(LorrelinUtils.getCompensitionValue(job.compensation));
		((TextView) findViewById(R.id.role_type)).setText(LorrelinUtils.getRoleType(context, job.role_type));
		((TextView) findViewById(R.id.content_tv)).setText(Html.fromHtml(isCh ? job.cn_description : job.description));

		showFavorite();
		favoriteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					toggleFavorite();
				}
			}
		});
		// Run before the listener is attached, so a job already applied shows its applied label
		// and a disabled button from the start.
		showApplied();
		applyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkLogin()) {
					Intent intent = new Intent(context, ResumePreviewActivity.class);
					intent.putExtra("isApply", true);
					intent.putExtra("id", job.id);
					// The answer arrives in onActivityResult under REQUEST_APPLY.
					startActivityForResult(intent, REQUEST_APPLY);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}

	private void showFavorite() {
		favoriteBtn.setText(getResources().getString(job.favorited ? R.string.TOOLBAR_REMOVE_FAVORITE : R.string.TOOLBAR_ADD_FAVORITE));
	}

	private void showApplied() {
		// Nothing here enables the button again, so once applied it stays disabled for the life of
		// the screen.
		if (job.applied) {
			applyBtn.setText(getResources().getString(R.string.TOOLBAR_APPLIED));
			applyBtn.setEnabled(false);
		}
	}

	/**
	 * The local flag flips only after the server has accepted the change.
	 */
	private void toggleFavorite() {
		cp.show();
		// One raw handler with no result type serves both the add and the delete request, since
		// only success or failure matters.
		GsonHttpResponseHandler handler = new GsonHttpResponseHandler(null) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, HttpResponse response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				job.favorited = !job.favorited;
				showFavorite();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse response) {
				super.onFailure(statusCode, headers, throwable, response);
				cp.dismiss();
				globalErrorHandler(response);
			}
		};
		// Deletes when the job is favourited and adds when it is not, so every tap asks for the
		// opposite of what the button shows.
		if (job.favorited) {
			LorrelinConnectionMananger.deleteFavouriteJobs(job.id, handler);
		} else {
			LorrelinConnectionMananger.addFavouriteJobs(job.id, handler);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The apply screen returns RESULT_OK once the server has taken the application. The
		// caller's applyIndex is handed back so that its list marks the same row applied.
		if (REQUEST_APPLY == requestCode && RESULT_OK == resultCode) {
			job.applied = true;
			showApplied();
			Intent intent = new Intent();
			// A caller that passed no applyIndex gets 0 back.
			intent.putExtra("applyIndex", getIntent().getIntExtra("applyIndex", 0));
			// The activity stays open here; the caller receives this result only when the screen
			// finishes later.
			setResult(RESULT_OK, intent);
		}
	}
}
