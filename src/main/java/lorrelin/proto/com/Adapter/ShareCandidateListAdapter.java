/*
 * Single-choice list of HR accounts, each row a radio button plus the account's full name. states
 * maps a position string to its checked flag, and selectedIndex holds the chosen position, or -1
 * when none is chosen. setHrAccountArray sets the list together with the isSearch and isRefresh
 * flags but does not refresh. While either flag is set, every bound row clears all states and the
 * selection. Tapping a row calls selectHrAccount, which checks only that position, refreshes, and
 * clears both flags so later binds restore checks from states.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.ShareCandidateHrAccount;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ShareCandidateListAdapter extends BaseAdapter {
	private static final String WHITESPACE = " ";
	private List<ShareCandidateHrAccount> hrAccountList;
	private Context ctx;
	/**
	 * -1 means no account is chosen; this is what getSelectedIndex reports until a row is tapped.
	 */
	private int selectedIndex = -1;
	private boolean isSearch;
	private boolean isRefresh;
	/**
	 * Keyed by String.valueOf(position), so entries belong to positions, not to accounts.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();

    public ShareCandidateListAdapter(Context ctx) {
		this.ctx = ctx;
	}

	/**
	 * No refresh happens here, so the caller must call notifyDataSetChanged for the new list and
	 * flags to take effect.
	 */
	public void setHrAccountArray(List<ShareCandidateHrAccount> hrAccountList,
			boolean isSearch, boolean isRefresh) {
		this.hrAccountList = hrAccountList;
		this.isSearch = isSearch;
		this.isRefresh = isRefresh;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public int getCount() {
		return hrAccountList == null ? 0 : hrAccountList.size();
	}

	@Override
	public Object getItem(int position) {
		return hrAccountList.get(position);

	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int index, View view, ViewGroup parent) {
		final ShareCandidateHrAccount candidate = hrAccountList.get(index);
		ItemViewLayout holder = null;
		if (view == null) {
			view = LayoutInflater.from(ctx).inflate(
					R.layout.share_candidate_list_item, null);
			holder = new ItemViewLayout();
			holder.checkItem = (RadioButton) view
					.findViewById(R.id.check_item);
			holder.textTv = (TextView) view.findViewById(R.id.check_item_text);
			view.setTag(holder);
		} else {
			holder = (ItemViewLayout) view.getTag();
		}
		if (holder != null) {
			// Full name is first and last name joined by a single space.
			holder.textTv.setText(candidate.first_name + WHITESPACE
					+ candidate.last_name);
			
			final RadioButton radioButton = holder.checkItem;
			// Both the radio button and the name text select the row, so tapping either gives the
			// same result.
			holder.checkItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectHrAccount(index);
				}
			});

			holder.textTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectHrAccount(index);
				}
			});
			// Outside search mode the check is restored from states. A position with no entry is
			// recorded as false, so it becomes a key for later resets.
			if (!isSearch) {
				boolean res = false;
				if (states.get(String.valueOf(index)) == null
						|| states.get(String.valueOf(index)) == false) {
					res = false;
					states.put(String.valueOf(index), false);

				} else
					res = true;
				radioButton.setChecked(res);
			}

			// In refresh or search mode each bind wipes every stored state and the selection, not
			// only this row's.
			if (isRefresh || isSearch) {
				states.clear();
				selectedIndex = -1;
				radioButton.setChecked(false);
			}

		}
		return view;
	}

	/**
	 * Clears every known key before marking the tapped position, which keeps at most one entry
	 * true. For example, tapping position 2 after 0 leaves 0 false and 2 true.
	 */
	private void selectHrAccount(int position) {
		selectedIndex = position;
		for (Iterator<String> it = states.keySet().iterator(); it.hasNext();) {

			String key = it.next();
			boolean value = false;
			states.put(key, value);
		}
		states.put(String.valueOf(position), true);
		ShareCandidateListAdapter.this.notifyDataSetChanged();
		// The flags are cleared after the refresh request, before the rows rebind, so that pass
		// restores the new check instead of clearing it.
		isSearch = false;
		isRefresh = false;
	}

	class ItemViewLayout {
		RadioButton checkItem;
		TextView textTv;
	}
}
