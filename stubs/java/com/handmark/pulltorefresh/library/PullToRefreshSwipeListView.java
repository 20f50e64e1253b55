/*
 * Stand-in for the project's PullToRefreshSwipeListView (a PullToRefresh list joined with
 * android-swipelistview; neither is served by any registry): a PullToRefreshBase around a
 * SwipeListView. The list's first row (position 0) is the refresh header, so adapter item i is at
 * list position i + 1, which is also the position the swipe listener reports.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.fortysevendeg.swipelistview.SwipeListView;

public class PullToRefreshSwipeListView extends PullToRefreshBase<SwipeListView> {

    public PullToRefreshSwipeListView(Context context) {
        super(context);
    }

    public PullToRefreshSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected SwipeListView createRefreshableView(Context context, View header) {
        SwipeListView listView = new SwipeListView(context);
        listView.addHeaderView(header, null, false);
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
