/*
 * Exercises the scan screen with Robolectric's camera shadow. showPreview fires the preview
 * surface's callbacks by hand so ScanActivity starts previewing, and frames are then pushed
 * through the camera's preview callback. A frame built by qrFrame from a server link must make the
 * activity finish with RESULT_OK and the link under the QR text key; that result is fed back to
 * MainActivity to open the book page. A blank frame must leave the scanner running. The camera is
 * read from ScanActivity's mCamera field by reflection.
 */
package com.loopeer.android.apps.lreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.loopeer.android.apps.lreader.ui.activities.MainActivity;
import com.loopeer.android.apps.lreader.ui.activities.ScanActivity;
import com.loopeer.android.apps.lreader.ui.activities.tips.QrTipsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import server.LibraryServer;

/**
 * Scanning: the title bar's scan icon starts ScanActivity for a result, a camera preview frame
 * holding a QR code comes back as "qr_text" and MainActivity opens the page the link names.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private LibraryServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
    }

    @Test
    public void qrFrameOfBookLinkComesBackAndMainShowsTheBookPage() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.titlebar).findViewById(R.id.view_titlebar_right).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The scan icon starts the scanner for a result with NavUtil.REQUEST_CODE. The same
        // started intent is used below when the result is delivered back.
        assertEquals(NavUtil.REQUEST_CODE, started.requestCode);

        ScanActivity scan = showPreview(Robolectric.buildActivity(ScanActivity.class, started.intent).setup());
        String link = server.link("b1001");
        // Decoding runs inside the preview callback, so by the next line the activity must already
        // be finishing.
        shadowOf(camera(scan)).invokePreviewCallback(qrFrame(scan, link));

        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(link, result.getStringExtra(NavUtil.Key.QR_TEXT));

        // Robolectric does not route results between activities. The scanner's result intent is
        // handed to MainActivity by hand, and the looper is idled to run what it posts.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.videoInfoFragContainer.getVisibility());
        final TextView name = (TextView) main.videoInfoFragContainer.findViewById(R.id.text_bookinfo_name);
        assertNotNull(name);
        // The book page loads from the server on another thread, so the name view is polled until
        // it shows b1001's title.
        assertTrue(TestSupport.waitFor(() -> "灯塔守望人".contentEquals(name.getText())));
    }

    @Test
    public void frameWithoutCodeReturnsNothingAndLeftIconCancels() throws Exception {
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class).setup();
        ScanActivity scan = showPreview(controller);
        Camera camera = camera(scan);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds width*height luminance bytes plus half that again for chroma. A 640
        // x 480 preview, for example, needs 307200 + 153600 = 460800 bytes.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        // All-0xff luminance is a white frame with no code in it, so the scanner must stay open.
        Arrays.fill(blank, (byte) 0xff);
        shadowOf(camera).invokePreviewCallback(blank);
        assertFalse(scan.isFinishing());

        scan.findViewById(R.id.view_titlebar_left).performClick();
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
        // Pausing must release the camera, which the shadow records.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void qrTipClosesOnTap() {
        Activity tips = Robolectric.buildActivity(QrTipsActivity.class).setup().get();
        tips.findViewById(R.id.view_first_overlay).performClick();
        assertTrue(tips.isFinishing());
    }

    /** Lets the preview surface come up, as the window does on a device; the camera then previews on it. */
    private static ScanActivity showPreview(ActivityController<ScanActivity> controller) {
        ScanActivity scan = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) scan.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Robolectric does not create the surface on its own. Calling surfaceCreated on every
        // registered callback is what makes the activity start the preview on this holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        assertTrue(shadowOf(camera(scan)).isPreviewing());
        assertSame(holder, shadowOf(camera(scan)).getPreviewDisplay());
        return scan;
    }

    private static Camera camera(ScanActivity scan) {
        // mCamera is read by reflection, and its value is Robolectric's shadowed Camera.
        return ReflectionHelpers.getField(scan, "mCamera");
    }

    /** An NV21 preview frame of the camera's preview size whose luminance plane shows the QR code. */
    private static byte[] qrFrame(ScanActivity scan, String text) throws Exception {
        Camera.Size size = camera(scan).getParameters().getPreviewSize();
        // The QR matrix is encoded at the preview size, so each luminance byte maps to one matrix
        // pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 fills the chroma part with neutral values. The loop below overwrites only the first
        // width*height bytes.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules become luminance 0 and light ones 0xff. BitMatrix is indexed x then
                // y, while the frame is stored row by row.
                frame[y * size.width + x] = matrix.get(x, y) ? 0 : (byte) 0xff;
            }
        }
        return frame;
    }
}
