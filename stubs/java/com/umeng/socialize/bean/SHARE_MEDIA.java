/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry): the share
 * targets this project offers.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, SINA, RENREN
}
