/*
 * Shows notes, each row with the sender name, content and creation time. The content comes from
 * the Chinese or the default text field, chosen by LorrelinUtils.systemLunarIsCh. A timestamp
 * containing "T" is shortened to a date plus hours and minutes. setDataArray does not refresh, so
 * the caller must call notifyDataSetChanged afterwards.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Note;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class NoteListAdapter extends BaseAdapter {

	private List<Note> dataArray = new ArrayList<Note>();
	private Context _context;

	public NoteListAdapter(Context context) {
		this._context = context;
	}
	
	/**
	 * The list is only swapped here. The rows stay stale until notifyDataSetChanged is called.
	 */
	public void setDataArray(List<Note> array){
		this.dataArray = array;
	}

	@Override
	public int getCount() {
		// getCount guards against null, but getItem and getView still index dataArray directly.
		return dataArray == null ? 0: dataArray.size() ;
	}

	@Override
	public Object getItem(int position) {
		return dataArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		Note note = dataArray.get(position);
		Holder holder = null;
		if (view == null) {
			view = LayoutInflater.from(_context).inflate(R.layout.note_list_item, null);
			holder = new Holder();
			holder.fromTv = (TextView) view.findViewById(R.id.from_tv);
			holder.contentTv = (TextView) view.findViewById(R.id.content_tv);
			holder.timeTv = (TextView) view.findViewById(R.id.create_time);
			view.setTag(holder);
		} else {
			holder = (Holder) view.getTag();
		}
		if (holder != null) {
			
			holder.fromTv.setText(note.from_name);
			// The language check is done on every bind, so it follows the current system setting.
			if (LorrelinUtils.systemLunarIsCh(_context)) {
				holder.contentTv.setText(note.cn_content);
			} else {
				holder.contentTv.setText(note.content);
			}
			String time = note.created_time;
			// A value shaped like YYYY-MM-DDThh:mm:ss becomes "YYYY-MM-DD hh:mm". The first five
			// characters after the "T" are kept, so at least five must be present.
			if(time.contains("T")){
				String[] per = time.split("T");
				time = per[0] + " " + per[1].substring(0, 5);
			}
			holder.timeTv.setText(time);
		}
		return view;
	}

	class Holder {
		TextView fromTv;
		TextView contentTv;
		TextView timeTv;
	}

}
