/*
 * Reads a QR code either live from the camera through QrCodeCaptureManager or from an album image
 * through QrcodeSpotHelper. When the decoded JSON carries both a jobId and a talentId, it opens
 * CandidatesResumeLookActivity for that candidate under the user's first company and finishes.
 * Both paths parse the code the same way, but they differ in when scanning restarts. Album images
 * are downsampled by getBmFromUri and decoded on a SpotThread, with a HANDLER_ERROR message posted
 * after READ_OUT_TIME. Lifecycle and permission calls are forwarded to whichever capture manager
 * is current.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.LorrelinApplication;
import lorrelin.proto.com.BaseActivity;
import lorrelin.proto.com.R;
import lorrelin.proto.com.model.UserInfo;
import lorrelin.proto.com.model.VO.ScanQrCodeResultVO;
import lorrelin.proto.com.utils.qrcode.QrCodeCaptureManager;
import lorrelin.proto.com.utils.qrcode.QrcodeSpotHelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Scans a candidate QR code with the camera or from an album image and opens
 * the matching resume.
 */

public class QrCodeCaptureActivity extends BaseActivity implements
		DecoratedBarcodeView.TorchListener {

	/**
	 * Message code posted to the SpotHandler once READ_OUT_TIME has passed after an album decode
	 * starts.
	 */
	private static final int HANDLER_ERROR = 18;

	/**
	 * Milliseconds to wait after starting an album decode before posting HANDLER_ERROR.
	 */
	private static final int READ_OUT_TIME = 4000;

	// check Qr from Album
	private static final int CHECK_PHOTO = 0x00002221;

	// max edge length before the album image is downsampled
	private static final int READ_BM_SIZE = 600;

	private DecoratedBarcodeView mBarcodeScannerView;

	/**
	 * Replaced by initCaptureManager on each retry, so lifecycle forwarding reaches the newest
	 * instance.
	 */
	private QrCodeCaptureManager mCapture;

	private ImageView mSwitchLightView;

	private ImageView mOpenAlbumView;

	/**
	 * Id of the first company in the cached user info, passed to the resume screen as company_id.
	 */
	private int companyId;

	/**
	 * Created on the first album tap and reused afterwards.
	 */
	private QrcodeSpotHelper mQrSpotHelper;

	/**
	 * Follows the torch as reported by the TorchListener callbacks, not by the button click
	 * itself.
	 */
	private boolean isLightOn;

	// ZXING 接口
	private QrCodeCaptureManager.ScanningListener scanningListener = new QrCodeCaptureManager.ScanningListener() {

		@Override
		public void scanResult(String content) {
			// Parsing happens before the empty check; null or empty content gives no usable result
			// and falls through to the NOT_FOUND toast. The ids are strings in the JSON and are
			// parsed to int, so a non-numeric id throws and the catch reports it as invalid.
			Gson gson = new Gson();
			try {
				ScanQrCodeResultVO resultVO = gson.fromJson(content,
						ScanQrCodeResultVO.class);
				if (content != null && !"".equals(content)) {
					if (resultVO.jobId != null && resultVO.talentId != null && !"".equals(resultVO.jobId) && !"".equals(resultVO.talentId)){
						// 跳转到简历预览界面，显示完整简历
						Intent intent = new Intent(context,
								CandidatesResumeLookActivity.class);
						intent.putExtra("id", Integer.parseInt(resultVO.talentId));
						intent.putExtra("company_id", companyId);
						intent.putExtra("job_id", Integer.parseInt(resultVO.jobId));
						intent.putExtra("isResumeOfCandidate", true);
						intent.putExtra("SHOW_CANDIDATE_RIGHT_BAR", true);
						startActivity(intent);
						QrCodeCaptureActivity.this.finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
						// Returning skips the delayed restart below, since the screen is
						// finishing.
						return;
					} else{
						Toast.makeText(QrCodeCaptureActivity.this, R.string.SCAN_QR_CODE_INVALID, Toast.LENGTH_SHORT).show();
					}
				} else{
					Toast.makeText(QrCodeCaptureActivity.this, R.string.SCAN_QR_CODE_NOT_FOUND, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(QrCodeCaptureActivity.this, R.string.SCAN_QR_CODE_INVALID, Toast.LENGTH_SHORT).show();

			}
			// After any read that opens nothing, a fresh capture manager is built after 500 ms so
			// camera scanning resumes.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					initCaptureManager();
				}
			}, 500);
		}
	};

	// QR Helper 接口
	private QrcodeSpotHelper.OnSpotCallBack mOnSpotCallBack = new QrcodeSpotHelper.OnSpotCallBack() {

		@Override
		public void onSpotSuccess(Result result) {
			// 扫描图片解码成功

			String decodeValue = result.getText();
			// Same parsing as the camera path, but the capture manager is rebuilt only when the
			// ids are missing; the not-found and exception branches show a toast and nothing more.
			Gson gson = new Gson();
			try {
				ScanQrCodeResultVO resultVO = gson.fromJson(decodeValue,
						ScanQrCodeResultVO.class);
				if (decodeValue != null && !"".equals(decodeValue)) {
					if (resultVO.jobId != null && resultVO.talentId != null && !"".equals(resultVO.jobId) && !"".equals(resultVO.talentId)){
						// 跳转到简历预览界面，显示完整简历
						Intent intent = new Intent(context,
								CandidatesResumeLookActivity.class);
						intent.putExtra("id", Integer.parseInt(resultVO.talentId));
						intent.putExtra("company_id", companyId);
						intent.putExtra("job_id", Integer.parseInt(resultVO.jobId));
						intent.putExtra("isResumeOfCandidate", true);
						intent.putExtra("SHOW_CANDIDATE_RIGHT_BAR", true);
						startActivity(intent);
						QrCodeCaptureActivity.this.finish();
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					} else{
						Toast.makeText(QrCodeCaptureActivity.this, R.string.SCAN_QR_CODE_INVALID, Toast.LENGTH_SHORT).show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								initCaptureManager();
							}
						}, 500);
					}
				} else{
					Toast.makeText(QrCodeCaptureActivity.this, R.string.SCAN_QR_CODE_NOT_FOUND, Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				Toast.makeText(QrCodeCaptureActivity.this, R.string.SCAN_QR_CODE_INVALID, Toast.LENGTH_SHORT).show();

			}
		}

		@Override
		public void onSpotError() {
			// Only a toast is shown; camera scanning is not rebuilt here.
			Toast.makeText(QrCodeCaptureActivity.this, R.string.SCAN_QR_CODE_NOT_FOUND, Toast.LENGTH_SHORT).show();

		}

		@Override
		public void onSpotStart() {
		}

	};

	private ProgressBar mProgressBar;

	private QrcodeSpotHelper.SpotThread mSpotThread;

	private QrcodeSpotHelper.SpotHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_capture);

		TextView titleTv = (TextView) findViewById(R.id.titleTv);
		titleTv.setText(getResources().getString(R.string.SCAN));
		View main_left_btn = findViewById(R.id.left_bar);// 获取导航左按钮业务后退
		main_left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
		});

		// get(0) needs at least one company in the cached user info.
		companyId = ((UserInfo)LorrelinApplication.getObject("KEY_USERINFO")).companies.get(0).id;
		initView();
		// initView must come first, because the capture manager is bound to mBarcodeScannerView.
		initCaptureManager();
		initListener();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any cancelled or failed result is ignored, the album pick included.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == CHECK_PHOTO) {
			Uri uri = data.getData();
			// getBmFromUri returns null if reading the image fails, and that null is handed to the
			// SpotThread.
			Bitmap bitmap = getBmFromUri(uri);
			mHandler = new QrcodeSpotHelper.SpotHandler(mQrSpotHelper);
			mSpotThread = new QrcodeSpotHelper.SpotThread(mQrSpotHelper, bitmap);
			mSpotThread.start();
			// 超时后按解码失败处理
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Posted unconditionally READ_OUT_TIME ms after the thread starts, whether or
					// not decoding has finished.
					mHandler.sendEmptyMessage(HANDLER_ERROR);
				}
			}, READ_OUT_TIME);

			return;
		}
	}

	private void initCaptureManager() {
		mCapture = new QrCodeCaptureManager(this, mBarcodeScannerView,
				scanningListener, getPackageName());
		// Each new manager is configured from this activity's own intent and starts decoding at
		// once.
		mCapture.initializeFromIntent(getIntent(), null);
		mCapture.decode();
	}

	private void initView() {
		mBarcodeScannerView = (DecoratedBarcodeView) findViewById(R.id.qr_code_view);
		mSwitchLightView = (ImageView) findViewById(R.id.btn_switch_light);
		mOpenAlbumView = (ImageView) findViewById(R.id.btn_open_album);
		mProgressBar = (ProgressBar) findViewById(R.id.progress);
		// Without a flash the torch button is hidden, so it can never be tapped.
		if (!hasFlash()) {
			mSwitchLightView.setVisibility(View.GONE);
		}
		mProgressBar.setVisibility(View.GONE);

	}

	private void initListener() {

		mBarcodeScannerView.setTorchListener(this);
		mSwitchLightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The icon is switched here, while isLightOn changes only when the scanner
				// confirms through onTorchOn or onTorchOff.
				if (isLightOn) {
					mSwitchLightView.setImageDrawable(getDrawable(R.drawable.light_off));
					mBarcodeScannerView.setTorchOff();
				} else {
					mBarcodeScannerView.setTorchOn();
					mSwitchLightView.setImageDrawable(getDrawable(R.drawable.light_on));
				}
			}
		});
		mOpenAlbumView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 打开相册，并且解码处理
				if (mQrSpotHelper == null) {
					// Built lazily on the first album tap and kept for later taps and for
					// onActivityResult.
					mQrSpotHelper = new QrcodeSpotHelper((Activity) context,
							mOnSpotCallBack);
				}
				mQrSpotHelper.spotFromAlbum();
			}
		});
	}

	/**
	 * Check if the device's camera has a Flashlight.
	 *
	 * @return true if there is Flashlight, otherwise false.
	 */
	private boolean hasFlash() {
		return getApplicationContext().getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mCapture.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCapture.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mCapture.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mCapture.onSaveInstanceState(outState);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		mCapture.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The scanner view gets the key first; only keys it does not consume reach the default
		// handling.
		return mBarcodeScannerView.onKeyDown(keyCode, event)
				|| super.onKeyDown(keyCode, event);
	}

	/**
	 * TorchListener 回调
	 */

	@Override
	public void onTorchOn() {
		isLightOn = true;

	}

	@Override
	public void onTorchOff() {
		isLightOn = false;
	}

	/**
	 * 读取相册图片，超过 READ_BM_SIZE 时按比例缩小采样
	 */
	private Bitmap getBmFromUri(Uri uri) {

		// The image is read twice: the first pass with inJustDecodeBounds reads only the size,
		// then the stream is reopened because that pass consumed it.
		BitmapFactory.Options options = new BitmapFactory.Options();
		InputStream ins = null;
		Bitmap bmSrc = null;
		int inSimpleSize = 1;

		int width, height;
		try {
			ins = getContentResolver().openInputStream(uri);
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(ins, null, options);
			width = options.outWidth;
			height = options.outHeight;
			if (width > READ_BM_SIZE || height > READ_BM_SIZE) {
				// These are integer divisions. A 1300 by 900 image gives 2 and 1, so the sample
				// size is the smaller, 1; a 2400 by 1800 image gives 4 and 3, so 3.
				width = (int) Math.ceil(width / READ_BM_SIZE);
				height = (int) Math.ceil(height / READ_BM_SIZE);
				inSimpleSize = Math.min(width, height);
			}
			options.inSampleSize = inSimpleSize;
			options.inJustDecodeBounds = false;
			if (ins != null) {
				ins.close();
			}
			ins = getContentResolver().openInputStream(uri);
			bmSrc = BitmapFactory.decodeStream(ins, null, options);
		} catch (IOException e) {
			// On IOException bmSrc stays null and the method returns null.
			e.printStackTrace();
		} finally {
			// The finally block closes whichever stream is open at that point, the second one on
			// the normal path.
			if (ins != null) try {
				ins.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bmSrc;
	}

}
