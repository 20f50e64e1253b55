/*
 * Builds bottom-anchored list dialogs in two forms. The first shows strings supplied by the
 * caller, scrolls to a given position and routes taps to the caller's listener. The second lists
 * jobs by localized title. On a tap it opens NoteListActivity for that job, passing the candidate
 * id and name, then closes itself. Both forms wire the cancel button to dismiss.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.hr.NoteListActivity;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

import org.json.JSONArray;

public class ListDialogView extends Dialog {

	
	protected JSONArray groupArray;
	protected CommonDialogView dialogView;
	private Context _context;
	
	public ListDialogView(Context context, String[] objects, int pos, AdapterView.OnItemClickListener listener) {
		super(context, R.style.commonDialog);
		setContentView(R.layout.list_dialog_view);
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialog_style);	
		this.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listview);
		listView.setOnItemClickListener(listener);
		// With nothing to show, the dialog is dismissed and the constructor returns before any
		// adapter is set; the caller's listener stays attached to an empty list.
		if(objects == null || objects.length == 0) {
			dismiss();
			return;
		}
		listView.setAdapter(new ArrayAdapter(context, R.layout.list_dialog_view_item, objects));
	    // Negative positions are clamped to the first row, e.g. -1 becomes 0; other values go to
	    // setSelection unchanged.
	    listView.setSelection(pos<0?0:pos);

	}
	
	
	/**
	 * Each row shows cn_title when LorrelinUtils.systemLunarIsCh returns true, otherwise title.
	 * Tapping a row opens NoteListActivity for that job.
	 */
	public ListDialogView(Context context, List<Job> data, int candidate_id, String name) {
		super(context, R.style.commonDialog);
		setContentView(R.layout.list_dialog_view);
		_context = context;
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialog_style);	
		this.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listview);
		
		// A null or empty job list leaves the dialog with only its cancel button and no row click
		// handling.
		if(data == null || data.size() == 0) {
			return;
		}
	    String[] objects = new String[data.size()];
	    for(int i = 0; i < data.size(); i++){
	    	// The language check runs for every row, and each row takes cn_title or title
	    	// depending on its result.
	    	if(LorrelinUtils.systemLunarIsCh(context)){
	    		objects[i] = data.get(i).cn_title;
	    	}else{
	    		objects[i] = data.get(i).title;
	    	}
			
		}
	    
		// Rows use notes_dialog_item, unlike the list_dialog_view_item layout of the first
		// constructor.
		listView.setAdapter(new ArrayAdapter(context, R.layout.notes_dialog_item, objects));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i,
					long l) {
				Intent newIntent = new Intent(_context, NoteListActivity.class);
				// Row i of the adapter was built from data.get(i), so the tapped position maps
				// straight to its job; the job id and candidate_id are sent as text.
				newIntent.putExtra("job_id", data.get(i).id + "");
				newIntent.putExtra("name", name);
				newIntent.putExtra("candidate_id", candidate_id + "");
				// The cast requires an Activity context.
				Activity thisActivity = (Activity)_context;
				thisActivity.startActivity(newIntent);
				thisActivity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				dismiss();
			}
		});
	}

	
}
