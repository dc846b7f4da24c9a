/*
 * Holds one FloatingWindow for the service's life and lets bound clients drive it. Each bind
 * creates the window on first use, applies the intent's status bar height and shows it with the
 * requested camera. The returned binder hands clients this service, so they can register a
 * listener, switch facing or read the camera state. Every accessor checks for the window first, so
 * calls made before the first bind do nothing or return null, -1 or false. Configuration changes
 * are passed on to the window, and destroying the service hides it.
 */
package com.belrazo.binder.ui.clip2;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;

import com.google.android.cameraview.CameraView;
import com.belrazo.util.Log;

/**
 * Bound service that keeps the floating camera window over other apps while a clip is recorded.
 * The bind intent carries "cameraId" (the facing to open) and "statusBarHeight".
 */
public class FloatingWindowService extends Service {
    private static final String TAG = "FloatingWindowService";

    private FloatingWindow floatingWindow;

    @Override
    public IBinder onBind(Intent intent) {
        // Missing extras fall back to the front camera and a status bar height of 0.
        int cameraId = intent.getIntExtra("cameraId", CameraView.FACING_FRONT);
        int statusBarHeight = intent.getIntExtra("statusBarHeight", 0);
        Log.i(TAG, "onBind: cameraId={}, statusBarHeight={}", cameraId, statusBarHeight);
        // The window is kept across binds, so a later bind reuses it and only updates the height
        // and the camera shown.
        if (floatingWindow == null) {
            floatingWindow = new FloatingWindow(this);
        }
        floatingWindow.setStatusBarHeight(statusBarHeight);
        floatingWindow.show(cameraId);
        return new FloatingWindowBinder();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (floatingWindow != null) {
            floatingWindow.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        // Hides the window before the service goes, so it does not stay on screen.
        stopCamera();
        super.onDestroy();
    }

    public void setOnFloatingWindowListener(OnFloatingWindowListener listener) {
        if (floatingWindow != null) {
            floatingWindow.setOnFloatingWindowListener(listener);
        }
    }

    public CameraView getCameraView() {
        return floatingWindow == null ? null : floatingWindow.getCameraView();
    }

    /**
     * -1 when there is no window.
     */
    public int getCameraFacing() {
        return floatingWindow == null ? -1 : floatingWindow.getFacing();
    }

    public boolean isCameraOpened() {
        return floatingWindow != null && floatingWindow.isCameraOpened();
    }

    public void setFacing(int facing) {
        if (floatingWindow != null) {
            floatingWindow.setFacing(facing);
        }
    }

    /**
     * Closes the camera and takes the window off the screen.
     */
    public void stopCamera() {
        if (floatingWindow != null) {
            floatingWindow.hide();
        }
    }

    public class FloatingWindowBinder extends Binder {
        public FloatingWindowService getFloatingWindowService() {
            return FloatingWindowService.this;
        }
    }

    public interface OnFloatingWindowListener {
        /**
         * The maximize button was tapped; facing is the camera's facing.
         */
        void onFloatingWindowMaximized(View view, int facing);
    }
}
