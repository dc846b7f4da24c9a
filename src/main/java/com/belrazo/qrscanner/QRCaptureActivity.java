/*
 * Runs a scan screen whose whole view is one SurfaceView. The camera is opened and the preview
 * started only once the surface exists, and closed when the surface goes, so the camera lives as
 * long as the surface. Every preview frame goes to onPreviewFrame, which builds a ZXing image from
 * the preview size read at start. A failed open, a missing camera or a failed display setup ends
 * the screen with no result set.
 */
package com.belrazo.qrscanner;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.belrazo.util.Log;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * The QR module's capture screen: the back camera's preview, each preview frame (NV21) read for a QR code. The first
 * code read ends the screen with RESULT_OK and its text under the "result" extra; leaving earlier cancels.
 */
public class QRCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private static final String TAG = "QRCaptureActivity";

    private final QRCodeReader mReader = new QRCodeReader();
    private Camera mCamera;
    private Camera.Size mPreviewSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Without an id, Camera.open() picks the first back-facing camera; a failure to
            // connect throws RuntimeException, caught below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "Open Camera failed!", e);
            finish();
            return;
        }
        if (mCamera == null) {   // no back camera
            finish();
            return;
        }
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.w(TAG, "Open Camera failed!", e);
            finish();
            return;
        }
        // Read before the callback is set, because onPreviewFrame needs it for every frame.
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera != null) {
            // The callback is detached before stop and release so no frame reaches onPreviewFrame
            // for a released camera; nulling mCamera makes a later call do nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Only the luminance (Y) plane that starts the frame is read, uncropped and not mirrored;
        // a 640x480 preview reads the first 307200 bytes.
        PlanarYUVLuminanceSource frame = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
                0, 0, mPreviewSize.width, mPreviewSize.height, false);
        try {
            Result code = mReader.decode(new BinaryBitmap(new HybridBinarizer(frame)));
            Log.i(TAG, "onPreviewFrame: read {}", code.getText());
            setResult(RESULT_OK, new Intent().putExtra("result", code.getText()));
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame: the next one is read
        }
    }
}
