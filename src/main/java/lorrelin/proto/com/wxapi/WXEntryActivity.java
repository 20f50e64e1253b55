/*
 * Activity whose behavior is all inherited from WXCallbackActivity.
 */
package lorrelin.proto.com.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
