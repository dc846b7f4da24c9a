/*
 * Decodes image files, streams and resources at a reduced power-of-two sample size, rescales
 * bitmaps, writes them as JPEG or PNG and computes display scales for pages shown in the chat. The
 * decode methods share a two-pass pattern: a bounds-only pass fills outWidth and outHeight,
 * calculateInSampleSize picks the sample size, and a second pass decodes the pixels. All writing
 * goes through save, which returns the absolute path on success and null on any failure. The ratio
 * methods read dimensions through ApplicationDelegate's context, so that context must be ready
 * before they run.
 */
package com.belrazo.binder.ui.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Pair;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Bitmap decoding with down-sampling, scaling, saving and the display ratios of page images in
 * the chat. Paths returned are absolute; null means nothing was written.
 */
public class ImageUtil {
    private static final String TAG = "ImageUtil";

    /**
     * A new file name (not yet created) in the temp folder.
     */
    public static File createTempImageFile() {
        // A random UUID as the name keeps separate calls from picking the same path in the temp
        // folder.
        return createTempImageFile(UUID.randomUUID().toString());
    }

    public static File createTempImageFile(String name) {
        // The .jpg suffix is always appended, so name must be given without an extension.
        return new File(ApplicationDelegate.getTempFolder(), name + ".jpg");
    }

    /**
     * Width and height of the image file, read from its bounds only; null when it cannot be read.
     */
    public static Pair<Integer, Integer> getImageSize(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = getBitmapOptions(path);
        // A missing file or one that is not a decodable image leaves outWidth and outHeight at -1,
        // and this check turns that into null.
        if (opts.outWidth <= 0 || opts.outHeight <= 0) {
            return null;
        }
        return new Pair<>(opts.outWidth, opts.outHeight);
    }

