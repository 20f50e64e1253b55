/*
 * Builder gathers items and a corner radius, and build() turns them into a PopupWindow at once,
 * with one TextView per item, so items added to the builder afterwards never reach a menu already
 * built. The click listener is read only when a row is tapped, so it can be set before or after
 * show. show measures the content each time to learn its width and shifts the drop-down so the
 * right edges line up.
 */
package com.widget.popmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under an anchor view: the items' titles in a vertical list on a rounded dark
 * panel, right-aligned with the anchor. Tapping an item closes the menu and reports the item
 * and its position.
 */
public class PopMenu {

    public interface OnItemClickListener {
        /**
         * position is the item's index in the order the builder received it, counting from 0.
         */
        void onItemClickListener(ActionItem item, int position);
    }

    private final PopupWindow popupWindow;
    private OnItemClickListener onItemClickListener;

    private PopMenu(Builder builder) {
        Activity activity = builder.activity;
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        // The colour is ARGB, so alpha 0xE0 out of 0xFF leaves the panel mostly opaque.
        background.setColor(0xE0333333);
        // cornerRadius stays 0 unless setCornerRadius was called, which gives square corners.
        background.setCornerRadius(builder.cornerRadius);
        list.setBackground(background);
        int paddingH = dipToPixels(activity, 20);
        int paddingV = dipToPixels(activity, 12);
        for (int i = 0; i < builder.items.size(); i++) {
            final ActionItem item = builder.items.get(i);
            // The loop index is copied into a final local so the anonymous listener can capture
            // it.
            final int position = i;
            TextView titleView = new TextView(activity);
            titleView.setText(item.getTitle());
            titleView.setTextColor(Color.WHITE);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setPadding(paddingH, paddingV, paddingH, paddingV);
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The menu closes before the callback runs, so the listener can open another
                    // menu or screen with this one already gone.
                    dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClickListener(item, position);
                    }
                }
            });
            list.addView(titleView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // The last argument makes the window focusable, so it takes key events such as back while
        // shown.
        popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public boolean isShowing() {
        return popupWindow.isShowing();
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Shows the menu below anchor with its right edge on the anchor's right edge.
     */
    public void show(View anchor) {
        View content = popupWindow.getContentView();
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The content has not been laid out before the first show, so it is measured here with no
        // limits to get its natural width.
        content.measure(unspecified, unspecified);
        // Example: an anchor 100 px wide and a menu 160 px wide give an x offset of -60, so the
        // menu starts 60 px left of the anchor and their right edges meet.
        popupWindow.showAsDropDown(anchor, anchor.getWidth() - content.getMeasuredWidth(), 0);
    }

    private static int dipToPixels(Activity activity, int dip) {
        // The cast truncates, so 20 dip at density 1.5 gives 30 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                activity.getResources().getDisplayMetrics());
    }

    public static class Builder {

        private final Activity activity;
        private final List<ActionItem> items = new ArrayList<ActionItem>();
        private float cornerRadius;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder addData(List<ActionItem> data) {
            // Each call appends, so two calls give one list in the order added, and a null list
            // throws from addAll.
            items.addAll(data);
            return this;
        }

        /** Corner radius of the menu panel in pixels. */
        public Builder setCornerRadius(float cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        /**
         * ActionItem carries no icon, so the menu only ever shows titles and this choice has
         * nothing to switch.
         */
        public Builder setShowImage(boolean showImage) {
            return this;
        }

        public PopMenu build() {
            return new PopMenu(this);
        }
    }
}
