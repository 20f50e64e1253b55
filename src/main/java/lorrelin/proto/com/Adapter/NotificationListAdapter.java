/*
 * Shows notification rows with a title, content, time and an unread marker. Rows are filled from
 * one of two layouts chosen by the notification's type code. A plain notification uses its own
 * title and content. A share-candidate notification builds its text from string resources and the
 * two HR names in its JSON content. setData swaps the list and refreshes. The divider is hidden on
 * the last row.
 */
package lorrelin.proto.com.Adapter;

import lorrelin.proto.com.NotificationType;
import lorrelin.proto.com.R;
import lorrelin.proto.com.model.Notification;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 通知列表 adapter
 */
public class NotificationListAdapter extends BaseAdapter {

    private List<Notification> notifications;

    private Context context;

    public NotificationListAdapter(Context context,List<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    public void setData(List<Notification> notifications) {
        this.notifications = notifications;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return notifications != null ? notifications.size() : 0;
    }

    @Override
    public Notification getItem(int i) {
        // Positions past the end give null, so getView skips filling the row instead of throwing.
        if (notifications == null || notifications.size() == 0 || i > (notifications.size() - 1)) {
            return null;
        }

        return notifications.get(i);
    }

    @Override
    public long getItemId(int i) {

        // -1 marks an out-of-range position; otherwise the id is the notification's own id rather
        // than its position.
        if (notifications == null || notifications.size() == 0 || i > (notifications.size() - 1)) {
            return -1;
        }

        return notifications.get(i).id;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder     = null;
        View       rootLayout = convertView;
        if (null == convertView) {
            holder = new ViewHolder();
            rootLayout =
                    LayoutInflater.from(context).inflate(R.layout.item_notification, null);
            holder.tips = rootLayout.findViewById(R.id.tip_v);
            holder.titleTv = (TextView) rootLayout.findViewById(R.id.title_tv);
            holder.contentTv = (TextView) rootLayout.findViewById(R.id.content_tv);
            holder.timeTv = (TextView) rootLayout.findViewById(R.id.time_tv);
            holder.split = rootLayout.findViewById(R.id.split);
            rootLayout.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Notification notification = getItem(i);
        // Only the two known type codes fill the row. Any other type leaves a recycled view
        // showing its previous content.
        if (notification != null) {
            if (notification.type == NotificationType.TYPE_NORMAL.getCode()) {
                holder.titleTv.setText(notification.title);
                holder.timeTv.setText(notification.time);
                holder.contentTv.setText(notification.content);
                // The marker is shown while the notification is unread and becomes INVISIBLE, not
                // GONE, once read, so the layout keeps its space.
                holder.tips.setVisibility(notification.isRead() ? View.INVISIBLE : View.VISIBLE);
            } else if (notification.type == NotificationType.TYPE_SHARE_CANDIDATE.getCode()) {

                // The header resource is formatted with the recipient HR name, then the preview
                // text and the sharing HR name are appended.
                String content =
                        String.format(context.getString(R.string.SHARE_CANDIDATE_NOTIFICATION_HEADER),
                                notification.json_content.to_hr_name)
                                + context.getString(R.string.SHARE_CANDIDATE_NOTIFICATION_PREVIEW_CONTENT);
                content += notification.json_content.hr_name;

                holder.titleTv.setText(R.string.SHARE_CANDIDATE_NOTIFICATION_TITLE);
                holder.timeTv.setText(notification.time);
                holder.contentTv.setText(content);

                holder.tips.setVisibility(notification.isRead() ? View.INVISIBLE : View.VISIBLE);
            }
        }

        // Only the last row hides its divider. For example, with five items, row 4 has no split
        // line.
        if (getCount() == (i + 1)) {
            holder.split.setVisibility(View.GONE);
        } else {
            holder.split.setVisibility(View.VISIBLE);
        }
        return rootLayout;
    }

    class ViewHolder {
        View tips;// 是否可见确定是否已读
        TextView titleTv;
        TextView contentTv;
        TextView timeTv;
        View split;
    }

}
