/*
 * Contract for a recorder fed by a CameraView and a separate recorded view, writing to a file
 * path. It has start, pause, resume, stop and cancel calls and state queries, and reports progress
 * through OnRecordListener.
 */
package com.belrazo.binder.ui.clip;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.cameraview.CameraView;

public interface BelrazoClipClient {

    void setCameraView(CameraView cameraView);

    void setRecordedView(View recordedView);

    void setOnRecordListener(OnRecordListener listener);

    void startRecording(String filePath);

    void stopRecording();

    void cancelRecording();

    void pauseRecording();

    void resumeRecording();

    boolean isRecordingStarted();

    boolean isRecordingPaused();

    long getRecordingFileSize();

    interface OnRecordListener {
        void onRecordStarted();

        void onRecordResumed();

        void onRecordPaused();

        void onRecordStopped(String filePath, long fileSize);

        void onRecordError();

        /**
         * Takes a camera preview frame and returns the bitmap to use as the video watermark.
         */
        Bitmap onCreateVideoWatermark(Bitmap previewFrame);
    }
}
