/*
 * Shows Group items in a SwipeListView, one row per group, with the name, a count shown only when
 * above zero, and a delete button. dialogStype chooses the row layout and whether the left icon
 * shows the group's is_have state. Delete calls LorrelinConnectionMananger.deleteGroup. On success
 * it removes that group object from groupList, refreshes, tells any OnDeleteGroup listener and
 * posts two more refreshes 10 ms apart. getView casts its parent to SwipeListView, so the adapter
 * only works inside one.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.R;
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
import android.widget.ImageView;
import android.widget.TextView;

import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class GroupDialogListAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount works before setGroupArray is called.
     */
    private List<Group> groupList =new ArrayList<Group>();
    private Context ctx;
    private CircleProgress cp;
    protected int removeIndex;
    /**
     * Stays false with the one-argument constructor, which selects group_list_item2 and skips the
     * icon state.
     */
    private boolean dialogStype;
    private OnDeleteGroup mOnDeleteGroup;

    public GroupDialogListAdapter(Context ctx) {
        this.ctx = ctx;
        this.cp = new CircleProgress(ctx);
    }

    public GroupDialogListAdapter(Context ctx, boolean dialogStype) {
        this.ctx = ctx;
        this.dialogStype = dialogStype;
        this.cp = new CircleProgress(ctx);
    }

    /**
     * Keeps the caller's list itself, so the removal after a successful delete also changes that
     * list.
     */
    public void setGroupArray(List<Group> array){
        this.groupList = array;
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
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View retView = convertView;
        final Group obj = groupList.get(position);
        ItemViewLayout view;
        if (retView == null) {
            view = new ItemViewLayout();
            if (dialogStype) {
                retView = LayoutInflater.from(ctx).inflate(
                        R.layout.group_list_item, null);
            } else {
                retView = LayoutInflater.from(ctx).inflate(
                        R.layout.group_list_item2, null);
            }
            view.deleteBtn = (Button) retView.findViewById(R.id.delete_btn);
            view.leftIcon = (ImageView) retView.findViewById(R.id.left_icon);
            view.nameTv = (TextView) retView.findViewById(R.id.center_text);
            view.numTv = (TextView) retView.findViewById(R.id.tips);
            retView.setTag(view);
        } else {
            view = (ItemViewLayout) retView.getTag();
        }

        final View fretView = retView;

        if (view != null) {
            ((SwipeListView)parent).recycle(fretView, position);
            ((SwipeListView)parent).closeOpenedItems();
            view.nameTv.setText(obj.name);
            // count is a string; "3" is shown and "0" leaves the badge blank, while a non-numeric
            // value makes parseInt throw NumberFormatException.
            if (obj.count != null && Integer.parseInt(obj.count) > 0)
                view.numTv.setText(obj.count);
            else
                view.numTv.setText("");

            view.deleteBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cp.show();
                    ((SwipeListView)parent).closeOpenedItems();

                    // Each press sends its own request; the progress circle shown above is
                    // dismissed on either outcome.
                    LorrelinConnectionMananger.deleteGroup(obj.id, new GsonHttpResponseHandler(null){
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, HttpResponse response) {
                            super.onSuccess(statusCode, headers, response);
                            cp.dismiss();
                            // The reference is kept so the listener can still receive the removed
                            // group.
                            Group mGroup = obj;
                            // Removes by object rather than by position, so the right group goes
                            // even if rows have shifted since this row was bound.
                            groupList.remove(obj);
                            notifyDataSetChanged();
                            if (mOnDeleteGroup != null) {
                                mOnDeleteGroup.OnDeleteGroupListener(mGroup);
                            }
                            // refresh twice, each after a short delay
                            parent.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                    parent.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            notifyDataSetChanged();
                                        }
                                    }, 10);
                                }
                            }, 10);
                        }
                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse response) {
                            super.onFailure(statusCode, headers, throwable, response);
                            cp.dismiss();
                            // The base handler's globalErrorHandler deals with the failed
                            // response.
                            globalErrorHandler(response);
                        }
                    });

                }
            });
            // Without dialogStype the icon background is never set here, and the layout's default
            // is used.
            if (dialogStype) {
                if (obj.is_have)
                    view.leftIcon.setBackgroundResource(R.drawable.icon_group_item_selected);
                else
                    view.leftIcon.setBackgroundResource(R.drawable.icon_group_item);
            }
        }
        // Each layout must contain a view with id front; its pressed state and animation are
        // cleared so a reused row does not look pressed or mid-swipe.
        retView.findViewById(R.id.front).setPressed(false);
        retView.findViewById(R.id.front).clearAnimation();
        return retView;
    }

    class ItemViewLayout {
        Button deleteBtn;
        ImageView leftIcon;
        TextView nameTv;
        TextView numTv;
    }

    public void setOnDeleteGroup(OnDeleteGroup l) {
        this.mOnDeleteGroup = l;
    }

    /**
     * Callback run after a group has been deleted on the server and removed from the list.
     */
    public interface OnDeleteGroup {
        public void OnDeleteGroupListener(Group deleteGropu);
    }
}
