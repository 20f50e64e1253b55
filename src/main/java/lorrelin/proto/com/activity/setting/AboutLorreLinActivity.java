/*
 * Shows an about page in a WebView, loading a bundled Chinese or English HTML file from the app
 * assets, and records a tracking event when the screen opens.
 */
package lorrelin.proto.com.activity.setting;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.TrackUtil;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

public class AboutLorreLinActivity extends BaseActivity
{

	private WebView content;

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.about_layout);
		((TextView) findViewById(R.id.titleTv)).setText(getResources().getString(R.string.NAV_ABOUT));
		content = (WebView) findViewById(R.id.about_content);
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		TrackUtil.trackEvent("settings", "about");
		// The Chinese page loads only when LorrelinUtils.systemLunarIsCh returns true; every other
		// case loads the English page.
		if(LorrelinUtils.systemLunarIsCh(this))
		{
			content.loadUrl("file:///android_asset/html/About_cn.html");
		}else {
			content.loadUrl("file:///android_asset/html/About_en.html");
		}
	}

}
