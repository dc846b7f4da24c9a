/*
 * Reads an EXIF orientation once, from a path or a stream, into an adjuster that cannot change;
 * only the factory methods create one. The adjuster then turns bitmaps upright with a matrix. The
 * factories return null on null input or on a read failure, so callers must check the result. The
 * adjuster holds no bitmap and can be used for many.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.belrazo.util.Log;

import java.io.IOException;
import java.io.InputStream;

/**
 * Turns a decoded photo upright according to the orientation recorded in its EXIF data.
 */
public class ExifBitmapUtils {
    private static final String TAG = "ExifBitmapUtils";

    /**
     * An ExifInterface orientation constant; ORIENTATION_NORMAL when the tag is missing.
     */
    private final int mOrientation;

    /**
     * Private, so only the factory methods create an adjuster.
     */
    private ExifBitmapUtils(int orientation) {
        mOrientation = orientation;
    }

    /**
     * Null when the file's EXIF data cannot be read.
     */
    public static ExifBitmapUtils createExifBitmapAdjuster(String path) {
        if (path == null) {
            return null;
        }
        try {
            return new ExifBitmapUtils(new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            Log.w(TAG, "createExifBitmapAdjuster(), path={}, error={}", path, e.getMessage());
            return null;
        }
    }

    public static ExifBitmapUtils createExifBitmapAdjuster(InputStream in) {
        if (in == null) {
            return null;
        }
        // The stream is not closed here, so the caller still owns it.
        try {
            return new ExifBitmapUtils(new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
        } catch (IOException e) {
            Log.w(TAG, "createExifBitmapAdjuster(), error={}", e.getMessage());
            return null;
        }
    }

    /**
     * The bitmap rotated/mirrored upright; the same bitmap when it already is.
     */
    public Bitmap getOrientationAdjustedBitmap(Bitmap bitmap) {
        // Starts as the identity; each case below sets the turn or mirror that undoes the recorded
        // orientation.
        Matrix matrix = new Matrix();
        switch (mOrientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                matrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                matrix.setScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                matrix.setRotate(90);
                // postScale mirrors after the rotation, so the result is a turn followed by a
                // horizontal flip.
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                // Positive degrees turn clockwise in Android's downward-y coordinates.
                matrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                matrix.setRotate(-90);
                matrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.setRotate(-90);
                break;
            default:
                // Normal, undefined and unknown values return the input bitmap itself, with no
                // copy made.
                return bitmap;
        }
        // A new bitmap with filtering on. The 90-degree cases swap the sides, so 4000x3000 becomes
        // 3000x4000. The input bitmap is left as it was.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
