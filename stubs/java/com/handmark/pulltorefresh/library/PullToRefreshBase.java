/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library, not served by any
 * registry): a vertical LinearLayout whose one child, the refreshable view, fills it. A drag down
 * while that view is at its top, or up while it is at its bottom, released past
 * PULL_THRESHOLD_DP, or a call to setRefreshing(), starts a refresh and tells the listener; a
 * "Refreshing..." label shows until onRefreshComplete(). Only the members this project calls are here.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which pulls start a refresh. A list starts in BOTH, so layouts need no attribute for it;
     * getCurrentMode() gives the direction of the refresh under way (PULL_FROM_START or _END).
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** How far a pull must travel before its release starts a refresh. */
    private static final int PULL_THRESHOLD_DP = 64;

    private final T refreshableView;
    private final TextView refreshingLabel;
    private final int touchSlop;
    private final float pullThreshold;
    private Mode mode = Mode.BOTH;
    private Mode currentMode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private boolean scrollingWhileRefreshingEnabled = true;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;
    /** Direction of the pull being tracked, or null while there is none. */
    private Mode pullMode;
    private float downX;
    private float downY;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullThreshold = PULL_THRESHOLD_DP * density;
        refreshingLabel = new TextView(context);
        refreshingLabel.setText("Refreshing\u2026");
        refreshingLabel.setGravity(Gravity.CENTER);
        refreshingLabel.setPadding(0, (int) (12 * density), 0, (int) (12 * density));
        refreshingLabel.setVisibility(GONE);
        FrameLayout header = new FrameLayout(context);
        header.addView(refreshingLabel);
        refreshableView = createRefreshableView(context, header);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Makes the view that fills this layout and places header in it. The header holds the label
     * shown while refreshing and takes no height otherwise.
     */
    protected abstract T createRefreshableView(Context context, View header);

    public T getRefreshableView() {
        return refreshableView;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    /** When false, the refreshable view takes no touches while a refresh runs. */
    public void setScrollingWhileRefreshingEnabled(boolean enabled) {
        scrollingWhileRefreshingEnabled = enabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    /** Starts a refresh as a pull from the start would (from the end in PULL_FROM_END mode). */
    public void setRefreshing() {
        if (!refreshing && mode != Mode.DISABLED) {
            startRefresh(mode == Mode.PULL_FROM_END ? Mode.PULL_FROM_END : Mode.PULL_FROM_START);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        refreshingLabel.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            return !scrollingWhileRefreshingEnabled;
        }
        if (mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                pullMode = null;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (pullMode == null && Math.abs(dy) > touchSlop
                        && Math.abs(dy) > Math.abs(event.getX() - downX)) {
                    if (dy > 0 && allows(Mode.PULL_FROM_START) && !refreshableView.canScrollVertically(-1)) {
                        pullMode = Mode.PULL_FROM_START;
                    } else if (dy < 0 && allows(Mode.PULL_FROM_END) && !refreshableView.canScrollVertically(1)) {
                        pullMode = Mode.PULL_FROM_END;
                    }
                }
                break;
        }
        return pullMode != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (refreshing) {
            return !scrollingWhileRefreshingEnabled;
        }
        if (pullMode == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_UP:
                float pulled = event.getY() - downY;
                if (pullMode == Mode.PULL_FROM_END) {
                    pulled = -pulled;
                }
                if (pulled > pullThreshold) {
                    startRefresh(pullMode);
                }
                pullMode = null;
                break;
            case MotionEvent.ACTION_CANCEL:
                pullMode = null;
                break;
        }
        return true;
    }

    private boolean allows(Mode direction) {
        return mode == direction || mode == Mode.BOTH;
    }

    private void startRefresh(Mode direction) {
        currentMode = direction;
        refreshing = true;
        refreshingLabel.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (direction == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }
}
