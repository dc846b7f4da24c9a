/*
 * Shows a page image cropped to this view, with a numbered PositionView marker over a target point
 * given in page coordinates. The bitmap is scaled to cover the view, then scrolled so the target
 * sits near the centre, without pulling the image edge inside the view. The marker is then kept
 * within the right and bottom edges. The view must already be laid out, since its size comes from
 * getWidth and getHeight.
 */
package com.belrazo.binder.ui.annotation.pageview.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.ui.annotation.util.GraphicsUtil;
import com.belrazo.util.Log;

public class PositionCommentPreview extends FrameLayout {
    private static final String TAG = "PositionCommentPreview";

    public PositionCommentPreview(Context context) {
        super(context);
    }

    public PositionCommentPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PositionCommentPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PositionCommentPreview(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
    /**
     * A file that cannot be decoded yields null, which the other overload logs and ignores.
     */
    public void showPositionComment(String imgPath,int pos, int pageWidth, int pageHeight, int targetX, int targetY, long rotation) {
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
        showPositionComment(bitmap,pos,pageWidth,pageHeight,targetX,targetY,rotation);
    }


    public void showPositionComment(Bitmap bitmap,int pos,int pageWidth, int pageHeight, int targetX, int targetY, long rotation){
        if (bitmap == null) {
            Log.w(TAG,"showPositionComment: no bitmap!");
            return;
        }
        removeAllViews();
        // For rotations of 90 or 270 the page dimensions swap, so the target is scaled against the
        // rotated page.
        if(rotation % 180 != 0) {
            int temp = pageWidth;
            pageWidth = pageHeight;
            pageHeight = temp;
        }

        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();

        int viewWidth = getWidth();
        int viewHeight = getHeight();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        ImageView im = new ImageView(getContext());
        addView(im,layoutParams);
        im.setImageBitmap(bitmap);
        im.setScaleType(ImageView.ScaleType.MATRIX);
        Matrix matrix= new Matrix();
        // The larger ratio makes the image cover the view. For a 1000x500 view and a 500x500
        // bitmap, the scale is max(2, 1) = 2, giving 1000x1000: the width fits and the height
        // overflows.
        float scale = Math.max((float)viewWidth / (float)bitmapWidth, (float)viewHeight / (float)bitmapHeight);
        float scaledBitmapWidth = bitmapWidth * scale;
        float scaledBitmapHeight = bitmapHeight * scale;

        // Maps page coordinates to scaled bitmap pixels. Continuing the example, targetY 300 on a
        // page 600 high gives 0.5 * 1000 = 500.
        int targetCenterX = (int) ((float) targetX/pageWidth * scaledBitmapWidth);
        int targetCenterY = (int) ((float) targetY/pageHeight * scaledBitmapHeight);

        int scrollX = 0;
        // The +1 allowance keeps rounding from triggering a scroll, and a target in the first half
        // of the view needs no scroll. In the example, the height 1000 exceeds 501 and the centre
        // 500 exceeds 250, so scrollY becomes 250.
        if (scaledBitmapWidth > viewWidth + 1) {
            if (targetCenterX > viewWidth/2) {
                scrollX = targetCenterX - viewWidth/2;
            }
        }

        // Clamps the scroll so the image's far edge stays at or beyond the view's edge. In the
        // example, 250 + 500 = 750 stays within 1000, so the scroll is kept.
        if (scrollX + viewWidth > scaledBitmapWidth) {
            scrollX = (int)(scaledBitmapWidth - viewWidth);
        }

        int scrollY = 0;
        if (scaledBitmapHeight > viewHeight + 1) {
            if (targetCenterY > viewHeight/2) {
                scrollY = targetCenterY - viewHeight/2;
            }
        }
        if (scrollY + viewHeight > scaledBitmapHeight) {
            scrollY = (int)(scaledBitmapHeight - viewHeight);
        }

        // 44dp matches PositionView's measured size (2 * 20dp radius plus 2 * 2dp stroke).
        // Subtracting half of it centres the marker on the target.
        int positionSize = GraphicsUtil.dip2px(getContext(),44);
        int marginLeft = targetCenterX - scrollX - positionSize/2;
        int marginTop = targetCenterY - scrollY - positionSize/2;

        // When the marker would spill past the right or bottom edge, the image scrolls further and
        // the marker is pinned against that edge. Its centre still lines up with the target.
        if (marginLeft + positionSize > viewWidth) {
            scrollX = targetCenterX + positionSize / 2 - viewWidth;
            marginLeft = viewWidth - positionSize;
        }

        if (marginTop + positionSize > viewHeight) {
            scrollY = targetCenterY + positionSize / 2 - viewHeight;
            marginTop = viewHeight - positionSize;
        }

        // Scale first, then translate in screen pixels, so the scroll values apply to the scaled
        // image.
        matrix.setScale(scale, scale);
        matrix.postTranslate(-scrollX, -scrollY);

        // The false flag draws an opaque marker.
        PositionView position = new PositionView(getContext(),pos,false);
        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params1.leftMargin = marginLeft;
        params1.topMargin = marginTop;
        addView(position,params1);

        im.setImageMatrix(matrix);



    }


}
