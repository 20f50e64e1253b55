/*
 * Shows the notes for one job and candidate pair and lets the user add a note through
 * NoteWriteActivity. Each onResume rebuilds the toolbar, list and adapter, then fetches the notes
 * using the first company of the stored user info plus the job_id and candidate_id extras. A note
 * returned by NoteWriteActivity is inserted at the top of dataArray. onCreate only sets the
 * layout, creates the spinner and logs an analytics event chosen by KEY_FROM.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.NoteListAdapter;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Note;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CircleProgress;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class NoteListActivity extends BaseActivity{
	private NoteListAdapter listAdapter;
	private ListView listView;
	private Context context = this;
	
	/**
	 * Starts empty, so a result can be inserted even before any load; each successful fetch
	 * replaces it with the server list.
	 */
	private List<Note> dataArray = new ArrayList<Note>();
	private int company_id;
	
	private CircleProgress cp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.many_list_view);	
		
		cp = new CircleProgress(this);
		// With the constant first, a missing KEY_FROM simply falls through to the talent event.
		if("FROM_APPLICANT".equals(getIntent().getStringExtra("KEY_FROM"))){
			TrackUtil.trackEvent("applicant", "notes");
		}else{
			TrackUtil.trackEvent("talent", "notes");
		}
	}
	
	/**
	 * Views and data are rebuilt on every resume, so coming back from any screen reloads the notes
	 * from the server.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initView();
		initData();
	}

	private void initData(){

		UserInfo userInfo = (UserInfo) LorrelinApplication.getObject("KEY_USERINFO");
		// The first company of the stored user info is the one whose notes are read.
		company_id = userInfo.companies.get(0).id;
		
		cp.show();
		
		HashMap<String, String> requestMap = new HashMap<String, String>();
		requestMap.put("job_id", getIntent().getStringExtra("job_id"));
		requestMap.put("candidate_id", getIntent().getStringExtra("candidate_id"));
		
		// The TypeToken keeps the List<Note> element type, so Gson can parse the response array
		// into Note objects.
		Type collectionType = new TypeToken<List<Note>>() {}.getType();
		
		LorrelinConnectionMananger.getNote(company_id, requestMap,
				new GsonHttpResponseHandler<List<Note>>(collectionType) {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							HttpResponse<List<Note>> response) {
						super.onSuccess(statusCode, headers, response);
						cp.dismiss();
						
						dataArray = response.data;
						// An empty result shows the placeholder and leaves the adapter untouched;
						// otherwise the placeholder is hidden and the adapter gets the list.
						if(dataArray.size() == 0){
							findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
						}else{
							findViewById(R.id.empty_layout).setVisibility(View.GONE);
							
							listAdapter.setDataArray(dataArray);
							listAdapter.notifyDataSetChanged();
						}
					}
	
					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, HttpResponse<List<Note>> response) {
						super.onFailure(statusCode, headers, throwable, response);
						cp.dismiss();
						
						globalErrorHandler(response);
					}
				});
	}
	
	public void initView() {
		
		// Set the Title of the Toolbar
		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(getResources().getString(R.string.NAV_NOTES));
		// Set the Left Bar
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
				
		// Set the Right Bar
		Button rightButton = (Button) findViewById(R.id.right_bar);
		rightButton.setVisibility(View.VISIBLE);
		Drawable right = getResources().getDrawable(R.drawable.icon_add);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Create the intent to start the note writing activity
				Intent myIntent = new Intent(context, NoteWriteActivity.class);
				// Forwards the same origin, name, job and candidate extras; request code 1 is the
				// code onActivityResult checks for.
				myIntent.putExtra("KEY_FROM", getIntent().getStringExtra("KEY_FROM"));
				myIntent.putExtra("name", getIntent().getStringExtra("name"));
				myIntent.putExtra("job_id", getIntent().getStringExtra("job_id"));
				myIntent.putExtra("candidate_id", getIntent().getStringExtra("candidate_id"));
				// Start the activity
				startActivityForResult(myIntent, 1);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		
		listView = (ListView) findViewById(R.id.list_view);
		listAdapter = new NoteListAdapter(context);
		listView.setAdapter(listAdapter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Android delivers this result before onResume, which then builds a fresh adapter and
		// reloads from the server. Here the note from the data extra goes to index 0 so it is
		// listed first, and the placeholder is hidden because the list is no longer empty.
		if(requestCode == 1 && resultCode == RESULT_OK){
			findViewById(R.id.empty_layout).setVisibility(View.GONE);
			
			Note note = (Note) data.getSerializableExtra("data");
			dataArray.add(0, note);
			
			listAdapter.setDataArray(dataArray);
			listAdapter.notifyDataSetChanged();
		}
	}
}
