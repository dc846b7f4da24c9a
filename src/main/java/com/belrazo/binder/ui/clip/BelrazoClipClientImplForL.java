/*
 * Implements BelrazoClipClient by recording a view rather than a camera. startRecording sizes a
 * MediaRecorder to the view, takes its input surface and starts a main-thread loop that draws the
 * view onto that surface every 100 ms. stopRecording and cancelRecording end the loop and release
 * the recorder; stop reports the file and its size, while cancel deletes the file. Pause only
 * skips drawing while the loop keeps ticking.
 */
package com.belrazo.binder.ui.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.belrazo.util.Log;
import com.google.android.cameraview.CameraView;

import java.io.File;
import java.io.IOException;

/**
 * Records the recorded view into an MP4 file: the media recorder takes its frames from a surface
 * that the view is drawn into ten times a second. Pausing stops drawing frames.
 */
public class BelrazoClipClientImplForL implements BelrazoClipClient {
    private static final String TAG = "BelrazoClipClientImplForL";
    /**
     * Used both as the encoder frame rate and for the draw loop: 1000 / 10 gives 100 ms between
     * frames.
     */
    private static final int FRAME_RATE = 10;

    private final Context mContext;
    /**
     * Bound to the main looper because View.draw has to run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mRecordedView;
    private OnRecordListener mListener;
    private MediaRecorder mRecorder;
    private Surface mSurface;
    private String mFilePath;
    private boolean mStarted;
    private boolean mPaused;

    private final Runnable mFrameRunnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop after a stop, a cancel or a failed start.
            if (!mStarted || mSurface == null) {
                return;
            }
            if (!mPaused && mRecordedView != null) {
                try {
                    Canvas canvas = mSurface.lockCanvas(null);
                    try {
                        // Scales view pixels to the surface, which can differ from the view
                        // because startRecording rounds to even sizes; for example, a 1081x721
                        // view drawn onto a 1080x720 surface scales by about 0.999 each way.
                        // Math.max(1, ...) avoids dividing by zero for a zero-sized view.
                        canvas.scale((float) canvas.getWidth() / Math.max(1, mRecordedView.getWidth()),
                                (float) canvas.getHeight() / Math.max(1, mRecordedView.getHeight()));
                        mRecordedView.draw(canvas);
                    } finally {
                        // In finally so the canvas is always posted back; a canvas left locked
                        // would make the next lockCanvas fail.
                        mSurface.unlockCanvasAndPost(canvas);
                    }
                } catch (RuntimeException e) {
                    // A failed frame is logged and skipped, and the loop goes on.
                    Log.w(TAG, "frame: {}", e.getMessage());
                }
            }
            // Reposted even while paused, so drawing picks up on the next tick after
            // resumeRecording.
            mHandler.postDelayed(this, 1000 / FRAME_RATE);
        }
    };

    public BelrazoClipClientImplForL(Context context) {
        mContext = context;
    }

    @Override
    public void setCameraView(CameraView cameraView) {
    }

    @Override
    public void setRecordedView(View recordedView) {
        mRecordedView = recordedView;
    }

    @Override
    public void setOnRecordListener(OnRecordListener listener) {
        mListener = listener;
    }

    @Override
    public void startRecording(String filePath) {
        mFilePath = filePath;
        // & ~1 clears the lowest bit, rounding down to an even size as H.264 encoders commonly
        // need; for example 1081 becomes 1080. Without a view, width and height are 0.
        int width = mRecordedView != null ? mRecordedView.getWidth() & ~1 : 0;
        int height = mRecordedView != null ? mRecordedView.getHeight() & ~1 : 0;
        mRecorder = new MediaRecorder();
        try {
            mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            // At least 2x2, so a missing view or one not yet laid out (size 0) still gives a
            // usable size.
            mRecorder.setVideoSize(Math.max(2, width), Math.max(2, height));
            mRecorder.setVideoFrameRate(FRAME_RATE);
            mRecorder.setOutputFile(filePath);
            mRecorder.prepare();
            // MediaRecorder hands out the input surface only after prepare, so this has to come
            // between prepare and start.
            mSurface = mRecorder.getSurface();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startRecording(), error={}", e.getMessage());
            // On failure the recorder is released and mStarted stays false, so the frame loop
            // never runs.
            release();
            if (mListener != null) {
                mListener.onRecordError();
            }
            return;
        }
        // Set only once start has succeeded.
        mStarted = true;
        mPaused = false;
        mHandler.post(mFrameRunnable);
        if (mListener != null) {
            mListener.onRecordStarted();
        }
    }

    @Override
    public void stopRecording() {
        // Stopping a recording that never started is ignored and the listener is not called.
        if (!mStarted) {
            return;
        }
        mStarted = false;
        mPaused = false;
        mHandler.removeCallbacks(mFrameRunnable);
        // MediaRecorder.stop throws a RuntimeException when no valid data was recorded, for
        // example when stopping right after start; that case reports onRecordError instead of a
        // file.
        boolean ok = true;
        try {
            mRecorder.stop();
        } catch (RuntimeException e) {
            Log.e(TAG, "stopRecording(), error={}", e.getMessage());
            ok = false;
        }
        // Released in both outcomes, before the listener is called.
        release();
        if (mListener != null) {
            if (ok) {
                mListener.onRecordStopped(mFilePath, new File(mFilePath).length());
            } else {
                mListener.onRecordError();
            }
        }
    }

    @Override
    public void cancelRecording() {
        // Unlike stopRecording, this runs even when not started and never calls the listener.
        mStarted = false;
        mPaused = false;
        mHandler.removeCallbacks(mFrameRunnable);
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException ignored) {
            }
        }
        release();
        if (mFilePath != null) {
            // mFilePath is kept, so getRecordingFileSize then reports 0 for the deleted file.
            new File(mFilePath).delete();
        }
    }

    @Override
    public void pauseRecording() {
        // Only a flag read by the frame loop; MediaRecorder.pause is not called, so the recorder
        // itself keeps running.
        mPaused = true;
        if (mListener != null) {
            mListener.onRecordPaused();
        }
    }

    @Override
    public void resumeRecording() {
        mPaused = false;
        if (mListener != null) {
            mListener.onRecordResumed();
        }
    }

    @Override
    public boolean isRecordingStarted() {
        return mStarted;
    }

    @Override
    public boolean isRecordingPaused() {
        return mPaused;
    }

    @Override
    public long getRecordingFileSize() {
        // Read from disk on each call: 0 before any start, or when the file does not exist.
        return mFilePath != null ? new File(mFilePath).length() : 0;
    }

    private void release() {
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
        // The surface belongs to the recorder and is dropped with it; the frame loop stops drawing
        // once it is null.
        mSurface = null;
    }
}
