package lorrelin.proto.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Count badge: white text centered on a filled red circle.
 */
public class CircleTextView extends TextView {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		circlePaint.setColor(Color.RED);
		setTextColor(Color.WHITE);
		setGravity(Gravity.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The circle goes under the text, so it is drawn before TextView draws the text.
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
				Math.min(getWidth(), getHeight()) / 2f, circlePaint);
		super.onDraw(canvas);
	}
}
