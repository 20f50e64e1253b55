/*
 * Shows the groups of the signed-in user's first company, or of one job when a non-negative
 * "job_id" extra is passed, and lets the user add groups, remove rows through the swipe adapter,
 * and pick groups to open the candidate list. Setup in inintView wires the top bar, configures the
 * swipe list, reads company_id and starts the first fetch. Each successful create triggers a fresh
 * fetch. The checked flags in isCheckedList are kept index-aligned with groupArray, and the
 * confirm button turns the checked rows into a comma-separated id string.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.GroupManangerListAdapter;
import lorrelin.proto.com.Adapter.GroupManangerListAdapter.OnDeleteGroupListener;
import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Group;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.CommonDialogView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshSwipeListView;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

/**
 * 群组
 */
@SuppressLint("NewApi")
public class GroupManageActivity extends BaseActivity {
	/**
	 * group list
	 */
	protected List<Group> groupArray;
	private GroupManangerListAdapter groupAdapter;
	public PullToRefreshSwipeListView groupLV;
	private Button rightBar;
	protected CommonDialogView groupDialog;
	private CircleProgress cp;
	/**
	 * Taken from the first company in the stored user info; it must be set before getgroupData
	 * runs, because the company endpoint reads it.
	 */
	private int company_id;
	/**
	 * One flag per row, aligned by index with groupArray; every fetch that returns rows replaces
	 * it with all-false flags.
	 */
	private List<Boolean> isCheckedList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resume_talent_view);
		inintView();
		TrackUtil.trackEvent("talent", "groups");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 初始化顶部导航
	public void inintView() {
		((TextView) findViewById(R.id.titleTv)).setText(getResources().getString(R.string.NAV_CLINENT_GROUP_MANAGEMENT));

		findViewById(R.id.left_bar).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});

		rightBar = (Button) findViewById(R.id.right_bar);
		rightBar.setBackgroundResource(R.drawable.icon_add);
		rightBar.setVisibility(View.VISIBLE);
		rightBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new dialog is built on every tap, and the inner listener reads it back through
				// the groupDialog field.
				groupDialog = new CommonDialogView(context, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The trim only serves this emptiness check; the name sent on the next
						// lines is the content exactly as typed.
						if (!StrUtils.isEmpty(groupDialog.getContent().toString().trim())) {
							Map<String, String> params = new HashMap<String, String>();
							params.put("company_id", "" + company_id);
							// getIntExtra returns -1 when the extra is absent, so only a
							// non-negative job id is attached to the request.
							int job_id = getIntent().getIntExtra("job_id", -1);
							if (job_id>-1) {
								params.put("job_id", "" + job_id);
							}
							params.put("name", groupDialog.getContent());
							// The progress circle stays visible after this tap; it is dismissed
							// either by the refetch that success triggers or in addGroupHandler's
							// failure branch.
							cp.show();
							LorrelinConnectionMananger.createGroup(params, addGroupHandler);
							groupDialog.dismiss();
						} else {
							Toast.makeText(context, R.string.REQUIRE_GROUP_NAME, Toast.LENGTH_LONG).show();
						}
					}
				});
				groupDialog.show();
			}
		});
		findViewById(R.id.confirm_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, CandidatesListActivity.class);
				// A job context opens the candidate list as type 5 and passes the job id and the
				// experience flag; without a job it uses type 3.
				if (getIntent().getIntExtra("job_id", -1)>-1) {
					intent.putExtra("type", 5);
					intent.putExtra("experience_required", getIntent().getBooleanExtra("experience_required", false));
					intent.putExtra("job_id", getIntent().getIntExtra("job_id", -1));
				}else {
					intent.putExtra("type", 3);
				}
				// Index i of the flags maps to groupArray index i. For example, flags [true,
				// false, true] over ids 7, 8 and 9 build the string "7,9".
				isCheckedList = groupAdapter.getIsCheckedList();
				String groups = "";
				for (int i = 0; i < isCheckedList.size(); i++) {
					if (isCheckedList.get(i)) {
						if (groups.equals("")) {
							groups ="" + groupArray.get(i).id;
						} else {
							groups = groups + "," + groupArray.get(i).id;
						}
					}
				}
				// If no row is checked, only a toast is shown and no navigation happens.
				if (groups.equals("")) {
					Toast.makeText(context,R.string.REQUIRE_SELECT_GROUP , Toast.LENGTH_SHORT).show();
				}else {
					intent.putExtra("group_id", groups);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
		groupLV = (PullToRefreshSwipeListView) findViewById(R.id.job_list_view);
		groupLV.getRefreshableView().setDividerHeight(0);
		groupLV.getRefreshableView().setSelector(R.color.transparent);
		
		groupAdapter = new GroupManangerListAdapter(context);
		groupAdapter.setOnDeleteGroupListener(new OnDeleteGroupListener() {
			
			@Override
			public void onDelete(Group group) {
				// Removal here changes only the local list. When the last row goes, the empty
				// layout is shown, but the confirm button keeps its current visibility.
				if (groupArray != null) {
					groupArray.remove(group);
				}
				if (groupArray == null || groupArray.size() == 0) {
					findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
				}
			}
		});
		groupLV.getRefreshableView().setSwipeListViewListener(new clickSwipeListViewListener());
		// Pull-to-refresh is turned off, so new data arrives only through getgroupData.
		groupLV.setMode(PullToRefreshBase.Mode.DISABLED);
		reloadSwipeList();
		
		cp = new CircleProgress(context);
		cp.show();
		// The cast assumes "KEY_USERINFO" holds a UserInfo with at least one company.
		company_id = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies.get(0).id;
		getgroupData();
	}

	private void reloadSwipeList() {
		groupLV.getRefreshableView().setSwipeMode(3);
		groupLV.getRefreshableView().setSwipeActionLeft(0);
		// The front view can slide at most until a third of the screen width remains; on a 1080 px
		// wide screen the offset is 720 px.
		groupLV.getRefreshableView().setOffsetLeft(getResources().getDisplayMetrics().widthPixels * 2 / 3);
		groupLV.getRefreshableView().setAnimationTime(0); // 动画时间
	}

	/**
	 * @description:adapter行事件
	 */
	class clickSwipeListViewListener extends BaseSwipeListViewListener {

		@Override
		public void onClickFrontView(int position) {

		}

	}
	
	/**
	 * The created group's body is not parsed. Success leaves the progress circle running and
	 * relies on getgroupData's handler to dismiss it.
	 */
	private GsonHttpResponseHandler addGroupHandler = new GsonHttpResponseHandler<Void>(null){
		@Override
		public void onSuccess(int statusCode,
				org.apache.http.Header[] headers, HttpResponse<Void> response) {
			super.onSuccess(statusCode, headers, response);
			getgroupData();
		};
		
		@Override
		public void onFailure(int arg0, Header[] arg1, Throwable arg2,
				HttpResponse<Void> response) {
			super.onFailure(arg0, arg1, arg2, response);
			cp.dismiss();
			globalErrorHandler(response);
		};
	};
	
	public void getgroupData() {
		Type type = new TypeToken<List<Group>>() {}.getType();
		GsonHttpResponseHandler<List<Group>> handler = new GsonHttpResponseHandler<List<Group>>(type){
				@Override
				public void onSuccess(int statusCode, Header[] headers, HttpResponse<List<Group>> response) {
					super.onSuccess(statusCode, headers, response);
					// The progress circle is dismissed before the list is replaced, so it is
					// cleared even when no groups come back.
					cp.dismiss();
					if (getIntent().getIntExtra("job_id", -1)>-1) {
						TrackUtil.trackEvent("applicant", "groups");
					}
					groupArray = response.data;
					// With no groups, the confirm button is hidden so that an empty selection
					// cannot be submitted; the adapter is not touched in this branch.
					if (groupArray.size() == 0) {
						findViewById(R.id.empty_layout).setVisibility(View.VISIBLE);
						findViewById(R.id.confirm_btn).setVisibility(View.GONE);
					} else {
						findViewById(R.id.empty_layout).setVisibility(View.GONE);
						findViewById(R.id.confirm_btn).setVisibility(View.VISIBLE);
						isCheckedList = new ArrayList<>();
						for (int i = 0; i < groupArray.size(); i++) {
							isCheckedList.add(false);
						}
						groupAdapter.setGroupArray(groupArray,isCheckedList);
						groupAdapter.notifyDataSetChanged();
						// The adapter is attached again on each successful fetch, after it has
						// received the new list and the fresh flags.
						groupLV.setAdapter(groupAdapter);
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1,Throwable arg2, HttpResponse<List<Group>> response) {
					super.onFailure(arg0, arg1, arg2, response);
					cp.dismiss();
					globalErrorHandler(response);
				}
				
		};
		// The job context chooses the job endpoint; otherwise groups are loaded by company_id.
		if (getIntent().getIntExtra("job_id", -1)>-1) {
			LorrelinConnectionMananger.getGroupsByJob(getIntent().getIntExtra("job_id", -1), handler);
		}else {
			LorrelinConnectionMananger.getGroupsByCompany(company_id, handler);
		}
	}

	/**
	 * Converts density-independent pixels to pixels; for example, 16 dp at a density of 2.0 gives
	 * 32 px, and the cast drops any fraction.
	 */
	public static int getPixels(int dp, Context context) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
