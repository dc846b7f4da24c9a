/*
 * Stand-in for SmartCropper's CropImageView (com.github.pqpo:SmartCropper, JitPack only; its edge detection is
 * native OpenCV code, not rebuilt here): shows the image to crop; its crop points are the image's four corners
 * (top-left, top-right, bottom-right, bottom-left), so the whole image is kept.
 */
package me.pqpo.smartcropperlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private Bitmap bitmap;
    private Point[] cropPoints;

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageToCrop(Bitmap bmp) {
        bitmap = bmp;
        cropPoints = bmp == null ? null : new Point[]{new Point(0, 0), new Point(bmp.getWidth(), 0),
                new Point(bmp.getWidth(), bmp.getHeight()), new Point(0, bmp.getHeight())};
        setImageBitmap(bmp);
    }

    public Point[] getCropPoints() {
        return cropPoints;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
