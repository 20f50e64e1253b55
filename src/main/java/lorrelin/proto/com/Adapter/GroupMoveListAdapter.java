/*
 * Shows groups from a JSONArray as plain list rows with a name and a count, with no buttons or
 * click handling. dialogStype chooses between group_list_item and group_list_item2 when a row is
 * first inflated. Rows are reused through the ItemViewLayout stored in each view's tag. Both texts
 * are read with LorrelinUtils.optJSONString, so the count appears as given, including "0".
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.LorrelinUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupMoveListAdapter extends BaseAdapter {

    private Context ctx;
    /**
     * Starts empty so getCount returns 0 before setGroupArray is called.
     */
    private JSONArray groupList = new JSONArray();
    private boolean dialogStype;

    public GroupMoveListAdapter(Context ctx) {
        super();
        this.ctx = ctx;
    }

    public GroupMoveListAdapter(Context ctx, boolean dialogStype) {
        this.ctx = ctx;
        this.dialogStype = dialogStype;
    }

    /**
     * Stores the reference only, without refreshing the list.
     */
    public void setGroupArray(JSONArray array){
        this.groupList = array;
    }

    @Override
    public int getCount() {
        return groupList.length();
    }

    @Override
    public Object getItem(int position) {
        try {
            return groupList.get(position);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retView = convertView;
        JSONObject obj = null;
        try {
            // If the element is not a JSON object, the exception is logged and obj stays null, and
            // that null is what is then passed to optJSONString.
            obj = groupList.getJSONObject(position);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        ItemViewLayout view;
        if (retView == null) {
            if (dialogStype) {
                retView = LayoutInflater.from(ctx).inflate(
                        R.layout.group_list_item, null);
            } else {
                retView = LayoutInflater.from(ctx).inflate(
                        R.layout.group_list_item2, null);
            }
            view = new ItemViewLayout();
            view.icon = (ImageView) retView.findViewById(R.id.left_icon);
            view.nameTv = (TextView) retView.findViewById(R.id.center_text);
            view.numTv = (TextView) retView.findViewById(R.id.tips);
            retView.setTag(view);
        } else {
            view = (ItemViewLayout) retView.getTag();
        }

        // Every row gets both texts set again, so a reused view never shows another group's name
        // or count.
        if (view != null) {
            view.nameTv.setText(LorrelinUtils.optJSONString(obj, "name"));
            view.numTv.setText(LorrelinUtils.optJSONString(obj, "count"));
        }
        return retView;
    }
    /**
     * Holds the row's views, found once at inflation, in the view's tag.
     */
    class ItemViewLayout {
        ImageView icon;
        TextView nameTv;
        TextView numTv;
    }
}
