/*
 * Drives the HR side's QR flows under Robolectric: a camera scan or an album picture that should
 * open a candidate's résumé, and the code a job's dialog shows. The helpers find the seeded job
 * and candidate through the test server. They then go from the job list's menu through
 * ScanQrCodeActivity into QrCodeCaptureActivity, and feed decoded text straight into the scanner's
 * result handler. opensResume checks the intent the scanner started and builds the résumé screen
 * from it. The static block calls TestServer.get() when the class loads, and the @After hook runs
 * TestServer.closeHrMains() after every test.
 */
package lorrelin.proto.com.activity.hr;

import static lorrelin.proto.com.activity.hr.HrJobsTest.jobList;
import static lorrelin.proto.com.activity.hr.HrJobsTest.menu;
import static lorrelin.proto.com.activity.hr.HrJobsTest.rows;
import static lorrelin.proto.com.activity.hr.HrJobsTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import lorrelin.proto.com.R;
import lorrelin.proto.com.TestServer;
import lorrelin.proto.com.connection.LorrelinConnectionMananger;
import lorrelin.proto.com.model.Job;
import lorrelin.proto.com.model.Talent;
import lorrelin.proto.com.model.VO.TalentVO;
import lorrelin.proto.com.utils.qrcode.QrcodeUtil;
import lorrelin.proto.com.view.QRDialog;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Scanning a candidate's QR code with the camera or from an album picture, and a job's QR code. */
@RunWith(RobolectricTestRunner.class)
public class QrJobsTest {

    static {
        TestServer.get();
    }

    /**
     * JUnit runs this after every test, whether it passed or failed.
     */
    @After
    public void closeHrMains() {
        TestServer.closeHrMains();
    }

    /** The seeded Android job, as the HR job list shows it. */
    static int androidJob(HRMainActivity main) {
        // The job list fills in later, so this waits until its rows include the title before
        // indexing into them.
        TestServer.waitFor(() -> rows(jobList(main)).contains("Android Developer"));
        // The list's adapter is cast to HeaderViewListAdapter, and the Job items are read from the
        // adapter it wraps; the returned value is that Job's id.
        ListAdapter rows = ((HeaderViewListAdapter) jobList(main).getAdapter()).getWrappedAdapter();
        return ((Job) rows.getItem(rows(jobList(main)).indexOf("Android Developer"))).id;
    }

    /** The seeded candidate, who applied to the Android job. */
    static int candidate(int jobId) {
        // A page_size of 100 keeps the seeded candidate on the one page fetched; if the candidate
        // is not on it, the AssertionError below is thrown.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page_size", "100");
        // send turns the callback-style searchApplicants call into a returned TalentVO, and the
        // first talent whose legal_name matches is taken.
        for (Talent talent : send(TalentVO.class, h -> LorrelinConnectionMananger.searchApplicants(jobId, params, h)).results) {
            if ("Wei Li".equals(talent.legal_name)) {
                return talent.id;
            }
        }
        throw new AssertionError("the seeded candidate has not applied");
    }

