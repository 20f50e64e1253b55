/*
 * Shows one notification that arrives as a serialized extra in the launching Intent. After the
 * views are bound, the notification's type picks the branch: normal notifications fetch an HTML
 * detail page from the server, and share-candidate notifications fill a local layout from the
 * notification's JSON content. In the share-candidate branch, header and footer images are
 * downloaded on background threads, and part of the body text becomes a link that opens the
 * candidate's resume. Loader threads store each decoded Drawable in a field and then send a
 * message to a Handler on the main thread, which puts the image into its ImageView.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.NotificationType;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Notification;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.NotificationDetailVO;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.ToastUtil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

import org.apache.http.Header;

public class NotificationDetailActivity extends BaseActivity {
	/**
	 * Intent extra key; the list screen puts the tapped Notification under this key, and onCreate
	 * reads it back.
	 */
	public static final String NOTIFICATION = "notification";
	/**
	 * Handler message codes, also passed to loadImage to select which Drawable field and ImageView
	 * an image is for.
	 */
	private static final int LOAD_HEADER_IMG = 1;
	private static final int LOAD_FOOTER_IMG = 2;
	private WebView contentWv;
	private RelativeLayout shareCandidateLayout;
	private TextView timeTv;
	private TextView titleTv;
	private TextView contentTv;

	private Notification notification;

	/**
	 * Written by a loader thread before its message is sent, then read in handleMessage on the
	 * main thread.
	 */
	private Drawable headerDrawable;
	private Drawable footerDrawable;
	private Handler handler;
	private TextView hrNameTv;

	private TextView bodyContentTv;

	private TextView bodyTitleTv;
	private ImageView headerImgView;
	private ImageView footerImgView;

	private TextView bodyFooterTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification_detail);
		findViewById(R.id.left_bar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NotificationDetailActivity.this.finish();
			}
		});
		((TextView) this.findViewById(R.id.titleTv))
				.setText(getString(R.string.NOTIFICATION_DETAIL_TITLE));
		// Must run before showDetail, because showDetail and loadImage use the bound views and the
		// handler created here.
		initViews();
		notification = (Notification) getIntent().getSerializableExtra(
				NOTIFICATION);
		
		// An id of zero or below counts as a missing notification: a toast is shown and the screen
		// closes without rendering anything.
		if(notification.id > 0){
			showDetail(notification);
		}else{
			ToastUtil.showShortToastOnUiThread(this,
					getString(R.string.THE_NOTIFICATION_IS_NOT_EXIT));
			finish();
		}

	}

	@SuppressLint("HandlerLeak")
	private void initViews() {
		titleTv = (TextView) this.findViewById(R.id.title_tv);
		contentTv = (TextView) this.findViewById(R.id.content_tv);
		timeTv = (TextView) this.findViewById(R.id.date_tv);
		contentWv = (WebView) this.findViewById(R.id.content_wv);
		contentWv.setHorizontalScrollBarEnabled(false);
		contentWv.setVerticalScrollBarEnabled(false);
		shareCandidateLayout = (RelativeLayout) this
				.findViewById(R.id.share_candidate_layout);
		headerImgView = (ImageView) this.findViewById(R.id.header_img);
		footerImgView = (ImageView) this.findViewById(R.id.footer_img);
		bodyTitleTv = (TextView) this.findViewById(R.id.body_title);
		bodyContentTv = (TextView) this.findViewById(R.id.body_content);
		bodyFooterTv = (TextView) this.findViewById(R.id.body_footer);
		hrNameTv = (TextView) this.findViewById(R.id.hr_name);

		// The no-argument Handler binds to the looper of the creating thread, here the main
		// thread, so handleMessage may touch views.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case LOAD_HEADER_IMG:
					headerImgView.setImageDrawable(headerDrawable);
					headerImgView.setScaleType(ImageView.ScaleType.FIT_XY);
					headerImgView.setAdjustViewBounds(true);
					break;
				case LOAD_FOOTER_IMG:
					footerImgView.setImageDrawable(footerDrawable);
					footerImgView.setScaleType(ImageView.ScaleType.FIT_XY);
					footerImgView.setAdjustViewBounds(true);
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/**
	 * Only the normal and share-candidate type codes are handled; any other type leaves the layout
	 * as inflated.
	 */
	private void showDetail(final Notification notification) {
		if (notification.type == NotificationType.TYPE_NORMAL.getCode()) {
			contentWv.setVisibility(View.VISIBLE);
			shareCandidateLayout.setVisibility(View.GONE);
			loadDetail();
		} else if (notification.type == NotificationType.TYPE_SHARE_CANDIDATE
				.getCode()) {
			contentWv.setVisibility(View.GONE);
			shareCandidateLayout.setVisibility(View.VISIBLE);
			// The header string resource is a format string, with to_hr_name substituted and the
			// result padded with newlines.
			bodyTitleTv.setText(String.format("\n"
					+ context.getString(R.string.SHARE_CANDIDATE_NOTIFICATION_HEADER)
					+ "\n", notification.json_content.to_hr_name));

			hrNameTv.setText(notification.json_content.hr_name);

			final SpannableStringBuilder sb = new SpannableStringBuilder();
			// 设置链接文本格式
			ForegroundColorSpan fcs = new ForegroundColorSpan(getResources()
					.getColor(R.color.oranges));
			// 设置链接文本链接
			ClickableSpan linkClickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {

					// The user is read from the application-wide store when the link is clicked,
					// not when it is built, and the id of the user's first company is sent along.
					UserInfo userInfo = (UserInfo) LorrelinApplication
							.getObject("KEY_USERINFO");// 用户信息
					int userCompanyId = userInfo.companies.get(0).id;// 用户公司信息id

					Intent intent = new Intent(context,
							CandidatesResumeLookActivity.class);
					intent.putExtra("id",
							notification.json_content.candidate_id);
					intent.putExtra("company_id", userCompanyId);
					intent.putExtra("job_id",
							notification.json_content.job_id);
					intent.putExtra("isResumeOfCandidate",
							true);
					intent.putExtra("SHOW_CANDIDATE_RIGHT_BAR",
							true);
					NotificationDetailActivity.this.startActivity(intent);
					NotificationDetailActivity.this.overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			};
			// The span offsets below are hard-coded for each language, so editing the Chinese or
			// English body string means updating them too.
			sb.append(getText(R.string.SHARE_CANDIDATE_NOTIFICATION_BODY));
			// A Chinese system language selects the zh_cn image URLs and Chinese offsets; every
			// other language uses the English ones.
			if (LorrelinUtils.systemLunarIsCh(context)) {
				loadImage(notification.json_content.header_image_zh_cn,
						LOAD_HEADER_IMG);
				loadImage(notification.json_content.footer_image_zh_cn,
						LOAD_FOOTER_IMG);
				// Span ends are exclusive, so the link covers offsets 15 and 16 only.
				sb.setSpan(linkClickableSpan, 15, 17,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				bodyContentTv.setText(sb);
				// The colour span covers the same range as the link, so the clickable text is
				// drawn in the oranges colour.
				sb.setSpan(fcs, 15, 17, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				bodyContentTv.setText(sb);
			} else {
				loadImage(notification.json_content.header_image_en,
						LOAD_HEADER_IMG);
				loadImage(notification.json_content.footer_image_en,
						LOAD_FOOTER_IMG);
				sb.setSpan(linkClickableSpan, 66, 70,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				bodyContentTv.setText(sb);
				sb.setSpan(fcs, 66, 70, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				bodyContentTv.setText(sb);
			}
			// Without LinkMovementMethod, taps on the TextView would not reach the ClickableSpan.
			bodyContentTv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Requests the detail by notification id; on success the same HTML goes to contentTv as
	 * Html.fromHtml spans and into the WebView, and on failure the base activity's
	 * globalErrorHandler takes over.
	 */
	private void loadDetail() {
		LorrelinConnectionMananger
				.getNotificationDetail(
						notification.id,
						new GsonHttpResponseHandler<NotificationDetailVO>(
								NotificationDetailVO.class) {

							@Override
							public void onSuccess(
									int statusCode,
									Header[] headers,
									HttpResponse<NotificationDetailVO> response) {
								super.onSuccess(statusCode, headers, response);
								if (response != null && response.data != null) {
									contentTv
											.setText(Html
													.fromHtml(response.data.detail_page));
									// Base and history URLs are empty strings, and the page is
									// loaded as UTF-8 HTML.
									contentWv
											.loadDataWithBaseURL(
													"",
													response.data.detail_page,
													"text/html", "utf-8", "");
								}
							}

							@Override
							public void onFailure(
									int statusCode,
									Header[] headers,
									Throwable throwable,
									HttpResponse<NotificationDetailVO> errorResponse) {
								super.onFailure(statusCode, headers, throwable,
										errorResponse);
								globalErrorHandler(errorResponse);
							}
						});
	}

	/**
	 * Each call starts its own thread; if the URL is malformed, the network fails or decoding
	 * throws, nothing is sent and the ImageView keeps whatever the layout gave it.
	 */
	private void loadImage(final String addr, final int type) {
		new Thread(new Runnable() {
			public void run() {
				try {
					java.net.URL url = new URL(addr);
					InputStream is = (InputStream) url.getContent();

					Message msg = new Message();
					try {
						if (type == LOAD_HEADER_IMG) {
							headerDrawable = Drawable.createFromStream(is, "image");
							msg.what = LOAD_HEADER_IMG;
						} else if (type == LOAD_FOOTER_IMG) {
							footerDrawable = Drawable.createFromStream(is, "image");
							msg.what = LOAD_FOOTER_IMG;
						}
					} finally {
						// The stream is closed in finally, so it is released even when decoding
						// throws.
						is.close();
					}

					// Sent only after the Drawable field has been assigned, so handleMessage sees
					// the new image.
					handler.sendMessage(msg);
				} catch (Exception e) {
					// a failed image load is ignored
				}
			}
		}).start();
	}

}
