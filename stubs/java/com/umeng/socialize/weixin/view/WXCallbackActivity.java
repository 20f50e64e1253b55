/*
 * Stand-in for the Umeng social SDK's WeChat callback screen (com.umeng.socialize, not served by
 * any registry): WeChat starts it with the result of a share or sign-in. With no share SDK here
 * to hand that result to, it finishes at once.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
