package lorrelin.proto.com.utils.permission;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * A screen without content that asks for runtime permissions on behalf of its caller. Start it
 * with startActivityForResult; the caller's onActivityResult then gets PERMISSIONS_GRANTED (0)
 * when every permission is held, else PERMISSIONS_DENIED. Before Android 6 permissions are
 * granted at install, so it answers at once.
 */
public class PermissionActivity extends Activity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;

    private static final String EXTRA_PERMISSIONS = "permissions";
    private static final int PERMISSION_REQUEST_CODE = 0;

    private String[] permissions;

    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || !new PermissionUtil(this).lackMultiPermission(permissions)) {
            setResult(PERMISSIONS_GRANTED);
            finish();
            return;
        }
        // PERMISSIONS_GRANTED equals RESULT_CANCELED, so leaving early (e.g. by back) must not
        // read as granted.
        setResult(PERMISSIONS_DENIED);
        requestPermissions(permissions, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (new PermissionUtil(this).lackMultiPermission(this.permissions)) {
            setResult(PERMISSIONS_DENIED);
        } else {
            setResult(PERMISSIONS_GRANTED);
        }
        finish();
    }
}
