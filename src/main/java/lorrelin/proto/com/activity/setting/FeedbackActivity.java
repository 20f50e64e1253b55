/*
 * Sends free-text feedback to the server and offers contact options: a phone dialog, a mail link
 * and a QR code dialog. The send button's background follows whether the text box is empty.
 * Sending shows a progress dialog until the request returns and closes the screen on success. A
 * phone call goes through PermissionActivity first, and onActivityResult places the call only when
 * REQUEST_CODE_CALL comes back with result code 0.
 */
package lorrelin.proto.com.activity.setting;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.utils.ToastUtil;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.utils.permission.PermissionActivity;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;

import org.apache.http.Header;

public class FeedbackActivity extends BaseActivity
{
	private CircleProgress cp;
	private Button sendBtn;
	/**
	 * Links the permission screen's result to the call placed in onActivityResult.
	 */
	private static final int REQUEST_CODE_CALL = 300;
	/**
	 * Shared by the phone dialog and the QR code dialog, and each tap replaces it. The phone
	 * dialog's button closes its own dialog through this field.
	 */
	protected CommonDialogView dialog;
	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		setContentView(R.layout.feedback_layout);
		TrackUtil.trackEvent("settings", "feedback");
		((TextView) findViewById(R.id.titleTv)).setText(getResources().getString(R.string.NAV_FEEDBACK));
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});
		final EditText et = (EditText) findViewById(R.id.content_et);
		cp = new CircleProgress(this);
		sendBtn = (Button) findViewById(R.id.send_btn);
		// Only the raw length is checked here, so text of spaces alone gets the filled look,
		// though the send check below rejects it.
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.toString().length()==0)
				{
					sendBtn.setBackgroundResource(R.drawable.button_rounded_orange2);
				}else {
					sendBtn.setBackgroundResource(R.drawable.button_bg_nord_orange_selsctor2);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		sendBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Emptiness is judged on the trimmed text, but the untrimmed text is what gets
				// sent.
				if(!et.getText().toString().trim().equals(""))
				{
					cp.show();
					HashMap<String,String> params = new HashMap<String,String>();
					params.put("content", et.getText().toString());
					LorrelinConnectionMananger.feedback(et.getText().toString(), new GsonHttpResponseHandler(null){
						public void onSuccess(int statusCode, Header[] headers,HttpResponse response)
						{
							super.onSuccess(statusCode, headers, response);
							cp.dismiss();
							finish();
							overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
						}
						public void onFailure(int statusCode, Header[] headers, Throwable throwable,HttpResponse response) 
						{
							super.onFailure(statusCode, headers, throwable, response);
							cp.dismiss();
							// A positive code means the server sent its own message to show; any
							// other failure gets the generic text.
							if(response != null && response.code > 0)
							{
								Toast.makeText(FeedbackActivity.this.context, response.message, Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(FeedbackActivity.this.context, LorrelinConnectionMananger.ERROR_REQUEST_FAILED, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}else {
					ToastUtil.showShortToastOnUiThread(FeedbackActivity.this, getResources().getString(R.string.MESSAGE_CAN_NOT_BE_EMPTY));
				}
			}
		});
		findViewById(R.id.tel_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v)
			{
				// Confirming closes the dialog and asks PermissionActivity for the CALL_PHONE
				// permission with REQUEST_CODE_CALL; the call itself waits for onActivityResult.
				dialog = new CommonDialogView(context, "400-000-0000", "", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						PermissionActivity.startActivityForResult(FeedbackActivity.this, REQUEST_CODE_CALL, "android.permission.CALL_PHONE");
					}
				});
				dialog.show();
			}
		});
		findViewById(R.id.email_tv).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Opens whichever app handles mailto links with the support address filled in.
				Intent data = new Intent(Intent.ACTION_VIEW,Uri.parse("mailto:support@mail.example"));
				startActivity(data);
			}
		});
		findViewById(R.id.weixin_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
				// This dialog form shows a title, a message and a QR code image.
				dialog = new CommonDialogView(context,getResources().getString(R.string.follow_us) , getResources().getString(R.string.FOLLOW_US_WECHAT), getResources().getDrawable(R.drawable.qrcode_for_gh), true);
				dialog.show();
				
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The call starts only for this request code with result code 0; any other result does
		// nothing.
		if (requestCode == REQUEST_CODE_CALL && resultCode == 0) {
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000")));
		}
	}
}
