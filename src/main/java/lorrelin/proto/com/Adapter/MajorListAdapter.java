/*
 * Builds menu-style rows from parallel arrays indexed by position. Each row has centre text from
 * texts, an optional icon and an optional tip. The tip shows either as plain text or in a count
 * badge that showLeft switches on or off. The shorter constructors chain to the five-argument one
 * and pass null for whatever they omit. The setTips overloads swap the tip data and refresh. Any
 * non-null icons, tips or showLeft array must be at least as long as texts, or getView indexes
 * past its end.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.ViewUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MajorListAdapter extends BaseAdapter {
    private String[] texts;
    private int[] icons;
    private String[] tips;
    /**
     * Per-row badge switch. A null array or a null entry shows the tip as plain text; true or
     * false shows the tip in the count badge, visible or gone.
     */
    private Boolean[] showLeft;
    private Context _context;

    class Holder {
        ImageView icon;
        TextView  tip;
        TextView  text;
        TextView  tipCount;
        RelativeLayout leftIconRl;
    }

    public MajorListAdapter(Context context, String[] texts) {
        this(context, texts, null);
    }
    public MajorListAdapter(Context context, String[] texts, int[] icons) {
        this(context, texts, icons, null);
    }

    public MajorListAdapter(Context context, String[] texts, int[] icons,String[] tips) {
        this(context, texts, icons, tips, null);
    }
    
    /**
     * The arrays are stored as given, so the caller's arrays are the ones read during binding.
     */
    public MajorListAdapter(Context context, String[] texts, int[] icons,String[] tips,Boolean[] showLeft) {
        this._context = context;
        this.texts    = texts;
        this.icons    = icons;
        this.tips     = tips;
        this.showLeft   = showLeft;
    }

    public void setTips(String[] tips) {
        this.tips = tips;
        this.notifyDataSetChanged();
    }
    
    /**
     * Replaces tips and badge flags together so both are read consistently on the refresh that
     * follows.
     */
    public void setTips(String[] tips ,Boolean[] showLeft) {
        this.tips = tips;
        this.showLeft = showLeft;
        this.notifyDataSetChanged();
    }

    /**
     * The row count comes only from texts. The other arrays are indexed with the same positions.
     */
    public int getCount() {
        return texts.length;
    }

    public Object getItem(int position) {
        return texts[position];
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view     = convertView;
        Holder holder = null;
        if (view == null) {
            view   = LayoutInflater.from(_context).inflate(R.layout.major_list_item, null);
            holder = new Holder();
            holder.icon      = (ImageView) view.findViewById(R.id.left_icon);
            holder.tip       = (TextView) view.findViewById(R.id.tips);
            holder.text      = (TextView)view.findViewById(R.id.center_text);
            holder.tipCount      = (TextView)view.findViewById(R.id.tip_count_tv);
            holder.leftIconRl = (RelativeLayout) view.findViewById(R.id.left_icon_rl);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        if (holder != null) {
            // A null icons array hides the whole left icon container, not only the image.
            if (icons != null) {
                holder.icon.setBackgroundResource(icons[position]);
                holder.leftIconRl.setVisibility(View.VISIBLE);
            }else{
                holder.leftIconRl.setVisibility(View.GONE);
            }
            
            // Only the row at position tips.length-1 gets a 22x18 icon, and only when tips is set;
            // every other row gets 27x27. For example, with four tips, row 3 gets the smaller
            // icon.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)holder.icon.getLayoutParams();
    		if(tips != null && position == tips.length-1){
    			params.width = ViewUtils.getPixels(22.0F, _context);
    			params.height = ViewUtils.getPixels(18.0F, _context);
    		}else{
    			params.width = ViewUtils.getPixels(27.0F, _context);
    			params.height = ViewUtils.getPixels(27.0F, _context);
    		}
    		holder.icon.setLayoutParams(params);
            // The badge and tip are cleared on every bind because a recycled view may still show
            // another row's values.
            holder.tipCount.setVisibility(View.GONE);
            holder.tip.setText("");
            if (tips != null) {
                // A missing flag routes the tip to the plain text view. Otherwise the tip goes
                // into the badge and stays hidden when the flag is false.
                if(showLeft == null || showLeft[position] == null){
                    holder.tip.setText(tips[position]);
                }else{
                    holder.tipCount.setText(tips[position]);
                    holder.tipCount.setVisibility(showLeft[position]?View.VISIBLE:View.GONE);
                }
            }
            holder.text.setText(texts[position]);
        }
        return view;
    }

}
