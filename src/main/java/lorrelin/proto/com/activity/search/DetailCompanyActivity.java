/*
 * Loads one company from the server and shows it, with a follow toggle and a button that opens the
 * company's jobs. onCreate seeds the follow state from the intent and starts the detail request.
 * The success callback stores the company and calls showCompany, which fills the views and only
 * then attaches the click listeners, so follow() and the jobs button never see a null company. The
 * progress dialog cp is shared by the load request and every follow request, and each callback
 * dismisses it.
 */
package lorrelin.proto.com.activity.search;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.LorrelinHttpClient;
import lorrelin.proto.com.model.City;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * Shows the company whose id arrives as the "companyId" extra, with a follow toggle and a button
 * to its job list. "isMyFollow" marks a company opened from the followed list as followed.
 */
public class DetailCompanyActivity extends BaseActivity {

	/**
	 * Null until the detail request succeeds.
	 */
	private Company company;
	/**
	 * Shown state of the follow button, which is also the state the next tap sends the opposite
	 * of.
	 */
	private boolean followed;
	private CircleProgress cp;
	private Button followBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_company_view);
		((TextView) findViewById(R.id.titleTv)).setText(getResources().getString(R.string.TITLE_COMPANY));
		closeOnLeftBar(this);
		followBtn = (Button) findViewById(R.id.follow_btn);
		// The server's value below can only raise this to true and never clears it, so a company
		// opened with isMyFollow stays followed even when the server reports another value.
		followed = getIntent().getBooleanExtra("isMyFollow", false);

		cp = new CircleProgress(context);
		cp.show();
		// A missing extra asks for company id 0.
		LorrelinConnectionMananger.getCompanyDetail(getIntent().getIntExtra("companyId", 0), new GsonHttpResponseHandler<Company>(Company.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, HttpResponse<Company> response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				company = response.data;
				// Only the value 1 counts as followed, as in the company list.
				if (company.followed == 1) {
					followed = true;
				}
				showCompany();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<Company> response) {
				super.onFailure(statusCode, headers, throwable, response);
				cp.dismiss();
				globalErrorHandler(response);
			}
		});
	}

	/**
	 * Picks the Chinese name and description when LorrelinUtils.systemLunarIsCh is true, and the
	 * English fields otherwise.
	 */
	private void showCompany() {
		boolean isCh = LorrelinUtils.systemLunarIsCh(context);
		((TextView) findViewById(R.id.company_name_tv)).setText(isCh ? company.cn_name : company.name);
		// Without a logo path no image request is made, and the layout's own image stays.
		if (!StrUtils.isEmpty(company.logo)) {
			ImageLoader.getInstance().displayImage(LorrelinHttpClient.IMAGE_URL + company.logo, (ImageView) findViewById(R.id.logo_img));
		}
		// Uses the city metadata cached in the application under "KEY_META_CITY" to turn the
		// company's city id into a name.
		List<City> citys = (List<City>) LorrelinApplication.getObject("KEY_META_CITY");
		((TextView) findViewById(R.id.city_tv)).setText(LorrelinUtils.queryMetaNameOfId(context, citys, company.city));
		((TextView) findViewById(R.id.empolyee_size)).setText(LorrelinUtils.getCompanySize(company.size));
		((TextView) findViewById(R.id.content_tv)).setText(Html.fromHtml(isCh ? company.cn_description : company.description));

		Button jobsBtn = (Button) findViewById(R.id.jobs_item);
		// For example, with 12 jobs the label is the TITLE_JOB text followed by " (12)".
		jobsBtn.setText(getResources().getString(R.string.TITLE_JOB) + " (" + company.jobcount + ")");
		jobsBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CompanyJobsActivity.class);
				intent.putExtra("companyId", company.id);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		showFollow();
		followBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The request runs only when checkLogin returns true.
				if (checkLogin()) {
					follow();
				}
			}
		});
	}

	private void showFollow() {
		followBtn.setText(getResources().getString(followed ? R.string.TOOLBAR_UNFOLLOW : R.string.TOOLBAR_FOLLOW));
	}

	/**
	 * Sends the opposite of the shown state and flips it once the server has accepted.
	 */
	private void follow() {
		cp.show();
		HashMap<String, String> params = new HashMap<String, String>();
		// When shown as followed it sends "0" to unfollow; otherwise it sends "1" to follow.
		params.put("follow", followed ? "0" : "1");
		LorrelinConnectionMananger.updateFollowedCompany(company.id, params, new GsonHttpResponseHandler<Object>(null) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, HttpResponse<Object> response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				// The state flips only here, so a failed request leaves both the flag and the
				// label as they were.
				followed = !followed;
				showFollow();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<Object> response) {
				super.onFailure(statusCode, headers, throwable, response);
				cp.dismiss();
				globalErrorHandler(response);
			}
		});
	}
}