    /** The scanner screen as the job list's "+" menu opens it (through ScanQrCodeActivity). */
    static QrCodeCaptureActivity openScanner(HRMainActivity main) {
        // Item 1 of the "+" menu is the scan entry; the intent it starts is used to build
        // ScanQrCodeActivity.
        menu(main).get(1).performClick();
        Activity scan = Robolectric.buildActivity(ScanQrCodeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // ScanQrCodeActivity finishes right after launching the capture screen for a result, so
        // the capture intent comes from its recorded start-for-result.
        assertTrue(scan.isFinishing());
        Intent capture = shadowOf(scan).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(QrCodeCaptureActivity.class, capture).setup().get();
    }

    /**
     * What the camera's decoder thread does on a find: it hands the result to the scanner view's
     * result handler (there is no camera under Robolectric).
     */
    static void scan(QrCodeCaptureActivity capture, String text) throws Exception {
        BarcodeView view = ((DecoratedBarcodeView) capture.findViewById(R.id.qr_code_view)).getBarcodeView();
        // resultHandler is a private field of BarcodeView, so reflection is needed to reach the
        // handler that decode messages go to.
        Field results = BarcodeView.class.getDeclaredField("resultHandler");
        results.setAccessible(true);
        // A zxing_decode_succeeded message carrying a BarcodeResult is the shape the handler
        // expects; the Result carries no raw bytes and no result points.
        Message.obtain((Handler) results.get(view), R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        // Idling the main looper delivers the message and anything the activity posts in reply, so
        // the checks that follow see its toast or started activity.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String candidateCode(int jobId, int talentId) {
        // Both ids are quoted as strings; for example, job 5 and talent 12 give
        // {"jobId":"5","talentId":"12"}.
        return "{\"jobId\":\"" + jobId + "\",\"talentId\":\"" + talentId + "\"}";
    }

    /** Checks the résumé screen was opened for the candidate and shows them with the actions on them. */
    static void opensResume(Activity from, int talentId, int jobId) {
        // getNextStartedActivity removes the intent it returns, so a second call would not return
        // the same intent again.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(CandidatesResumeLookActivity.class.getName(), next.getComponent().getClassName());
        // The extras are compared as strings, so the check passes whether the screen stored them
        // as ints or as strings.
        assertEquals(String.valueOf(talentId), String.valueOf(next.getExtras().get("id")));
        assertEquals(String.valueOf(jobId), String.valueOf(next.getExtras().get("job_id")));
        Activity resume = Robolectric.buildActivity(CandidatesResumeLookActivity.class, next).setup().get();
        // The name appears only after the résumé has loaded, hence the wait.
        TestServer.waitFor(() -> "Wei Li".equals(((TextView) resume.findViewById(R.id.name_tv)).getText().toString()));
        assertEquals(View.VISIBLE, resume.findViewById(R.id.resume_actions).getVisibility());
        // The scanner that handed off must be finishing.
        assertTrue(from.isFinishing());
    }

    @Test
    public void scanningACandidateCodeOpensTheirResumeAndRefusesEmptyOrInvalidCodes() throws Exception {
        HRMainActivity main = TestServer.hrMain().get();
        int job = androidJob(main);
        int talent = candidate(job);

        // On a device with a flash the torch toggle shows and switches with each tap.
        shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // The flash feature is set before the scanner is built, so the torch's visibility reflects
        // it.
        QrCodeCaptureActivity capture = openScanner(main);
        ImageView torch = capture.findViewById(R.id.btn_switch_light);
        assertEquals(View.VISIBLE, torch.getVisibility());
        torch.performClick();
        // getCreatedFromResId tells which drawable resource the torch shows now: light_on after
        // the first tap, light_off after the second.
        assertEquals(R.drawable.light_on, shadowOf(torch.getDrawable()).getCreatedFromResId());
        torch.performClick();
        assertEquals(R.drawable.light_off, shadowOf(torch.getDrawable()).getCreatedFromResId());

        // A code without a candidate, plain text, no code and an id that is no number are refused, and
        // after each the scanner looks again half a second later.
        String[] misreads = {"{\"jobId\":\"" + job + "\"}", "not a candidate code", "", "{\"jobId\":\"" + job + "\",\"talentId\":\"Wei\"}"};
        // toasts[i] is the message expected for misreads[i]: the empty text gives NOT_FOUND and
        // the other three give INVALID.
        int[] toasts = {R.string.SCAN_QR_CODE_INVALID, R.string.SCAN_QR_CODE_INVALID, R.string.SCAN_QR_CODE_NOT_FOUND,
                R.string.SCAN_QR_CODE_INVALID};
        for (int i = 0; i < misreads.length; i++) {
            // Clearing the previous toast makes each check see only the toast from this scan.
            ShadowToast.reset();
            scan(capture, misreads[i]);
            assertEquals(capture.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
            // Moving the clock 500 ms forward lets the scanner's delayed restart run before the
            // next fake scan.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        scan(capture, candidateCode(job, talent));
        opensResume(capture, talent, job);
    }

    /** A picture of a QR code as a camera or screenshot would save it. */
    static Uri picture(File dir, String name, String text) throws Exception {
        // The image and the BitMatrix are both 240×240, so each matrix cell maps to one pixel:
        // black where the cell is set, white elsewhere. A null text leaves the whole image white,
        // a picture with no code in it.
        BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                image.setRGB(x, y, code != null && code.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        File file = new File(dir, name);
        // The PNG is written into the given directory, and its file Uri becomes the album pick's
        // data.
        ImageIO.write(image, "png", file);
        return Uri.fromFile(file);
    }

    @Test
    public void aCodeInAnAlbumPictureOpensTheResumeAndAPictureWithoutOneIsRefused() throws Exception {
        HRMainActivity main = TestServer.hrMain().get();
        int job = androidJob(main);
        int talent = candidate(job);
        QrCodeCaptureActivity capture = openScanner(main);

        // The album button asks for a pick with ACTION_PICK; the test answers that request itself
        // through receiveResult.
        capture.findViewById(R.id.btn_open_album).performClick();
        ShadowActivity.IntentForResult album = shadowOf(capture).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        shadowOf(capture).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(picture(capture.getCacheDir(), "blank.png", null)));
        // The blank picture should produce the NOT_FOUND toast; waitFor allows for decoding that
        // finishes later.
        TestServer.waitFor(() -> capture.getString(R.string.SCAN_QR_CODE_NOT_FOUND).equals(ShadowToast.getTextOfLatestToast()));

        capture.findViewById(R.id.btn_open_album).performClick();
        album = shadowOf(capture).getNextStartedActivityForResult();
        shadowOf(capture).receiveResult(album.intent, Activity.RESULT_OK,
                new Intent().setData(picture(capture.getCacheDir(), "candidate.png", candidateCode(job, talent))));
        // A decoded candidate code finishes the capture screen once it has started the résumé.
        TestServer.waitFor(() -> capture.isFinishing());
        opensResume(capture, talent, job);
    }

    @Test
    public void aJobsQrCodeDialogShowsTheCodeOfThatJob() throws Exception {
        HRMainActivity main = TestServer.hrMain().get();
        int job = androidJob(main);
        JobViewActivity view = JobFormTest.viewJob(main, job);
        view.findViewById(R.id.qr_code_btn).performClick();
        ImageView image = ((QRDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.image_qr);
        // The dialog's image is set later, so the test waits until it has a drawable.
        TestServer.waitFor(() -> image.getDrawable() != null);
        // spotQRCode decodes the bitmap on screen; a job's code holds its id as a bare JSON
        // number, while the candidate code quotes its ids.
        assertEquals("{\"jobId\":" + job + "}",
                QrcodeUtil.spotQRCode(((BitmapDrawable) image.getDrawable()).getBitmap()).getText());
    }
}
