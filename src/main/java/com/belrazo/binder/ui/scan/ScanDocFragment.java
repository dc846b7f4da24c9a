/*
 * Runs the camera preview for document scanning: it feeds preview frames to the shared
 * DocScanViewModel, draws the detected corners and a hint, and turns taken pictures into pages. In
 * auto-scan mode, frames are requested one at a time, and each ScanCallback result either asks for
 * the next frame or, once detection completes, stops the camera and plays the shutter animation.
 * onAutoTakePicture then returns to the page list or restarts the camera. A manual shot goes
 * through takePicture, onPictureTaken and addPage, whose callback makes the same choice. The
 * shutter button stays disabled from the start of a capture until the view model answers, and the
 * camera runs only between onResume and onPause.
 */
package com.belrazo.binder.ui.scan;

import android.graphics.Point;
import android.media.MediaActionSound;
import android.os.Bundle;
import android.os.Handler;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.google.android.cameraview.CameraView;
import com.belrazo.binder.ui.anim.AnimationFactory;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

/**
 * 文档扫描相机预览
 */
public class ScanDocFragment extends MXFragment {
    private static final String TAG = "ScanDocFragment";

    private final View.OnClickListener mShutterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button is disabled so a second capture cannot start while one is pending. If
            // takePicture throws, the animation and the disabling are skipped.
            try {
                mCameraView.takePicture();
                mAnimation.start();
                mShutterButton.setEnabled(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private final View.OnClickListener mCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewModel.cancel();
        }
    };

