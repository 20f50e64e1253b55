/*
 * Offers a bottom-anchored choice between starting an interview now and scheduling one for a given
 * candidate and job. The confirm button reads the checked RadioButton and decides by comparing its
 * label with two string resources. Starting now calls startRateWebView, which fetches a rate
 * address from the server and opens CandidateRateActivity with it. Scheduling opens
 * CreateInterviewActivity with the job and candidate ids. Either way the dialog is hidden rather
 * than dismissed.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.hr.CandidateRateActivity;
import lorrelin.proto.com.activity.hr.CreateInterviewActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.VO.CandidateRateAddressVO;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import org.apache.http.Header;

public class InterviewDialogView extends Dialog {

	private RadioGroup interviewRg;
	private Context _context;
	private CircleProgress cp;
	private int candidateId;
	private int jobId;
	
	public InterviewDialogView(Context context, int candiId, int jId) {
		super(context, R.style.commonDialog);
		setContentView(R.layout.interview_dialog_view);
		_context = context;
		candidateId = candiId;
		jobId = jId;
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialog_style);	
		interviewRg = (RadioGroup) findViewById(R.id.interviewRg);
		
		(findViewById(R.id.confirm_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int checkedID = interviewRg.getCheckedRadioButtonId() ;
				// RadioGroup returns -1 when no button is checked, so the user is asked to pick an
				// option.
				if(checkedID == -1){
					Toast.makeText(context, R.string.REQUIRE_SELECT_OPTION,
							Toast.LENGTH_SHORT).show();
					return;
				}
				RadioButton rb = (RadioButton)findViewById(checkedID);

				// The choice is matched on the visible label text, so the layout's button labels
				// must equal these string resources exactly in the current locale.
				if(rb.getText().equals(_context.getResources().getString(R.string.START_INTERVIEW_IMMEDIATELY))){
					startRateWebView();
					// hide keeps the dialog object alive, so it can be shown again later without
					// being rebuilt.
					hide();
				} else if(rb.getText().equals(_context.getResources().getString(R.string.SCHEDULE_AN_INTERVIEW))){
					Intent newIntent = new Intent(_context, CreateInterviewActivity.class);
					// jobId travels as an int extra while candidateId is sent as text, so the
					// receiving activity must read each with the matching type.
					newIntent.putExtra("jobId", jobId);
					newIntent.putExtra("candidateId", candidateId + "");
					_context.startActivity(newIntent);
					((Activity)_context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					hide();
				} else {
					Toast.makeText(context, R.string.REQUIRE_SELECT_OPTION,
							Toast.LENGTH_SHORT).show();
					return;
				}
			}
		});
	}
	/**
	 * Creates a new spinner on each call and requests the rate address with both ids as strings;
	 * the result arrives in the anonymous handler below.
	 */
	private void startRateWebView(){
		cp = new CircleProgress(_context);
		cp.show();		
		LorrelinConnectionMananger.getInterviewRateAddress(candidateId+"", jobId+"", new GsonHttpResponseHandler<CandidateRateAddressVO>(CandidateRateAddressVO.class){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					HttpResponse<CandidateRateAddressVO> response) {
				super.onSuccess(statusCode, headers, response);
				// Closes the spinner only if it still exists and is visible.
				if(cp!=null&&cp.isShowing()){
					cp.dismiss();
				}
				Intent newIntent = new Intent(_context, CandidateRateActivity.class);
				// response.data holds the CandidateRateAddressVO parsed from the reply; its
				// rate_address becomes the rateAddress extra.
				newIntent.putExtra("rateAddress", response.data.rate_address);
				_context.startActivity(newIntent);
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, HttpResponse<CandidateRateAddressVO> response) {
				super.onFailure(statusCode, headers, throwable, response);
				if(cp!=null&&cp.isShowing()){
					cp.dismiss();
				}
				// No activity is opened on failure; the error response goes to the shared handler
				// instead.
				this.globalErrorHandler(response);
			} 
			
		});
	}

}
