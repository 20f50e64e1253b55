/*
 * Lists jobs with checkboxes for choosing which jobs a candidate is copied to, keeping the choices
 * in a Boolean list parallel to the job list. Both the checkbox and the job title flip the flag at
 * the row's position, and callers read the result through getIsCopy.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CopyCandidateJobListAdapter extends BaseAdapter {

	private Context ctx;
	private List<Job> jobsList;
	/**
	 * One flag per job at the same index; setJobsArray must receive a list at least as long as the
	 * job list or binding throws.
	 */
	private List<Boolean> isCopy;

	public CopyCandidateJobListAdapter(Context context) {

		ctx = context;
		// Starts empty so getIsCopy returns a list even before setJobsArray runs.
		isCopy = new ArrayList<Boolean>();

	}

	public void setJobsArray(List<Job> jobs, List<Boolean> isCopy) {
		jobsList = jobs;
		this.isCopy = isCopy;
	}

	/**
	 * Returns the list the click handlers change in place, so the caller sees each toggle.
	 */
	public List<Boolean> getIsCopy() {
		return isCopy;
	}

	@Override
	public int getCount() {

		return (null == jobsList) ? 0 : jobsList.size();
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
	public View getView(final int index, View anotherV, ViewGroup parent) {
		Job job = jobsList.get(index);
		View result;
		ItemViewLayout itemlayout;
		if (null == anotherV) {

			LayoutInflater inflater = LayoutInflater.from(ctx);
			anotherV = inflater.inflate(R.layout.copy_candidate_list_item, null);
			itemlayout = new ItemViewLayout();
			itemlayout.checkItem = (CheckBox) anotherV.findViewById(R.id.check_item);
			itemlayout.textTv = (TextView) anotherV.findViewById(R.id.check_item_text);
			itemlayout.jobApplyNumber = (TextView) anotherV.findViewById(R.id.job_apply_number);
			anotherV.setTag(itemlayout);
		} else {
			itemlayout = (ItemViewLayout) anotherV.getTag();
		}
		result = anotherV;
		if (null != itemlayout) {

			itemlayout.jobApplyNumber.setText(job.jobApplyNumberStr);
			if (LorrelinUtils.systemLunarIsCh(ctx)){
				itemlayout.textTv.setText(job.cn_title);
			}else {
				itemlayout.textTv.setText(job.title);
			}

			// The flag list, not the recycled CheckBox, holds the state, so each bind restores the
			// box from it.
			itemlayout.checkItem.setChecked(isCopy.get(index));
			// The CheckBox toggles itself on a tap; this handler only keeps the flag in step by
			// removing and re-adding the inverted value at the same index.
			itemlayout.checkItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					boolean ic = isCopy.get(index);
					isCopy.remove(index);
					isCopy.add(index, !ic);

				}
			});
			final CheckBox checkItem = itemlayout.checkItem;
			// Tapping the title toggles the box by hand and flips the flag the same way, so both
			// stay in agreement.
			itemlayout.textTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					checkItem.setChecked(!checkItem.isChecked());
					boolean ic = isCopy.get(index);
					isCopy.remove(index);
					isCopy.add(index, !ic);

				}

			});

		}
		return result;
	}

	class ItemViewLayout {

		CheckBox checkItem;
		TextView textTv;
		TextView jobApplyNumber;

	}

}
