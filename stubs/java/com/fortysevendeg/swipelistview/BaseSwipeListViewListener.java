/*
 * Stand-in for android-swipelistview's BaseSwipeListViewListener (not served by any registry):
 * what SwipeListView reports to. Each callback does nothing until a subclass overrides it.
 * Positions are list positions (header rows count).
 */
package com.fortysevendeg.swipelistview;

public class BaseSwipeListViewListener {

    /** A row was swiped open; toRight is false for a swipe to the left. */
    public void onOpened(int position, boolean toRight) {
    }

    public void onClickFrontView(int position) {
    }

    public void onClickBackView(int position) {
    }
}
