/*
 * Binds a list of favourited JobPackage items to job_result_listitem rows showing job title,
 * company, salary, favourite date, the city of the first location and an apply button. When
 * LorrelinUtils.systemLunarIsCh returns true, the cn_ title and name fields are shown instead of
 * the default ones. If the job can be applied for, the button gets the yellow style and its
 * original label and opens ResumePreviewActivity with isApply and the job id. Otherwise it turns
 * gray, shows the applied text and loses its listener. setJobsArray must be called before the list
 * asks for its count, because jobsList starts null.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.resume.ResumePreviewActivity;
import lorrelin.proto.com.model.City;
import lorrelin.proto.com.model.JobPackage;
import lorrelin.proto.com.utils.LorrelinUtils;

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

import java.util.List;

public class FavoritesJobListAdapter extends BaseAdapter {
	private List<JobPackage> jobsList;
	private Context ctx;
	/**
	 * When non-null, its entry for a position replaces whatever listener getView set on that row's
	 * button.
	 */
	private View.OnClickListener[] applyListener = null;
	private List<City> citys;

	public FavoritesJobListAdapter(Context ctx) {
		this.ctx = ctx;
		// City metadata used to turn a location's city id into a name.
		this.citys = (List<City>) LorrelinApplication.getObject("KEY_META_CITY");
	}

	/**
	 * Only stores the reference; it does not call notifyDataSetChanged.
	 */
	public void setJobsArray(List<JobPackage> array) {
		this.jobsList = array;
	}

	@Override
	public int getCount() {
		return jobsList.size();
	}

	@Override
	public Object getItem(int position) {
		return jobsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView = convertView;
		final JobPackage obj = jobsList.get(position);
		ItemViewLayout view;
		if (retView == null) {
			view = new ItemViewLayout();
			retView = LayoutInflater.from(ctx).inflate(
					R.layout.job_result_listitem, null);
			view.jobTv = (TextView) retView.findViewById(R.id.job_txt);
			view.cpnyTv = (TextView) retView.findViewById(R.id.compny_txt);
			view.adrTv = (TextView) retView.findViewById(R.id.adr_txt);
			view.mmoneyTv = (TextView) retView.findViewById(R.id.mmoney_txt);
			view.dateTv = (TextView) retView.findViewById(R.id.date_tv);
			view.askBtn = (Button) retView.findViewById(R.id.ask_btn);
			// The button's label from the layout is saved once at inflation, so a reused row that
			// was switched to the applied text can get its original label back.
			view.askText = view.askBtn.getText();
			retView.setTag(view);
		} else {
			view = (ItemViewLayout) retView.getTag();
		}

		if (view != null) {
			boolean isCn = LorrelinUtils.systemLunarIsCh(ctx);
			if (obj.job != null) {
				if (isCn)
					view.jobTv.setText(obj.job.cn_title);
				else
					view.jobTv.setText(obj.job.title);

				view.mmoneyTv.setText(obj.job.salary);
			}

			if (obj.company != null) {
				if (isCn)
					view.cpnyTv.setText(obj.company.cn_name);
				else
					view.cpnyTv.setText(obj.company.name);
			} else {
				// Cleared so that a reused row does not keep the previous job's company.
				view.cpnyTv.setText("");
			}
			
			view.dateTv.setText(obj.favorite_date);
			
			if (obj.locations != null && obj.locations.size() > 0) {
				// Only the first location's city is shown, even when a job has several.
				String adr = LorrelinUtils.queryMetaNameOfId(ctx, citys, obj.locations.get(0).city);
				view.adrTv.setText(adr);
			} else {
				view.adrTv.setText("");
			}

			// Both branches set the background, text colour, text and listener, so a reused row
			// never keeps the button state of an earlier job.
			if (obj.job != null && obj.job.can_apply) {
				view.askBtn.setBackgroundResource(R.drawable.yellow_borde_rounded);
				view.askBtn.setTextColor(Color.parseColor("#f1aa12"));
				view.askBtn.setText(view.askText);
				view.askBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ctx,
								ResumePreviewActivity.class);
						// ResumePreviewActivity receives isApply=true and the job id to start an
						// application.
						intent.putExtra("isApply", true);
						intent.putExtra("id", obj.job.id);
						ctx.startActivity(intent);
						((Activity) ctx).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}else{
				view.askBtn.setBackgroundResource(R.drawable.gray_borde_rounded);
				view.askBtn.setTextColor(ctx.getResources().getColor(R.color.gray));
				view.askBtn.setText(LorrelinUtils.getResString(ctx, R.string.TOOLBAR_APPLIED));
				view.askBtn.setOnClickListener(null);
			}
		}

		// Applied after the branch above, so a listener from this array overrides the one set
		// there.
		if (applyListener != null) {
			view.askBtn.setOnClickListener(applyListener[position]);
		}

		return retView;
	}

	class ItemViewLayout {
		TextView jobTv;
		TextView cpnyTv;
		TextView adrTv;
		TextView mmoneyTv;
		TextView dateTv;
		Button askBtn;
		CharSequence askText;
	}
}
