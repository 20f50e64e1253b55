/*
 * Lists Group items in a SwipeListView with a checkbox per row and a swipe delete button.
 * isCheckedList holds one flag per group, at the same index as its group. Tapping the checkbox,
 * name, count or icon flips that flag, and getView restores each checkbox from it. Delete calls
 * LorrelinConnectionMananger.deleteGroup. On success it removes the group and its flag at the
 * row's position, calls the delete listener, resets the GroupManageActivity list flag when hosted
 * there and refreshes. getView inflates a new row on every call and casts its parent to
 * SwipeListView.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
import lorrelin.proto.com.activity.hr.GroupManageActivity;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Group;
import lorrelin.proto.com.view.CircleProgress;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GroupManangerListAdapter extends BaseAdapter {

    private List<Group> groupList =new ArrayList<Group>();
    private Context ctx;
    private CircleProgress cp;

    protected int removeIndex;
    private boolean dialogStype;
    /**
     * Must have at least as many entries as groupList, since getView reads the flag at every group
     * position.
     */
    private List<Boolean> isCheckedList;
    private OnDeleteGroupListener mOnDeleteGroupListener;

    public GroupManangerListAdapter(Context ctx) {
        this.ctx = ctx;
        this.cp = new CircleProgress(ctx);
    }

    public GroupManangerListAdapter(Context ctx, boolean dialogStype) {
        this.ctx = ctx;
        this.dialogStype = dialogStype;
        this.cp = new CircleProgress(ctx);
    }

    public void setOnDeleteGroupListener(OnDeleteGroupListener onDeleteGroupListener) {
        this.mOnDeleteGroupListener = onDeleteGroupListener;
    }

    /**
     * Sets the groups and their flags together so the two lists start aligned.
     */
    public void setGroupArray(List<Group> array,List<Boolean> isChecked){
        this.groupList = array;
        this.isCheckedList = isChecked;
    }

    /**
     * Returns the live list, so callers see flags as they are toggled.
     */
    public List<Boolean> getIsCheckedList() {
        return isCheckedList;
    }

    public void setIsCheckedList(List<Boolean> isCheckedList) {
        this.isCheckedList = isCheckedList;
    }

    @Override
    public int getCount() {
        return groupList.size();
    }

    @Override
    public Object getItem(int position) {
        return groupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Group obj = groupList.get(position);
        ItemViewLayout view;
        // convertView is ignored and a fresh row is inflated each time, so no listener or state
        // carries over from another position.
        view = new ItemViewLayout();
        if (dialogStype) {
            convertView = LayoutInflater.from(ctx).inflate(
                    R.layout.group_list_item, null);
        } else {
            convertView = LayoutInflater.from(ctx).inflate(
                    R.layout.group_list_item2, null);
        }
        view.deleteBtn = (Button) convertView.findViewById(R.id.delete_btn);
        view.leftIcon = (ImageView) convertView.findViewById(R.id.left_icon);
        view.nameTv = (TextView) convertView.findViewById(R.id.center_text);
        view.numTv = (TextView) convertView.findViewById(R.id.tips);
        view.checkItem = (CheckBox) convertView.findViewById(R.id.check_item);
        convertView.setTag(view);
        ((SwipeListView)parent).recycle(convertView, position);
        ((SwipeListView)parent).closeOpenedItems();
        convertView.findViewById(R.id.front).setPressed(false);
        view.nameTv.setText(obj.name);
        if (obj.count != null && Integer.parseInt(obj.count) > 0)
            view.numTv.setText(obj.count);
        else
            view.numTv.setText("");

        // The checkbox state comes from the flag list, not from the view, so it stays correct
        // after scrolling.
        view.checkItem.setChecked(isCheckedList.get(position));

        // The checkbox has already toggled itself; remove then add at the same index replaces the
        // flag, e.g. [false, true] at position 0 becomes [true, true].
        view.checkItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean wasChecked = isCheckedList.get(position);
                isCheckedList.remove(position);
                isCheckedList.add(position, !wasChecked);
            }
        });

        final CheckBox checkItem = view.checkItem;

        // Taps on the name, count and icon flip both the checkbox and the flag, keeping the two
        // equal.
        view.nameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkItem.setChecked(!checkItem.isChecked());
                boolean wasChecked = isCheckedList.get(position);
                isCheckedList.remove(position);
                isCheckedList.add(position, !wasChecked);
            }
        });

        view.numTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkItem.setChecked(!checkItem.isChecked());
                boolean wasChecked = isCheckedList.get(position);
                isCheckedList.remove(position);
                isCheckedList.add(position, !wasChecked);
            }
        });

        view.leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkItem.setChecked(!checkItem.isChecked());
                boolean wasChecked = isCheckedList.get(position);
                isCheckedList.remove(position);
                isCheckedList.add(position, !wasChecked);
            }
        });

        view.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cp.show();
                LorrelinConnectionMananger.deleteGroup(obj.id, new GsonHttpResponseHandler(null){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, HttpResponse response) {
                        super.onSuccess(statusCode, headers, response);
                        cp.dismiss();
                        // Removes by the position captured when this row was built, with its
                        // check flag, so the flags below stay with their groups.
                        Group mGroup = groupList.remove(position);
                        isCheckedList.remove(position);
                        // Called without a null check, so setOnDeleteGroupListener must be called
                        // before any delete can succeed.
                        mOnDeleteGroupListener.onDelete(mGroup);
                        // Only a GroupManageActivity host has its list's flags reset after a
                        // delete.
                        if (ctx instanceof GroupManageActivity) {
                            ((GroupManageActivity)ctx).groupLV.getRefreshableView().resetAndClearFlag();
                        }
                        notifyDataSetChanged();
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse response) {
                        super.onFailure(statusCode, headers, throwable, response);
                        cp.dismiss();
                        // The base handler's globalErrorHandler deals with the failed response.
                        globalErrorHandler(response);
                    }
                });

            }
        });
        if (dialogStype) {
            if (obj.is_have)
                view.leftIcon.setBackgroundResource(R.drawable.icon_group_item_selected);
            else
                view.leftIcon.setBackgroundResource(R.drawable.icon_group_item);
        }
        return convertView;
    }

    class ItemViewLayout {
        Button deleteBtn;
        ImageView leftIcon;
        TextView nameTv;
        TextView numTv;
        CheckBox checkItem;
    }

    /**
     * Receives the group that was just deleted and removed from the list.
     */
    public interface OnDeleteGroupListener {
        public void onDelete(Group group);
    }
}
