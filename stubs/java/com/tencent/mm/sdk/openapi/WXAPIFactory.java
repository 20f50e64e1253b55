/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, not served by any registry): makes an
 * IWXAPI that asks the PackageManager whether the WeChat app (package com.tencent.mm) is
 * installed.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.pm.PackageManager;

public class WXAPIFactory {

    private static final String WECHAT_PACKAGE = "com.tencent.mm";

    /** appId is not needed by this stand-in, which sends nothing to WeChat. */
    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
