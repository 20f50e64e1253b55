/*
 * Loads the stored additional resume section (student membership, professional memberships,
 * awards, hobbies) from shared preferences into a form, lets the user pick a membership from a
 * list dialog, and sends edits to the server with a PUT. The back bar asks whether to save only
 * when dataChangeJudge sees a difference from the loaded values. Saving builds pendingData as a
 * copy of data plus the form values, and updateHandler adopts and persists that copy only after
 * the server reports success, then closes the screen.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.HttpEntrustHelper;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;
import lorrelin.proto.com.view.ListDialogView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class AdditionalActivity extends BaseActivity {
	
	private Context context = this;
	private TextView studentM_tv;
	private EditText pm_et, awards_et, hobbies_et;
	
	/**
	 * Last accepted copy of the section; it stays null if the stored string cannot be parsed as
	 * JSON, and dataChangeJudge then compares the form against empty fields instead.
	 */
	private JSONObject data;
	// Values sent by the latest update request; stored locally once the server accepts them.
	private JSONObject pendingData;
	/**
	 * rawMemberIndex is the membership index loaded at start and memberIndex is the current
	 * choice, with -1 meaning none; comparing the two is how a changed membership is detected.
	 */
	private int rawMemberIndex = -1, memberIndex = -1;
	
	private HttpEntrustHelper httpEntrust;
	private CircleProgress cp;
	
	protected ListDialogView listDialog;
	protected CommonDialogView judgeDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_additional_view);
		
		// initView must run first, because initData writes into the views that initView looks up.
		initView();
		initData();
	}
	
	private void initData() {
		try {
			data = new JSONObject(SharedPreferencesHelper.getAdditional(context));
			String studentM = LorrelinUtils.optJSONString(data, "student_member");
			rawMemberIndex = LorrelinUtils.getMemberType(context, studentM);
			memberIndex = rawMemberIndex;
			// The label is set only when getMemberType gave an index above -1; otherwise it keeps
			// its layout text.
			if (memberIndex > -1) studentM_tv.setText(LorrelinUtils.memberTypes(context)[memberIndex]);
			pm_et.setText(LorrelinUtils.optJSONString(data, "professional_memeberships"));
			awards_et.setText(LorrelinUtils.optJSONString(data, "awards"));
			hobbies_et.setText(LorrelinUtils.optJSONString(data, "hobbies"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void initView() {
		((TextView)findViewById(R.id.titleTv)).setText(getResources().getString(R.string.ADDITIONAL));
		findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dataChangeJudge()){
	        		// Saving from this dialog does not close the screen itself; updateHandler
	        		// closes it only after a successful reply, while the other button discards the
	        		// edits and leaves.
	        		judgeDialog = new CommonDialogView(context, getResources().getString(R.string.SAVE_CHANGES)+"?", "", new OnClickListener(){

						@Override
						public void onClick(View v) {
							judgeDialog.dismiss();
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
				updateData();
			}});
		
		studentM_tv = (TextView) findViewById(R.id.student_member);
		studentM_tv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// memberIndex is passed as the current selection; picking an item changes only
				// memberIndex and the label, and nothing is sent until a save.
				listDialog = new ListDialogView(context, LorrelinUtils.memberTypes(context), memberIndex, new OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						memberIndex = position;
						studentM_tv.setText(LorrelinUtils.memberTypes(context)[memberIndex]);
						listDialog.dismiss();
					}});
				listDialog.show();
			}
		});
		
		pm_et = (EditText) findViewById(R.id.pm_et);
		awards_et = (EditText) findViewById(R.id.awards_et);
		hobbies_et = (EditText) findViewById(R.id.hobbies_et);
	}
	
	// Whether the form differs from the stored data (or is non-empty when nothing is stored)
	private boolean dataChangeJudge() {
		if (data != null) {
			if (memberIndex != rawMemberIndex
					|| !pm_et.getText().toString().equals(LorrelinUtils.optJSONString(data, "professional_memeberships"))
					|| !awards_et.getText().toString().equals(LorrelinUtils.optJSONString(data, "awards"))
					|| !hobbies_et.getText().toString().equals(LorrelinUtils.optJSONString(data, "hobbies"))) return true;
		} else {
			if (memberIndex > -1
					|| !pm_et.getText().toString().equals("")
					|| !awards_et.getText().toString().equals("")
					|| !hobbies_et.getText().toString().equals("")) return true;
		}
		return false;
	}
	
	private void updateData() {
		try {
			// Copies data through its JSON text so the form values can be added without changing
			// data before the server accepts them.
			pendingData = data == null ? new JSONObject() : new JSONObject(data.toString());
			// The stored value comes from member_types at the chosen index, while the label shown
			// comes from memberTypes(context); with nothing chosen an empty string is sent.
			if (memberIndex > -1) pendingData.put("student_member", LorrelinUtils.member_types[memberIndex]);
			else pendingData.put("student_member", "");
			pendingData.put("professional_memeberships", pm_et.getText().toString());
			pendingData.put("awards", awards_et.getText().toString());
			pendingData.put("hobbies", hobbies_et.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		httpEntrust = new HttpEntrustHelper(context);
		cp = new CircleProgress(context);
		cp.show();
		httpEntrust.doPut("candidate/update-additional/", updateHandler, LorrelinUtils.getMapForJson(pendingData));
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so replies are handled on that
	 * thread's looper; what 1 means success and 0 means failure with the message in obj.
	 */
	private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	// Dismissed before the branch so the spinner closes for every reply, including codes
        	// other than 0 and 1.
        	cp.dismiss();
        	if (msg.what == 1) {
        		// Only here does pendingData become the baseline, so a failed save leaves both
        		// data and the stored copy unchanged.
        		data = pendingData;
        		SharedPreferencesHelper.saveAdditional(context, data.toString());
        		finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        	} else if (msg.what == 0) {
    			Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
        	}
        }
    };
}
