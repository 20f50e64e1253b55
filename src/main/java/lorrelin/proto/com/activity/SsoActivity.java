package lorrelin.proto.com.activity;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.hr.CandidatesResumeLookActivity;
import lorrelin.proto.com.activity.hr.HRMainActivity;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinHttpClient;
import lorrelin.proto.com.eventbus.EventBus;
import lorrelin.proto.com.eventbus.LoginActivityFinishEvent;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.utils.TrackUtil;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.PersistentCookieStore;

import org.apache.http.impl.cookie.BasicClientCookie;

/**
 * Single sign-on for corporate emails: the "ssoAddress" page runs in a WebView. The flow ends on
 * the app's login route, which then holds the session and answers with the same envelope as a
 * password login. There the session cookies move from the WebView into the app's cookie store,
 * and the screen goes on as LoginActivity does after a login.
 */
public class SsoActivity extends BaseActivity {

	private static final String LOGGED_IN_PATH = "/login/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sso_view);
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		WebView webView = (WebView) findViewById(R.id.content_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				// getPath is null for a URL such as about:blank.
				if (String.valueOf(Uri.parse(url).getPath()).endsWith(LOGGED_IN_PATH)) {
					view.evaluateJavascript("document.body.innerText", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							onLoginPage(url, value);
						}
					});
				}
			}
		});
		webView.loadUrl(getIntent().getStringExtra("ssoAddress"));
	}

	/**
	 * Copies the WebView's cookies for the page into a PersistentCookieStore and gives it to the
	 * app's HTTP client, which then sends the session with every request, as after a login.
	 */
	private void takeCookies(String url) {
		PersistentCookieStore cookieStore = new PersistentCookieStore(LorrelinApplication.getContext());
		for (String pair : CookieManager.getInstance().getCookie(url).split(";")) {
			String[] nameValue = pair.trim().split("=", 2);
			BasicClientCookie cookie = new BasicClientCookie(nameValue[0], nameValue[1]);
			cookie.setDomain(Uri.parse(url).getHost());
			cookie.setPath("/");
			cookieStore.addCookie(cookie);
		}
		LorrelinHttpClient.getInstance().setCookieStore(cookieStore);
	}

	/**
	 * evaluateJavascript hands the page text over as a JSON string literal. A page that is not
	 * the app's envelope (an identity provider's own login page, say) is left alone.
	 */
	private void onLoginPage(String url, String value) {
		HttpResponse<UserInfo> response;
		try {
			String body = new Gson().fromJson(value, String.class);
			response = new Gson().fromJson(body, new TypeToken<HttpResponse<UserInfo>>() {
			}.getType());
		} catch (JsonSyntaxException e) {
			return;
		}
		// An empty page parses to null.
		if (response == null) {
			return;
		}
		if (response.code != 0) {
			Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
			return;
		}
		takeCookies(url);
		UserInfo loggedInUser = response.data;
		SharedPreferencesHelper.saveLoginStatus(context, true);
		LorrelinApplication.save("KEY_USERINFO", loggedInUser);
		TrackUtil.trackEvent("account", "signin_submit");
		TrackUtil.trackUser(loggedInUser);
		EventBus.getInstance().post(new LoginActivityFinishEvent());

		int companyId = loggedInUser.companies.get(0).id;
		Intent intent;
		if (getIntent().getBooleanExtra("isWakeUp", false)) {
			// The link's candidate and job, as LoginActivity opens them after a login.
			intent = new Intent(context, CandidatesResumeLookActivity.class);
			intent.putExtra("isWakeUp", true);
			intent.putExtra("id", getIntent().getIntExtra("talentId", -1));
			intent.putExtra("company_id", companyId);
			intent.putExtra("job_id", getIntent().getIntExtra("jobId", -1));
			intent.putExtra("isResumeOfCandidate", true);
			intent.putExtra("SHOW_CANDIDATE_RIGHT_BAR", true);
		} else {
			intent = new Intent(context, HRMainActivity.class);
		}
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		LorrelinApplication.updateCurrentCompanyInfo(companyId);
	}
}
