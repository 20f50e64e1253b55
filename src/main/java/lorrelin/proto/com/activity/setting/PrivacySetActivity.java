/*
 * Lets the user pick one of three privacy codes, "O", "D" or "P". It loads the current code from
 * the server when the screen opens and sends the chosen code back when Save is tapped. onCreate
 * wires the rows and buttons, shows the spinner cp and starts getPrivacySetting with callHandler.
 * setPrivacy is the one place that updates privacyType and the three check marks, so row taps and
 * the initial load both go through it. The Save request sets isSave first, so its success handler
 * closes the screen instead of redrawing.
 */
package lorrelin.proto.com.activity.setting;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CircleProgress;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class PrivacySetActivity extends BaseActivity {

	private TextView open_item;
	private TextView default_item;
	private TextView private_item;
	
	private CircleProgress cp;
		
	/**
	 * Code sent on Save; it starts as "D", so a save made before the initial load answers and with
	 * no row tapped sends "D".
	 */
	private String privacyType = "D";
	/**
	 * Set to true only by the Save button; both success handlers read it to choose between closing
	 * the screen and redrawing the selection.
	 */
	private boolean isSave;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_setting_view);
		
		TrackUtil.trackEvent("settings", "terms");
		((TextView) findViewById(R.id.titleTv))
				.setText(getResources().getString(
						R.string.PRIVACY_SETTING));
		findViewById(R.id.left_bar).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						finish();
						PrivacySetActivity.this.overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				});
		Button rightBtn = (Button)findViewById(R.id.right_bar);
		rightBtn.setVisibility(View.VISIBLE);
		rightBtn.setText(getResources().getString(R.string.SAVE));
		rightBtn.setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						// Set before the request so onSuccess below finishes the activity; if
						// callHandler's initial load lands after this, it also finishes rather
						// than redrawing.
						isSave = true;
						cp.show();
						Map<String, String> params = new HashMap<String, String>();
						// Sends whatever privacyType holds at tap time, which is the last code
						// passed to setPrivacy.
						params.put("privacy", privacyType);
						LorrelinConnectionMananger.updatePrivacySetting(params, new GsonHttpResponseHandler(null){
							@Override
							public void onSuccess(int statusCode, Header[] headers, HttpResponse response) {
								super.onSuccess(statusCode, headers, response);
								cp.dismiss();
								if(isSave){
									finish();
									PrivacySetActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								}else{
									setPrivacy(privacyType);
								}
							}
							@Override
							public void onFailure(int statusCode,Header[] headers, Throwable throwable, HttpResponse errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								cp.dismiss();
								// On failure the screen stays open with the spinner hidden, so
								// Save can be tapped again; isSave stays true.
								globalErrorHandler(errorResponse);
							}
						});
					}
				});
		
		open_item = (TextView)findViewById(R.id.open_item);
		findViewById(R.id.open_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setPrivacy("O");
			}
		});
		
		default_item = (TextView)findViewById(R.id.default_item);
		findViewById(R.id.default_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setPrivacy("D");
			}
		});
		
		private_item = (TextView)findViewById(R.id.private_item);
		findViewById(R.id.private_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				setPrivacy("P");
			}
		});
		// Created before the request starts because both callbacks dismiss it, and the Save
		// handler also relies on this field being set.
		cp = new CircleProgress(this);
		cp.show();
		LorrelinConnectionMananger.getPrivacySetting(callHandler);
	}


	
	/**
	 * Built as a field, before onCreate runs; it only touches cp and the rows when the response
	 * arrives, after onCreate has assigned them. The body is parsed as a String and passed to
	 * setPrivacy.
	 */
	GsonHttpResponseHandler<String> callHandler = new GsonHttpResponseHandler<String>(
			String.class) {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				HttpResponse<String> response) {
			super.onSuccess(statusCode, headers, response);
			cp.dismiss();
			if(isSave){
				finish();
				PrivacySetActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}else{
				setPrivacy(response.data);
			}
		}
		@Override
		public void onFailure(int statusCode,
				Header[] headers, Throwable throwable,
				HttpResponse<String> errorResponse) {
			super.onFailure(statusCode, headers, throwable,
					errorResponse);
			cp.dismiss();
			globalErrorHandler(errorResponse);
		}
	};

	
	/**
	 * Maps a code to the selection: "P" and "O" are matched exactly, and anything else, such as an
	 * unknown or empty server value, is treated as "D". Each branch stores the code, gives one row
	 * the selected drawable and gives the other two the unselected one. resultData must be
	 * non-null because equals is called on it.
	 */
	@SuppressLint("NewApi")
	private void setPrivacy(String resultData) {
		if (resultData.equals("P")) {
			privacyType = "P";
			private_item.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_ckeckbox_selected), null);
			default_item.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_ckeckbox_unselect), null);
			open_item.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_ckeckbox_unselect), null);
		}
		else if (resultData.equals("O")){
			privacyType = "O";
			open_item.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_ckeckbox_selected), null);
			default_item.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_ckeckbox_unselect), null);
			private_item.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_ckeckbox_unselect), null);
		}else{
			privacyType = "D";
			default_item.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_ckeckbox_selected), null);
			open_item.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_ckeckbox_unselect), null);
			private_item.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_ckeckbox_unselect), null);
		}
	}


}
