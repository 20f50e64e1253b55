/*
 * Lets a recruiter view and edit their own profile: first and last name, mobile, photo, a public
 * flag and which of their companies to use. onCreate first shows any recruiter cached under
 * KEY_RECRUITER, then loadData fetches the current record, caches it and refills the form through
 * initData. A photo is taken with the camera or picked from the gallery, cropped to 300 by 300 in
 * startPhotoZoom, and its Base64 bytes are put into the shared map. updateData later adds the text
 * fields, flag and company id to that same map and posts it. initView must run before initData,
 * because initData writes into the views that initView looks up.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;
import lorrelin.proto.com.model.Company;
import lorrelin.proto.com.model.RecruiterInfo;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.utils.LorrelinUtils;
import lorrelin.proto.com.utils.BitmapBase64;
import lorrelin.proto.com.utils.StrUtils;
import lorrelin.proto.com.utils.TrackUtil;
import lorrelin.proto.com.view.CircleProgress;
import lorrelin.proto.com.view.ListDialogView;
import lorrelin.proto.com.view.PickDialogView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

@SuppressLint("NewApi")
public class PersonalInfoActivity extends BaseActivity {
	/**
	 * The activity itself, used as the context for dialogs, toasts and views built inside
	 * listeners.
	 */
	private Context context = this;
	private EditText firstNameTv, lastNameTv, emailTv, mobileTv;
	private CircleProgress cp;

	private RecruiterInfo mRecruiterInfo;

	/**
	 * Request parameters kept for the life of the screen: photo entries are added only when a crop
	 * result arrives and stay until the next crop replaces them, while updateData overwrites the
	 * text fields on each save.
	 */
	private Map<String, String> map = new HashMap<String, String>();
	private ImageView photoImg;

	/**
	 * Request codes that route onActivityResult: camera capture, gallery pick and crop result.
	 */
	private static final int PHOTO_GRAPH = 1;// 拍照
	private static final int PHOTO_ZOOM = 2; // 缩放
	private static final int PHOTO_RESOULT = 3;// 结果
	private static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Equals Activity.RESULT_CANCELED (0), so a result the user backed out of is ignored.
	 */
	private final static int NONE = 0;

	protected PickDialogView pickDialog; // dialog
	protected ListDialogView dialog; // dialog
	/**
	 * Parallel arrays built in initView from the user's company list; companyIndex picks the same
	 * position in both and starts at 0, the first company.
	 */
	private String[] companyNames;
	private String[] companyIds;
	protected int companyIndex;
	private TextView companyNameTv;
	/**
	 * Loaded from the recruiter record, flipped by publicBtn, and sent as the string true or
	 * false.
	 */
	protected boolean is_public;
	private ImageButton publicBtn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info_view);
		mRecruiterInfo = (RecruiterInfo) LorrelinApplication
				.getObject("KEY_RECRUITER");
		initView();
		// Cached data fills the form at once; loadData then refreshes it from the server.
		initData(mRecruiterInfo);
		loadData();
		TrackUtil.trackEvent("account", "edit");
	}

	/**
	 * A null record leaves the form as it is. The email is shown here but updateData does not send
	 * it. The photo path is relative and is appended to the portal's base URL.
	 */
	private void initData(RecruiterInfo info) {
		if (null == info) {
			return;
		}
		firstNameTv.setText(info.first_name);
		lastNameTv.setText(info.last_name);
		emailTv.setText(info.email_address);
		is_public = info._public;
		if (is_public) {
			publicBtn.setBackgroundResource(R.drawable.icon_toggle_on);
		} else {
			publicBtn.setBackgroundResource(R.drawable.icon_toggle_off);
		}

		mobileTv.setText(info.mobile);

		String photo = info.photo;
		if (!StrUtils.isEmpty(photo)) {
			ImageLoader.getInstance().displayImage(
					"https://www.recruit-portal.example/" + photo, photoImg);
		}
	}

	private void loadData() {
		// The spinner appears only when nothing cached is on screen; with a cached record the
		// refresh runs silently.
		if (null == mRecruiterInfo) {
			cp.show();
		}
		LorrelinConnectionMananger
				.getRecruiter(new GsonHttpResponseHandler<RecruiterInfo>(
						RecruiterInfo.class) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							HttpResponse<RecruiterInfo> response) {
						super.onSuccess(statusCode, headers, response);
						// This check is needed because the spinner was shown only when no cached
						// record existed.
						if (cp.isShowing()) {
							cp.dismiss();
						}
						// Caching the fresh record lets the next opening of this screen show it
						// without waiting.
						LorrelinApplication.save("KEY_RECRUITER",
								response.data);
						initData(response.data);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							HttpResponse<RecruiterInfo> response) {
						super.onFailure(statusCode, headers, throwable, response);
						if (cp.isShowing()) {
							cp.dismiss();
						}
						globalErrorHandler(response);
					}
				});
	}

	/**
	 * 初始化view
	 */
	@SuppressWarnings("deprecation")
	public void initView() {
		// 初始化标题
		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(getResources()
				.getString(R.string.CLIENT_MANAGE_PERSONAL));

		View leftBtn = findViewById(R.id.left_bar);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});
		Button right_bar = (Button) findViewById(R.id.right_bar);
		right_bar.setVisibility(View.VISIBLE);
		right_bar.setText(getResources().getString(R.string.SAVE));
		// Save runs only after inputVerify passes.
		right_bar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!inputVerify()) {
					return;
				}
				updateData();
			}
		});

		// 名
		firstNameTv = (EditText) findViewById(R.id.first_name_et);
		// 姓
		lastNameTv = (EditText) findViewById(R.id.last_name_et);
		// 手机号码
		mobileTv = (EditText) findViewById(R.id.mobile_et);
		// 邮箱地址
		emailTv = (EditText) findViewById(R.id.email_et);
		// 头像选择

		photoImg = (ImageView) findViewById(R.id.photo_img);
		// Both choices dismiss the dialog after launching. The camera writes to temp.jpg on
		// external storage, and onActivityResult reads it back by the same path.
		photoImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickDialog = new PickDialogView(context,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												"temp.jpg")));
								startActivityForResult(intent, PHOTO_GRAPH);
								pickDialog.dismiss();
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										Intent.ACTION_PICK, null);
								intent.setDataAndType(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										IMAGE_UNSPECIFIED);
								startActivityForResult(intent, PHOTO_ZOOM);
								pickDialog.dismiss();
							}
						});
				pickDialog.show();
			}
		});
		companyNameTv = (TextView) findViewById(R.id.company_name);
		// Company names follow the system language, cn_name for Chinese and name otherwise. The
		// label starts on the first company to match companyIndex 0; with an empty list both
		// arrays stay empty and the label keeps its layout text.
		List<Company> companies = ((UserInfo) LorrelinApplication.getObject("KEY_USERINFO")).companies;
		companyNames = new String[companies.size()];
		companyIds = new String[companies.size()];
		int i = 0;
		for (; i < companies.size(); i++) {
			if (LorrelinUtils.systemLunarIsCh(context)) {
				companyNames[i] = companies.get(i).cn_name;
			} else {
				companyNames[i] = companies.get(i).name;
			}
			if (i == 0) {
				companyNameTv.setText(companyNames[0]);
			}
			companyIds[i] = companies.get(i).id + "";
		}

		companyNameTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With one company or none there is nothing to choose, so no dialog opens.
				if (companyNames.length <= 1) {
					return;
				}
				// show dialog
				dialog = new ListDialogView(context, companyNames, companyIndex,
						new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								companyIndex = position;
								companyNameTv
										.setText(companyNames[position]);
								dialog.dismiss();
							}
						});
				dialog.show();
			}
		});
		// 是否公开
		publicBtn = (ImageButton) findViewById(R.id.openBtn);
		publicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (is_public) {
					// 显示关闭按钮
					publicBtn.setBackgroundResource(R.drawable.icon_toggle_off);
				} else {
					// 显示开启按钮
					publicBtn.setBackgroundResource(R.drawable.icon_toggle_on);
				}
				is_public = !is_public;
			}
		});
		cp = new CircleProgress(context);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == NONE)
			return;
		// 拍照
		if (requestCode == PHOTO_GRAPH) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(
					Environment.getExternalStorageDirectory() + "/temp.jpg");
			// The camera result is read from temp.jpg rather than from data, which is why this
			// branch comes before the null check on data.
			startPhotoZoom(Uri.fromFile(picture));
		}

		// Gallery and crop results both need data, so a null intent stops here.
		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTO_ZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTO_RESOULT) {
			// The crop was started with return-data true, so the 300 by 300 bitmap arrives under
			// the extra data. Its bytes are Base64-encoded, with the byte count stored beside
			// them.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				photoImg.setImageBitmap(photo);
				byte[] buffers = BitmapBase64.bitmapToBytes(photo);
				map.put("photo_name", "my_photo.jpg");
				map.put("photo", Base64.encodeToString(buffers, Base64.DEFAULT));
				map.put("photo_size", buffers.length + "");
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		// Camera and gallery sources both come back through PHOTO_RESOULT.
		startActivityForResult(intent, PHOTO_RESOULT);
	}

	/**
	 * 验证输入信息
	 */
	private boolean inputVerify() {
		// 判断名是否为空
		if (firstNameTv.getText().toString().trim().equals("")) {
			// Names are trimmed before the check, so input of only spaces fails; the mobile check
			// below uses StrUtils.isEmpty without trimming.
			Toast.makeText(context, R.string.FIRST_NAME, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		// 判断姓是否为空
		if (lastNameTv.getText().toString().trim().equals("")) {
			Toast.makeText(context, R.string.LAST_NAME, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		// 判断手机号码是否为空
		if (StrUtils.isEmpty(mobileTv.getText().toString())) {
			Toast.makeText(context, R.string.REQUIRE_MOBILE, Toast.LENGTH_SHORT)
					.show();
			return false;
		}
		return true;
	}

	/**
	 * 修改个人信息
	 */
	private void updateData() {
		// The spinner stays up until either callback dismisses it.
		cp.show();

		map.put("first_name", firstNameTv.getText().toString());
		map.put("last_name", lastNameTv.getText().toString());
		map.put("mobile", mobileTv.getText().toString());
		map.put("public", is_public + "");
		// companyIds is empty when the user has no companies, so company_id is left out instead of
		// indexing into an empty array.
		if (companyIds.length > 0) {
			map.put("company_id", companyIds[companyIndex]);
		}

		LorrelinConnectionMananger.updatePersonalInfo(map,
				new GsonHttpResponseHandler<Object>(null) {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							HttpResponse<Object> response) {
						super.onSuccess(statusCode, headers, response);
						// Only a successful save closes the screen; on failure the user stays with
						// the entered values.
						TrackUtil.trackEvent("account", "edit_submit");
						cp.dismiss();
						PersonalInfoActivity.this.finish();
						PersonalInfoActivity.this.overridePendingTransition(
								R.anim.push_right_in, R.anim.push_right_out);

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, HttpResponse<Object> response) {
						super.onFailure(statusCode, headers, throwable, response);
						cp.dismiss();
						globalErrorHandler(response);
					}
				});
	}
}
