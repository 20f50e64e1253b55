/*
 * Stand-in for android-swipelistview (com.fortysevendeg.swipelistview, not served by any
 * registry): a ListView whose rows hold a view with id "front" over a view with id "back" (the
 * app's R.id.front and R.id.back). A swipe to the left on a row, released past half the way,
 * moves its front view left by the list width less offsetLeft, showing the back view, and calls
 * onOpened(position, false). A tap on a front view closes the open row and calls
 * onClickFrontView(position); a tap on a back view calls onClickBackView(position). Positions
 * are list positions (header rows count). One row is open at a time, and rows move without
 * animation. Only the members this project calls are here.
 */
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class SwipeListView extends ListView {

    /** The swipe action that reveals the back view, the only one this stand-in has. */
    public static final int SWIPE_ACTION_REVEAL = 0;

    /** The swipe mode every caller passes to setSwipeMode: left only. */
    private static final int SWIPE_MODE_LEFT = 3;

    private final int frontId;
    private final int backId;
    private final int touchSlop;
    private int swipeMode;
    private int swipeActionLeft = SWIPE_ACTION_REVEAL;
    private float offsetLeft;
    private BaseSwipeListViewListener swipeListViewListener;
    /** List position of the open row, or INVALID_POSITION. */
    private int openedPosition = INVALID_POSITION;
    private float downX;
    private float downY;
    private int downPosition = INVALID_POSITION;
    private View downFront;
    private boolean swiping;

    public SwipeListView(Context context) {
        this(context, null);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frontId = getResources().getIdentifier("front", "id", context.getPackageName());
        backId = getResources().getIdentifier("back", "id", context.getPackageName());
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    /** Width of the front view left showing when a row is open. */
    public void setOffsetLeft(float offsetLeft) {
        this.offsetLeft = offsetLeft;
    }

    /** Accepted and not used: rows move at once, as with the 0 every caller passes. */
    public void setAnimationTime(long animationTime) {
    }

    public void setSwipeListViewListener(BaseSwipeListViewListener listener) {
        swipeListViewListener = listener;
    }

    public void closeOpenedItems() {
        if (openedPosition != INVALID_POSITION) {
            closeAnimate(openedPosition);
        }
    }

    /** Moves the front view of the row at this list position back, if the row is on screen. */
    public void closeAnimate(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        View front = row == null ? null : row.findViewById(frontId);
        if (front != null) {
            front.setTranslationX(0);
        }
        if (position == openedPosition) {
            openedPosition = INVALID_POSITION;
        }
    }

    /** Puts back the front view of a row an adapter is binding again. */
    public void recycle(View convertView, int position) {
        View front = convertView.findViewById(frontId);
        if (front != null) {
            front.setTranslationX(0);
        }
    }

    /** Forgets the open row, for when the data under it changed; rebinding puts the rows back. */
    public void resetAndClearFlag() {
        openedPosition = INVALID_POSITION;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return trackSwipe(event) || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return trackSwipe(event) || super.onTouchEvent(event);
    }

    /** Follows a swipe to the left on a row's front view; true while one is under way. */
    private boolean trackSwipe(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                swiping = false;
                downPosition = pointToPosition((int) downX, (int) downY);
                View row = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
                downFront = row == null ? null : row.findViewById(frontId);
                if (row != null) {
                    listenForClicks(row, downPosition);
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                if (!swiping && canSwipeLeft() && -dx > touchSlop && -dx > Math.abs(event.getY() - downY)) {
                    swiping = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downFront.setTranslationX(Math.max(Math.min(dx, 0), -revealDistance()));
                }
                return swiping;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!swiping) {
                    return false;
                }
                swiping = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && downX - event.getX() > revealDistance() / 2) {
                    closeOpenedItems();
                    downFront.setTranslationX(-revealDistance());
                    openedPosition = downPosition;
                    if (swipeListViewListener != null) {
                        swipeListViewListener.onOpened(downPosition, false);
                    }
                } else {
                    downFront.setTranslationX(0);
                }
                return true;
        }
        return false;
    }

    private boolean canSwipeLeft() {
        return downFront != null && downPosition != openedPosition && swipeActionLeft == SWIPE_ACTION_REVEAL
                && swipeMode == SWIPE_MODE_LEFT;
    }

    private float revealDistance() {
        return getWidth() - offsetLeft;
    }

    /** Points the front and back views of the row under the finger at the listener. */
    private void listenForClicks(View row, final int position) {
        View front = row.findViewById(frontId);
        if (front != null) {
            front.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeOpenedItems();
                    if (swipeListViewListener != null) {
                        swipeListViewListener.onClickFrontView(position);
                    }
                }
            });
        }
        View back = row.findViewById(backId);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (swipeListViewListener != null) {
                        swipeListViewListener.onClickBackView(position);
                    }
                }
            });
        }
    }
}
