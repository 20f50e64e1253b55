/*
 * Shows a multi-choice option list. setData supplies the option labels, and setSelected supplies
 * the positions that count as chosen. Each row shows a highlighted or plain icon depending on
 * whether its position appears in the selected list. Both setters refresh the view and may be
 * called in either order. A null label list gives zero rows, and a null selection list marks
 * nothing selected.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.StrUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * 多选链表适配器
 */
public class MultiSelectedListAdapter extends BaseAdapter {

    private List<String>  levels;
    private List<Integer> selectedIndex;

    private Context context;

    public MultiSelectedListAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, so later changes to it show up on the next refresh.
     */
    public void setData(List<String> levels) {
        this.levels = levels;
        this.notifyDataSetChanged();
    }

    public void setSelected(List<Integer> selectedIndex) {

        this.selectedIndex = selectedIndex;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return levels != null ? levels.size() : 0;
    }

    @Override
    public String getItem(int i) {
        // Out-of-range or empty cases return null instead of throwing, which getView relies on for
        // its label check.
        if (levels == null || levels.size() == 0 || i < 0 || i >= levels.size()) {
            return null;
        }

        return levels.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Out of range returns 0, the same id as position 0.
        if (levels == null || levels.size() == 0 || i < 0 || i >= levels.size()) {
            return 0;
        }

        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_multi_selected, null);
            holder = new ViewHolder();
            holder.itemIconIv = (ImageView) convertView.findViewById(R.id.icon_selected_iv);
            holder.optionContentTv = (TextView) convertView.findViewById(R.id.option_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The icon is set on both branches because recycled rows may carry another row's state.
        if (hasSelected(i)) {
            holder.itemIconIv.setImageResource(R.drawable.icon_apply_highlight);
        } else {
            holder.itemIconIv.setImageResource(R.drawable.icon_apply);
        }

        String level = getItem(i);
        // A null or empty label skips setText, so a recycled row keeps its previous text.
        if (!StrUtils.isEmpty(level)) {
            holder.optionContentTv.setText(level);
        }

        return convertView;
    }

    class ViewHolder {
        ImageView itemIconIv;
        TextView  optionContentTv;
    }

    private boolean hasSelected(int position) {
        if (selectedIndex == null || selectedIndex.size() == 0) {
            return false;
        }

        for (int i = 0; i < selectedIndex.size(); i++) {
            // Comparing the Integer element with the int position unboxes it, so values are
            // compared, not object identity.
            if (selectedIndex.get(i) == position) {
                return true;
            }
        }

        return false;
    }
}
