package lorrelin.proto.com.utils;

import android.content.Context;

public class ViewUtils {

    /**
     * Converts dp to pixels with LorrelinUtils.dip2px; the fraction of dp is dropped first, so
     * 8.5F counts as 8.
     */
    public static int getPixels(float dp, Context context) {
        return LorrelinUtils.dip2px(context, (int) dp);
    }
}
