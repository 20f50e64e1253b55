/*
 * Feeds a ListView of locations where each row shows a name, a subtitle string taken by the same
 * index from a parallel list, and an optional letter header. A row shows its header only when it
 * is the first row whose sort letters start with the same upper-cased character, found by scanning
 * from the top. Rows therefore group correctly only when items sharing that character sit next to
 * each other. The same lookup lets a side letter bar jump to a group.
 */
package lorrelin.proto.com.sortlistview;

import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Location;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.List;

public class CBDAdapter extends BaseAdapter implements SectionIndexer{
	private List<Location> list = null;
	private Context mContext;
	/**
	 * Row subtitles read by position in getView; it must hold at least as many entries as list, in
	 * the same order.
	 */
	private List<String>mCbdCountString;

	public CBDAdapter(Context mContext, List<Location> list,List<String>mCacheSelectCounttString) {
		this.mContext = mContext;
		this.list = list;
		mCbdCountString=mCacheSelectCounttString;
	}
	public void setStrings(List<String>mCacheSelectCounttString) {
		mCbdCountString=mCacheSelectCounttString;
		notifyDataSetChanged();
	}
	
	/**
	 * 当ListView数据发生变化时,调用此方法来更新ListView
	 * @param list
	 */
	public void updateListView(List<Location> list){
		// Only the locations are replaced; mCbdCountString is kept, so callers must keep both
		// lists aligned by index.
		this.list = list;
		notifyDataSetChanged();
	}
	
	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	public View getView(int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		Location mContent = list.get(position);
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.cbd_city_list_view_item, null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tvSubTitle=(TextView)view.findViewById(R.id.subtitle);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Example: with rows starting B, B, C, position 1 maps to section 66 ('B'), whose first
		// position is 0, so its header is hidden. Position 2 maps to 67, first found at 2, so 'C'
		// is shown.
		int section = getSectionForPosition(position);
		
		if(position == getPositionForSection(section)){
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			// The header shows the first character as stored, not upper-cased, although grouping
			// compares upper-cased characters.
			viewHolder.tvLetter.setText(mContent.getSortLetters().substring(0, 1));
		}else{
			viewHolder.tvLetter.setVisibility(View.GONE);
		}
		viewHolder.tvTitle.setText(this.list.get(position).getName());
		viewHolder.tvSubTitle.setText(mCbdCountString.get(position));
		
		return view;

	}
	static final class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tvSubTitle;
	}

	/**
	 * Returns the upper-cased first character widened to int, so "Shanghai"-style sort letters starting with
	 * 'S' give 83.
	 */
	public int getSectionForPosition(int position) {
		return list.get(position).getSortLetters().toUpperCase().charAt(0);
	}

	/**
	 * Scans from the top and returns the index of the first item whose upper-cased first sort
	 * character equals section, or -1 if none does. Each call is a full pass, and getView makes
	 * one per row. Sort letters must be non-empty or charAt throws.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < getCount(); i++) {
		   String sortStr = list.get(i).getSortLetters();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		
		return -1;
	}
	
	@Override
	public Object[] getSections() {
		return null;
	}
	
	private String getAlpha(String str) {
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	
}
