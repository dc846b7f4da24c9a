/*
 * Scales bitmaps and writes them as compressed images to files, returning the absolute path on
 * success or null on failure. The avatar and thumbnail paths first build a resized copy, pass it
 * to a saveImage overload, and then recycle the copy only when it is a different object from the
 * caller's bitmap. The caller's bitmap therefore stays usable unless createThumbnailImage is told
 * to recycle it with mode 2. Other helpers decode files, read an image's pixel size through a
 * content Uri without decoding pixels, render a Drawable or a text string into a new ARGB_8888
 * bitmap, and scale uniformly by a factor.
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.belrazo.util.FileUtilsCompat;
import com.belrazo.util.IOUtilsCompat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

public class BitmapHelper {

    public static String create1xAvatar(Bitmap bitmap) {
        return createAvatar(bitmap, 100, 100);
    }

    public static String create2xAvatar(Bitmap bitmap) {
        return createAvatar(bitmap, 200, 200);
    }

    public static String create4xAvatar(Bitmap bitmap) {
        return createAvatar(bitmap, 400, 400);
    }

    /**
     * Stretches the source to exactly width x height without keeping its aspect ratio, so a
     * 300x150 source becomes 100x100 at the 1x size. Bilinear filtering is off. The result is
     * saved as a JPEG at quality 90 to a new temp file.
     */
    public static String createAvatar(Bitmap bitmap, int width, int height) {
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        String path = saveImage(newBitmap, true);
        // createScaledBitmap can return the source itself when the size already matches, so the
        // identity check keeps the caller's bitmap from being recycled.
        if (newBitmap != null && !newBitmap.isRecycled() && newBitmap != bitmap) {
            newBitmap.recycle();
        }

        return path;
    }

    /**
     * Recycle mode 0 leaves the source bitmap alive, and the output goes to a fresh temp file from
     * ImageUtil.
     */
    public static String createThumbnailImage(Bitmap bitmap) {
        return createThumbnailImage(bitmap, 0, ImageUtil.createTempImageFile());
    }

    public static String saveImage(Bitmap bitmap, File out) {
        return saveImage(bitmap, out, Bitmap.CompressFormat.JPEG);
    }

    /*
     * Save the bitmap to the given file
     */
    public static String saveImage(Bitmap bitmap, File out, Bitmap.CompressFormat format) {
        // A null or recycled bitmap and a null file both return null instead of throwing.
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (out == null) {
            return null;
        }
        OutputStream os = null;
        try {
            os = FileUtilsCompat.openOutputStream(out);
            // Writes at the maximum quality of 100 through FileUtilsCompat's stream. For a
            // lossless format such as PNG, the quality value has no effect.
            boolean result = bitmap.compress(format, 100, os);
            os.close();
            // compress returns false when encoding fails, and the method then returns null.
            if (result) {
                return out.getAbsolutePath();
            }
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Save the image to a new temporary file
     */
    public static String saveImage(Bitmap bitmap, boolean highquality) {
        // Always writes a JPEG into a new temp file. highquality only chooses quality 90 over 85.
        return saveImage(bitmap, highquality, Bitmap.CompressFormat.JPEG, ImageUtil.createTempImageFile());
    }

    /*
     * Save the bitmap to the given file
     */
    public static String saveImage(Bitmap bitmap, boolean highquality, Bitmap.CompressFormat format,
            File file) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (file == null) {
            return null;
        }

        OutputStream fos = null;
        try {
            // Unlike the other overload, this one writes through a plain FileOutputStream, which
            // truncates an existing file at that path.
            fos = new FileOutputStream(file);
            int quality = highquality ? 90 : 85;

            boolean result = bitmap.compress(format, quality, fos);
            fos.close();
            if (result) {
                return file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Create the thumbnail image
     * 
     * @param bitmap the image bitmap
     * @param recycleMode 2 recycles the source bitmap after saving
     * @param file destination file
     * @return path
     */
    public static String createThumbnailImage(Bitmap bitmap, int recycleMode, File file) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // Fits the image inside 380x336 and keeps its aspect ratio. For example, a 760x336 source
        // gives scales 0.5 and 1.0, and the smaller one yields 380x168. A 190x168 source is
        // enlarged by 2.0 to 380x336.
        Bitmap newBitmap = scaleBitmapToFit(bitmap, 380, 336);
        String path = saveImage(newBitmap, true, Bitmap.CompressFormat.JPEG, file);
        if (newBitmap != null && newBitmap != bitmap && !newBitmap.isRecycled()) {
            newBitmap.recycle();
        }

        // Recycle the bitmap
        if (recycleMode == 2 && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return path;
    }

    /**
     * Takes the smaller of the two axis ratios so both dimensions fit inside the box. This
     * enlarges images smaller than the box as well as shrinking larger ones, with filtering on.
     */
    private static Bitmap scaleBitmapToFit(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return null;
        }

        float scale;
        float scale_w = (float) width / (float) bitmap.getWidth();
        float scale_h = (float) height / (float) bitmap.getHeight();

        if (scale_w < scale_h) {
            scale = scale_w;
        } else {
            scale = scale_h;
        }

        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // createBitmap can return the original bitmap when the scale is exactly 1, which is why
        // callers compare references before recycling.
        Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                matrix, true);

        return scaled;
    }

    /**
     * Decodes the whole file at full size with purgeable options. Returns null for a null path or
     * when BitmapFactory cannot decode the file.
     */
    public static Bitmap decodeFile(String path) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // set purgeable to true so that backed memory can be released if memory is running low
        options.inPurgeable = true;
        // request JNI allocate
        try {
            // The native-allocation flag is set by reflection, so the code runs whether or not the
            // Options class exposes that public field. Any reflection failure is only logged, and
            // decoding still proceeds.
            Field f = BitmapFactory.Options.class.getField("inNativeAlloc");
            f.setBoolean(options, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (path != null) {
            bitmap = BitmapFactory.decodeFile(path, options);
        }
        return bitmap;
    }

    /**
     * Mutates the caller's options by forcing inPurgeable and swallows every decode exception, so
     * null covers both a null path and any decoding failure.
     */
    public static Bitmap decodeFile(String pathName,
            BitmapFactory.Options options) {
        options.inPurgeable = true;
        Bitmap bitmap = null;
        if (pathName != null) {
            try {
                bitmap = BitmapFactory.decodeFile(pathName, options);
            } catch (Exception e) {
            }
        }

        return bitmap;
    }

    /**
     * Reads only the image header through the content resolver, which gives the pixel size without
     * allocating pixels. Returns true only when width and height both reach the required values,
     * and an image exactly at the required size counts. For example, a 640x150 image against
     * 200x200 gives false because its height is short. A null Uri or a FileNotFoundException also
     * gives false.
     */
    public static boolean isExceedImageRequiredSize(Context context, Uri imageUri,
            final int requiredWidth, final int requiredHeight) {
        if (imageUri == null) {
            return false;
        }

        boolean success = true;
        int imageWidth = 0;
        int imageHeight = 0;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, options);

            // When the header cannot be decoded, outWidth and outHeight are -1, so any positive
            // requirement fails.
            imageWidth = options.outWidth;
            imageHeight = options.outHeight;
            if (imageWidth < requiredWidth || imageHeight < requiredHeight) {
                success = false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            success = false;
        } finally {
            IOUtilsCompat.closeQuietly(in);
        }
        return success;
    }

    /**
     * Requires a drawable with a positive intrinsic width and height, because createBitmap rejects
     * sizes below 1. The drawable's bounds are stretched over the whole canvas before it draws.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        Bitmap bmp = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bmp;
    }

    /**
     * Scales both axes by sx with filtering, so sx 0.5 turns 200x100 into 100x50.
     */
    public static Bitmap bitMapScale(Bitmap bitmap, float sx) {
        Matrix matrix = new Matrix();
        matrix.postScale(sx, sx); //长和宽放大缩小的比例
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix,
                true);

    }

    public static Bitmap textToBitmap(float mTextSize, int mColor, String mText) {
        Paint paint = new Paint();
        paint.setTextSize(mTextSize);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setColor(mColor);

        Paint.FontMetricsInt fm = paint.getFontMetricsInt();
        // The width is the measured text advance truncated to int, and the height is descent minus
        // ascent. Ascent is negative, so ascent -30 and descent 8 give a 38-pixel-tall bitmap.
        Bitmap image = Bitmap.createBitmap((int)(paint.measureText(mText)),
                fm.descent - fm.ascent, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // The baseline sits at leading minus ascent, so with leading 0 and ascent -30 the text is
        // drawn at y 30 and its ascenders touch the top edge.
        canvas.drawText(mText, 0, fm.leading - fm.ascent, paint);
        canvas.save();
        return image;
    }
}