    /**
     * The bounds of the image file (outWidth, outHeight, outMimeType), without decoding pixels.
     */
    public static BitmapFactory.Options getBitmapOptions(String path) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile returns null and only fills the size and type
        // fields of opts, so no pixel memory is allocated.
        BitmapFactory.decodeFile(path, opts);
        return opts;
    }

    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect here. The bitmap must not be
        // null.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    public static Bitmap zoomImage(Bitmap bitmap, double newWidth, double newHeight) {
        // Each axis gets its own scale factor, so the aspect ratio is not kept: zooming 400x200 to
        // 100x100 gives factors 0.25 and 0.5. The true flag filters the result for smoother
        // scaling.
        float scaleWidth = (float) newWidth / bitmap.getWidth();
        float scaleHeight = (float) newHeight / bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales to exactly width x height and saves a JPEG at the given quality.
     */
    public static String createScaledBitmap(Bitmap bitmap, File file, int width, int height, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // createScaledBitmap can hand back the very same bitmap when the size already matches.
        // That is why only a distinct copy is recycled below, which leaves the caller's bitmap
        // usable.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        String path = save(scaled, file, Bitmap.CompressFormat.JPEG, quality);
        if (scaled != bitmap) {
            scaled.recycle();
        }
        return path;
    }

    /**
     * Fits inside width x height, keeping the aspect ratio, and saves a JPEG at the given quality.
     */
    public static String createThumbnail(Bitmap bitmap, File file, int width, int height, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        // The smaller of the two factors makes the whole image fit: a 1000x500 bitmap in a 200x200
        // box gives min(0.2, 0.4) = 0.2, so 200x100. Each side is kept at least 1 so that a very
        // thin image still yields a valid bitmap.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return createScaledBitmap(bitmap, file, w, h, quality);
    }

    /**
     * A thumbnail of the bitmap in the folder.
     */
    public static String createThumbnailImage(String folder, Bitmap bitmap) {
        // Writes to a new file in the folder named Thumb_ plus a random UUID. How the bitmap is
        // reduced is left to BitmapHelper.
        return BitmapHelper.createThumbnailImage(bitmap, 0, new File(folder, "Thumb_" + UUID.randomUUID() + ".jpg"));
    }

    /**
     * A thumbnail of the image file in the folder.
     */
    public static String createThumbnailImage(String folder, String imagePath) {
        // Decoding at about 1024x1024 bounds the memory used before the thumbnail is made. The
        // bitmap is recycled right after because only the saved path is returned.
        Bitmap bitmap = decodeFile(imagePath, 1024, 1024);
        if (bitmap == null) {
            return null;
        }
        String path = createThumbnailImage(folder, bitmap);
        bitmap.recycle();
        return path;
    }

    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight) {
        return decodeFile(path, reqWidth, reqHeight, false);
    }

    /**
     * Decodes down-sampled by a power of two so the image is not much larger than the requested
     * size; mutable for drawing on it.
     */
    public static Bitmap decodeFile(String path, int reqWidth, int reqHeight, boolean mutable) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = getBitmapOptions(path);
        // Reuses the bounds pass so the sample size is known before any pixel memory is taken.
        // inJustDecodeBounds must be switched off, or the second call would again return no
        // bitmap.
        opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
        opts.inJustDecodeBounds = false;
        opts.inMutable = mutable;
        return BitmapFactory.decodeFile(path, opts);
    }

    /**
     * Like decodeFile; the stream is read into memory once, for the bounds and the pixels.
     */
    public static Bitmap decodeInputStream(InputStream in, int reqWidth, int reqHeight, boolean mutable) {
        if (in == null) {
            return null;
        }
        byte[] data;
        try {
            // An InputStream generally cannot be rewound, so it is read fully into a byte array
            // that both decode passes use. The stream is not closed here, so the caller still owns
            // it.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
        } catch (IOException e) {
            // A read failure returns null, just as an undecodable image does from the decode
            // below.
            Log.e(TAG, "decodeInputStream(), error={}", e.getMessage());
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
        opts.inJustDecodeBounds = false;
        opts.inMutable = mutable;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, opts);
        opts.inSampleSize = calculateInSampleSize(opts, reqWidth, reqHeight);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, opts);
    }

    /**
     * Doubles the sample size while halving the image once more would still cover the requested
     * size on both axes. For a 4000x3000 image and a 1024x1024 request, 2000x1500 still covers it,
     * so the size becomes 2; 1000x750 would not, so the result is 2 and the decoded bitmap is
     * 2000x1500. A zero or negative request keeps the full size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options opts, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        while (opts.outWidth / (inSampleSize * 2) >= reqWidth && opts.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    public static String saveAsPNG(Bitmap bitmap, File file, int quality) {
        return save(bitmap, file, Bitmap.CompressFormat.PNG, quality);
    }

    /**
     * Saves under a new name in the folder.
     */
    public static String saveAsJPEG(Bitmap bitmap, String folder, int quality) {
        return save(bitmap, new File(folder, UUID.randomUUID() + ".jpg"), Bitmap.CompressFormat.JPEG, quality);
    }

    /**
     * Returns the path only when compress reports success. A failure to open or write is logged
     * and also yields null, the stream is closed in every case, and an existing file at the path
     * is overwritten.
     */
    private static String save(Bitmap bitmap, File file, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null || bitmap.isRecycled() || file == null) {
            return null;
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            if (bitmap.compress(format, quality, os)) {
                return file.getAbsolutePath();
            }
        } catch (IOException e) {
            Log.e(TAG, "save(), file={}, error={}", file, e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }

    /**
     * A copy of the image with the watermark drawn in its bottom-right corner.
     */
    public static Bitmap createWatermark(Bitmap src, Bitmap watermark) {
        if (src == null) {
            return null;
        }
        // The result is a new ARGB_8888 bitmap of the source's size, so src is left untouched and
        // the caller owns both bitmaps.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        if (watermark != null && !watermark.isRecycled()) {
            // These offsets put the watermark's bottom-right corner on the image's bottom-right
            // corner.
            canvas.drawBitmap(watermark, src.getWidth() - watermark.getWidth(), src.getHeight() - watermark.getHeight(), null);
        }
        return result;
    }

    /**
     * The scale that fits a page of the chat into the page box (chat_page_max_width_h square).
     */
    public static float getImageRatioForFeedPage(int width, int height) {
        int max = ApplicationDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);
        // The box is square: for a 1200x600 page and a 600 pixel box, the ratio is min(0.5, 1.0) =
        // 0.5.
        return fitRatio(width, height, max, max);
    }

    /**
     * The scale that fits a page into the small box of a reply.
     */
    public static float getImageRatioForReplyFeedPage(int width, int height) {
        Resources res = ApplicationDelegate.getContext().getResources();
        return fitRatio(width, height, res.getDimensionPixelSize(R.dimen.chat_reply_page_max_width_s),
                res.getDimensionPixelSize(R.dimen.chat_reply_page_max_height_s));
    }

    /**
     * The scale that fits a web link's preview page to the page box's width.
     */
    public static float getImageRatioForWebLinkPage(int width, int height) {
        int max = ApplicationDelegate.getContext().getResources().getDimensionPixelSize(R.dimen.chat_page_max_width_h);
        if (width <= 0 || height <= 0) {
            // Only the width is fitted, so the ratio may enlarge the page: a 400 pixel wide
            // preview in an 800 pixel box gives 2.0, whatever its height.
            return 0;
        }
        return (float) max / width;
    }

    private static float fitRatio(int width, int height, int maxWidth, int maxHeight) {
        // A zero or negative size yields 0 instead of dividing by zero or giving a negative scale.
        if (width <= 0 || height <= 0) {
            return 0;
        }
        return Math.min((float) maxWidth / width, (float) maxHeight / height);
    }
}
