/*
 * Edits the basic profile (legal name, gender, birthday, mobile, email) after filling it from the
 * copy in shared preferences. Save, and the save choice in the back-bar dialog, first run
 * inputVerify and only then send every field with a PUT; the back bar shows that dialog only when
 * dataChangeJudge finds a difference from the loaded JSON. Birthday is picked through a date
 * dialog seeded from the current text. A successful reply just closes the screen, and this class
 * does not write the new values back to shared preferences.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.HttpEntrustHelper;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.utils.ValidationHelper;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;
import lorrelin.proto.com.view.DateDialogView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class BasicProfileActivity extends BaseActivity {
	/**
	 * Parses the birthday text when seeding the date dialog; text that does not match yyyy-MM-dd
	 * leaves the calendar at the current date.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private Context context = this;
	private EditText nameTv, mobileTv, emailTv;
	private RadioButton genderFRb;
	private TextView birthTv;
	private HttpEntrustHelper httpEntrust;
	private CircleProgress cp;

	protected DateDialogView dateDialog;
	protected CommonDialogView judgeDialog;
	/**
	 * Starts empty and is replaced only when the stored string parses; on a parse error the form
	 * stays blank and comparisons run against this empty object.
	 */
	private JSONObject data = new JSONObject();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.basic_profile_view);
		
		initView();
		initData();
	}
	
	private void initData() {
		try {
			data = new JSONObject(SharedPreferencesHelper.getBasicProfile(context));
			nameTv.setText(LorrelinUtils.optJSONString(data, "legal_name"));
			// Only "F" checks the second radio button; any other value, including a missing one,
			// leaves the layout's default selection.
			if (LorrelinUtils.optJSONString(data, "gender").equals("F")) genderFRb.setChecked(true);
			birthTv.setText(LorrelinUtils.optJSONString(data, "birthday"));
			mobileTv.setText(LorrelinUtils.optJSONString(data, "mobile"));
			emailTv.setText(LorrelinUtils.optJSONString(data, "email_address"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		((TextView)findViewById(R.id.titleTv)).setText(getResources().getString(R.string.BASIC_PROFILE));
		findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dataChangeJudge()){
	        		judgeDialog = new CommonDialogView(context, getResources().getString(R.string.SAVE_CHANGES)+"?", "", new OnClickListener(){

						@Override
						public void onClick(View v) {
							judgeDialog.dismiss();
							// The dialog is already dismissed at this point, so a failed check
							// leaves the user on the form with just the toast.
							if (!inputVerify()) return;
							updateData();
						}}, new OnClickListener(){

							@Override
							public void onClick(View v) {
								judgeDialog.dismiss();
								finish();
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}});
	        		judgeDialog.show();
		        } else {
		        	finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		        }
			}});
		Button saveBtn = (Button)findViewById(R.id.right_bar);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setText(getResources().getString(R.string.SAVE));
		saveBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        if (!inputVerify()) return;
				updateData();
			}});
		nameTv = (EditText) findViewById(R.id.legal_name_et);
		genderFRb = (RadioButton) findViewById(R.id.radiobutton2);
		mobileTv = (EditText) findViewById(R.id.mobile_et);
		emailTv = (EditText) findViewById(R.id.email_et);
		birthTv = (TextView) findViewById(R.id.birth_et);
		birthTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				// An empty field seeds the dialog with today's date; otherwise the current text is
				// parsed into the calendar.
				if (!birthTv.getText().toString().equals("")) {
					try {
						calendar.setTime(dateFormat.parse(birthTv.getText().toString()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				dateDialog = new DateDialogView(context, calendar, new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Whatever string the dialog returns becomes the field text, which
						// dataChangeJudge and updateData then use as it is.
						birthTv.setText(dateDialog.getTimeStr());
						dateDialog.dismiss();
					}}, false);
				dateDialog.show();
			}
		});
	}
	
	// Whether the form differs from the stored data (or is non-empty when nothing is stored)
	private boolean dataChangeJudge() {
		if (data != null) {
			// Gender is reduced to whether it equals "F", matching how the radio button is loaded,
			// so a stored "M", an empty string or a missing key all count as not female.
			boolean correctGender = LorrelinUtils.optJSONString(data, "gender").equals("F");
			if (!nameTv.getText().toString().equals(LorrelinUtils.optJSONString(data, "legal_name"))
					|| genderFRb.isChecked() != correctGender
					|| !birthTv.getText().toString().equals(LorrelinUtils.optJSONString(data, "birthday"))
					|| !mobileTv.getText().toString().equals(LorrelinUtils.optJSONString(data, "mobile"))
					|| !emailTv.getText().toString().equals(LorrelinUtils.optJSONString(data, "email_address"))) return true;
		} else {
			if (!nameTv.getText().toString().equals("")
					|| !birthTv.getText().toString().equals("")
					|| !mobileTv.getText().toString().equals("")
					|| !emailTv.getText().toString().equals("")) return true;
		}
		return false;
	}
	
	/**
	 * Checks run in a fixed order (name, email empty, email format, mobile empty, mobile format)
	 * and stop at the first failure, so only one toast shows per attempt. Only the name is
	 * trimmed, so an email or mobile made of spaces passes the empty test and is then judged by
	 * the format check.
	 */
	private boolean inputVerify() {
		if (nameTv.getText().toString().trim().equals("")) {
			// The Chinese text is used when LorrelinUtils.systemLunarIsCh returns true.
			String msg = LorrelinUtils.systemLunarIsCh(context) ? "哎呀！姓名为必填项，请输入并提交。"
					: "Oops! LEGAL NAME is a  required fileld, please update and submit.";
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return false;
		}
		String email = emailTv.getText().toString();
		if (email.equals("")) {
			String msg = LorrelinUtils.systemLunarIsCh(context) ? "哎呀！邮箱为必填项，请输入并提交。"
					: "Oops! EMAIL is a  required fileld, please update and submit.";
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return false;
		} else if (!ValidationHelper.isEmail(email)) {
			String msg = LorrelinUtils.systemLunarIsCh(context) ? "哎呀！请检查您的邮箱是否正确，并重新输入。"
					: "Oops! Please check your information in the EMAIL field, and re-enter.";
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		String mobile = mobileTv.getText().toString();
		if (mobile.equals("")) {
			String msg = LorrelinUtils.systemLunarIsCh(context) ? "哎呀！手机号码为必填项，请输入并提交。"
					: "Oops! MOBILE is a  required fileld, please update and submit.";
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return false;
		} else if (!ValidationHelper.isPhoneNumberValid(mobile)) {
			String msg = LorrelinUtils.systemLunarIsCh(context) ? "哎呀！请检查您的手机号码是否正确，并重新输入。"
					: "Oops! Please check your information in the MOBILE field, and re-enter.";
					Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
			return false;
		}
		
		return true;
	}
	
	private void updateData() {
		httpEntrust = new HttpEntrustHelper(context);
		cp = new CircleProgress(context);
		cp.show();
		Map<String, String> params = new HashMap<String, String>();
		params.put("legal_name", nameTv.getText().toString());
		// Gender is always sent, as M whenever the F button is unchecked, even if the stored
		// profile had no gender.
		if (genderFRb.isChecked()) params.put("gender", "F");
		else params.put("gender", "M");
		params.put("birthday", birthTv.getText().toString());
		params.put("mobile", mobileTv.getText().toString());
		params.put("email_address", emailTv.getText().toString());
		// All five fields are sent on every save, not just the ones that changed.
		httpEntrust.doPut("candidate/update-basic-profile/", updateHandler, params);
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so replies run on that looper;
	 * what 1 is success and 0 is failure with the message in obj.
	 */
	private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Dismissed before the branch so the spinner closes for every reply code.
        	cp.dismiss();
        	if (msg.what == 1) {
        		finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        	} else if (msg.what == 0) {
    			Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
        	}
        }
    };
}
