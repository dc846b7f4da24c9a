package com.belrazo.meetsdk;

import androidx.annotation.NonNull;

public interface CameraCapture {
    VideoTrack getLocalVideoTrack();

    /**
     * Back is 0 and Front is 1. getValue returns these stored numbers, not the ordinal, so
     * reordering the constants does not change them.
     */
    enum VideoCaptureSource {
        Back(0),
        Front(1);

        private int value;

        VideoCaptureSource(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Get current capture source
     * @return current capture source
     */
    VideoCaptureSource getCaptureSource();

    /**
     * Switch off the camera.
     */
    void switchOffCamera(@NonNull ApiCallback<Void> callback);

    /**
     * Switch to use specified camera and start camera capture.
     */
    void switchOnCamera(@NonNull VideoCaptureSource captureSource, @NonNull ApiCallback<Void> callback);
}
