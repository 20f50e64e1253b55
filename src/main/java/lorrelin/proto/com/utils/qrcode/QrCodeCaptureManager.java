package lorrelin.proto.com.utils.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.Intents;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.List;

/**
 * Drives a DecoratedBarcodeView for QrCodeCaptureActivity, in the manner of journeyapps'
 * CaptureManager, but hands the decoded text to a ScanningListener instead of finishing the
 * activity with a result. The camera keeps running after a result, so calling decode() again
 * (or building a new manager on the same view and calling decode()) scans once more. The
 * camera permission is checked for the given package through the PackageManager.
 */
public class QrCodeCaptureManager {
    private static final String SAVED_ORIENTATION_LOCK = "SAVED_ORIENTATION_LOCK";
    private static final int CAMERA_PERMISSION_REQ_CODE = 250;

    private Activity activity;
    private DecoratedBarcodeView barcodeView;
    private ScanningListener scanningListener;
    private String packageName;
    private int orientationLock = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    private boolean askedPermission = false;

    public interface ScanningListener {
        void scanResult(String content);
    }

    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            scanningListener.scanResult(result.getText());
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }
    };

    public QrCodeCaptureManager(Activity activity, DecoratedBarcodeView barcodeView,
            ScanningListener scanningListener, String packageName) {
        this.activity = activity;
        this.barcodeView = barcodeView;
        this.scanningListener = scanningListener;
        this.packageName = packageName;
    }

    /**
     * Keeps the screen on, restores or applies the orientation lock that IntentIntegrator asks for
     * (locked unless the intent says otherwise) and lets the view read the wanted formats from a
     * scan intent.
     */
    public void initializeFromIntent(Intent intent, Bundle savedInstanceState) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (savedInstanceState != null) {
            orientationLock = savedInstanceState.getInt(SAVED_ORIENTATION_LOCK,
                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        if (intent != null) {
            if (intent.getBooleanExtra(Intents.Scan.ORIENTATION_LOCKED, true)) {
                lockOrientation();
            }
            if (Intents.Scan.ACTION.equals(intent.getAction())) {
                barcodeView.initializeFromIntent(intent);
            }
        }
    }

    private void lockOrientation() {
        if (orientationLock == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            orientationLock = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        }
        activity.setRequestedOrientation(orientationLock);
    }

    /**
     * Decodes one code; the callback runs on the UI thread.
     */
    public void decode() {
        barcodeView.decodeSingle(callback);
    }

    /**
     * Starts the camera, first asking for the camera permission once if it is missing.
     */
    public void onResume() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && activity.getPackageManager().checkPermission(Manifest.permission.CAMERA, packageName)
                        != PackageManager.PERMISSION_GRANTED) {
            if (!askedPermission) {
                activity.requestPermissions(new String[] { Manifest.permission.CAMERA },
                        CAMERA_PERMISSION_REQ_CODE);
                askedPermission = true;
            }
        } else {
            barcodeView.resume();
        }
    }

    /**
     * Starts the camera once the permission is granted; a refusal closes the activity, since it
     * cannot scan without the camera.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CAMERA_PERMISSION_REQ_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeView.resume();
            } else {
                activity.finish();
            }
        }
    }

    public void onPause() {
        barcodeView.pause();
    }

    /**
     * Nothing is left to release: onPause has already stopped the camera.
     */
    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(SAVED_ORIENTATION_LOCK, orientationLock);
    }
}
