/*
 * A share dialog that sits at the bottom of the screen and links the buttons of share_pop_view to
 * the given UMSocialService. The WeChat chat button is wired only when the WeChat app is
 * installed. Otherwise both WeChat buttons are hidden. When isSharedGroup is true, the Weibo,
 * Renren and moments buttons are hidden. Otherwise each of them gets a click listener. Each click
 * posts to one platform through the shared mShareListener and then dismisses the dialog.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;
import lorrelin.proto.com.utils.TrackUtil;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

public class SharePopView extends Dialog {

	private Context mContext;
	SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {

		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {

		}
	};

	public SharePopView(final Context context, final UMSocialService uMController, boolean isSharedGroup) {
		super(context, R.style.commonDialog);
		this.mContext = context;
		setContentView(R.layout.share_pop_view);

		// Full width and content height. Together with bottom gravity, this makes the dialog a
		// strip along the bottom edge.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialog_style);

		// A null app id is passed. The API object is only used to ask whether WeChat is installed.
		final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);
		if (msgApi.isWXAppInstalled()) {
			findViewById(R.id.share_weixin).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					uMController.postShare(context,SHARE_MEDIA.WEIXIN, mShareListener);
					dismiss();
					// The label names the chat channel. The Weibo and Renren clicks log their own
					// labels under the same category and action.
					TrackUtil.trackEvent("jobmgt", "share", "result", "chat");
				}
			});
		} else {
			findViewById(R.id.share_weixin).setVisibility(View.GONE);
			findViewById(R.id.share_circle).setVisibility(View.GONE);
		}
		if(isSharedGroup){
			findViewById(R.id.share_weibo).setVisibility(View.GONE);
			findViewById(R.id.share_renren).setVisibility(View.GONE);
			// Moments is hidden here even when WeChat is installed, so a group share offers at
			// most the WeChat chat button.
			findViewById(R.id.share_circle).setVisibility(View.GONE);
		}else{
			findViewById(R.id.share_weibo).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					uMController.postShare(context,SHARE_MEDIA.SINA, mShareListener);
					dismiss();
					TrackUtil.trackEvent("jobmgt", "share", "result", "weibo");
				}
			});
			findViewById(R.id.share_renren).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					uMController.postShare(context,SHARE_MEDIA.RENREN, mShareListener);
					dismiss();
					TrackUtil.trackEvent("jobmgt", "share", "result", "renren");
				}
			});
			// This runs even when the WeChat check above hid the moments button. A view set to
			// GONE receives no clicks.
			findViewById(R.id.share_circle).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					uMController.postShare(context,SHARE_MEDIA.WEIXIN_CIRCLE, mShareListener);
					dismiss();
				}
			});
		}
	}
}
