/*
 * Shows a dialog anchored to the bottom of the screen that lists duplicate applications, with one
 * inflated row per DuplicateFitness entry showing name, apply time, email and a phone number. The
 * constructor stores the list and the two ids, then initView builds all rows once. Tapping a row
 * closes the dialog and opens CandidatesResumeLookActivity for that row's candidate, passing the
 * stored company and job ids.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.hr.CandidatesResumeLookActivity;
import lorrelin.proto.com.model.DuplicateFitness;
import lorrelin.proto.com.utils.StrUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class DuplicateApplicationView extends Dialog{
	
	private LinearLayout duplicateApplicationLayout;
	private Context context;
	private List<DuplicateFitness> duplicateFitness;
	private int companyId;
	private int jobId;
	/**
	 * Phone values equal to this, ignoring case, are treated the same as an empty value.
	 */
	private static final String NONE = "none";
	
	public DuplicateApplicationView(final Context context, List<DuplicateFitness> duplicateFitness, int companyId, int jobId) {
		super(context,R.style.commonDialog);
		setContentView(R.layout.duplicate_application_view);
        getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        this.context = context;
        this.duplicateFitness = duplicateFitness;
        this.companyId = companyId;
        this.jobId = jobId;
        // Must be found before initView runs, because initView adds every row into this layout.
        duplicateApplicationLayout = (LinearLayout) findViewById(R.id.duplicate_application_layout);
        initView();
	}
	
	private void initView() {
		// Clearing first keeps rows from doubling if the list is ever built again.
		duplicateApplicationLayout.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		int index = 0;
		for (final DuplicateFitness item : duplicateFitness) {
			// Passing the parent with attachToRoot false gives the row the parent's layout params,
			// while addView below does the actual attaching.
			View view = inflater.inflate(R.layout.duplicate_application_sub_view, duplicateApplicationLayout, false);
			TextView candidateName = (TextView) view.findViewById(R.id.candidate_name);
			candidateName.setText(item.other_name);
			TextView dateOfApply = (TextView) view.findViewById(R.id.apply_date);
			dateOfApply.setText(item.apply_time);
			TextView emailAddress = (TextView) view.findViewById(R.id.email_address);
			emailAddress.setText(item.email);
			TextView phoneNumber = (TextView) view.findViewById(R.id.phone_number);
			// mobile is used unless it is empty or "none". Otherwise second_phone is tested the
			// same way. If both fail, the field keeps whatever text the layout gives it.
			if (!(StrUtils.isEmpty(item.mobile) || NONE.equalsIgnoreCase(item.mobile))) {
				phoneNumber.setText(item.mobile);
			} else if (!(StrUtils.isEmpty(item.second_phone) || NONE.equalsIgnoreCase(item.second_phone))) {
				phoneNumber.setText(item.second_phone);
			}
			// Odd indexes (the second, fourth and later rows) get the tinted background, so the
			// rows alternate.
			if (index % 2 != 0) {
				view.setBackgroundColor(context.getResources().getColor(R.color.color_duplicate_application_background));
			}
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog is dismissed before the new screen starts.
					DuplicateApplicationView.this.dismiss();
					// context must be an Activity, because the cast after startActivity throws
					// otherwise.
					Intent intent = new Intent(context, CandidatesResumeLookActivity.class);
					intent.putExtra("id", item.candidate_id);
					intent.putExtra("company_id", companyId);
					intent.putExtra("job_id", jobId);
					intent.putExtra("isResumeOfCandidate", true);
					intent.putExtra("SHOW_CANDIDATE_RIGHT_BAR", true);
					getContext().startActivity(intent);
					((Activity)context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			duplicateApplicationLayout.addView(view);
			index ++;
		}
	}
}
