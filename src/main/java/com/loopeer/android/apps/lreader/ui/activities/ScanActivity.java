/*
 * Runs a camera-to-QR loop. onResume opens and sets up the camera, and the preview starts only
 * once both the camera and the surface exist: whichever of onResume and surfaceCreated comes
 * second calls startPreview. Each preview frame goes to onPreviewFrame, which decodes it with the
 * size saved in onResume, and the first frame that decodes removes the callback and returns the
 * text. onPause releases the camera.
 */
package com.loopeer.android.apps.lreader.ui.activities;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.loopeer.android.apps.lreader.NavUtil;
import com.loopeer.android.apps.lreader.R;
import com.loopeer.android.apps.lreader.ui.views.LTitlebarView;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames until one holds a QR code; then it finishes
 * with RESULT_OK and the code's text as NavUtil.Key.QR_TEXT. The title bar's left icon and Back
 * cancel.
 */
public class ScanActivity extends BaseActivity implements LTitlebarView.OnTitlebarIconClickListener,
        SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "ScanActivity";

    @InjectView(R.id.titlebar)
    LTitlebarView mTitlebarView;
    @InjectView(R.id.preview_view)
    SurfaceView mPreviewView;

    private final QRCodeReader mReader = new QRCodeReader();
    /**
     * Non-null only between onResume and onPause.
     */
    private Camera mCamera;
    /**
     * Read after the focus mode is set, so it matches the frames the callback delivers.
     */
    private Camera.Size mPreviewSize;
    /**
     * Set while the surface exists; null before surfaceCreated and after surfaceDestroyed.
     */
    private SurfaceHolder mSurfaceHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        ButterKnife.inject(this);
        mTitlebarView.setOnTitlebarIconClickListener(this);
        mPreviewView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCamera = Camera.open();
        Camera.Parameters parameters = mCamera.getParameters();
        // Continuous picture focus is used only if the camera lists it, because setParameters
        // throws on an unsupported mode.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            mCamera.setParameters(parameters);
        }
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        // Rotates only what is shown, for portrait; the bytes passed to onPreviewFrame keep the
        // sensor's orientation.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        // If the surface came first, this is where the preview starts.
        if (mSurfaceHolder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        // The callback is removed first, so no frame arrives for a camera about to be released.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        super.onPause();
    }

    private void startPreview() {
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
        } catch (IOException e) {
            Log.e(TAG, "preview display", e);
        }
        mCamera.startPreview();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // If the camera isn't open yet, onResume starts the preview later.
        if (mCamera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mSurfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        String text = decodeFrame(data, mPreviewSize.width, mPreviewSize.height);
        if (text != null) {
            // Removing the callback at once keeps later frames from decoding and finishing the
            // activity again.
            camera.setPreviewCallback(null);
            Intent intent = new Intent();
            intent.putExtra(NavUtil.Key.QR_TEXT, text);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * Decodes one preview frame (NV21: a width x height luminance plane first). Returns the QR
     * code's text, or null when the frame holds none.
     */
    private String decodeFrame(byte[] data, int width, int height) {
        // Takes the whole width x height plane with no crop, and false leaves it unmirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                0, 0, width, height, false);
        // HybridBinarizer turns the luminance into black and white using local thresholds.
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return mReader.decode(bitmap).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Clears the reader's state before the next frame, after a failure as well.
            mReader.reset();
        }
    }

    @Override
    public void OnLeftIconClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void OnRightIconClick() {

    }
}
