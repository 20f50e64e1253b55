/*
 * Shows a paged list of notifications with pull-to-refresh and load-more on scroll.
 * getNotificationData(page) asks for one page of PAGE_LIMIE items: page 1 replaces the list and
 * toggles the empty view, while later pages append. Pull-to-refresh, returning from the detail
 * screen and the first load all request page 1. Scrolling to the last row loads the next page. A
 * CircleProgress spinner is shown before the first load, before load-more and before the reload on
 * return from detail, and both callbacks dismiss it if it is showing.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.Adapter.NotificationListAdapter;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Notification;
import lorrelin.proto.com.model.VO.NotificationVO;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class NotificationListActivity extends BaseActivity {
	private static final int NOTIFICATION_DETAIL_REQUEST_CODE = 1;
	/**
	 * Sent as page_size and also used to compute the next page number from the list size.
	 */
	private static final int PAGE_LIMIE = 10;
	private NotificationListAdapter adapter;
	private List<Notification> notifications;
	private PullToRefreshListView notificationListView;
	private LinearLayout emptyView;
	private CircleProgress cp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_list);
		this.findViewById(R.id.left_bar).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						NotificationListActivity.this.finish();
					}
				});
		((TextView) NotificationListActivity.this.findViewById(R.id.titleTv))
				.setText(getResources().getString(R.string.NOTIFICATION_TITLE));
		notificationListView = (PullToRefreshListView) this
				.findViewById(R.id.notification_list_lv);
		emptyView = (LinearLayout) this.findViewById(R.id.empty_layout);
		notificationListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						getNotificationData(1);
					}
				});
		notificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions include one leading row ahead of the data, so one is subtracted,
				// and a click on that row gives -1 and is ignored.
				int index = position - 1;
				if (index >= 0) {
					Intent intent = new Intent(NotificationListActivity.this,
							NotificationDetailActivity.class);
					intent.putExtra(NotificationDetailActivity.NOTIFICATION,
							adapter.getItem(index));
					// Whatever result comes back, onActivityResult reloads the first page.
					startActivityForResult(intent, NOTIFICATION_DETAIL_REQUEST_CODE);
				}
			}
		});
		// The adapter starts with no data until the first response calls setData.
		adapter = new NotificationListAdapter(this, null);
		notificationListView.setAdapter(adapter);
		notificationListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Fires only when scrolling has stopped with the last row visible.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
								&& notificationListView
										.getRefreshableView()
										.getLastVisiblePosition() == notificationListView
										.getRefreshableView().getCount() - 1) {
							// A size that is a multiple of the page size means the last page came
							// back full, so more may exist: 20 items request page 3, while 23
							// items request nothing. Zero items also pass this check and request
							// page 1 again.
							if (notifications != null
									&& notifications.size() % PAGE_LIMIE == 0) {
								cp.show();
								getNotificationData(notifications.size()
										/ PAGE_LIMIE + 1);
							}
						}

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}
				});

		// Created and shown before the first request, so both callbacks can dismiss it.
		cp = new CircleProgress(this);
		cp.show();
		getNotificationData(1);
	}

	private void getNotificationData(final int page) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("page", page + "");
		params.put("page_size", PAGE_LIMIE + "");
		LorrelinConnectionMananger.getNotificationList(params,
				new GsonHttpResponseHandler<NotificationVO>(NotificationVO.class) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							HttpResponse<NotificationVO> response) {
						super.onSuccess(statusCode, headers, response);
						// Later pages append to the list held from earlier responses; page 1
						// replaces it with the server's list.
						if (page > 1) {
							notifications.addAll(response.data.results);
						} else {
							notifications = response.data.results;
							// The empty view is updated only on page 1, using the server's total
							// count rather than the page size.
							if (response.data.count == 0) {
								emptyView.setVisibility(View.VISIBLE);
							} else {
								emptyView.setVisibility(View.GONE);
							}
						}
						adapter.setData(notifications);
						// Pull-to-refresh requests do not show the spinner, so it is dismissed
						// only when it is showing.
						if (cp.isShowing()) {
							cp.dismiss();
						}
						notificationListView.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							HttpResponse<NotificationVO> errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						if (cp.isShowing()) {
							cp.dismiss();
						}
						notificationListView.onRefreshComplete();
						// Spinner and refresh indicator are cleared first, so the screen is not
						// left loading when the shared error handler runs.
						globalErrorHandler(errorResponse);
					}
				});
	}

	/**
	 * Any return from the detail screen reloads page 1, dropping pages loaded by scrolling.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case NOTIFICATION_DETAIL_REQUEST_CODE:
			cp.show();
			getNotificationData(1);
			break;

		}
	}

}
