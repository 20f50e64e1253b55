/*
 * Shows the saved language entries in a swipe list and opens LanguagesWriteActivity either empty,
 * from the add button, or on a tapped row. The entries come from
 * SharedPreferencesHelper.getLanguage as a JSON array string. They are parsed again on every
 * onResume, so whatever the write screen saved is shown on return. A row tap sends the whole
 * stored string and the row position, and the write screen edits the entry at that position.
 */
package lorrelin.proto.com.activity.resume;

import lorrelin.proto.com.Adapter.LanguagesListAdapter;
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
public class LanguagesActivity extends BaseActivity
{
	private Context context = this;
	public SwipeListView listView;
	private LanguagesListAdapter listAdapter;

	/**
	 * Parsed copy of the stored array, replaced on each resume and handed to a fresh adapter.
	 */
	private JSONArray data;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_info_list_activity);
		initView();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// onCreate has already run initView by this point, so listView exists when initData sets
		// its adapter.
		initData();
	}

	private void initData()
	{
		try
		{
			data = new JSONArray(SharedPreferencesHelper.getLanguage(context));
			// An empty array shows the empty_layout placeholder over the list, and one or more
			// entries hide it.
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
			// When the string fails to parse, data keeps its earlier value, and the adapter below
			// is still rebuilt from it.
			e.printStackTrace();
		}
		listAdapter = new LanguagesListAdapter(context, data);
		listView.setAdapter(listAdapter);
	}

	public void initView()
	{
		((TextView) findViewById(R.id.titleTv)).setText(getResources().getString(R.string.LANGUANGES));
		findViewById(R.id.left_bar).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		Button right_bar = (Button) findViewById(R.id.right_bar);
		right_bar.setVisibility(View.VISIBLE);
		right_bar.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.icon_add), null);
		right_bar.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				Intent intent_add = new Intent(context, LanguagesWriteActivity.class);
				// No extras are sent, so the write screen opens with isLook false and saves a new
				// entry.
				startActivity(intent_add);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		listView = (SwipeListView) findViewById(R.id.list_view);
		listView.setDividerHeight(0);
		// Row taps reach the code through this listener's onClickFrontView, not through an item
		// click listener.
		listView.setSwipeListViewListener(new clickSwipeListViewListener());
		reloadSwipeList();

	}

	private void reloadSwipeList()
	{
		listView.setSwipeMode(3);
		listView.setSwipeActionLeft(SwipeListView.SWIPE_ACTION_REVEAL);
		// Integer arithmetic, multiplied before dividing: a 1080-pixel-wide screen gives 1080 * 2
		// / 3 = 720 pixels.
		listView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 2 / 3);
		listView.setAnimationTime(0);
	}

	/**
	 * Turns a tap on a row's front view into an edit of that row.
	 */
	class clickSwipeListViewListener extends BaseSwipeListViewListener
	{
		@Override
		public void onClickFrontView(int position)
		{
			super.onClickFrontView(position);
			Intent intent = new Intent(context, LanguagesWriteActivity.class);
			// With isLook true the write screen fills its fields from the entry and saves through
			// an update, not an add.
			intent.putExtra("isLook", true);
			// The whole array as stored, which a deletion has already shortened, goes as a string
			// along with the row index. The edit screen parses it again and edits that entry.
			intent.putExtra("data", SharedPreferencesHelper.getLanguage(context));
			intent.putExtra("index", position);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

}
