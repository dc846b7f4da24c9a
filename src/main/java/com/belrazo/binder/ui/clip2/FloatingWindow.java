/*
 * Shows a live camera preview in a small overlay window above other apps. The constructor sizes
 * the window from the shorter screen side at a 3:4 ratio and wires the touch and maximize
 * handlers. show() sets the facing, starts the camera and adds the view to the WindowManager, and
 * hide() stops the camera and removes the view. The attached flag keeps these two from adding or
 * removing the view twice. Dragging moves the window through updatePosition(), and the maximize
 * button reports the current facing to the listener.
 */
package com.belrazo.binder.ui.clip2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.cameraview.CameraView;
import com.belrazo.core.R;
import com.belrazo.util.Log;

public class FloatingWindow implements View.OnTouchListener, View.OnClickListener {

    /**
     * Static, so each constructor overwrites these values for every instance.
     */
    private static int initialWidth = 210;
    private static int initialHeight = 280;

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private final Context context;
    private final Point screenSize = new Point();
    private final View contentView;
    private final CameraView cameraView;
    private final ImageButton maxButton;
    private int statusBarHeight;
    private int dragOffset;
    private boolean attached;
    private FloatingWindowService.OnFloatingWindowListener listener;
    private int touchOffsetX;
    private int touchOffsetY;
    private int touchRawX;
    private int touchRawY;
    private CameraView.Callback cameraCallback =
            new CameraView.Callback() {
                @Override
                public void onCameraOpened(CameraView cameraView) {
                }

                @Override
                public void onCameraClosed(CameraView cameraView) {
                }

                @Override
                public void onPictureTaken(CameraView cameraView, byte[] data) {
                }
            };

    public FloatingWindow(Context context) {
        this.context = context;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.windowManager.getDefaultDisplay().getSize(this.screenSize);

        // Width is a quarter less than a third of the shorter side. On a 1080x1920 screen: min
        // 1080, height 1080/3 = 360, width 360*3/4 = 270.
        int min = Math.min(screenSize.x, screenSize.y);
        initialWidth = min / 3 * 3 / 4;
        initialHeight = min / 3;
        Log.i("FloatingWindow", "FloatingWindow: INITIAL_WIDTH={}, INITIAL_HEIGHT={}", initialWidth, initialHeight);

        layoutParams = createLayoutParams(initialWidth, initialHeight);
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_camera_view, null);
        cameraView = (CameraView) contentView.findViewById(R.id.camera);
        cameraView.setOnTouchListener(this);
        if (cameraView != null) {
            cameraView.addCallback(cameraCallback);
        }
        maxButton = (ImageButton) contentView.findViewById(R.id.btn_max);
        maxButton.setOnClickListener(this);
        // 13 dp rounded to pixels; at density 3.0 this gives (int)(39 + 0.5) = 39.
        dragOffset = (int) ((13 * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    private static WindowManager.LayoutParams createLayoutParams(int width, int height) {
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // TYPE_APPLICATION_OVERLAY is the overlay type from Android O on; older releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so key input stays with the app underneath. Not touch modal, so touches
        // outside the window pass through to windows behind it.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
        layoutParams.format = PixelFormat.RGBA_8888;
        // The window starts anchored top-right, 100 px down. The first drag switches to TOP|LEFT,
        // so x and y become absolute screen coordinates.
        layoutParams.gravity = Gravity.END | Gravity.TOP;
        layoutParams.y = 100;
        return layoutParams;
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public int getFacing() {
        if (cameraView != null) {
            return cameraView.getFacing();
        } else {
            // Returns -1 when there is no camera view.
            return -1;
        }
    }

    public void hide() {
        Log.i("FloatingWindow", "hide: mIsAttached={}", attached);
        // Removing a view that is not attached would fail, so the flag guards removeView().
        if (attached) {
            if (cameraView != null) {
                cameraView.stop();
                cameraView.removeCallback(cameraCallback);
            }
            windowManager.removeView(contentView);
            attached = false;
        }
    }

    public boolean isCameraOpened() {
        return cameraView != null && cameraView.isCameraOpened();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_max) {
            if (listener != null) {
                // Passes the live facing so the listener can open the same camera.
                listener.onFloatingWindowMaximized(v, cameraView.getFacing());
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only the cached screen size is refreshed; the window's size and position stay unchanged.
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Raw coordinates are screen based. The ACTION_DOWN offset is the grab point inside the
        // view, so the window keeps that point under the finger. Returning true consumes every
        // event.
        touchRawX = (int) event.getRawX();
        touchRawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchOffsetX = (int) event.getX();
                touchOffsetY = (int) event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;
            case MotionEvent.ACTION_UP:
                updatePosition();
                break;
        }
        return true;
    }

    public void setFacing(int facing) {
        Log.i("FloatingWindow", "setFacing: facing={}", facing);
        if (cameraView != null) {
            cameraView.setFacing(facing);
        }
    }

    public void setOnFloatingWindowListener(FloatingWindowService.OnFloatingWindowListener listener) {
        this.listener = listener;
    }

    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    public void show(int facing) {
        Log.i("FloatingWindow", "show: cameraId={}, mIsAttached={}", facing, attached);
        if (!attached) {
            if (cameraView != null) {
                // The facing is applied before starting, and the camera starts only if it is not
                // already open.
                cameraView.setFacing(facing);
                if (!cameraView.isCameraOpened()) {
                    cameraView.start();
                }
            }
            windowManager.addView(contentView, layoutParams);
            windowManager.updateViewLayout(contentView, layoutParams);
            attached = true;
        }
    }

    private void updatePosition() {
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        // Example: raw (500, 800), grab offset (40, 60), dragOffset 39 and a status bar of 72 give
        // x = 421 and y = 800 - 60 - 39 - 72 = 629.
        layoutParams.x = touchRawX - touchOffsetX - dragOffset;
        layoutParams.y = touchRawY - touchOffsetY - dragOffset - statusBarHeight;
        windowManager.updateViewLayout(contentView, layoutParams);
    }
}
