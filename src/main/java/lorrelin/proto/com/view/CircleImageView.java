package lorrelin.proto.com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that shows its bitmap center-cropped into a circle. Drawables that are not bitmaps
 * are drawn as a plain ImageView would.
 */
public class CircleImageView extends ImageView {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable)
				.getBitmap() : null;
		if (bitmap == null) {
			super.onDraw(canvas);
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Center crop: the bitmap is scaled until it covers the content box, then centered in it.
		float scale = Math.max((float) width / bitmap.getWidth(),
				(float) height / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(getPaddingLeft()
				+ (width - bitmap.getWidth() * scale) / 2f, getPaddingTop()
				+ (height - bitmap.getHeight() * scale) / 2f);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP,
				Shader.TileMode.CLAMP);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop()
				+ height / 2f, Math.min(width, height) / 2f, paint);
	}
}
