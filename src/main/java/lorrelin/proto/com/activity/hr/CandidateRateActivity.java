/*
 * Opens the candidate-rating page, whose address comes from the "rateAddress" intent extra, in a
 * WebView with JavaScript and pinch zoom enabled. A progress dialog shows while a page starts
 * loading and is dismissed when it finishes.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.view.CircleProgress;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class CandidateRateActivity extends BaseActivity{
	private CircleProgress circleProgress;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candidate_rate);
        circleProgress= new CircleProgress(context);
        ((TextView)findViewById(R.id.titleTv)).setText(getResources().getString(R.string.CANDIDATE_RATE_TITLE));
        findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        /**
         * 获取候选人打分链接地址
         */
        String rateAddress = getIntent().getExtras().getString("rateAddress");

        WebView webView = (WebView)findViewById(R.id.webView_candidate_rate);
        webView.setWebViewClient(new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returns the default result, so links keep loading inside this WebView and are
                // not handed to another app.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // onPageStarted can fire several times, for example on redirects, so the dialog is
                // shown only when it is not already visible.
                if (!circleProgress.isShowing()){
                    circleProgress.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if(circleProgress!= null && circleProgress.isShowing()){
                    circleProgress.dismiss();
                }
            }
        });
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        // Built-in zoom stays on while the next line hides the on-screen buttons, leaving only
        // pinch zoom.
        webSettings.setBuiltInZoomControls(true);//支持缩放
        webSettings.setDisplayZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // The wide viewport and overview mode together scale the page to fit the screen width on
        // first load.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webView.loadUrl(rateAddress);
    }
}
