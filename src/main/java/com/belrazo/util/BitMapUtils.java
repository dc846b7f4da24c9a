/*
 * Builds square avatar-style bitmaps and scaled icons. Each avatar source, either a letter tile, a
 * decoded image file or the default avatar drawable, is scaled to the requested size, then painted
 * through a BitmapShader into a rounded square on a fresh ARGB_8888 bitmap framed by a border.
 * AnnotationDataMgr decides the border style through isDeclined() and supplies the resources.
 * Intermediate bitmaps are recycled once drawn, so only the returned bitmap stays usable.
 */
package com.belrazo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.core.R;

public class BitMapUtils {
    /**
     * Created eagerly at class load; getInstance always returns this one object.
     */
    private static BitMapUtils instance = new BitMapUtils();
    private Paint backgroundPaint;
    private Paint textPaint;
    /**
     * Replaced on every rounded render, so it only ever holds the border paint of the latest call.
     */
    private Paint mStrokePaint;
    private BitMapUtils() {
    }

    public static BitMapUtils getInstance() {
        return instance;
    }

    /**
     * Renders the letter as a 200×200 tile, then scales it to size, so with size 100 both scale
     * factors are 0.5.
     */
    public Bitmap getBitmap(String letter, float size, float startPercent) {
        Bitmap newBitmap = getBitmap(letter);
        float scaleX = size / newBitmap.getWidth();
        float scaleY = size / newBitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(scaleX, scaleY);
        Bitmap spaceCraftImage = Bitmap.createBitmap(newBitmap,
                0, 0, newBitmap.getWidth(),
                newBitmap.getHeight(), matrix, true);
        //创建一个新的bitmap
        int real = (int) (size);
        Bitmap bmp2 = Bitmap.createBitmap(real, real, Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bmp2);
        Paint mPaint2 = new Paint();
        mPaint2.setAntiAlias(true);
        BitmapShader mShader2 = new BitmapShader(spaceCraftImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint2.setShader(mShader2);
        mStrokePaint  = new Paint();
        mStrokePaint.setAntiAlias(true);
        // The outer rounded square fills the whole bitmap in the border colour; the image is then
        // drawn over it inset by 3 pixels, or by 6 with a white 3-pixel band between when
        // isDeclined() is true.
        if (AnnotationDataMgr.getInstance().isDeclined()) {
            mStrokePaint.setColor(Color.parseColor("#BCC2CC"));
        }else{
            mStrokePaint.setColor(Color.WHITE);
        }
        canvas2.drawRoundRect(new RectF(0, 0, size, size), 12, 12, mStrokePaint);
        if (AnnotationDataMgr.getInstance().isDeclined()) {
            Paint paint= new Paint();
            paint.setColor(Color.WHITE);
            paint.setAntiAlias(true);
            canvas2.drawRoundRect(new RectF(3, 3, size-3, size-3), 12, 12, paint);
            canvas2.drawRoundRect(new RectF(6, 6, size-6, size-6), 12, 12, mPaint2);
        }else{
            // With no local matrix the shader keeps the image at the origin, so the inset
            // rectangle crops the image edges instead of shrinking the image.
            canvas2.drawRoundRect(new RectF(3, 3, size-3, size-3), 12, 12, mPaint2);
        }
        // Safe to recycle here because the shader's pixels have already been drawn into bmp2.
        newBitmap.recycle();
        if (spaceCraftImage != null) {
            spaceCraftImage.recycle();
        }
        return bmp2;
    }

    /**
     * Scales by 28 / width × size, giving a result 28 × size pixels wide with aspect kept; for a
     * 56-pixel-wide file and size 2 the scale is 1.0.
     */
    public Bitmap getCheckBoxBitMap(String imagePath, float size) {
        Bitmap spaceCraftImage = BitmapFactory.decodeFile(imagePath);
        float correctScale = 28f / spaceCraftImage.getWidth();
        float scale = correctScale * size;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(spaceCraftImage,
                    0, 0, spaceCraftImage.getWidth(),spaceCraftImage.getHeight(), matrix, true);
    }

    /**
     * Scales by height so the result is size pixels tall and proportionally wide; any exception,
     * such as an undecodable resource, yields null.
     */
    public Bitmap getItemBitMap(int id, float size) {
        try {
            Bitmap spaceCraftImage = BitmapFactory.decodeResource(AnnotationDataMgr.getInstance().getResources(), id);
            float scale = size / spaceCraftImage.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            return Bitmap.createBitmap(spaceCraftImage,
                    0, 0, spaceCraftImage.getWidth(), spaceCraftImage.getHeight(), matrix, true);
        } catch (Exception err) {
            return null;
        }
    }

    /**
     * Builds the same bordered rounded avatar as the letter version from either the default avatar
     * drawable or an image file.
     */
    public Bitmap getBitmap(String imagePath, float size, float startPercent, boolean isCircle, boolean defaultAvatar) {
        try {
            // When defaultAvatar is true, imagePath and isCircle are ignored and the default
            // avatar drawable is used.
            if (defaultAvatar) {
                Bitmap newBitmap = getBitmap(AnnotationDataMgr.getInstance().getResources()
                        .getDrawable(R.drawable.user_default_avatar));
                float scaleX = size / newBitmap.getWidth();
                float scaleY = size / newBitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleX, scaleY);
                Bitmap spaceCraftImage = Bitmap.createBitmap(newBitmap,
                        0, 0, newBitmap.getWidth(),
                        newBitmap.getHeight(), matrix, true);
                //创建一个新的bitmap
                int real = (int) (size);
                Bitmap bmp2 = Bitmap.createBitmap(real, real, Bitmap.Config.ARGB_8888);
                Canvas canvas2 = new Canvas(bmp2);
                Paint mPaint2 = new Paint();
                mPaint2.setAntiAlias(true);
                BitmapShader mShader2 = new BitmapShader(spaceCraftImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                mPaint2.setShader(mShader2);
                mStrokePaint  = new Paint();
                mStrokePaint.setAntiAlias(true);
                if (AnnotationDataMgr.getInstance().isDeclined()) {
                    mStrokePaint.setColor(Color.parseColor("#BCC2CC"));
                }else{
                    mStrokePaint.setColor(Color.WHITE);
                }
                canvas2.drawRoundRect(new RectF(0, 0, size, size), 12, 12, mStrokePaint);
                if (AnnotationDataMgr.getInstance().isDeclined()) {
                    Paint paint= new Paint();
                    paint.setColor(Color.WHITE);
                    paint.setAntiAlias(true);
                    canvas2.drawRoundRect(new RectF(3, 3, size-3, size-3), 12, 12, paint);
                    canvas2.drawRoundRect(new RectF(6, 6, size-6, size-6), 12, 12, mPaint2);
                }else{
                    canvas2.drawRoundRect(new RectF(3, 3, size-3, size-3), 12, 12, mPaint2);
                }
                newBitmap.recycle();
                if (spaceCraftImage != null) {
                    spaceCraftImage.recycle();
                }
                return bmp2;
            }
            Bitmap spaceCraftImage = null;
            Bitmap newBitmap;
            // Only isCircle true decodes imagePath; false falls back to the default avatar
            // drawable.
            if (isCircle) {
                newBitmap = BitmapFactory.decodeFile(imagePath);
                float scaleX = size / newBitmap.getWidth();
                float scaleY = size / newBitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleX, scaleY);
                spaceCraftImage = Bitmap.createBitmap(newBitmap,
                        0, 0, newBitmap.getWidth(),
                        newBitmap.getHeight(), matrix, true);
            }else{
                newBitmap = getBitmap(AnnotationDataMgr.getInstance().getResources()
                        .getDrawable(R.drawable.user_default_avatar));
                float scaleX = size / newBitmap.getWidth();
                float scaleY = size / newBitmap.getHeight();
                Matrix matrix = new Matrix();
                matrix.postScale(scaleX, scaleY);
                spaceCraftImage = Bitmap.createBitmap(newBitmap,
                        0, 0, newBitmap.getWidth(),
                        newBitmap.getHeight(), matrix, true);
            }
            //创建一个新的bitmap
            int real = (int) (size);
            Bitmap bmp2 = Bitmap.createBitmap(real, real, Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bmp2);
            Paint mPaint2 = new Paint();
            mPaint2.setAntiAlias(true);
            BitmapShader mShader2 = new BitmapShader(spaceCraftImage, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mPaint2.setShader(mShader2);
            mStrokePaint  = new Paint();
            mStrokePaint.setAntiAlias(true);
            if (AnnotationDataMgr.getInstance().isDeclined()) {
                mStrokePaint.setColor(Color.parseColor("#BCC2CC"));
            }else{
                mStrokePaint.setColor(Color.WHITE);
            }
            canvas2.drawRoundRect(new RectF(0, 0, size, size), 12, 12, mStrokePaint);
            if (AnnotationDataMgr.getInstance().isDeclined()) {
                Paint paint= new Paint();
                paint.setColor(Color.WHITE);
                paint.setAntiAlias(true);
                canvas2.drawRoundRect(new RectF(3, 3, size-3, size-3), 12, 12, paint);
                canvas2.drawRoundRect(new RectF(6, 6, size-6, size-6), 12, 12, mPaint2);
            }else{
                canvas2.drawRoundRect(new RectF(3, 3, size-3, size-3), 12, 12, mPaint2);
            }
            newBitmap.recycle();
            if (spaceCraftImage != null) {
                spaceCraftImage.recycle();
            }
            return bmp2;
        } catch (Exception err) {
            // BitmapFactory.decodeFile returns null for a missing or undecodable file, so the
            // following getWidth call throws and lands here, returning null.
            return null;
        }
    }
    /**
     * Renders the drawable at its intrinsic size; that size must be positive, because
     * Bitmap.createBitmap rejects a zero or negative width or height.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap
                .createBitmap(
                        drawable.getIntrinsicWidth(),
                        drawable.getIntrinsicHeight(),
                        Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Draws the letter in 80-pixel white text on a 200×200 dark tile; letter must be non-null
     * because its length is read.
     */
    private Bitmap getBitmap(String letter) {
        int realSize = 200;
        Bitmap newBitmap = Bitmap.createBitmap(realSize, realSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);

        canvas.drawColor(Color.parseColor("#3c3c43"));
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(80.0f);
        Rect r = new Rect();
        textPaint.getTextBounds(letter, 0, letter.length(), r);

        // Centres the text by its measured bounds, with y used as the baseline: bounds 50 wide and
        // 60 tall give x = 75 and y = 130.
        int x = (newBitmap.getWidth() - r.width()) / 2;
        int y = (newBitmap.getHeight() + r.height()) / 2;

        canvas.drawText(letter, x, y, textPaint);
        return newBitmap;
    }
}
