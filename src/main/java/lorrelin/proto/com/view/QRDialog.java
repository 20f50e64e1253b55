/*
 * An untitled dialog showing a user's QR code fetched from the server. The request for user_id
 * starts in the constructor. On success, the Base64 text in the response is decoded to bytes,
 * turned into a Bitmap and placed in the image view.
 */
package lorrelin.proto.com.view;

import lorrelin.proto.com.R;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.connection.GsonHttpResponseHandler;
import lorrelin.proto.com.connection.HttpResponse;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.Window;
import android.widget.ImageView;

import org.apache.http.Header;

public class QRDialog extends Dialog{

	private ImageView mQRImage;

	public QRDialog(Context context, int user_id){
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_qr_dialog);
		mQRImage = (ImageView)findViewById(R.id.image_qr);
		// Touching outside the dialog closes it.
		setCanceledOnTouchOutside(true);

		LorrelinConnectionMananger.getQRData(user_id, new GsonHttpResponseHandler<String>(String.class) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, HttpResponse<String> response) {
				super.onSuccess(statusCode, headers, response);
				byte[] bytes = Base64.decode(response.data, Base64.DEFAULT);
				// BitmapFactory returns null for bytes it cannot decode, which leaves the image
				// view empty.
				Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				mQRImage.setImageBitmap(bmp);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, HttpResponse<String> response) {
				// A failure shows nothing, and the image simply stays empty.
				super.onFailure(statusCode, headers, throwable, response);
			}
		});
	}

}
