/*
 * Lets an HR user write a title and a body and send them to candidates, either as a job invitation
 * or as a plain contact message, depending on the boolean "isInvite" intent extra. onCreate picks
 * the title, hint and tracking event for that mode, wires the back and send buttons, and reads the
 * company id from the stored user info. The send click checks both fields and shows a progress
 * dialog. It then calls the connection manager with the shared handler. On success the handler
 * logs a submit event, sets RESULT_OK, posts a refresh event and closes the screen; on failure it
 * hides the progress dialog and leaves the form open.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.eventType.RefreshCandidatesResumeLook;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CircleProgress;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

public class ContactCandidateActivity extends BaseActivity {
    private EditText titleEt;
    private EditText contentEt;
    private CircleProgress cp;
    /**
     * Id of the user's first company; it is set at the end of onCreate, which finishes before any
     * click can send it.
     */
    private int company_id;
    private boolean isInvite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.send_message_layout);
        setupUI(findViewById(R.id.container));
        TextView titleTv = (TextView) findViewById(R.id.titleTv);
        // With the extra missing, the default of false puts the screen in contact mode.
        isInvite = getIntent().getBooleanExtra("isInvite", false);
        if (isInvite) {
            titleTv.setText(getResources().getString(R.string.NAV_INVITE_JOB));
            // The category is "applicant" only when KEY_FROM is exactly "FROM_APPLICANT"; a
            // missing (null) or other value counts as "talent", because equals is called on the
            // literal.
            if ("FROM_APPLICANT".equals(getIntent().getStringExtra("KEY_FROM")))
                TrackUtil.trackEvent("applicant","invite");
            else
                TrackUtil.trackEvent("talent","invite");
        } else {
            titleTv.setText(getResources().getString(R.string.TOOLBAR_CONTACT));
            if ("FROM_APPLICANT".equals(getIntent().getStringExtra("KEY_FROM")))
                TrackUtil.trackEvent("applicant","contact");
            else
                TrackUtil.trackEvent("talent","contact");
        }
        findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });

        TextView hint_tv = (TextView) findViewById(R.id.hint_tv);
        if (isInvite) {
            hint_tv.setText(getResources().getString(R.string.JOB_INVITATION_MESSAGE));
        } else {
            // The candidate's "name" extra fills the placeholder in the contact hint.
            hint_tv.setText(String.format(getResources().getString(R.string.CANDIDATE_TO_MESSAGE), getIntent().getStringExtra("name")));
        }
        titleEt = (EditText) findViewById(R.id.title_et);
        contentEt = (EditText) findViewById(R.id.content_et);
        Button right_bar = (Button) findViewById(R.id.right_bar);
        right_bar.setVisibility(View.VISIBLE);
        right_bar.setText(getResources().getString(R.string.send));
        right_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty string is refused here, so a title made only of spaces is
                // still sent.
                if (titleEt.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.REQUIRE_TITLE, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (contentEt.getText().toString().equals("")) {
                    Toast.makeText(context, R.string.REQUIRE_CONTENT, Toast.LENGTH_SHORT).show();
                    return;
                }
                // cp is created further down in onCreate; since clicks arrive only after onCreate
                // returns, it is already set here.
                cp.show();
                Map<String, String> params = new HashMap<>();
                params.put("candidate_ids", getIntent().getStringExtra("candidate_ids"));
                params.put("title", titleEt.getText().toString());
                params.put("content", contentEt.getText().toString());
                if (isInvite) {
                    // The string concatenation turns a missing "job_ids" extra into the text
                    // "null" instead of a null value.
                    params.put("job_ids", "" + getIntent().getStringExtra("job_ids"));
                    // Both requests send the same three fields and share one handler; only the
                    // invite request adds job_ids.
                    LorrelinConnectionMananger.inviteCompany(company_id, params, handler);
                } else {
                    LorrelinConnectionMananger.contactCompany(company_id, params, handler);
                }
            }
        });
        cp = new CircleProgress(this);

        // This assumes a UserInfo is stored under "KEY_USERINFO" with at least one company; an
        // empty list would throw here.
        company_id = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies.get(0).id;
    }

    /**
     * The handler is built with the activity, so its callbacks can read isInvite and the intent
     * and can close this screen.
     */
    private GsonHttpResponseHandler handler = new GsonHttpResponseHandler(null) {
        @Override
        public void onSuccess(int statusCode, Header[] headers, HttpResponse response) {
            super.onSuccess(statusCode, headers, response);
            if (isInvite) {
                if ("FROM_APPLICANT".equals(getIntent().getStringExtra("KEY_FROM")))
                    TrackUtil.trackEvent("applicant","invite_submit");
                else
                    TrackUtil.trackEvent("talent","invite_submit");
            } else {
                if ("FROM_APPLICANT".equals(getIntent().getStringExtra("KEY_FROM")))
                    TrackUtil.trackEvent("applicant","contact_submit");
                else
                    TrackUtil.trackEvent("talent","contact_submit");
            }
            Intent it = new Intent();
            // The caller gets RESULT_OK with the boolean extra "finish" set to true.
            it.putExtra("finish", true);
            setResult(Activity.RESULT_OK, it);
            if (isInvite){
                // Invite success posts event code 2 and contact success posts code 3, each with
                // the "needRefreshPage" extra passed through unchanged.
                EventBus.getDefault().post(new RefreshCandidatesResumeLook(2,getIntent().getStringExtra("needRefreshPage")));
            } else {
                EventBus.getDefault().post(new RefreshCandidatesResumeLook(3,getIntent().getStringExtra("needRefreshPage")));
            }
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // The screen stays open with both fields kept, so the user can send again after the
            // error is shown.
            cp.dismiss();
            globalErrorHandler(errorResponse);
        }
    };

}
