/*
 * Changes the user's password in three steps. The old password is checked against the cached
 * UserInfo, and the new one must be non-empty and match its confirmation; only then is a request
 * sent. On success the cached UserInfo gets the new password and the screen closes. On failure a
 * toast shows the server's message or a generic error. onCreate reads the cached password, so a
 * UserInfo must be stored under KEY_USERINFO before this screen opens.
 */
package lorrelin.proto.com.activity.setting;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CircleProgress;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.http.Header;

public class AlterPwdActivity extends BaseActivity
{	
	private EditText oldPwdEt;
	private EditText newPwdEt;
	private EditText confirmPwdEt;
	protected CircleProgress cp;
	/**
	 * The password cached when the screen opened. The old-password check compares against it
	 * locally, with no request to the server.
	 */
	private String password;
	
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.alter_pwd_view);
		((TextView) findViewById(R.id.titleTv)).setText(getResources().getString(R.string.CHANGE_PASSWORD));
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		oldPwdEt = (EditText) findViewById(R.id.old_pwd);
		newPwdEt = (EditText) findViewById(R.id.new_pwd);
		confirmPwdEt = (EditText) findViewById(R.id.confirm_pwd);
		findViewById(R.id.send_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				if(inputVerify())
				{
					changePwdRequest();
				}
			}
		});
		TrackUtil.trackEvent("account", "pwd");
		UserInfo userInfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
		password = userInfo.password;
	}
	
	/**
	 * Checks run in order, and the first failure shows its toast and returns false. Inputs are
	 * trimmed, so "abc " matches "abc". With a correct old password, new "abc" and confirmation
	 * "abd", it stops at the mismatch toast.
	 */
	private boolean inputVerify()
	{
		if(!oldPwdEt.getText().toString().trim().equals(password))
		{
			Toast.makeText(context, R.string.PASSWORD_ERROR, Toast.LENGTH_SHORT).show();
			return false;
		}
		// This local hides the field, which still holds the cached old password for the check
		// above.
		String password = newPwdEt.getText().toString().trim();
		if(password.equals(""))
		{
			Toast.makeText(context, R.string.REQUIRE_NEW_PASSWORD, Toast.LENGTH_SHORT).show();;
			return false;
		}
		String confirmPassword = confirmPwdEt.getText().toString().trim();
		if(!confirmPassword.equals(password))
		{
			Toast.makeText(context, R.string.MISMATCH_PASSWORD, Toast.LENGTH_SHORT).show();;
			return false;
		}
		return true;
	}
	
	private void changePwdRequest()
	{
		// The progress dialog blocks the screen until the request ends; both callbacks dismiss it.
		cp = new CircleProgress(this);
		cp.show();
		// Both passwords are read from the fields again and trimmed at send time.
		LorrelinConnectionMananger.changePassword(oldPwdEt.getText().toString().trim(),newPwdEt.getText().toString().trim(), new GsonHttpResponseHandler(null){
			public void onSuccess(int statusCode, Header[] headers,HttpResponse response)
			{
				super.onSuccess(statusCode, headers, response);
				cp.dismiss();
				// The cache keeps the new password, for the next change and the login screen.
				UserInfo userInfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
				userInfo.password = newPwdEt.getText().toString().trim();
				LorrelinApplication.save("KEY_USERINFO", userInfo);
				TrackUtil.trackEvent("account", "pwd_submit");
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,HttpResponse response) 
			{
				super.onFailure(statusCode, headers, throwable, response);
				cp.dismiss();
				// A positive code means the server sent its own message to show; any other failure
				// gets the generic text.
				if(response != null && response.code > 0)
				{
					Toast.makeText(AlterPwdActivity.this.context, response.message, Toast.LENGTH_SHORT).show();
				}else
				{
					Toast.makeText(AlterPwdActivity.this.context, LorrelinConnectionMananger.ERROR_REQUEST_FAILED, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
