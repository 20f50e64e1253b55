package lorrelin.proto.com.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws text onto images, such as the percentage on the résumé progress thumb.
 */
public class DrawBitmapUtil {

    /**
     * Returns a copy of the bitmap with the text drawn in white at its centre; the source is left
     * unchanged. The text height is a quarter of the bitmap's width, which fits "100%".
     */
    public static Bitmap drawWatermarkImage(Bitmap src, String text) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(result.getWidth() / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        // The baseline sits so the glyphs' vertical middle is on the bitmap's middle.
        float y = result.getHeight() / 2f - (paint.ascent() + paint.descent()) / 2f;
        canvas.drawText(text, result.getWidth() / 2f, y, paint);
        return result;
    }
}
