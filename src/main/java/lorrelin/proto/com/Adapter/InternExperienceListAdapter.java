/*
 * Shows intern-experience entries held in a JSONArray and deletes them through a server request.
 * Each row shows the company name and a line with the job title, a start-to-end date range and the
 * city name. The delete button records the row index, shows the shared progress indicator and
 * sends a DELETE with the entry's pk, with deleteWorkHandler as the reply target. On a reply with
 * what 1, the handler rebuilds the array without the recorded index, closes open swipe items in
 * InternExperienceActivity, refreshes the list and saves the array to shared preferences. On a
 * reply with what 0 it shows msg.obj as a toast.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.resume.InternExperienceActivity;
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

/**
 * Intern Experience List Adapter
 *
 */
public class InternExperienceListAdapter extends BaseAdapter {
	
	private Context _context;
	private List<City> citys;
	/**
	 * The constructor replaces this empty array with the caller's array, and getCount calls
	 * length() on it, so the array passed in must not be null.
	 */
	private JSONArray dataArray = new JSONArray();
	private SimpleDateFormat dateFormat ;
	private HttpEntrustHelper httpEntrust;
	/**
	 * A single progress indicator is shared by all rows; it is shown on a delete tap and dismissed
	 * when the handler gets any reply.
	 */
	private CircleProgress cp;
	
	public InternExperienceListAdapter(Context context,JSONArray data){
		_context = context;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		httpEntrust = new HttpEntrustHelper(_context);
		cp = new CircleProgress(_context);
		dataArray = data;
		citys = (List<City>) LorrelinApplication.getObject("KEY_META_CITY");
	}
	
	class Holder{
		TextView title;
		TextView minor;
		Button deleteBtn;
	}
	
	@Override
	public int getCount() {
		return dataArray.length();
	}

	@Override
	public Object getItem(int index) {
		try {
			// An out-of-range index raises JSONException, which is caught here, so the method
			// returns null instead.
			return dataArray.get(index);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	/**
	 * Index of the row whose delete is pending. Only one index is held, so the handler removes
	 * whichever index was stored last.
	 */
	protected int removeIndex;
	@Override
	public View getView(final int index, View convertView, ViewGroup parent) {
		Holder holder = null;
		final JSONObject object = dataArray.optJSONObject(index);
		if(convertView == null){
			convertView = LayoutInflater.from(_context).inflate(R.layout.resume_experience_list_item,null);
			holder = new Holder();
			
			holder.title = (TextView) convertView.findViewById(R.id.title_text);
			holder.minor = (TextView) convertView.findViewById(R.id.minor_text);
			holder.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		if(holder != null){
			holder.title.setText(LorrelinUtils.optJSONString(object, "company_name"));
			
			// A missing job_city becomes -1 before the id is looked up in the city metadata.
			int job_city_id = object.optInt("job_city", -1);
			String cityNameStr = LorrelinUtils.queryMetaNameOfId(_context,citys,job_city_id);
			
			// An empty end_date is replaced by the NOW string, e.g. start S with no end gives "S~"
			// followed by that text.
			String dateStr = LorrelinUtils.optJSONString(object, "start_date") + "~"
			+ (LorrelinUtils.optJSONString(object, "end_date").equals("") ? _context.getResources().getString(R.string.NOW) : LorrelinUtils.optJSONString(object, "end_date"));

			holder.minor.setText(LorrelinUtils.optJSONString(object, "job_title") + "        "
			+ dateStr + "    " + cityNameStr
			);
			
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					removeIndex = index;
					cp.show();
					// The entry's pk is put into the request path; optInt yields 0 when pk is
					// missing.
					httpEntrust.doDelete("candidate/delete-intern-experience/" + object.optInt("pk") + "/", deleteWorkHandler);
				}
			});
		}
		
		return convertView;
	}
	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the adapter, and handleMessage runs on that thread.
	 */
	private Handler deleteWorkHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			cp.dismiss();
			if(msg.what == 1){
				
				// Copies every entry except removeIndex into a fresh array, so the rows after it
				// shift down one position.
				JSONArray newArray = new JSONArray();
				for (int j =0; j < dataArray.length(); j++) {
					if(j == removeIndex){
						continue;
					} else {
						newArray.put(dataArray.optJSONObject(j));
					}
				}
				dataArray = newArray;
				
				((InternExperienceActivity)(_context)).listView.closeOpenedItems();
				InternExperienceListAdapter.this.notifyDataSetChanged();

				// Stores the shortened array so the saved copy matches what the list now shows.
				SharedPreferencesHelper.saveInternExperience(_context, dataArray.toString());
			} else if(msg.what == 0){
				try{
					// A null msg.obj throws NullPointerException here, which is caught, so no
					// toast appears.
					Toast.makeText(_context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}catch(NullPointerException e){
					e.printStackTrace();
				}
			}
		}
	};
	
}
