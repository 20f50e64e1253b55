package lorrelin.proto.com.utils.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrcodeUtilTest {

    @Test
    public void readsTheCodeInAPictureAndRejectsAPictureWithout() throws Exception {
        // The HR scan screen expects JSON with the job and talent ids.
        String content = "{\"jobId\":\"12\",\"talentId\":\"34\"}";
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
        int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap picture = Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(),
                Bitmap.Config.ARGB_8888);
        assertEquals(content, QrcodeUtil.spotQRCode(picture).getText());

        Bitmap blank = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        try {
            QrcodeUtil.spotQRCode(blank);
            fail("a picture without a code must not decode");
        } catch (NotFoundException expected) {
        }
    }
}
