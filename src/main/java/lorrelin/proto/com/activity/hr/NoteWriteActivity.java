/*
 * Lets the user type a note about a candidate and posts it, with the candidate_id and job_id
 * extras, to the company taken from the stored user info. On success it builds a Note locally from
 * the recruiter's name, the current time and the typed content, and returns it as the activity
 * result. It then posts a RefreshCandidatesResumeLook event and closes. The title field is hidden,
 * so only the content is sent. cp and company_id are only set at the end of onCreate, which works
 * because only the submit click and its callbacks read them.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Note;
import lorrelin.proto.com.model.RecruiterInfo;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.eventType.RefreshCandidatesResumeLook;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CircleProgress;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.greenrobot.eventbus.EventBus;

@SuppressLint("SimpleDateFormat")
public class NoteWriteActivity extends BaseActivity {

	/**
	 * Taken from the first company of the stored user info at the end of onCreate; createNote
	 * posts to this id.
	 */
	private int company_id;
	private EditText titleEt, contentEt;
	private CircleProgress cp;

	/**
	 * Origin extra, read once and used only to pick the analytics category after a successful
	 * save.
	 */
	private String mTypeFrom;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.send_message_layout);
		mTypeFrom = getIntent().getStringExtra("KEY_FROM");
		
		setupUI(findViewById(R.id.container));

		// Set the Title of the Toolbar
		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(getResources().getString(R.string.TOOLBAR_WRITE_NOTES));
		// Set the Left Bar
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		TextView hint_tv = (TextView) findViewById(R.id.hint_tv);
		// The hint language follows LorrelinUtils.systemLunarIsCh; the candidate name comes from the
		// "name" extra.
		if(LorrelinUtils.systemLunarIsCh(this)){
			hint_tv.setText("写记录给" + getIntent().getStringExtra("name") + "并且点击\"提交\"。");
		}else{
			hint_tv.setText("Create your note about " + getIntent().getStringExtra("name") + " and click \"Submit\".");
		}
		
		titleEt = (EditText) findViewById(R.id.title_et);
		titleEt.setVisibility(View.GONE);
		
		contentEt = (EditText) findViewById(R.id.content_et);
		if(LorrelinUtils.systemLunarIsCh(this)){
			contentEt.setHint("输入记录内容");
		}else{
			contentEt.setHint("Input note's content");
		}
		
		Button rightButton = (Button) findViewById(R.id.right_bar);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(getResources().getString(R.string.submit));
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// An empty content field is rejected before any request is made; StrUtils.isEmpty
				// decides what counts as empty.
				if(StrUtils.isEmpty(contentEt.getText().toString())){
			    	Toast.makeText(context, R.string.REQUIRE_CONTENT, Toast.LENGTH_SHORT).show();
			    	return;
				}
				
				cp.show();
				
				Map<String, String> requestMap = new HashMap<String, String>();
				requestMap.put("candidate_id", getIntent().getStringExtra("candidate_id"));
				requestMap.put("job_id", getIntent().getStringExtra("job_id"));
				requestMap.put("content", contentEt.getText().toString());
				LorrelinConnectionMananger.createNote(company_id, requestMap,
						new GsonHttpResponseHandler<Object>(null) {
							@Override
							public void onSuccess(int statusCode, Header[] headers, HttpResponse<Object> response) {
								super.onSuccess(statusCode, headers, response);
								cp.dismiss();
								
								if ("FROM_APPLICANT".equals(mTypeFrom)) {
									TrackUtil.trackEvent("applicant", "update_note");
								} else {
									TrackUtil.trackEvent("talent", "update_note");
								}
								
								Intent mIntent = new Intent();
								Note note = new Note();
								RecruiterInfo recruiterInfo = (RecruiterInfo) LorrelinApplication.getObject("KEY_RECRUITER");
								// The returned note mirrors what was sent, with the current
								// recruiter's first and last name joined by a space.
								note.from_name = recruiterInfo.first_name + " " + recruiterInfo.last_name;
								// HH is the 24-hour clock, so a note saved at 2:05 pm shows as
								// 14:05.
								SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								note.created_time = dateFormat.format(new Date());
								// The returned content carries a "-- " prefix that the posted
								// content does not.
								note.content = "-- " + contentEt.getText().toString();
								mIntent.putExtra("data", note);
								// setResult must come before finish for the caller to get the
								// note; NoteListActivity reads it under the data key for request
								// code 1.
								setResult(RESULT_OK, mIntent);

								// Other subscribers are told through EventBus to refresh before
								// this screen closes.
								EventBus.getDefault().post(new RefreshCandidatesResumeLook(5));

								finish();
								overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<Object> response) {
								super.onFailure(statusCode, headers, throwable, response);
								cp.dismiss();
								
								globalErrorHandler(response);
							}
						});
			}
		});
		
		// Created after the listeners are attached, which is enough because cp is used only inside
		// the click handler and the network callbacks.
		cp = new CircleProgress(this);
		UserInfo userInfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
		company_id = userInfo.companies.get(0).id;
	}	
}
