/*
 * Shows a resume's education entries, held as a JSONArray, as list rows with the school and major
 * names and the degree label, each with a delete button. Pressing delete stores the row index in
 * removeIndex, shows the progress circle and sends a DELETE for the entry's pk through
 * HttpEntrustHelper. deleteEducationHandler then receives the reply, rebuilds the array without
 * that index, closes open swipe items, refreshes the list and saves the new array to shared
 * preferences. removeIndex is the only link between the click and the reply, so it always holds
 * the row of the most recent press.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.resume.ResumeEducationActivity;
import lorrelin.proto.com.model.Major;
import lorrelin.proto.com.model.School;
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

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationListAdapter extends BaseAdapter{
	private Context _context;
	/**
	 * Replaced by the constructor argument; the empty array only covers the time before that
	 * assignment.
	 */
	private JSONArray dataArray = new JSONArray();
	private HttpEntrustHelper httpEntrust;
	private CircleProgress cp;
	protected int removeIndex;
	private List<School> schools;
	private List<Major> majors;

	public EducationListAdapter(Context ctx, JSONArray dataArray) {
		_context = ctx;
		httpEntrust = new HttpEntrustHelper(_context);
		cp = new CircleProgress(_context);
		this.dataArray = dataArray;
		// School and major metadata lists from the application-wide object store, used in getView
		// to turn the numeric tags into display text.
		schools = (List<School>) LorrelinApplication.getObject("KEY_META_SCHOOL");
		majors = (List<Major>) LorrelinApplication.getObject("KEY_META_MAJOR");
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View retView = convertView;
		// optJSONObject returns null when the element at this index is not a JSON object.
		final JSONObject jobject = dataArray.optJSONObject(position);
		Holder holder = null;

		// A new row is inflated only when the list has no view to reuse; the Holder saved in the
		// tag skips later findViewById calls.
		if (retView == null) {
			retView = LayoutInflater.from(_context).inflate(
					R.layout.resume_experience_list_item, null);
			holder = new Holder();
			holder.title = (TextView) retView
					.findViewById(R.id.title_text);
			holder.minor = (TextView) retView.findViewById(R.id.minor_text);
			holder.deleteBtn = (Button) retView.findViewById(R.id.delete_btn);
			retView.setTag(holder);
		} else
			holder = (Holder) retView.getTag();

		if (holder != null) {
			// A missing school_tag becomes -1, which is then passed to queryMetaTextOfId for
			// lookup.
			String cname = LorrelinUtils.queryMetaTextOfId(_context, schools, jobject.optInt("school_tag", -1));
			holder.title.setText(cname);
			String minor = LorrelinUtils.queryMetaTextOfId(_context, majors, jobject.optInt("major_tag", -1));
			String edut = LorrelinUtils.optJSONString(jobject, "degree_level");
			// The degree_level string is mapped to an index, which must fall inside the
			// educationTypes array it is used with.
			int eid = LorrelinUtils.getEducationType(_context, edut);
			String[] eduarrs = LorrelinUtils.educationTypes(_context);
			String edustr = eduarrs[eid];
			holder.minor.setText(edustr + " | " + minor);

			// The listener is set again on every bind so that position and jobject belong to the
			// row now shown, not to the row the view held before.
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeIndex = position;
					cp.show();
					// For pk 42 the request path is "candidate/delete-education/42/"; a missing pk
					// gives 0.
					httpEntrust.doDelete("candidate/delete-education/"
							+ jobject.optInt("pk") + "/", deleteEducationHandler);
				}
			});
		}

		return retView;
	}

	// what == 1: deleted on the server, what == 0: request failed
	private Handler deleteEducationHandler = new Handler() {
		public void handleMessage(Message msg) {
			cp.dismiss();
			if (msg.what == 1) {
				// Copies every element except removeIndex into a new array, e.g. length 3 with
				// removeIndex 1 keeps elements 0 and 2.
				JSONArray tmp = new JSONArray();
				for(int i=0;i<dataArray.length();i++){
					if(i != removeIndex)
						tmp.put(dataArray.optJSONObject(i));
				}
				dataArray = tmp;
				((ResumeEducationActivity) _context).listView.closeOpenedItems();
				notifyDataSetChanged();
				// Saves the array after removal, so the stored copy matches what the list shows.
				SharedPreferencesHelper.saveResumeEducation(_context,
						dataArray.toString());
			}else if (msg.what == 0) {
				// msg.obj may be null; the caught NullPointerException just means no toast
				// appears.
				try {
					Toast.makeText(_context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}
		}
	};

	class Holder {
		public TextView title;
		public TextView minor;
		public Button deleteBtn;
	}
}
