/*
 * Reports whether any of several runtime permissions is denied, holding only the application
 * context so no Activity is retained.
 */
package lorrelin.proto.com.utils.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtil {
    private final Context mContext;

    public PermissionUtil(Context context){
        mContext = context.getApplicationContext();
    }

    /**
     * Stops at the first denied permission; with no arguments it returns false.
     */
    public boolean lackMultiPermission(String... permissions){
        for (String permission:permissions){
            if (lackSinglePermission(permission)){
                return true;
            }
        }
        return false;
    }

    private boolean lackSinglePermission(String permission){
        return mContext.checkSelfPermission(permission) == PackageManager.PERMISSION_DENIED;
    }


}
