/*
 * Collects an HR user's name, email and phone to request a demo. Submit runs registerVerify, and
 * only on success does registerRequest show a progress dialog and post the fields to the server. A
 * completion toast and closing follow success, while failures go to the inherited error handler.
 * The login button posts ActorInRegisterActivityFinishEvent before finishing, so a registration
 * chooser listening on the bus closes as well.
 */
package lorrelin.proto.com.activity;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.eventbus.ActorInRegisterActivityFinishEvent;
import lorrelin.proto.com.eventbus.EventBus;
import lorrelin.proto.com.utils.ToastUtil;
import lorrelin.proto.com.utils.ValidationHelper;
import lorrelin.proto.com.view.CircleProgress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class HrRegisterActivity extends BaseActivity{
    private Context mContext = this;
    private EditText emailEt,nameEt, PhoneEt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hr_register_view);
        ((TextView)findViewById(R.id.titleTv)).setText(getResources().getString(R.string.GET_MY_DEMO));
        findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is posted before finishing, so the chooser beneath also closes, and
                // the user returns past both screens.
                EventBus.getInstance().post(new ActorInRegisterActivityFinishEvent());
                finish();
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        nameEt = (EditText)findViewById(R.id.first_name);
        emailEt = (EditText)findViewById(R.id.email_et);
        PhoneEt = (EditText)findViewById(R.id.phone_et);
        findViewById(R.id.submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(registerVerify()){
                    registerRequest();
                }
            }
        });
    }
    /**
     * Checks run in order: name, then email presence, then email format and length, then phone.
     * The first failure shows its toast and returns false. For example, a blank name with a bad
     * email reports only REQUIRE_NAME.
     */
    private boolean registerVerify(){
        if(nameEt.getText().toString().trim().equals("")){
            Toast.makeText(context, R.string.REQUIRE_NAME, Toast.LENGTH_SHORT).show();
            return false;
        }
        String compareEmail = emailEt.getText().toString().trim();
        if (compareEmail.equals("")){
            Toast.makeText(context, R.string.REQUIRE_EMAIL, Toast.LENGTH_SHORT).show();
            return false;
        }
        // Email must pass the format check and be at most 60 characters, so a 61-character address
        // is rejected.
        if (ValidationHelper.isEmail(compareEmail) == false ||
                compareEmail.length() > 60){
            Toast.makeText(context, R.string.REQUIRE_EMAIL, Toast.LENGTH_SHORT).show();
            return false;
        }
        String phone_number = PhoneEt.getText().toString().trim();
        // Phone is checked only for presence and a 60-character limit, with no format check.
        if (phone_number.equals("") ||
                phone_number.length() > 60){
            Toast.makeText(context, R.string.PHONE_NUMBER, Toast.LENGTH_SHORT).show();
            return false;
        }


        return true;
    }
    private void registerRequest(){
        // Email and phone are sent trimmed, while name is sent as typed, untrimmed.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("email", emailEt.getText().toString().trim());
        params.put("phone", PhoneEt.getText().toString().trim());
        params.put("name", nameEt.getText().toString());
        // Held in a final local so both callbacks can dismiss this exact dialog.
        final CircleProgress cp = new CircleProgress(mContext);
        cp.show();
        // The response body is parsed as a String.
        LorrelinConnectionMananger.getDemo(params,new GsonHttpResponseHandler<String>(String.class){
            @Override
            public void onSuccess(int statusCode, Header[] headers, HttpResponse<String> response) {
                super.onSuccess(statusCode, headers, response);
                cp.dismiss();
                // The success toast is shown before the screen closes, and no custom transition is
                // applied.
                ToastUtil.showMessage(R.string.COMPLETED);
                finish();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<String> response) {
                super.onFailure(statusCode, headers, throwable, response);
                cp.dismiss();

                // Error display is left to the inherited globalErrorHandler, which gets the
                // response as received.
                globalErrorHandler(response);
            }
        });
    }
}
