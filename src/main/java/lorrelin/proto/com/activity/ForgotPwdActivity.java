/*
 * Lets a user request a password reset by email. The send button checks the trimmed address
 * locally, and only if that passes does forgotPwdRequest show a progress dialog and call the
 * server. Success records a tracking event and closes the screen. Failure shows the server's
 * message when one came back, otherwise a generic error. A separate underlined link opens the
 * feedback screen.
 */
package lorrelin.proto.com.activity;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.setting.FeedbackActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.utils.ValidationHelper;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.Header;

public class ForgotPwdActivity extends BaseActivity{
    private Context mContext = this;
    private EditText emailEt;
    /**
     * Replaced by a new dialog on each request and dismissed in both callbacks, so only the latest
     * request's dialog is tracked here.
     */
    private CircleProgress cp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_pwd_view);
        // Both the header back view and the bottom back button close the screen with the same
        // right-slide transition.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        emailEt = (EditText)findViewById(R.id.emali_et);
        findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sendmail = emailEt.getText().toString().trim();
                // Empty input and a malformed address both show the same REQUIRE_EMAIL toast and
                // stop before any request is sent.
                if (sendmail.equals("")){
                    Toast.makeText(context, R.string.REQUIRE_EMAIL, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!ValidationHelper.isEmail(sendmail)){
                    Toast.makeText(context, R.string.REQUIRE_EMAIL, Toast.LENGTH_SHORT).show();
                    return;
                }
                forgotPwdRequest();
            }
        });
        TextView ContentTV = (TextView)findViewById(R.id.content_us_tv);
        ContentTV.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        // Opens feedback without overriding the transition, unlike the back actions.
        ContentTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ForgotPwdActivity.this, FeedbackActivity.class);
                startActivity(it);

            }
        });

    }
    /**
     * Reads and trims the email field again rather than taking a parameter, so it sends what the
     * click handler validated as long as the text is unchanged.
     */
    private void forgotPwdRequest(){
        cp = new CircleProgress(this);
        cp.setText("Loading...");
        cp.show();
        LorrelinConnectionMananger.forgotPassword(emailEt.getText().toString().trim(),new GsonHttpResponseHandler<Object>(null){
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<Object> response) {
                super.onSuccess(statusCode, headers, response);
                cp.dismiss();
                // Tracked only after a successful response, before the screen closes.
                TrackUtil.trackEvent("account", "signin_reqpwd");

                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable ,HttpResponse<Object> response) {
                super.onFailure(statusCode, headers, throwable,response);
                cp.dismiss();
                // A non-null response with code >= 0 (for example 0 or 3) shows the server's own
                // message. A missing response or a negative code (for example -1) falls back to
                // the generic request-failed text.
                if(response != null && response.code >= 0){
                    Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context, LorrelinConnectionMananger.ERROR_REQUEST_FAILED, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
