/*
 * A vertical LinearLayout that creates a view for every adapter item at once, with no recycling.
 * initViews clears the layout and rebuilds it in this order: the optional header, each item
 * separated by a one-pixel divider, then the optional footer. setHeaderView and setFooterView only
 * store the view. They show up on the next setAdapter or notifyDatasetChanged call. Item clicks go
 * to the stored OnItemClickListener with a null parent.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.utils.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class StaticListView extends LinearLayout {

	private BaseAdapter mAdapter = null;
	private ArrayList<View> mChildViews = new ArrayList<View>();
	private AdapterView.OnItemClickListener mOnItemClickListener;
	private View mHeaderView;
	private View mFooterView;

	public StaticListView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public StaticListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setAdapter(BaseAdapter adapter) {
		this.mAdapter = adapter;
		initViews();
	}

	public void initViews() {
		// With no adapter, the existing children are left in place.
		if (mAdapter == null) {
			return;
		}
		removeAllViews();
		mChildViews.clear();
		if (mHeaderView != null) {
			addView(mHeaderView);
		}
		for (int position = 0; position < mAdapter.getCount(); position++) {
			// Passing null as convertView makes the adapter build a fresh view on every rebuild.
			final View child = mAdapter.getView(position, null, this);
			final int pos = position;
			addView(child);
			mChildViews.add(child);
			
			// For three items, dividers follow positions 0 and 1 only, so there is none after the
			// last item.
			if(position != mAdapter.getCount() -1){
				addView(createDivider());
			}

			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is read at click time, so setting it after the views are built
					// still works.
					if (mOnItemClickListener != null) {
						mOnItemClickListener.onItemClick(null, child, pos,
								mAdapter.getItemId(pos));
					}
				}
			});
		}
		if(mFooterView != null){
			addView(mFooterView);
		}
	}

	public void setOnitemClickListener(
			AdapterView.OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	public void setHeaderView(View view) {
		this.mHeaderView = view;
	}
	
	public void setFooterView(View view){
		this.mFooterView =view;
	}

	public void notifyDatasetChanged() {
		initViews();
	}

	public void notifyDatasetChanged(BaseAdapter adapter) {
		mAdapter = adapter;
		initViews();
	}
	
	private View createDivider(){
		View divider = new View(getContext());
		divider.setBackgroundColor(Color.LTGRAY);
		// The height is one raw pixel, while the 8-unit side margins are converted by
		// ViewUtils.getPixels.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		lp.leftMargin = ViewUtils.getPixels(8.0F, getContext());
		lp.rightMargin = ViewUtils.getPixels(8.0F, getContext());
		divider.setLayoutParams(lp);
		return divider;
	}
}
