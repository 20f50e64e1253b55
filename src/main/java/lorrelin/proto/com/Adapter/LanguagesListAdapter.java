/*
 * Shows a resume's language entries from a JSON array, one row per entry with its language label,
 * its ability label and a delete button. Pressing delete stores the row index in removeIndex,
 * shows a progress indicator and sends an HTTP delete for the entry's "pk". deleteLanHandler then
 * receives the reply. On success it rebuilds the array without the stored index, closes the host
 * activity's opened list items, refreshes the rows and saves the remaining array to shared
 * preferences. The handler removes whichever index was pressed last.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.resume.LanguagesActivity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguagesListAdapter extends BaseAdapter {

	private JSONArray dataArray = new JSONArray();

	private Context _context;

	private HttpEntrustHelper httpEntrust;

	private CircleProgress cp;

	/**
	 * Written by a row's delete click and read by deleteLanHandler when the server reply arrives.
	 */
	protected int removeIndex;

	public LanguagesListAdapter(Context context, JSONArray dataArray) {
		this._context = context;
		httpEntrust = new HttpEntrustHelper(_context);
		cp = new CircleProgress(_context);
		this.dataArray = dataArray;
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
	public View getView(final int index, View view, ViewGroup parent) {
		// optJSONObject yields null when the slot is not a JSON object.
		final JSONObject object = dataArray.optJSONObject(index);
		Holder holder = null;
		if (view == null) {
			view = LayoutInflater.from(_context).inflate(
					R.layout.resume_experience_list_item, null);
			holder = new Holder();
			holder.title = (TextView) view.findViewById(R.id.title_text);
			holder.minor = (TextView) view.findViewById(R.id.minor_text);
			holder.deleteBtn = (Button) view.findViewById(R.id.delete_btn);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		if (holder != null) {

			// The stored "language" string is turned into an index into langsTypes. A negative
			// index skips setText, so a recycled row keeps the text it already had.
			int langTypeId = LorrelinUtils.getLangsType(_context, LorrelinUtils
					.optJSONString(object, "language"));
			if (langTypeId >= 0) {
				holder.title.setText(LorrelinUtils.langsTypes(_context)[langTypeId]);
			}
			int expertTypeId = LorrelinUtils.getLangAbilityType(_context, LorrelinUtils
					.optJSONString(object, "level"));
			if (expertTypeId >= 0) {
				holder.minor.setText(LorrelinUtils.langAbilityTypes(_context)[expertTypeId]);
			}
			
			// The listener is set again on every bind so that it captures this row's index and
			// JSON object, not those of the row the view showed before.
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					removeIndex = index;
					cp.show();
					httpEntrust.doDelete("candidate/delete-language/" + object.optInt("pk") + "/", deleteLanHandler);
				}
			});

		}
		return view;
	}

	class Holder {
		TextView title;
		TextView minor;
		Button deleteBtn;
	}
	
	/**
	 * A msg.what of 1 means the delete succeeded. A msg.what of 0 means it failed, with the error
	 * text expected in msg.obj.
	 */
	private Handler deleteLanHandler = new Handler() {

		public void handleMessage(Message msg) {
			cp.dismiss();
			if (msg.what == 1) {
				// Copies every entry except removeIndex. For example, a length-3 array with
				// removeIndex 1 keeps entries 0 and 2.
				JSONArray newArr = new JSONArray();
				for (int i = 0; i < dataArray.length(); i++) {
					if (i != removeIndex) {
						newArr.put(dataArray.optJSONObject(i));
					}
				}
				// The field is replaced before the cast below, which requires _context to be a
				// LanguagesActivity.
				dataArray = newArr;
				((LanguagesActivity)_context).listView.closeOpenedItems();
				notifyDataSetChanged();
				// Persists the shortened list so the stored copy matches what is displayed.
				SharedPreferencesHelper.saveLanguage(_context, dataArray.toString());
			} else if (msg.what == 0) {
				// A null msg.obj throws inside toString; the catch only logs it and shows no
				// toast.
				try {
					Toast.makeText(_context, msg.obj.toString(),
							Toast.LENGTH_SHORT).show();
				} catch (NullPointerException e) {
					e.printStackTrace();
				}
			}

		};
	};
}
