/*
 * Shows jobs as checkable rows with a localized title and the city of the job's first location.
 * Alongside the jobs it keeps a list of Boolean invite flags that callers read back through
 * getIsInvites. The constructor builds a city-id-to-name map from the metadata cached in the
 * application under "KEY_META_CITY". setJobsArray must receive a flag list aligned by index with
 * the job list and at least as long, because getView reads isInvites.get(index). Tapping the check
 * box flips that row's flag, and tapping the label forwards a click to the check box.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.Location;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InviteJobListAdapter extends BaseAdapter {
	private Context ctx;
	private List<Job> jobsList;
	/**
	 * Parallel to jobsList: entry i holds whether job i is checked.
	 */
	private List<Boolean> isInvites;
	private HashMap<Integer, String> citiesMap;
	
	public InviteJobListAdapter(Context context) {
		super();
		ctx = context;
		// Starts as an empty list, so getIsInvites returns a non-null list even before
		// setJobsArray is called.
		isInvites = new ArrayList<Boolean>();
		citiesMap = LorrelinUtils.metaJsonArrayToMapSingle(context, (List) LorrelinApplication.getObject("KEY_META_CITY"));
	}

	/**
	 * Both lists are kept by reference, so toggles also show up in the list the caller passed in.
	 */
	public void setJobsArray(List<Job> jobs, List<Boolean> isCheck) {
		jobsList = jobs;
		isInvites = isCheck;
	}
	
	public List<Boolean> getIsInvites() {
		return isInvites;
	}
	
	class ItemViewLayout {
		TextView textTv, addressTv;
		CheckBox checkItem;
	}

	@Override
	public int getCount() {
		return jobsList == null ? 0 : jobsList.size();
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
	public View getView(final int index, View convertView, ViewGroup parent) {
		Job info = jobsList.get(index);
		ItemViewLayout ViewLayout;
		if (convertView == null) {
			convertView = LayoutInflater.from(ctx).inflate(
					R.layout.invite_list_item, null);
			ViewLayout = new ItemViewLayout();
			ViewLayout.addressTv = (TextView) convertView.findViewById(R.id.address);
			ViewLayout.checkItem = (CheckBox) convertView
					.findViewById(R.id.check_item);
			ViewLayout.textTv = (TextView) convertView
					.findViewById(R.id.check_item_text);
			convertView.setTag(ViewLayout);
		} else {
			ViewLayout = (ItemViewLayout) convertView.getTag();
		}
		if (ViewLayout != null) {
			// Shows cn_title when LorrelinUtils.systemLunarIsCh reports true, else title.
			boolean country = LorrelinUtils.systemLunarIsCh(ctx);
			if (country) {
				ViewLayout.textTv.setText(info.cn_title);
			} else {
				ViewLayout.textTv.setText(info.title);
			}
			// Re-applied on every bind because a recycled check box still shows the previous row's
			// state.
			ViewLayout.checkItem.setChecked(isInvites.get(index));
			// A new listener is attached on each bind so that it captures the current index rather
			// than the one the recycled row was first built for.
			ViewLayout.checkItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					boolean flag = isInvites.get(index);
					// Removing and re-inserting at the same index leaves the list size unchanged,
					// and only entry index flips.
					isInvites.remove(index);
					isInvites.add(index, !flag);
				}
			});
			final CheckBox checkItem = ViewLayout.checkItem;
			// tapping the label toggles the check box
			ViewLayout.textTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					checkItem.performClick();
				}
			});
			List<Location> locations = info.locations;
			if (locations != null && locations.size() > 0) {
				// Only the first location's city is shown.
				int city = locations.get(0).city;
				String ct_name = citiesMap.get(city);
				// A missing or empty name hides the field with INVISIBLE, so the row keeps its
				// layout space.
				if (ct_name == null || ct_name.equals("")) {
					ViewLayout.addressTv.setVisibility(View.INVISIBLE);
				}else {
					ViewLayout.addressTv.setVisibility(View.VISIBLE);
					ViewLayout.addressTv.setText(citiesMap.get(city));
				}
			} else {
				// With no locations the text is only cleared; visibility is left as the recycled
				// row had it.
				ViewLayout.addressTv.setText("");
			}
		}

		return convertView;
	}
}
