package lorrelin.proto.com.activity;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.LorrelinMainActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.eventbus.ActorInRegisterActivityFinishEvent;
import lorrelin.proto.com.eventbus.EventBus;
import lorrelin.proto.com.eventbus.LoginActivityFinishEvent;
import lorrelin.proto.com.eventbus.MainActivityFinishEvent;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.utils.ValidationHelper;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.apache.http.Header;

/**
 * Candidate sign-up with email and password. The new account is logged in at once: it is saved
 * like a login, the login and role screens close, and the candidate main screen opens with its
 * tabs.
 */
public class RegisterActivity extends BaseActivity {
    private EditText emailEt, pswEt, confirmEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_view);
        ((TextView) findViewById(R.id.titleTv)).setText(getResources().getString(R.string.regester));
        closeOnLeftBar(this);
        emailEt = (EditText) findViewById(R.id.email_et);
        pswEt = (EditText) findViewById(R.id.psd_et);
        confirmEt = (EditText) findViewById(R.id.confirm_pwd);
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (registerVerify()) {
                    registerRequest();
                }
            }
        });
    }

    /**
     * Same email rule as the demo request; the password must be given and typed the same twice.
     * Stops at the first failure.
     */
    private boolean registerVerify() {
        String email = emailEt.getText().toString().trim();
        if (email.equals("") || !ValidationHelper.isEmail(email) || email.length() > 60) {
            Toast.makeText(context, R.string.REQUIRE_EMAIL, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (pswEt.getText().toString().trim().equals("")) {
            Toast.makeText(context, R.string.REQUIRE_PASSWORD, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!pswEt.getText().toString().equals(confirmEt.getText().toString())) {
            Toast.makeText(context, R.string.MISMATCH_PASSWORD, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The keys are those of the login request.
     */
    private void registerRequest() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email_address", emailEt.getText().toString().trim());
        params.put("password", pswEt.getText().toString().trim());
        final CircleProgress cp = new CircleProgress(context);
        cp.show();
        LorrelinConnectionMananger.register(params, new GsonHttpResponseHandler<UserInfo>(UserInfo.class) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<UserInfo> response) {
                super.onSuccess(statusCode, headers, response);
                cp.dismiss();
                // Saved as LoginActivity saves a login, so the next launch routes to the
                // candidate main screen.
                SharedPreferencesHelper.saveLoginStatus(context, true);
                UserInfo userInfo = response.data;
                userInfo.userName = emailEt.getText().toString().trim();
                userInfo.password = pswEt.getText().toString().trim();
                LorrelinApplication.save("KEY_USERINFO", userInfo);
                // A main screen opened before the sign-up has no tabs; it is replaced by a new one.
                EventBus.getInstance().post(new MainActivityFinishEvent());
                EventBus.getInstance().post(new LoginActivityFinishEvent());
                EventBus.getInstance().post(new ActorInRegisterActivityFinishEvent());
                startActivity(new Intent(context, LorrelinMainActivity.class));
                finish();
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<UserInfo> response) {
                super.onFailure(statusCode, headers, throwable, response);
                cp.dismiss();
                globalErrorHandler(response);
            }
        });
    }
}
