/*
 * Shows message rows (sender, company, content, date) from a list of string maps. The constructor
 * fills the list through iniList, so the list is populated before the view first asks for a count.
 * Each bound row copies the four map values into its text views.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MsgListAdapter extends BaseAdapter {

	private ArrayList<Map<String, String>> msgList;
	private Context ctx;
	public MsgListAdapter(Context ctx){
		this.ctx = ctx;
		iniList();
	}
	
	/**
	 * Replaces the list with four entries that are one shared map. Changing that map changes all
	 * four rows. Nothing notifies the list view here, so a later call needs a refresh by the
	 * caller.
	 */
	public void iniList(){
		msgList = new ArrayList<Map<String, String>>();
		Map<String, String> test = new HashMap<String, String>();
		test.put("from", "From:HR Bob");
		test.put("company", "示范商行");
		test.put("content", "邀请您于3月8号下午3点来我司面试");
		test.put("date", "2014/02/11");
		
		msgList.add(test);
		msgList.add(test);
		msgList.add(test);
		msgList.add(test);
	}
	public int getCount() {
		return msgList.size();
	}
	public Object getItem(int position) {
		return msgList.get(position);
	}
	public long getItemId(int position) {
		return position;
	}
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ItemViewLayout holder = null;
		if(view == null){
			view = LayoutInflater.from(ctx).inflate(R.layout.msg_result_listitem, null);
			holder = new ItemViewLayout();
			holder.fromTv = (TextView)view.findViewById(R.id.from_txt);
			holder.compnyTv = (TextView)view.findViewById(R.id.compny_txt);
			holder.contentTv = (TextView)view.findViewById(R.id.content_txt);
			holder.dateTv = (TextView)view.findViewById(R.id.date_tv);
			view.setTag(holder);
		}else{
			holder = (ItemViewLayout)view.getTag();
		}
		// The holder is never null here, because both branches above assign it.
		if(holder != null ){
			// A missing key gives null, which setText receives as is.
			Map<String, String> data = msgList.get(position);
			holder.fromTv.setText(data.get("from"));
			holder.compnyTv.setText(data.get("company"));
			holder.contentTv.setText(data.get("content"));
			holder.dateTv.setText(data.get("date"));
		}
		return view;
	}
	class ItemViewLayout{
		TextView fromTv;
		TextView compnyTv;
		TextView contentTv;
		TextView dateTv;
	}
}
