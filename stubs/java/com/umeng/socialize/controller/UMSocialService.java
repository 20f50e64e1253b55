/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, not served by any registry), a share
 * service that cannot be reached here: a post is never sent, so it reports onStart() and then
 * onComplete() with NOT_SENT rather than 200.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class UMSocialService {

    /** Status of a post that was not sent. */
    private static final int NOT_SENT = -1;

    public void setShareContent(String content) {
    }

    public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        listener.onComplete(platform, NOT_SENT, new SocializeEntity());
    }
}
