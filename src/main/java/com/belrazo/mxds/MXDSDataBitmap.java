/*
 * Holds one ARGB_8888 bitmap for display, built either from raw pixels or from encoded bytes. In
 * the raw path, createBitmap returns a direct buffer of width*height*4 bytes; the caller fills it
 * and then calls updateBitmap to push the whole buffer into the bitmap. In the encoded path, the
 * bytes are decoded straight into a new bitmap and no buffer is kept. Each successful create call
 * first recycles the bitmap held before it.
 */
package com.belrazo.mxds;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * @Description: 将即为显示的数据转换为Bitmap 的工具类
 */
public class MXDSDataBitmap {
    private static final String TAG = MXDSDataBitmap.class.getSimpleName();

    private Bitmap mBitmap;

    private ByteBuffer mByteBuffer = null;

    public void cleanup() {
        releaseBuffer();
    }


    public int getWidth() {
        if (mBitmap != null) {
            return mBitmap.getWidth();
        }
        return 0;
    }

    public int getHeight() {
        if (mBitmap != null) {
            return mBitmap.getHeight();
        }
        return 0;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    //create empty bitmap and a direct buffer to receive its pixel data
    public ByteBuffer createBitmap(int width, int height) {
        Log.d(TAG, "createBitmap Begin size(" + width + "," + height + ")");

        if (width <= 0 || height <= 0) {
            mByteBuffer = null;
            System.gc();
            return null;
        }

        releaseBuffer();
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mByteBuffer = ByteBuffer.allocateDirect(width * height * 4);
        Log.d(TAG, "createBitmap End");
        return mByteBuffer;
    }

    /**
     * BitmapFactory returns null for bytes it cannot decode. Because the old bitmap is already
     * released by then, this object then holds no bitmap at all.
     */
    public Bitmap createBitmap(byte[] byteArray, int size) {
        Log.d(TAG, "createBitmap Begin");
        if (byteArray == null || size <= 0) {
            System.gc();
            return null;
        }

        releaseBuffer();
        mBitmap = BitmapFactory.decodeByteArray(byteArray, 0, size);
        Log.d(TAG, "createBitmap End");
        return mBitmap;
    }

    /**
     * The rect is only logged and the entire bitmap is replaced. rewind makes the copy start at
     * byte 0 whatever position the caller left the buffer at.
     */
    public void updateBitmap(Rect rect) {
        Log.d(TAG, "renderBitmapWithByteBuffer rect:" + rect.toString());
        if (mByteBuffer != null && mBitmap != null) {
             ((Buffer) mByteBuffer).rewind();
             mBitmap.copyPixelsFromBuffer(mByteBuffer);
        }
    }

    /**
     * recycle frees the bitmap's pixel memory right away; the fields are nulled on every path,
     * including when recycle throws.
     */
    private void releaseBuffer() {
        try {
            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
            }

            mBitmap = null;
            mByteBuffer = null;
            System.gc();

        }
        catch (Throwable t) {
            t.printStackTrace();
            mBitmap = null;
            mByteBuffer = null;
        }
        finally {
            mBitmap = null;
            mByteBuffer = null;
        }

    }
}
