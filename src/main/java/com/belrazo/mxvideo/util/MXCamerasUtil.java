/*
 * Static lookups of camera ids: the count comes straight from Camera, and each facing is found by
 * scanning ids from 0 upward for the first match.
 */
package com.belrazo.mxvideo.util;

import android.hardware.Camera;

/**
 * Camera ids as android.hardware.Camera numbers them. A side with no camera gives -1.
 */
public class MXCamerasUtil {

    private MXCamerasUtil() {
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static int getFrontCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static int getBackCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /**
     * The first camera facing that way wins.
     */
    private static int findCameraId(int facing) {
        // One CameraInfo is reused and refilled by getCameraInfo for each id; with camera 0 facing
        // back and camera 1 facing front, a front search returns 1.
        Camera.CameraInfo info = new Camera.CameraInfo();
        int count = Camera.getNumberOfCameras();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