    private final View.OnClickListener mPagesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            returnManageView();
        }
    };

    private final View.OnClickListener mAutoScanClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new mode is stored in the view model first, so the isAutoScan check below sees
            // it. Switching on restarts the frame-by-frame loop, and switching off clears the
            // overlay.
            updateAutoScanView(!mViewModel.isAutoScan());
            if (mViewModel.isAutoScan()) {
                nextPreviewFrame();
            } else {
                mDocDetectView.hide();
            }
        }
    };

    private final DocScanViewModel.ScanCallback mScanCallback = new DocScanViewModel.ScanCallback() {
        @Override
        public void onScanned(int scanState, Point[] corners, boolean completed) {
            // A result arriving after the fragment has left its host is dropped, so detached views
            // are never updated.
            if(getContext() == null){
                return;
            }

            // Auto-scan was switched off while this frame was processing, so the overlay is
            // hidden. No next frame is requested, which ends the loop.
            if (!mViewModel.isAutoScan()) {
                mDocDetectView.hide();
                return;
            }

            // State 0 draws no outline.
            if (scanState == 0) {
                corners = null;
            }

            // The outline turns green only for state 4, the same state that shows the "Do not
            // move" hint.
            int color = 4 == scanState ? R.color.mxGreen : R.color.color_white;

            int textId = state2StringId(scanState);
            Log.d(TAG, "onScanned: points={}, text={}", corners, getString(textId));
            mDocDetectView.show(corners, color, getString(textId));

            // Detection has finished, so the preview stops and the shutter animation plays. The
            // button stays disabled until onAutoTakePicture answers.
            if (completed) {
                mCameraView.stop();
                // 启动快门动画后，按钮禁用
                mAnimation.start();
                mShutterButton.setEnabled(false);
            } else {
                nextPreviewFrame();
            }
        }

        @Override
        public void onAutoTakePicture(boolean enough) {
            // When enough pages exist, the 1000 ms delay lets the animation show before the app
            // returns to the page list. Otherwise the camera restarts for the next page. The
            // button is re-enabled in both cases.
            if (enough) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimation.stop();
                        returnManageView();
                    }
                }, 1000);
            } else {
                mAnimation.stop();
                mCameraView.start();
            }
            mShutterButton.setEnabled(true);
        }

        // Any state other than 2, 3 or 4, including 0, shows the generic scanning hint.
        private int state2StringId(int state) {
            switch (state) {
                case 2:
                    return R.string.Move_closer;
                case 3:
                    return R.string.Fix_perspective;
                case 4:
                    return R.string.Do_not_move;
                default:
                    return R.string.Scanning;
            }
        }
    };

    private final CameraView.PreviewCallback mPreviewCallback = new CameraView.PreviewCallback() {
        /**
         * @param data the data received from the camera; can be {@code null}
         * @param camera the facing of the opened camera; only 1 is handled
         * @param width  preview width
         * @param height preview height
         */
        @Override
        public void onDataAvailable(byte[] data, int camera, int width, int height, int orientation) {
            if (data == null) {
                Log.w(TAG, "onDataAvailable, data is null!");
                return;
            }

            // Only frames whose camera value is 1 are scanned; other frames are logged and
            // dropped.
            if (camera != 1) {
                Log.w(TAG, "onDataAvailable, unsupported camera type: {}", camera);
                return;
            }

            Size imageSize = new Size(width, height);
            Size viewSize = new Size(mCameraView.getWidth(), mCameraView.getHeight());
            Log.d(TAG, "onDataAvailable, imageSize={}, viewSize={}, displayOrientation={}", imageSize, viewSize, orientation);
            // The view size is passed along with the image size and orientation, and the result
            // comes back through mScanCallback.
            mViewModel.scanPreview(data, imageSize, viewSize, orientation, mScanCallback);
        }
    };

    private final DocScanViewModel.Callback mAddPageCallback = new DocScanViewModel.Callback() {
        @Override
        public void onSuccess(boolean enough) {
            // Mirrors onAutoTakePicture for manual shots, but returns to the page list immediately
            // without a delay.
            if (enough) {
                returnManageView();
            } else {
                mAnimation.stop();
                mCameraView.start();
            }
            mShutterButton.setEnabled(true);
        }
    };

    private final CameraView.Callback mCallback
            = new CameraView.Callback() {
        @Override
        public void onCameraOpened(CameraView cameraView) {
            Log.d(TAG, "onCameraOpened");
            // The preview callback is installed only while the camera is open and cleared on
            // close, so frames never arrive for a closed camera.
            mCameraView.setManualPreviewCallback(mPreviewCallback);
        }

        @Override
        public void onCameraClosed(CameraView cameraView) {
            mCameraView.setManualPreviewCallback(null);
        }

        @Override
        public void onPictureTaken(CameraView cameraView, final byte[] data) {
            Log.d(TAG, "onPictureTaken");
            mViewModel.addPage(data, mAddPageCallback);
            // The stop is posted to the handler, so it runs after this callback returns instead of
            // inside it.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCameraView.stop();
                }
            });
        }
    };

    private final DocScanFlashView.OnFlashModeChangedListener mOnFlashModeChangedListener = new DocScanFlashView.OnFlashModeChangedListener() {
        @Override
        public void onFlashModeSelected(int flashMode) {
            // The mode is kept in the view model so onResume can restore it to mFlashView.
            mViewModel.setFlashMode(flashMode);
            mCameraView.setFlash(flashMode);
        }
    };

    private DocScanViewModel mViewModel;
    private CameraView mCameraView;
    private DocDetectView mDocDetectView;
    private TextView mAutoScanView;
    private DocScanFlashView mFlashView;
    private ImageButton mShutterButton;
    private ImageButton mCloseButton;
    private TextView mPagesTextView;

    /**
     * Bound to the looper of the thread that constructs the fragment, where the posted camera
     * calls and the delayed return run.
     */
    private final Handler mHandler = new Handler();
    private ShutterAnimation mAnimation;

    /**
     * Read once in onCreate and used only to fill the pages label in onViewCreated.
     */
    private int mCount = 0; // 已经扫描张数

    /**
     * Requests exactly one more preview frame, and only while the camera is open, so the scan loop
     * stops when the camera closes.
     */
    private void nextPreviewFrame() {
        if (mCameraView.isCameraOpened()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCameraView.nextPreviewFrame();
                }
            });
        }
    }

    private void returnManageView() {
        // Any view inside the fragment can find the NavController. navigateUp pops back to the
        // previous destination.
        NavController controller = Navigation.findNavController(mPagesTextView);
        controller.navigateUp();
    }

    private void updateAutoScanView(boolean autoScan) {
        // changed is only logged. A white background with black text marks auto-scan as on.
        boolean changed = mViewModel.isAutoScan() != autoScan;
        mViewModel.setAutoScan(autoScan);
        mAutoScanView.setBackgroundResource(autoScan ? R.drawable.doc_scan_white_bg : R.drawable.doc_scan_black_bg);
        int color = getResources().getColor(autoScan ? R.color.color_black : R.color.mxGrey60);
        mAutoScanView.setTextColor(color);
        Log.d(TAG, "changed={}, auto={}, open={}", changed, autoScan, mCameraView.isCameraOpened());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            mViewModel = ViewModelProviders.of(activity).get(DocScanViewModel.class);
            // The page count is taken once here, so the label reflects the pages that existed when
            // this screen was created.
            mCount = mViewModel.getPages().size();
        }
        Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        return inflater.inflate(R.layout.fragment_scan_doc, container, false);
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        // Stopping here releases the camera whenever the screen is not in front; onResume starts
        // it again.
        mCameraView.stop();
    }

    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // The saved flash mode is restored each time the screen resumes.
        mFlashView.setFlashMode(mViewModel.getFlashMode());
        if (!mCameraView.isCameraOpened()) {
            try {
                mCameraView.start();
            } catch (Exception e) {
                Log.w(TAG, "Open Camera failed!", e);
                // If the camera fails to open, the whole scan is cancelled rather than leaving a
                // blank preview.
                mViewModel.cancel();
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        mFlashView = view.findViewById(R.id.scan_doc_flash);
        mFlashView.setOnFlashModeChangedListener(mOnFlashModeChangedListener);

        mAutoScanView = view.findViewById(R.id.scan_doc_auto);
        mAutoScanView.setOnClickListener(mAutoScanClickListener);

        mCameraView = view.findViewById(R.id.scan_doc_body);
        mDocDetectView = view.findViewById(R.id.scan_doc_detect);
        TextView textView = view.findViewById(R.id.scan_doc_detect_text);
        mDocDetectView.setTextView(textView);

        mShutterButton = view.findViewById(R.id.scan_doc_shutter);
        mShutterButton.setOnClickListener(mShutterClickListener);

        mCloseButton = view.findViewById(R.id.scan_doc_close);
        mCloseButton.setOnClickListener(mCloseClickListener);
        // Registered before onResume starts the camera, so onCameraOpened is always received.
        mCameraView.addCallback(mCallback);

        mPagesTextView = view.findViewById(R.id.scan_doc_pages);
        mPagesTextView.setOnClickListener(mPagesClickListener);
        // The shortcut to the page list appears only once at least one page exists. With 3 pages,
        // the plural string is formatted with 3.
        if (mCount > 0) {
            mPagesTextView.setVisibility(View.VISIBLE);
            mPagesTextView.setText(ApplicationDelegate.getQuantityString(R.plurals.x_pages, mCount, mCount));
        } else {
            mPagesTextView.setVisibility(View.GONE);
        }

        mAnimation = new ShutterAnimation(view.findViewById(R.id.scan_doc_overlay),
                view.findViewById(R.id.scan_doc_shutter_taking));
        // Applies the styling for the stored mode. No frame is requested here; in auto mode,
        // frames flow only after the toggle or a ScanCallback result.
        updateAutoScanView(mViewModel.isAutoScan());
    }

    // 快门动画
    private class ShutterAnimation {
        private View mOverlayView;
        private View mProgressView;

        /**
         * Drives two views: a full-screen overlay that flashes, and a progress indicator on the
         * shutter button.
         */
        ShutterAnimation(View overlayView, View progressView) {
            mOverlayView = overlayView;
            mProgressView = progressView;
        }

        /**
         * Plays the shutter sound, fades the overlay in and out, and shows the progress animation,
         * which stays visible until stop is called.
         */
        void start() {
            //快门音
            MediaActionSound sound = new MediaActionSound();
            sound.play(MediaActionSound.SHUTTER_CLICK);

            // 遮罩层
            AnimationFactory.fadeInThenOut(mOverlayView, 0);

            // 快门按钮上的进度条
            mProgressView.setVisibility(View.VISIBLE);
            Animation progressAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.scan_doc_shutter_progress);
            mProgressView.startAnimation(progressAnim);
        }

        /**
         * Clears both animations and hides both views. It is called when the view model answers
         * with too few pages, or just before returning to the page list after an automatic
         * capture.
         */
        void stop() {
            mOverlayView.clearAnimation();
            mProgressView.clearAnimation();
            mOverlayView.setVisibility(View.GONE);
            mProgressView.setVisibility(View.GONE);
        }
    }
}
