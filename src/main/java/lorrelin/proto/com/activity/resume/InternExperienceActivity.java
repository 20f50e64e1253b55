/*
 * Lists the stored internship entries in a swipe list and reloads them from SharedPreferences on
 * every resume, so changes made in WorkWriteActivity show on return. The add button opens
 * WorkWriteActivity empty, and tapping a row opens it on that entry; both pass isIntern so the
 * same editor serves internships.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.Adapter.InternExperienceListAdapter;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.SharedPreferencesHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class InternExperienceActivity extends BaseActivity {

	private Context context = this;

	/**
	 * Rebuilt from storage in initData; an empty array shows the empty layout in place of entries.
	 */
	private JSONArray data;
	private InternExperienceListAdapter listAdapter;
	
	public SwipeListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_info_list_activity);
		initView();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Loading here rather than in onCreate picks up entries added, edited or deleted in the
		// editor after it finishes.
		initData();
	}
	
	private void initData()
	{
		try 
		{
			// If the stored text isn't a JSON array, the exception is logged, the empty layout
			// keeps its state and the adapter gets the previous array, which is null on the first
			// load.
			data = new JSONArray(SharedPreferencesHelper.getInternExperience(context));
			
			if (data.length() == 0)
			{
				findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
			}
			else
			{
				findViewById(R.id.empty_layout).setVisibility(View.GONE);
			}
		}
		catch (JSONException e) 
		{
			e.printStackTrace();
		}	
		listAdapter = new InternExperienceListAdapter(context,data);
		listView.setAdapter(listAdapter);
	}
	
	public void initView() 
	{
		TextView titleTV = (TextView) findViewById(R.id.titleTv);
		titleTV.setText(getResources().getString(R.string.EXPERIENCE));

		findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_right_out);
			}
		});

		Button rightButton = (Button) findViewById(R.id.right_bar);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_add), null);
		rightButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Without isLook or data, the editor opens as a blank form that adds a new
				// internship entry.
				Intent intent = new Intent(context,WorkWriteActivity.class);
				intent.putExtra("isIntern", true);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
		
		listView = (SwipeListView) findViewById(R.id.list_view);		
		listView.setDividerHeight(0);
		
		// The listener handles taps on a row's front view; the swipe behaviour itself is
		// configured by reloadSwipeList.
		listView.setSwipeListViewListener(new clickSwipeListViewListener());
		
		reloadSwipeList();  

	}
	
	private void reloadSwipeList() 
	{  
        listView.setSwipeMode(3);  
        listView.setSwipeActionLeft(0);
        // The left offset is two thirds of the screen width in pixels, e.g. a screen 1080 pixels
        // wide gives 720.
        listView.setOffsetLeft(context.getResources().getDisplayMetrics().widthPixels * 2 / 3);  
        listView.setAnimationTime(0);    
  
    }  
  
	
	class clickSwipeListViewListener extends BaseSwipeListViewListener 
	{  

        @Override  
        public void onClickFrontView(int position)
        {  
            super.onClickFrontView(position);
        	// Passes the whole list as stored, which a deletion has already shortened, as text
        	// together with the tapped position, so that entry can be shown and edited.
        	Intent intent =new Intent(context,WorkWriteActivity.class);
			// Opens the editor in view mode, so saving there updates the entry at the tapped
			// position instead of adding one.
			intent.putExtra("isLook", true);
			intent.putExtra("data", SharedPreferencesHelper.getInternExperience(context));
			intent.putExtra("index", position);
			intent.putExtra("isIntern", true);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
        }  
      
	}  

}
