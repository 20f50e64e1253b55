package lorrelin.proto.com.view.wheelview;

import lorrelin.proto.com.Adapter.wheelview.WheelViewAdapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. The current item sits in the middle band between two lines, with its
 * neighbours above and below; dragging moves the selection one item per item height. A cyclic
 * wheel wraps from the last item to the first, otherwise it stops at both ends.
 */
public class WheelView extends View {

	/** Items shown when the height is wrap_content. */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private boolean cyclic;
	private int itemHeight;
	/** Pixels the items are dragged down (positive) or up (negative) from their rest place. */
	private int scrollOffset;
	private float lastTouchY;
	/** Item views kept per row slot and handed back to the adapter as convertView. */
	private final List<View> itemViews = new ArrayList<View>();
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final Paint linePaint = new Paint();

	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		linePaint.setColor(Color.LTGRAY);
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		itemViews.clear();
		scrollOffset = 0;
		if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
			currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * An index outside the items wraps around on a cyclic wheel and is ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = wrap(index, count);
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// All items are taken to be as tall as the first one. The wheel is not a ViewGroup and
		// lays its items out itself, so the adapter gets no parent.
		itemHeight = 0;
		int itemWidth = 0;
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View item = viewAdapter.getItem(0, null, null);
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			item.measure(unspecified, unspecified);
			itemHeight = item.getMeasuredHeight();
			itemWidth = item.getMeasuredWidth();
		}
		setMeasuredDimension(
				resolveSize(itemWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(),
						heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0 || itemHeight == 0) {
			return;
		}
		int count = viewAdapter.getItemsCount();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int centerTop = getPaddingTop()
				+ (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2;
		// One extra row on each side fills the gap a partial drag opens.
		int half = getHeight() / itemHeight / 2 + 1;
		for (int row = -half; row <= half; row++) {
			int index = currentItem + row;
			if (cyclic) {
				index = wrap(index, count);
			} else if (index < 0 || index >= count) {
				continue;
			}
			int slot = row + half;
			while (itemViews.size() <= slot) {
				itemViews.add(null);
			}
			View item = viewAdapter.getItem(index, itemViews.get(slot), null);
			itemViews.set(slot, item);
			item.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
			item.layout(0, 0, width, itemHeight);
			canvas.save();
			canvas.translate(getPaddingLeft(), centerTop + row * itemHeight + scrollOffset);
			item.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
		canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight,
				linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || itemHeight == 0) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = event.getY();
			// A scrolling parent must not take the drag away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			scrollBy(dy);
			lastTouchY += dy;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The wheel settles on the item nearest the middle band.
			if (scrollOffset > itemHeight / 2) {
				scrollBy(itemHeight - scrollOffset);
			} else if (scrollOffset < -itemHeight / 2) {
				scrollBy(-itemHeight - scrollOffset);
			}
			scrollOffset = 0;
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Moves the items by dy pixels. Each whole item height dragged down selects the previous
	 * item and each one dragged up the next; a non-cyclic wheel cannot be dragged past its ends.
	 */
	private void scrollBy(int dy) {
		int count = viewAdapter.getItemsCount();
		if (count == 0) {
			return;
		}
		scrollOffset += dy;
		int target = currentItem - scrollOffset / itemHeight;
		if (!cyclic) {
			target = Math.max(0, Math.min(count - 1, target));
		}
		scrollOffset -= (currentItem - target) * itemHeight;
		if (!cyclic && (target == 0 && scrollOffset > 0
				|| target == count - 1 && scrollOffset < 0)) {
			scrollOffset = 0;
		}
		setCurrentItem(target);
		invalidate();
	}

	private static int wrap(int index, int count) {
		return (index % count + count) % count;
	}
}
