/*
 * Fills job search result rows with the localized job and company names, compensation, a relative
 * age built from created_time, the city of the first location, and an apply button. The city list
 * comes from the application cache under "KEY_META_CITY". The button's look and action depend on
 * info.applied. For a job not yet applied to, a logged-in user is taken to ResumePreviewActivity
 * for a result. Anyone else gets a not-signed-in dialog whose button opens LoginActivity. ctx must
 * be an Activity, because both paths cast it to start activities and set transitions.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.LoginActivity;
import lorrelin.proto.com.activity.resume.ResumePreviewActivity;
import lorrelin.proto.com.model.City;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.view.CommonDialogView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class JobListAdapter extends BaseAdapter {
	private Context ctx;
	private List<Job> jobsList;

	public JobListAdapter(Context context) {
		super();
		ctx = context;
		// Cast unchecked to List<City>; the entries must be City objects for queryMetaNameOfId.
		citys = (List<City>)LorrelinApplication.getObject("KEY_META_CITY");
	}

	private List<City> citys;
	public void setJobsArray(List<Job> jobs) {
		jobsList = jobs;
	}

	class ItemViewLayout {
		TextView jobTv;
		TextView cpnyTv;
		TextView adrTv;
		TextView mmoneyTv;
		TextView dateTv;
		Button askBtn;
	}

	@Override
	public int getCount() {
		// No null check, so setJobsArray must be called before the list view asks for the count.
		return jobsList.size();
	}

	@Override
	public Object getItem(int index) {
		return jobsList.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		final Job info = jobsList.get(index);
		ItemViewLayout ViewLayout;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.job_result_listitem, null);
			ViewLayout = new ItemViewLayout();
			ViewLayout.jobTv = (TextView) convertView.findViewById(R.id.job_txt);
			ViewLayout.cpnyTv = (TextView) convertView
					.findViewById(R.id.compny_txt);
			ViewLayout.adrTv = (TextView) convertView.findViewById(R.id.adr_txt);
			ViewLayout.mmoneyTv = (TextView) convertView.findViewById(R.id.mmoney_txt);
			ViewLayout.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			
			ViewLayout.askBtn = (Button) convertView.findViewById(R.id.ask_btn);
			convertView.setTag(ViewLayout);
		} else {
			ViewLayout = (ItemViewLayout) convertView.getTag();
		}
		if (ViewLayout != null) {
			boolean country = LorrelinUtils.systemLunarIsCh(ctx);
			if (country) {
				ViewLayout.jobTv.setText(info.cn_title);
			} else {
				ViewLayout.jobTv.setText(info.title);
			}
			// Without a company, the company name and the compensation are both cleared, even
			// though compensation belongs to the job.
			if (info.company != null) {
				if (country) {
					ViewLayout.cpnyTv.setText(info.company.cn_name);
				} else {
					ViewLayout.cpnyTv.setText(info.company.name);
				}
				ViewLayout.mmoneyTv.setText(LorrelinUtils
						.getCompensitionValue(info.compensation));
			} else {
				ViewLayout.cpnyTv.setText("");
				ViewLayout.mmoneyTv.setText("");
			}
			// timestamp with date and time separated by 'T'
			String timeCreated = info.created_time;
			// A value without 'T' is shown exactly as received.
			if(timeCreated.contains("T")){
				String[] c = timeCreated.split("T");
				// Keeps the date part and cuts the time to its first eight characters, so
				// "10:30:45.123Z" becomes "10:30:45", which fits the yyyy-MM-dd HH:mm:ss pattern
				// below. Fewer than eight characters after 'T' throw
				// StringIndexOutOfBoundsException.
				timeCreated = c[0] + " " + c[1].substring(0, 8);
				SimpleDateFormat sd1=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					Date d1 = sd1.parse(timeCreated);
					// Replaces the text with LorrelinUtils.twoDateDistance between the parsed time
					// and the device's current time. The parse uses the device's default time
					// zone.
					timeCreated = LorrelinUtils.twoDateDistance(ctx, d1, new Date(System.currentTimeMillis()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			ViewLayout.dateTv.setText(timeCreated);
			List<Location> locations = info.locations;
			if (locations != null && locations.size() > 0) {
				// Looks up the name of the first location's city id in the cached city list.
				String ct_name = LorrelinUtils.queryMetaNameOfId(ctx, citys, locations.get(0).city);
				ViewLayout.adrTv.setText(ct_name);
			} else {
				ViewLayout.adrTv.setText("");
			}
			if (info.applied) {
				ViewLayout.askBtn
						.setBackgroundResource(R.drawable.gray_borde_rounded);
				ViewLayout.askBtn.setTextColor(ctx.getResources().getColor(
						R.color.gray));
				ViewLayout.askBtn.setText(LorrelinUtils.getResString(ctx,  R.string.TOOLBAR_APPLIED));
				// Clears any apply listener the recycled button kept from a row that had not been
				// applied to.
				ViewLayout.askBtn.setOnClickListener(null);
			} else {
				ViewLayout.askBtn
						.setBackgroundResource(R.drawable.yellow_borde_rounded);
				ViewLayout.askBtn.setTextColor(Color.parseColor("#f1aa12"));
				ViewLayout.askBtn.setText(LorrelinUtils.getResString(ctx,  R.string.TOOLBAR_APPLY));
				// A new listener on each bind captures this row's info and index.
				ViewLayout.askBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						if (LorrelinUtils.isLogin(ctx)) {
							Intent intent = new Intent(ctx, ResumePreviewActivity.class);
							intent.putExtra("isApply", true);
							intent.putExtra("id", info.id);
							// Passes the row position, with the job id, to ResumePreviewActivity,
							// which is started with request code 1.
							intent.putExtra("applyIndex", index);
							
							((Activity) ctx).startActivityForResult(intent, 1);
							((Activity) ctx).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						} else {
							// Kept in the field so the inner button listener can reach it and
							// dismiss it after opening LoginActivity.
							loginDialog = new CommonDialogView(ctx, "",
									ctx.getResources().getString(
											R.string.NOT_SIGNED_IN),
											new View.OnClickListener() {
												@Override
												public void onClick(View dialogView) {
													Intent intent = new Intent(ctx,
															LoginActivity.class);
													intent.putExtra("from_common", true);
													ctx.startActivity(intent);
													((Activity) ctx).overridePendingTransition(
															R.anim.push_left_in,
															R.anim.push_left_out);
													loginDialog.dismiss();
												}
											});
							loginDialog.show();
						}
					}
				});
			}
		}

		return convertView;
	}
	/**
	 * The most recently created not-signed-in dialog; each click that is not logged in replaces
	 * it.
	 */
	protected CommonDialogView loginDialog;
}
