package lorrelin.proto.com;

import lorrelin.proto.com.activity.LoginActivity;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.view.CommonDialogView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Common base of the app's activities: holds the activity as context and offers the soft-keyboard,
 * double-tap, title-bar and login helpers the screens share.
 */
public class BaseActivity extends Activity {
    /**
     * How long disableViewForSeconds keeps a view disabled.
     */
    private static final long DISABLE_VIEW_MILLIS = 1000;

    protected Context context = this;
    private CommonDialogView loginDialog;

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Walks the view tree from root: a touch on any view that is not an EditText hides the soft
     * keyboard. The listener returns false, so the touch still reaches the view.
     */
    protected void setupUI(View root) {
        if (!(root instanceof EditText)) {
            root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(v);
                    return false;
                }
            });
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                setupUI(group.getChildAt(i));
            }
        }
    }

    /**
     * Disables the view at once and enables it again after DISABLE_VIEW_MILLIS, so a quick second
     * tap is ignored.
     */
    protected void disableViewForSeconds(final View view) {
        view.setEnabled(false);
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
            }
        }, DISABLE_VIEW_MILLIS);
    }

    /**
     * Makes the title bar's left button (R.id.left_bar) close the screen with the slide-right
     * transition. Static, so that screens that do not extend BaseActivity can use it too.
     */
    public static void closeOnLeftBar(final Activity activity) {
        activity.findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
                activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
    }

    /**
     * A logged-out user gets the same NOT_SIGNED_IN dialog as the job list, leading to the login
     * screen.
     */
    protected boolean checkLogin() {
        if (LorrelinUtils.isLogin(context)) {
            return true;
        }
        loginDialog = new CommonDialogView(context, "", getResources().getString(R.string.NOT_SIGNED_IN),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("from_common", true);
                        startActivity(intent);
                        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        loginDialog.dismiss();
                    }
                });
        loginDialog.show();
        return false;
    }
}
