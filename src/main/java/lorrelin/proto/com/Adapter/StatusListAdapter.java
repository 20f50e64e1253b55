/*
 * Binds a list of status entries to rows that show each entry's display name, its count (blank
 * when not positive) and a checkbox. The checked state lives in a separate Boolean list that
 * parallels the status list by position; both lists are handed in together through setStatusArray.
 * Clicking either the checkbox or the row flips that position's Boolean in place, so the caller's
 * own list always holds the current selections.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.StatusCount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class StatusListAdapter extends BaseAdapter {
	private Context ctx;

	/**
	 * Starts empty, so getCount returns 0 and no row is drawn before setStatusArray is called.
	 */
	private List<StatusCount> statusList=new ArrayList<StatusCount>();

	/**
	 * Entry i is the checked state of row i; getView reads it by position, so once set it must be
	 * at least as long as statusList. Null until a setter runs.
	 */
	private List<Boolean> isCheckedList;

	public StatusListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * Stores both lists by reference without calling notifyDataSetChanged, so the caller must
	 * notify the list view itself after swapping data.
	 */
	public void setStatusArray(List<StatusCount> statusList,List<Boolean> isCheckedList) {
		this.statusList =statusList;
		this.isCheckedList=isCheckedList;
	}

	public List<Boolean> getIsCheckedList() {
		return isCheckedList;
	}

	public void setIsCheckedList(List<Boolean> isCheckedList) {
		this.isCheckedList = isCheckedList;
	}

	@Override
	public int getCount() {
		return statusList.size();
	}

	@Override
	public Object getItem(int position) {
		return statusList.get(position);
	}

	@Override
    public long getItemId(int position) {
    	return position;
    }

	/**
	 * View holder kept in the row's tag so a recycled row skips the findViewById lookups.
	 */
	class ItemViewLayout {
		TextView nameTv;
		TextView numTv;
		CheckBox checkItem;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final StatusCount data = statusList.get(position);
		final ItemViewLayout viewLayout;
		View v = null;
		if (convertView == null) {
			viewLayout = new ItemViewLayout();
			v = LayoutInflater.from(ctx).inflate(
					R.layout.status_list_item, null);
			viewLayout.nameTv= (TextView) v.findViewById(R.id.center_text);
			viewLayout.numTv= (TextView) v.findViewById(R.id.tips);
			viewLayout.checkItem= (CheckBox) v.findViewById(R.id.check_item);
			v.setTag(viewLayout);
		} else {
			v = convertView;
			viewLayout = (ItemViewLayout) v.getTag();
		}

		if (viewLayout != null) {
			viewLayout.nameTv.setText(data.display_name);
			// Restores the state from the list because a recycled row may still show another row's
			// check; setChecked does not fire the OnClickListener, so this does not flip anything.
			viewLayout.checkItem.setChecked(isCheckedList.get(position));
			// The CheckBox toggles itself on click, and this listener only mirrors the flip into
			// the list by removing and reinserting at the same index, e.g. [false, true] at
			// position 0 becomes [true, true].
			viewLayout.checkItem.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					boolean b=isCheckedList.get(position);
					isCheckedList.remove(position);
					isCheckedList.add(position,!b);
				}
			});

			final CheckBox checkItem = viewLayout.checkItem;
			// A click on the row body does not reach the box, so this toggles the box by hand and
			// flips the list entry the same way.
			v.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					checkItem.setChecked(!checkItem.isChecked());
					boolean b=isCheckedList.get(position);
					isCheckedList.remove(position);
					isCheckedList.add(position,!b);
				}
			});

			// Zero or negative counts show an empty label instead of a number.
			if(data.count>0){
				viewLayout.numTv.setText(String.valueOf(data.count));
			} else {
				viewLayout.numTv.setText("");
			}

		}
		return v;
	}
}
