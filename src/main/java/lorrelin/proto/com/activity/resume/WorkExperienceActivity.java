/*
 * Shows the saved work-experience entries as a swipeable list and opens WorkWriteActivity, either
 * to add an entry or to view a tapped one. The list is read from SharedPreferencesHelper on every
 * onResume rather than once, so changes made in WorkWriteActivity show up on return. onCreate runs
 * initView, which sets listView, and Android calls onCreate before onResume, so initData can use
 * it.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.Adapter.workExperienceListAdapter;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.SharedPreferencesHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;

import org.json.JSONArray;
import org.json.JSONException;

@SuppressLint("NewApi")
public class WorkExperienceActivity extends BaseActivity {

	private Context context = this;
	private JSONArray data;
	private workExperienceListAdapter listAdapter;
	
	public SwipeListView listView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.resume_info_list_activity);

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initData();
	}

	/**
	 * Parses the stored JSON array and shows the empty placeholder when it has zero entries. It
	 * then builds a new adapter over the array on every call.
	 */
	private void initData() {

		try {
			data = new JSONArray(SharedPreferencesHelper
					.getWorkExperience(context));
			if(data.length() == 0)
				findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
			else
				findViewById(R.id.empty_layout).setVisibility(View.GONE);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		listAdapter = new workExperienceListAdapter(context,data);
		listView.setAdapter(listAdapter);
	}

	public void initView() {

		((TextView) findViewById(R.id.titleTv)).setText(getResources()
				.getString(R.string.EXPERIENCE));
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		Button right = (Button) findViewById(R.id.right_bar);
		right.setVisibility(View.VISIBLE);
		Drawable img = getResources().getDrawable(R.drawable.icon_add);
		right.setCompoundDrawablesWithIntrinsicBounds(null, null, img, null);
		// Opens WorkWriteActivity with no extras, unlike the row tap below, which sends isLook,
		// data and index.
		right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						WorkWriteActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});

		listView = (SwipeListView)findViewById(R.id.list_view);
        listView.setDividerHeight(0);
        
        listView.setSwipeListViewListener(new clickSwipeListViewListener());
        reloadSwipeList();
	}
	
	private void reloadSwipeList(){
        listView.setSwipeMode(3);
        listView.setSwipeActionLeft(0);
        // The swipe leaves an offset of two thirds of the screen width, for example 720 px on a
        // 1080 px wide display.
        listView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels*2/3);
        listView.setAnimationTime(0);
    }
	/**
	 * Sends taps on a row's front view to WorkWriteActivity in view mode, for the tapped position.
	 */
	class clickSwipeListViewListener extends BaseSwipeListViewListener {
		
        @Override
        public void onClickFrontView(int position) {
        	super.onClickFrontView(position);
        	
        	Intent intent = new Intent(context,
					WorkWriteActivity.class);
        	// Sends the whole array as stored, which a deletion has already shortened, plus the
        	// tapped position. WorkWriteActivity reads the entry by that index.
        	intent.putExtra("isLook", true);
        	intent.putExtra("data", SharedPreferencesHelper.getWorkExperience(context));
        	intent.putExtra("index", position);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
        }
    }

}
