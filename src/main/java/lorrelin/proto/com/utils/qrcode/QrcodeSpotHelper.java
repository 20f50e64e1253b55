/*
 * Decodes a QR code from a bitmap on a worker thread and reports start, success or error to an
 * OnSpotCallBack on the thread that built the SpotThread. spotFromAlbum opens the gallery picker
 * under request code CHECK_PHOTO; the Activity handles that result itself and hands a bitmap to a
 * new SpotThread. SpotThread.start posts HANDLER_START, run posts HANDLER_SUCCESS with the decoded
 * Result or null, and SpotHandler turns null into onSpotError. The handler holds the helper
 * weakly, so messages arriving after it is collected are dropped.
 */
package lorrelin.proto.com.utils.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;

import java.lang.ref.WeakReference;

/**
 * 二维码识别帮助类
 *
 */
public class QrcodeSpotHelper {
    // 从相册选取
    private static final int CHECK_PHOTO = 8737;

    /**
     * Message codes; a failed decode is signalled as HANDLER_SUCCESS with a null result.
     */
    private static final int HANDLER_START = 16;
    private static final int HANDLER_SUCCESS = 17;
    private static final int HANDLER_ERROR = 18;

    private Activity mActivity;
    private OnSpotCallBack mOnSpotCallBack;

    public QrcodeSpotHelper(@NonNull Activity activity, OnSpotCallBack onSpotCallBack) {
        this.mActivity = activity;
        this.mOnSpotCallBack = onSpotCallBack;
    }

    public void spotFromAlbum() {
        Intent innerIntent = new Intent(Intent.ACTION_PICK, null);
        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // The picked image comes back through the Activity's onActivityResult with CHECK_PHOTO,
        // not through this class.
        mActivity.startActivityForResult(innerIntent, CHECK_PHOTO);
    }


    /**
     * Static so it keeps no implicit reference to an outer instance.
     */
    public static class SpotHandler extends Handler {
        private WeakReference<QrcodeSpotHelper> weakReference;

        public SpotHandler(QrcodeSpotHelper qrcodeSpotHelper) {
            weakReference = new WeakReference<>(qrcodeSpotHelper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            QrcodeSpotHelper qrcodeSpotHelper = weakReference.get();
            // The helper was garbage-collected, so there is no callback left to notify.
            if (qrcodeSpotHelper == null) {
                return;
            }

            switch (msg.what) {
                case HANDLER_START:
                    qrcodeSpotHelper.mOnSpotCallBack.onSpotStart();
                    break;
                case HANDLER_SUCCESS:
                    Result result = (Result) msg.obj;
                    // Null here means decoding threw, so it is reported as an error.
                    if (result != null) {
                        qrcodeSpotHelper.mOnSpotCallBack.onSpotSuccess(result);
                    } else {
                        qrcodeSpotHelper.mOnSpotCallBack.onSpotError();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public interface OnSpotCallBack {

        void onSpotStart();

        void onSpotSuccess(Result result);

        void onSpotError();

    }

    public static class SpotThread extends Thread {
        private Handler handler;
        private volatile boolean isCancel;

        private Bitmap codeBm;

        public SpotThread(QrcodeSpotHelper qrcodeSpotHelper, Bitmap codeBm) {
            // The Handler binds to the constructing thread's Looper, so that thread must have one,
            // and all callbacks run there.
            handler = new SpotHandler(qrcodeSpotHelper);
            this.codeBm = codeBm;
        }

        /**
         * Takes the same lock as the check in run, so a cancel made before that block suppresses
         * the result message.
         */
        public void setCancel(boolean cancel) {
            synchronized (this) {
                isCancel = cancel;
            }
        }

        public boolean isCancel() {
            return isCancel;
        }

        @Override
        public synchronized void start() {
            super.start();
            // Sent from the calling thread after the worker has already been started.
            handler.sendEmptyMessage(HANDLER_START);
        }

        @Override
        public void run() {
            // Remains null when spotQRCode throws one of the three ZXing exceptions.
            Result result = null;
            try {
                result = QrcodeUtil.spotQRCode(codeBm);
            } catch (FormatException | ChecksumException | NotFoundException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                if (!isCancel) {
                    // Marking itself cancelled ensures the result is posted at most once and makes
                    // isCancel() report true once finished.
                    isCancel = true;
                    Message msg = Message.obtain(handler);
                    msg.what = HANDLER_SUCCESS;
                    msg.obj = result;
                    msg.sendToTarget();
                }
            }
        }
    }
}
