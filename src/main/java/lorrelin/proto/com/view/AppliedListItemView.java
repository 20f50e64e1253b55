/*
 * Builds one list row for a Job: inflates its layout into itself, then fills the title, company
 * name, status label and apply time from the Job's fields, and can hide the row's line view.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AppliedListItemView extends LinearLayout {

	/**
	 * Keeps the line view visible by passing hideLine as false.
	 */
	public AppliedListItemView(Context context, Job job) {
		this(context, job, false);
	}

	public AppliedListItemView(Context context, Job job, boolean hideLine) {
		super(context);
		// attachToRoot is true, so the inflated views become children of this LinearLayout and the
		// findViewById calls below search them.
		LayoutInflater.from(context).inflate(R.layout.applied_list_item, this,
				true);

		TextView mName = (TextView) findViewById(R.id.name_tv);
		TextView mCompanyName = (TextView) findViewById(R.id.company_name_tv);
		TextView mStatusView = (TextView) findViewById(R.id.applied_status_tv);

		// Both the title and the company name switch on the same check: cn_ fields when
		// LorrelinUtils.systemLunarIsCh is true, plain fields otherwise.
		if (LorrelinUtils.systemLunarIsCh(context))
		{
			mName.setText(job.cn_title);
		} else {
			mName.setText(job.title);
		}

		if (LorrelinUtils.systemLunarIsCh(context))
		{
			mCompanyName.setText(job.company_cn_name);
		} else {
			mCompanyName.setText(job.company_name);
		}
		mStatusView.setText(job.status_display_name);
		TextView mDate = (TextView) findViewById(R.id.date_tv);
		mDate.setText(job.apply_time);
		if (hideLine) {
			findViewById(R.id.line).setVisibility(View.GONE);
		}
	}
}
