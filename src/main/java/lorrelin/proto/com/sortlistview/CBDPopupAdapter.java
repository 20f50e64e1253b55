/*
 * Adapter for both lists of the region dialog. In arrow mode the rows are regions, labelled with
 * how many selected entries name them as parent, and the selectedIndex row is highlighted. In
 * checkbox mode the rows are areas whose ticks mirror the boolean flags array. flags runs parallel
 * to mDatas and is reallocated and refilled from the selection whenever either changes.
 * mSelectedCBD is the caller's list held by reference; ticking a checkbox edits it directly before
 * notifying the OnDataChangedListener.
 */
package lorrelin.proto.com.sortlistview;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.R;
import lorrelin.proto.com.model.CBDRegion;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class CBDPopupAdapter extends BaseAdapter {
	public static int TYPE_ARROW = 101;
	public static int TYPE_CHECKBOX = 202;
	public static int TYPE_DEFAULT = TYPE_ARROW;
	/**
	 * Must be set through setSelectedDatas before any row is drawn, because getView iterates it
	 * without a null check.
	 */
	public List<CBDRegion> mSelectedCBD;
	public List<CBDRegion> mDatas = new ArrayList<CBDRegion>();
	private int type = TYPE_ARROW;
	public int selectedIndex = -1;
	private OnDataChangedListener mOnDataChangedListener;
	/**
	 * flags[i] is true when item i of mDatas is in the selection; it only matters in checkbox
	 * mode. It stays null after the one-argument constructor until setDatas or setSelectedDatas
	 * runs.
	 */
	public boolean[] flags;

	public CBDPopupAdapter(int type) {
		super();
		this.type = type;
	}

	public CBDPopupAdapter(int type, List<CBDRegion> datas) {
		this.type = type;
		mDatas = datas;
		filterData();
		flags = new boolean[mDatas.size()];
		genrateflags();
	}

	/**
	 * In arrow mode, removes regions whose areas list is null or empty so they never show. Removal
	 * is collected first and done in one removeAll, acting on the given list itself rather than a
	 * copy.
	 */
	private void filterData() {
		if (type == TYPE_CHECKBOX)
			return;
		List<CBDRegion> mRemoveDatas = new ArrayList<CBDRegion>();
		for (int i = 0; i < mDatas.size(); i++) {
			CBDRegion mData = mDatas.get(i);
			if (mData.areas == null || mData.areas.size() == 0) {
				mRemoveDatas.add(mData);
			}
		}
		mDatas.removeAll(mRemoveDatas);
	}

	public void setDatas(List<CBDRegion> datas) {
		mDatas = datas;
		filterData();
		// A new array sized to the new data is needed; otherwise flags would keep the old list's
		// length.
		flags = new boolean[mDatas.size()];
		genrateflags();
		notifyDataSetChanged();
	}

	/**
	 * This only ever sets entries to true, so callers allocate a fresh array first to avoid stale
	 * checks. Nothing is set while the selection is null.
	 */
	private void genrateflags() {

		if (type == TYPE_CHECKBOX && mSelectedCBD != null) {
			for (int i = 0; i < mDatas.size(); i++) {
				if (mSelectedCBD.contains(mDatas.get(i))) {
					flags[i] = true;
				}
			}
		}
	}

	public void setSelectedDatas(List<CBDRegion> selectedCBD) {
		mSelectedCBD = selectedCBD;
		// Reallocated against the current mDatas so ticks reflect only the new selection.
		flags = new boolean[mDatas.size()];
		genrateflags();
		notifyDataSetChanged();
	}

	public void setOnDataChangedListener(OnDataChangedListener mLlistener) {
		mOnDataChangedListener = mLlistener;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.view_pop_item, null);
			holder = new ViewHolder();
			holder.titile = (TextView) convertView
					.findViewById(R.id.cbd_item_title);
			holder.arrow = (ImageView) convertView
					.findViewById(R.id.cbd_item_arrow);
			holder.cb = (CheckBox) convertView
					.findViewById(R.id.cbd_item_checkbox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// For a region row, this counts selected entries whose parent is that region. For example,
		// two selected areas with parent 10 turn a region with id 10 into "Name(2)". The count is
		// only displayed in arrow mode.
		int count = 0;
		for (CBDRegion area : mSelectedCBD) {
			if (area.parent == mDatas.get(position).id)
				count++;
		}
		if (type == TYPE_ARROW) {
			holder.arrow.setVisibility(View.VISIBLE);
			holder.cb.setVisibility(View.INVISIBLE);
			if (count > 0) {
				holder.titile.setText(mDatas.get(position).getName() + "(" + count + ")");
				holder.titile.setTextColor(0xff666666);
			}else{
				holder.titile.setText(mDatas.get(position).getName());
				holder.titile.setTextColor(0xff666666);
			}

			// selectedIndex, set by the dialog's region click, overrides the colour, and its row
			// is the only one whose arrow stays visible. At -1 every arrow is hidden.
			if (selectedIndex == position) {
				holder.titile.setTextColor(LorrelinApplication.getContext().getResources().getColor(R.color.oranges));
				holder.arrow.setVisibility(View.VISIBLE);
			} else {
				holder.arrow.setVisibility(View.INVISIBLE);
			}

		} else {
			holder.titile.setText(mDatas.get(position).getName());
			holder.arrow.setVisibility(View.INVISIBLE);
			holder.cb.setVisibility(View.VISIBLE);
			if (flags[position]) {
				holder.titile
						.setTextColor(LorrelinApplication.getContext()
								.getResources().getColor(R.color.oranges));
			} else {
				holder.titile.setTextColor(0xff666666);
			}
		}
		// Detaching first keeps setChecked from firing the listener that a recycled view captured
		// for another position.
		holder.cb.setOnCheckedChangeListener(null);

		holder.cb.setChecked(flags[position]);
		final ViewHolder copyHolder = holder;
		holder.cb
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						// Writes the new state to flags and to the shared list so it survives row
						// recycling, then lets the dialog refresh its counts.
						flags[position] = arg1;
						if (arg1) {
							mSelectedCBD.add(mDatas.get(position));
							copyHolder.titile.setTextColor(LorrelinApplication
									.getContext().getResources()
									.getColor(R.color.oranges));
						} else {
							mSelectedCBD.remove(mDatas.get(position));
							copyHolder.titile.setTextColor(0xff444444);
						}
						
						if(mOnDataChangedListener!=null)
							mOnDataChangedListener.onDataChanged(mSelectedCBD);
					}
				});

		return convertView;
	}

	private static class ViewHolder {
		TextView titile;
		ImageView arrow;
		CheckBox cb;
	}

	public interface OnDataChangedListener {
		void onDataChanged(List<CBDRegion> mSelectedCBD);
	}
}
