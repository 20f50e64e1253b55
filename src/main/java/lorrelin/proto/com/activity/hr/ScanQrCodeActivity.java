/*
 * Opens the barcode scanner with a portrait-locked custom capture screen, all code types and no
 * beep, then finishes itself at once, so this activity never stays on screen.
 */
package lorrelin.proto.com.activity.hr;

import lorrelin.proto.com.BaseActivity;

import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;

public class ScanQrCodeActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new IntentIntegrator(this)
                .setOrientationLocked(true)
                .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                .setCaptureActivity(QrCodeCaptureActivity.class)
                .setBeepEnabled(false).initiateScan();
        finish();
    }
}
