/*
 * Binds a list of Job objects to list rows, one row per job, and opens the job's detail screen
 * when its title is tapped. The caller supplies the jobs through setJobsArray. getView then fills
 * a cached view holder with the title in the language chosen by LorrelinUtils.systemLunarIsCh, the
 * applicant count and its singular or plural unit, an unreviewed badge, the creation date, the
 * first location's city name and an expired or active style. City metadata is read once in the
 * constructor from LorrelinApplication under "KEY_META_CITY" and is used to turn city ids into
 * names.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.hr.JobViewActivity;
import lorrelin.proto.com.model.City;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.view.CircleTextView;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HrJobListAdapter extends BaseAdapter{

	private Context ctx;
	private List<Job> jobsList;
	/**
	 * City metadata fetched once at construction; every row's first location city id is looked up
	 * in it.
	 */
	private List<City> citys;

	/**
	 * View holder stored in each row's tag, so a recycled row reuses its lookups instead of
	 * calling findViewById again.
	 */
	class ItemViewLayout{
		TextView jobTv;
		TextView adrTv;
		TextView numTv;
		TextView dateTv;
		TextView unitTv;
		CircleTextView unreviewedCTv;
		ImageView right_arrows;
	}
	public HrJobListAdapter(Context context){
		this.ctx = context;
		citys = (List<City>) LorrelinApplication.getObject("KEY_META_CITY");
	}

	/**
	 * Only swaps the reference; the caller should call notifyDataSetChanged afterwards for the
	 * list to redraw.
	 */
	public void setJobsArray(List<Job> jobsList){
		this.jobsList = jobsList;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested before setJobsArray is called.
		return jobsList == null ? 0 : jobsList.size();
	}
	@Override
	public Object getItem(int index) {
		return jobsList.get(index);
	}
	@Override
	public long getItemId(int index) {
		return index;
	}
	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int index, View convertView, ViewGroup par) {
		ItemViewLayout layout = null;
		
		final Job object = (Job) jobsList.get(index);
		if(convertView == null){
			convertView = LayoutInflater.from(ctx).inflate(R.layout.hr_job_listitem,null);
			
			layout = new ItemViewLayout();
			layout.jobTv = (TextView) convertView.findViewById(R.id.job_txt);
			layout.adrTv = (TextView) convertView.findViewById(R.id.adr_txt);
			layout.numTv = (TextView) convertView.findViewById(R.id.number_txt);
			layout.dateTv = (TextView) convertView.findViewById(R.id.date_txt);
			layout.unitTv = (TextView) convertView.findViewById(R.id.applied_unit);
			layout.unreviewedCTv = (CircleTextView) convertView.findViewById(R.id.unreviewed_num);
			layout.right_arrows = (ImageView) convertView.findViewById(R.id.right_arrows);
			convertView.setTag(layout);
		}else{
			layout = (ItemViewLayout) convertView.getTag();
		}
		
		// The holder is null only when a recycled view carries no tag; such a view is returned
		// unbound.
		if(layout != null){
			if (LorrelinUtils.systemLunarIsCh(ctx)) {
				layout.jobTv.setText(object.cn_title);
			}else {
				layout.jobTv.setText(object.title);
			}
			
			// Rebound on every bind so a recycled row opens the job it now shows; the cast below
			// requires ctx to be an Activity.
			layout.jobTv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ctx, JobViewActivity.class);
					intent.putExtra("job_id",object.id);
					ctx.startActivity(intent);
					((Activity) ctx).overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				}
			});
			
			layout.numTv.setText(""+object.apply_num);
			//unreviewed resume number
			
			layout.unreviewedCTv.setText("" + object.unreviewed_num);
			// Counts 1 to 99 show as is, larger ones are capped, e.g. 150 shows "99+"; zero or
			// less hides the badge with INVISIBLE, so its space stays reserved.
			if(object.unreviewed_num > 0){
				if(object.unreviewed_num > 99){
					layout.unreviewedCTv.setText("99+");
				}
				layout.unreviewedCTv.setVisibility(View.VISIBLE);
			}else{
				layout.unreviewedCTv.setVisibility(View.INVISIBLE);
			}
			
			// A timestamp with a 'T' separator is cut to the part before it; a value without 'T'
			// is shown unchanged. created_time must not be null.
			String dateStr = object.created_time;
			if (dateStr.contains("T")) {
				//keep only the date part
				dateStr = dateStr.split("T")[0];
			}
			// If expire_date cannot be parsed, expired stays false and the row is drawn as active.
			// Otherwise the row counts as expired once more than 24 hours have passed since
			// midnight at the start of expire_date, in the default time zone. For example, at
			// 23:00 on the expire day the gap is 23 hours, so the row is still active; half an
			// hour after the next midnight the gap is 24.5 hours, so it is expired.
			boolean expired = false;
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date expired_date = sdf.parse(object.expire_date);
				expired = (new Date(System.currentTimeMillis()).getTime() - expired_date.getTime()) > 1000 * 60 * 60 * 24;
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// Both branches set the color and the icon, so a recycled row never keeps the previous
			// job's style.
			if (expired) {
				layout.jobTv.setTextColor(ctx.getResources().getColor(R.color.gray));//设置颜色
				layout.right_arrows.setBackgroundResource(R.drawable.icon_intro);
			} else {
				layout.jobTv.setTextColor(ctx.getResources().getColor(R.color.oranges));//设置颜色
				layout.right_arrows.setBackgroundResource(R.drawable.icon_arrow_right);
			}
			layout.dateTv.setText(dateStr);
			
			List<Location> locations = object.locations;
			
			// Only the first location's city is shown; no locations clears the text left by a
			// recycled row.
			if(locations!=null && locations.size()>0){
				String city = LorrelinUtils.queryMetaNameOfId(ctx, citys, locations.get(0).city);
				layout.adrTv.setText(city);
			}else{
				layout.adrTv.setText("");
			}
			// The singular unit is used only for exactly one applicant; zero and larger counts use
			// the plural string.
			if(object.apply_num==1){
				layout.unitTv.setText(R.string.APPLIED_COUNT_SINGLE);
			}else{
				layout.unitTv.setText(R.string.APPLIED_COUNT);
			}
		}
		
		return convertView;
	}

}
