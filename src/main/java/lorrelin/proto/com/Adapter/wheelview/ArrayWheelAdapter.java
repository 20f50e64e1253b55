package lorrelin.proto.com.Adapter.wheelview;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Wheel adapter over an array: each item is a one-line centered TextView showing the element's
 * toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private static final int DEFAULT_TEXT_SIZE = 24;

	private final Context context;
	private final T[] items;
	/** In sp. */
	private int textSize = DEFAULT_TEXT_SIZE;
	private final DataSetObservable dataSetObservable = new DataSetObservable();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	/**
	 * Sets the item text size in sp. The wheel is told, because its item height follows the text.
	 */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		dataSetObservable.notifyChanged();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		if (textView == null) {
			textView = new TextView(context);
			// The wheel has no ViewGroup to give its items layout params, and a laid-out
			// TextView needs them when its text changes.
			textView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine();
			textView.setTextColor(Color.DKGRAY);
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
					context.getResources().getDisplayMetrics());
			textView.setPadding(0, padding, 0, padding);
		}
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		textView.setText(items[index].toString());
		return textView;
	}

	/**
	 * The wheel leaves the rows past the ends of a non-cyclic list blank, so there is no empty
	 * item view.
	 */
	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		dataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		dataSetObservable.unregisterObserver(observer);
	}
}
