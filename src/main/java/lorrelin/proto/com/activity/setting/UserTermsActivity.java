/*
 * Shows the bundled terms page in a WebView, in Chinese or English depending on
 * LorrelinUtils.systemLunarIsCh, and jumps to its privacy section when asked.
 */
package lorrelin.proto.com.activity.setting;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

public class UserTermsActivity extends BaseActivity {
	/**
	 * Intent extra holding KEY_TERM or KEY_PRIVACY; when it is absent, as when SettingActivity
	 * opens this screen, KEY_TERM is used.
	 */
	public static final String KEY_TYPE = "KEY_TYPE";
	public static final int KEY_TERM = 101;
	public static final int KEY_PRIVACY = 202;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_terms_layout);
		
		WebView webView = (WebView)findViewById(R.id.description_view);
		int key = getIntent().getIntExtra(KEY_TYPE, KEY_TERM);
		if (LorrelinUtils.systemLunarIsCh(context)) {
			// Only KEY_TERM opens the top of the page; any other value, KEY_PRIVACY or otherwise,
			// adds the #PRIVACY_POLICY fragment to the same file.
			if (key == KEY_TERM) {
				webView.loadUrl("file:///android_asset/html/user_terms_cn.html");
			}
			else {
				webView.loadUrl("file:///android_asset/html/user_terms_cn.html" + "#PRIVACY_POLICY");
			}
		}
		else {
			if (key == KEY_TERM) {
				webView.loadUrl("file:///android_asset/html/user_terms_en.html");
			}
			else {
				webView.loadUrl("file:///android_asset/html/user_terms_en.html" + "#PRIVACY_POLICY");
			}
		
		}
		
		
		((TextView) findViewById(R.id.titleTv))
				.setText(getResources().getString(
						R.string.TERMS_POLICY));
		findViewById(R.id.left_bar).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						finish();
						UserTermsActivity.this.overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});
	}
}
