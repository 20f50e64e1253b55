/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi, not served by any registry): the
 * handle WXAPIFactory gives.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

    /** Whether the WeChat app is installed on this device. */
    boolean isWXAppInstalled();
}
