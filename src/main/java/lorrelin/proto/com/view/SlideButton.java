package lorrelin.proto.com.view;

import lorrelin.proto.com.R;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * Two-state slide switch: a rounded track with a round thumb that sits left when off and right
 * when on. A tap toggles it and reports the new state to the listener; setting the state from
 * code does not.
 */
public class SlideButton extends View {

	public interface OnSlideButtonClickListener {
		void onClicked(boolean checked);
	}

	private static final long SLIDE_DURATION = 200;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF track = new RectF();
	private boolean checked;
	/** Thumb place from 0 (off, left) to 1 (on, right). */
	private float thumbPosition;
	private ValueAnimator slideAnimator;
	private OnSlideButtonClickListener listener;

	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSlideButtonClickListener(OnSlideButtonClickListener listener) {
		this.listener = listener;
	}

	public void setCheckedWithAnimation(boolean checked, boolean animate) {
		this.checked = checked;
		float target = checked ? 1f : 0f;
		if (slideAnimator != null) {
			slideAnimator.cancel();
		}
		if (animate) {
			slideAnimator = ValueAnimator.ofFloat(thumbPosition, target);
			slideAnimator.setDuration(SLIDE_DURATION);
			slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					thumbPosition = (Float) animation.getAnimatedValue();
					invalidate();
				}
			});
			slideAnimator.start();
		} else {
			thumbPosition = target;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// wrap_content gives a 50dp x 30dp switch
		setMeasuredDimension(resolveSize(dipToPixels(50), widthMeasureSpec),
				resolveSize(dipToPixels(30), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		float radius = track.height() / 2f;
		// The "on" colour fades in over the grey track as the thumb slides right.
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.LTGRAY);
		canvas.drawRoundRect(track, radius, radius, paint);
		paint.setColor(getResources().getColor(R.color.oranges));
		paint.setAlpha((int) (255 * thumbPosition));
		canvas.drawRoundRect(track, radius, radius, paint);

		float inset = dipToPixels(2);
		float thumbRadius = radius - inset;
		float left = track.left + inset + thumbRadius;
		float right = track.right - inset - thumbRadius;
		paint.setColor(Color.WHITE);
		canvas.drawCircle(left + (right - left) * thumbPosition, track.centerY(),
				thumbRadius, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		return true;
	}

	@Override
	public boolean performClick() {
		setCheckedWithAnimation(!checked, true);
		if (listener != null) {
			listener.onClicked(checked);
		}
		return super.performClick();
	}

	private int dipToPixels(int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				getResources().getDisplayMetrics());
	}
}
