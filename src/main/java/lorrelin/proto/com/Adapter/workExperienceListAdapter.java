/*
 * Lists a candidate's work experiences held in a JSONArray, showing each row's company name plus a
 * line with job title, date range and city name. The delete button records the row index, shows a
 * progress indicator and sends a DELETE request whose reply goes to deleteWorkHandler. On success
 * the handler rebuilds the array without that index, closes swiped rows in WorkExperienceActivity,
 * refreshes the list and saves the remaining entries to shared preferences; on failure it shows
 * the reply text as a toast.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.resume.WorkExperienceActivity;
import lorrelin.proto.com.model.City;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.HttpEntrustHelper;
import lorrelin.proto.com.utils.SharedPreferencesHelper;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class workExperienceListAdapter extends BaseAdapter {
	private Context _context;
	private SimpleDateFormat dateFormat;

	private HttpEntrustHelper httpEntrust;
	private CircleProgress cp;

	private JSONArray dataArray = new JSONArray();
	private List<City> citys;

	public workExperienceListAdapter(Context context, JSONArray dataArray) {
		_context = context;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		httpEntrust = new HttpEntrustHelper(_context);
		cp = new CircleProgress(_context);
		this.dataArray = dataArray;
		// City metadata from the application-wide object store, used to turn job_city ids into
		// names.
		citys = (List<City>) LorrelinApplication.getObject("KEY_META_CITY");
	}


	@Override
	public int getCount() {
		return dataArray.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			return dataArray.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class Holder {
		TextView title;
		TextView minor;
		Button deleteBtn;
	}

	/**
	 * Index of the row whose delete was last requested; the handler drops that index when the
	 * reply arrives.
	 */
	protected int removeIndex;

	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {

		final JSONObject data = dataArray.optJSONObject(index);

		Holder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(_context).inflate(R.layout.resume_experience_list_item, null);

			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.title_text);
			holder.minor = (TextView) convertView.findViewById(R.id.minor_text);
			holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		if (holder != null) {
			holder.title.setText(LorrelinUtils.optJSONString(data, "company_name"));
			// A missing job_city becomes -1 before the name lookup.
			String city = LorrelinUtils.queryMetaNameOfId(_context, citys, data.optInt("job_city", -1));
			// An empty end_date is shown as the localized NOW text, giving "start~NOW".
			String date = LorrelinUtils.optJSONString(data, "start_date") + "~" +
					(LorrelinUtils.optJSONString(data, "end_date").equals("") ? _context.getResources().getString(R.string.NOW) : LorrelinUtils.optJSONString(data, "end_date"));
			holder.minor.setText(LorrelinUtils.optJSONString(data, "job_title") + "        " + date + "    " + city);

			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeIndex = index;
					cp.show();
					// The record's pk goes into the path; optInt yields 0 if pk is absent.
					httpEntrust.doDelete("candidate/delete-work-experience/"
							+ data.optInt("pk") + "/", deleteWorkHandler);
				}
			});

		}


		return convertView;
	}

	/**
	 * Receives the delete reply: what 1 is success, what 0 is failure with the message in obj, and
	 * any other value only dismisses the progress indicator.
	 */
	private Handler deleteWorkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			cp.dismiss();
			if (msg.what == 1) { // 成功
				// Copies every entry except removeIndex into a new array, e.g. with length 3 and
				// removeIndex 1, entries 0 and 2 are kept.
				JSONArray temp = new JSONArray();
				for (int i = 0; i < dataArray.length(); i++) {
					if (i != removeIndex) {
						temp.put(dataArray.optJSONObject(i));
					}
				}
				dataArray = temp;
				((WorkExperienceActivity) _context).listView.closeOpenedItems();
				workExperienceListAdapter.this.notifyDataSetChanged();

				// Saves the remaining entries as a JSON string so the stored copy matches the list
				// on screen.
				SharedPreferencesHelper.saveWorkExperience(_context, dataArray.toString());
			} else if (msg.what == 0) {
				try {
					// A null obj throws here; the catch only logs it, and no toast is shown.
					Toast.makeText(_context,msg.obj.toString(),Toast.LENGTH_SHORT).show();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	};
}
