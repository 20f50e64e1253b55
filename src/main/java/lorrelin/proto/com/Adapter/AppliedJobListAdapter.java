/*
 * Binds the jobs the user has applied to, showing title, recent applicant count, company, review
 * status, a short apply date and the first location's city. Titles and names are shown in Chinese
 * or English, as LorrelinUtils.systemLunarIsCh decides for each bind. City ids are resolved
 * against city metadata taken from the application store once, at construction. setJobsArray only
 * swaps the list reference, so it must be called before the list asks for getCount, and the caller
 * has to trigger any redraw.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.model.City;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.JobPackage;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.List;

public class AppliedJobListAdapter extends BaseAdapter {

	private List<JobPackage> jobsList;

	private Context ctx;
	private List<City> citys;

	class ItemViewLayout {

		TextView jobTv;
		TextView appliedNumTv;
		TextView cpnyTv;
		TextView adrTv;
		TextView dateTv;
		TextView statusTv;
		Button askBtn;

	}

	/**
	 * Does not call notifyDataSetChanged.
	 */
	public void setJobsArray(List<JobPackage> array) {
		this.jobsList = array;
	}

	public AppliedJobListAdapter(Context mCtx) {
		this.ctx = mCtx;
		// Read once here and passed to queryMetaNameOfId on every bind.
		citys = (List<City>) LorrelinApplication.getObject("KEY_META_CITY");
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
		ItemViewLayout itemView;
		JobPackage jp = jobsList.get(position);
		if (convertView == null) {
			// askBtn is never looked up, so it stays null in every holder.
			convertView = LayoutInflater.from(ctx).inflate(R.layout.applied_job_listitem, null);
			itemView = new ItemViewLayout();
			itemView.jobTv = (TextView) convertView.findViewById(R.id.job_txt);
			itemView.cpnyTv = (TextView) convertView.findViewById(R.id.compny_txt);
			itemView.adrTv = (TextView) convertView.findViewById(R.id.adr_txt);
			itemView.dateTv = (TextView) convertView.findViewById(R.id.date_tv);
			itemView.appliedNumTv = (TextView) convertView.findViewById(R.id.applied_num);
			itemView.statusTv = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(itemView);
		} else {
			itemView = (ItemViewLayout) convertView.getTag();
		}

		if (itemView != null) {
			boolean isCh = LorrelinUtils.systemLunarIsCh(ctx);
			JobPackage item = jobsList.get(position);
			if (item != null) {
				String title = isCh ? item.job.cn_title : item.job.title;
				itemView.jobTv.setText(title);
				itemView.appliedNumTv.setText(item.job.last_ten_days_applied_number);
			}
			Company company = jobsList.get(position).company;
			if (company != null) {
				String name = isCh ? company.cn_name : company.name;
				itemView.cpnyTv.setText(name);
			} else {
				// Cleared so a recycled row does not keep the previous row's company.
				itemView.cpnyTv.setText("");
			}
			// Only the exact value "New" counts as received; any other status shows as reviewed.
			String status = jp.status.equals("New") ? (isCh ? "已收到" : "Recieved") : (isCh ? "已查看" : "Reviewed");
			itemView.statusTv.setText(status);
			String temp = jp.apply_time;
			String date = temp;
			// Shorten the apply time to MM/dd
			if (temp.length() >= 10) {
				// Expects a yyyy-MM-dd prefix: characters 5–6 are the month and 8–9 the day.
				// Strings shorter than 10 characters are shown unchanged.
				String month = temp.substring(5, 7);
				String day = temp.substring(8, 10);
				date = month + "/" + day;
			}
			
			itemView.dateTv.setText(date);
			// Only the first location is shown; a null or empty list clears the text for recycled
			// rows.
			if (jp.locations != null && jp.locations.size() > 0) {
				String m = LorrelinUtils.queryMetaNameOfId(ctx, citys, jp.locations.get(0).city);
				itemView.adrTv.setText(m);
			} else {
				itemView.adrTv.setText("");
			}
		}

		return convertView;
	}

}
