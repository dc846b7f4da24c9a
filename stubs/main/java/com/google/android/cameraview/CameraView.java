/*
 * Stand-in for a fork of Google's CameraView sample (com.google.android.cameraview, never published; the fork adds
 * the preview callbacks and nextPreviewFrame). There is no camera here: the view is a black preview; start() and
 * stop() open and close it for the callbacks, takePicture() delivers a blank (white) JPEG the size of the view,
 * and no preview frames are delivered.
 */
package com.google.android.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    public static final int FACING_BACK = 0;
    public static final int FACING_FRONT = 1;
    public static final int FLASH_OFF = 0;
    public static final int FLASH_ON = 1;
    public static final int FLASH_TORCH = 2;
    public static final int FLASH_AUTO = 3;

    private final List<Callback> callbacks = new ArrayList<>();
    private boolean opened;
    private int facing = FACING_BACK;
    private int flash = FLASH_AUTO;
    private PreviewCallback previewCallback;
    private PreviewCallback manualPreviewCallback;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void start() {
        if (!opened) {
            opened = true;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onCameraOpened(this);
            }
        }
    }

    public void stop() {
        if (opened) {
            opened = false;
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onCameraClosed(this);
            }
        }
    }

    public boolean isCameraOpened() {
        return opened;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    /**
     * This only stores the value. The sample's CameraView closes and reopens an open camera facing
     * the new way, so its callbacks hear onCameraClosed and then onCameraOpened.
     */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public int getFacing() {
        return facing;
    }

    public void setFlash(int flash) {
        this.flash = flash;
    }

    public int getFlash() {
        return flash;
    }

    /** Frames for a continuous preview (none are delivered here). */
    public void setPreviewCallback(PreviewCallback callback) {
        previewCallback = callback;
    }

    /** Frames one at a time, each asked for with nextPreviewFrame() (none are delivered here). */
    public void setManualPreviewCallback(PreviewCallback callback) {
        manualPreviewCallback = callback;
    }

    public void nextPreviewFrame() {
    }

    /** Posts a blank picture to the callbacks' onPictureTaken, when the camera is open. */
    public void takePicture() {
        if (!opened) {
            return;
        }
        Bitmap blank = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        blank.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        byte[] data = jpeg.toByteArray();
        post(() -> {
            for (Callback callback : new ArrayList<>(callbacks)) {
                callback.onPictureTaken(this, data);
            }
        });
    }

    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    public interface PreviewCallback {
        /** One preview frame: its bytes, then four ints (the fork's callers name them differently). */
        void onDataAvailable(byte[] data, int arg1, int arg2, int arg3, int arg4);
    }
}
