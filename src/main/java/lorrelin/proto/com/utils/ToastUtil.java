/*
 * Shows short or long toasts whose view is a plain TextView styled from static settings. The show
 * methods all build their toast in makeToast, which reads the background and text colour at each
 * call, so later changes to them take effect on the next toast. showMessage uses the stored
 * context on the calling thread, while the OnUiThread variants post through the given activity's
 * runOnUiThread.
 */
package lorrelin.proto.com.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

/**
 * App-wide toasts drawn as a single TextView with the background and text colour set once at
 * start-up (LorrelinApplication.onCreate). init must run before any show method.
 */
public class ToastUtil {
    /**
     * Set once by init and used by both showMessage overloads.
     */
    private static Context mContext;
    private static int mBackgroundResId;
    private static int mTextColor;

    public static void init(Context context) {
        mContext = context;
    }

    public static void setBackGroundResourceId(int resId) {
        mBackgroundResId = resId;
    }

    public static void setTextColor(int color) {
        mTextColor = color;
    }

    public static void showMessage(String message) {
        makeToast(mContext, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(int resId) {
        showMessage(mContext.getString(resId));
    }

    public static void showShortToastOnUiThread(Activity activity, String message) {
        showOnUiThread(activity, message, Toast.LENGTH_SHORT);
    }

    public static void showLongToastOnUiThread(Activity activity, String message) {
        showOnUiThread(activity, message, Toast.LENGTH_LONG);
    }

    private static void showOnUiThread(final Activity activity, final String message, final int duration) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                makeToast(activity, message, duration).show();
            }
        });
    }

    /**
     * If the setters were never called, the resource id 0 leaves no background and the colour 0 is
     * fully transparent text.
     */
    private static Toast makeToast(Context context, String message, int duration) {
        TextView view = new TextView(context);
        view.setBackgroundResource(mBackgroundResId);
        view.setTextColor(mTextColor);
        view.setText(message);
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
