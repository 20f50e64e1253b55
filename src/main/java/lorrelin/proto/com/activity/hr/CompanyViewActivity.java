/*
 * Draws the company profile in two passes each time the screen comes to the front: the cached
 * company, if there is one, fills the views at once, then a request for the first company of the
 * cached user info replaces it and writes the reply back to the cache. The progress circle is made
 * once in onCreate and shown before each request, and both the success and the failure path
 * dismiss it. showCompany reads only the company field, so it runs only after that field has been
 * set. The Edit button hands over whichever company is held at the moment of the tap.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.LorrelinHttpClient;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;

/**
 * Shows the user's company: the cached KEY_COMPANY at once, then the server's copy, fetched on
 * every resume so that a return from editing shows the saved profile. Edit opens
 * CreateCompanyActivity in edit mode.
 */
public class CompanyViewActivity extends BaseActivity {

	/**
	 * Set from the cache on each resume, then replaced by the server's reply.
	 */
	private Company company;
	private CircleProgress cp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_view);
		((TextView) findViewById(R.id.titleTv)).setText(getResources().getString(R.string.TITLE_COMPANY));
		closeOnLeftBar(this);
		Button editBtn = (Button) findViewById(R.id.right_bar);
		editBtn.setText(getResources().getString(R.string.EDIT));
		editBtn.setVisibility(View.VISIBLE);
		editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CreateCompanyActivity.class);
				intent.putExtra("isEdit", true);
				intent.putExtra("data", company);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		// Only created here; onResume shows it, so the first request and every later one share
		// this circle.
		cp = new CircleProgress(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The cached copy is drawn before the reply arrives, so the screen is not left empty while
		// the request runs.
		company = (Company) LorrelinApplication.getObject(LorrelinApplication.KEY_COMPANY);
		if (company != null) {
			showCompany();
		}
		cp.show();
		UserInfo userInfo = (UserInfo) LorrelinApplication.getObject(LorrelinApplication.KEY_USERINFO);
		// Only the first entry of the user's companies is asked for. The reply overwrites
		// KEY_COMPANY, and that is what the next resume draws first.
		LorrelinConnectionMananger.getClientCompanies(userInfo.companies.get(0).id, new GsonHttpResponseHandler<Company>(Company.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, HttpResponse<Company> response) {
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				company = response.data;
				LorrelinApplication.save(LorrelinApplication.KEY_COMPANY, company);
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

	private void showCompany() {
		// Every view is set again on each call, so the server's data simply overwrites what the
		// cached pass drew.
		ImageLoader.getInstance().displayImage(LorrelinHttpClient.IMAGE_URL + company.logo, (ImageView) findViewById(R.id.logo_img));
		((TextView) findViewById(R.id.chinese_name)).setText(company.cn_name);
		((TextView) findViewById(R.id.english_name)).setText(company.name);
		int typeIndex = LorrelinUtils.getCompanyTypeIndex(context, company.type);
		// The type code is turned into an index in the localized type list. A negative index
		// leaves the type view as it was.
		if (typeIndex > -1) {
			((TextView) findViewById(R.id.company_type)).setText(LorrelinUtils.getCompanyTypes(context)[typeIndex]);
		}
		((TextView) findViewById(R.id.empolyee_size)).setText(LorrelinUtils.getCompanySize(company.size));
		((TextView) findViewById(R.id.contact_person)).setText(company.contact_name);
		((TextView) findViewById(R.id.contact_phone)).setText(company.contact_mobile);
		((TextView) findViewById(R.id.license_number)).setText(company.license_number);
		// Descriptions are stored as HTML.
		((TextView) findViewById(R.id.cn_description_tv)).setText(Html.fromHtml(company.cn_description));
		((TextView) findViewById(R.id.en_description_tv)).setText(Html.fromHtml(company.description));
	}
}
