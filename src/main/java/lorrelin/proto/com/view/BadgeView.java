package lorrelin.proto.com.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Small count label pinned to the top-right corner of another view. Built with a target, it
 * takes the target's place in its parent inside a new FrameLayout that holds both, and stays
 * hidden until show() is called.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context, View target) {
		super(context);
		init();
		applyTo(target);
	}

	private void init() {
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		setGravity(Gravity.CENTER);
		int padding = dipToPixels(5);
		setPadding(padding, 0, padding, 0);
		// With the 10dp corners of the background, a 20dp square is a circle.
		setMinWidth(dipToPixels(20));
		setMinHeight(dipToPixels(20));
	}

	/**
	 * The container takes the target's index and layout params, so it sits exactly where the
	 * target was.
	 */
	private void applyTo(View target) {
		ViewGroup.LayoutParams params = target.getLayoutParams();
		ViewGroup parent = (ViewGroup) target.getParent();
		FrameLayout container = new FrameLayout(getContext());
		int index = parent.indexOfChild(target);
		parent.removeView(target);
		parent.addView(container, index, params);
		container.addView(target);
		setVisibility(View.GONE);
		container.addView(this, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP
						| Gravity.RIGHT));
	}

	/**
	 * Fills the badge with color in a pill shape.
	 */
	public void setBadgeBackgroundColor(int color) {
		GradientDrawable background = new GradientDrawable();
		background.setColor(color);
		background.setCornerRadius(dipToPixels(10));
		setBackground(background);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
