/*
 * Draws a signature image loaded from a local file, with optional selection and done borders that
 * have rounded corners. The local path is resolved from href through the element's page element,
 * or its parent's, whenever it is unset or the file is gone. Nothing is drawn while no file
 * exists. The bitmap is decoded on each draw, drawn into a rectangle placed around the center
 * point and rotated, then recycled. resetSize reshapes the element to the image's aspect ratio.
 */
package com.am.svg;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.core.R;

import java.util.List;

public class SvgSignatureElement extends SvgImageElement {

    // Paint for the done border, created once on first use.
    private Paint doneBorderPaint;

    /** Whether the done border is drawn. */
    protected boolean mDrawDoneBorder = false;

    /**
     * Stroke width is scaled by density, and the color is the field color of this element's id, or
     * the manager's default when that lookup returns -1.
     */
    private Paint getDoneBorderPaint() {
        if (doneBorderPaint == null) {
            doneBorderPaint = new Paint();
            doneBorderPaint.setAntiAlias(true);
            doneBorderPaint.setAlpha(0);
            doneBorderPaint.setStyle(Paint.Style.STROKE);
            doneBorderPaint.setStrokeWidth(1.0f * AnnotationDataMgr.getInstance().getDensity());
            int color = getFieldColor(getUniqueId());
            doneBorderPaint.setColor(color == -1 ? AnnotationDataMgr.getInstance().getFieldColor() : color);
        }
        return doneBorderPaint;
    }
    
    @Override
    public void draw(Canvas canvas, boolean selected, Paint paint) {
        if (canvas == null) {
            return;
        }

        // The path is re-resolved only when unset or the file no longer exists; the element's own
        // page element takes priority over its parent's.
        if (null == localLink || (!fileIsExists(localLink))) {
            if (getPageElement() != null) {
                localLink = getPageElement().getResourcePath(href);
            } else {
                if ((getParent() != null) && (getParent().getPageElement() != null)) {
                    localLink = getParent().getPageElement().getResourcePath(href);
                }
            }
        }

        if (!fileIsExists(localLink)) {
            if (!fileIsExists(localLink)) {
                return;
            }
        }

        // save and restore bracket the translate and rotate, so the transform doesn't affect later
        // drawing on the canvas.
        canvas.save();
        if (localLink != null) {
            Bitmap bitmap = BitmapFactory.decodeFile(localLink);
            if (bitmap != null) {
                Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                Rect dst = null;
                // Both destinations are offset by the center point because the canvas is
                // translated to the center next. For example, x 100 with center x 150 gives left
                // -50, which the translate puts back at 100.
                if (mKeepRatio) {
                    dst = new Rect((int) (mActualX - getCenterPt().x), (int) (mActualY - getCenterPt().y),
                            (int) mActualWidth + (int) (mActualX - getCenterPt().x),
                            (int) mActualHeight + (int) (mActualY - getCenterPt().y));
                } else {
                    dst = new Rect((int) (x - getCenterPt().x), (int) (y - getCenterPt().y),
                            (int) getWidth() + (int) (x - getCenterPt().x),
                            (int) getHeight() + (int) (y - getCenterPt().y));
                }

                canvas.translate(getCenterPt().x, getCenterPt().y);
                canvas.rotate(getRotation());

                Resources res = AnnotationDataMgr.getInstance().getResources();
                int cornerRadiusEnValue = res.getDimensionPixelSize(R.dimen.e_sign_field_default_corner);
                RectF rect = new RectF(dst.left, dst.top, dst.right, dst.bottom);

                // When selected, the rectangle is first drawn with the given paint at alpha 0,
                // then outlined with the stroke paint if mDrawBorder is set.
                if (selected) {
                    // Fill the background color.
                    paint.setAlpha(0);
                    if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        canvas.drawRect(rect.left, rect.top, rect.right, rect.bottom, paint);
                    }else {
                        canvas.drawRect(dst.left, dst.top, dst.right, dst.bottom, paint);
                    }

                    if(getStrokePaint()!=null&&mDrawBorder) {
                        if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                            canvas.drawRoundRect(rect, cornerRadiusEnValue, cornerRadiusEnValue, getStrokePaint());
                        } else {
                            RectF tempRect = new RectF(dst.left, dst.top, dst.right, dst.bottom);
                            canvas.drawRoundRect(tempRect, cornerRadiusEnValue, cornerRadiusEnValue, getStrokePaint());
                        }
                    }
                }

                // The done border is drawn whenever mDrawDoneBorder is set, selected or not.
                if(getDoneBorderPaint()!=null&&mDrawDoneBorder) {
                    if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                        canvas.drawRoundRect(rect, cornerRadiusEnValue, cornerRadiusEnValue, getDoneBorderPaint());
                    } else {
                        canvas.drawRoundRect(new RectF(dst), cornerRadiusEnValue, cornerRadiusEnValue, getDoneBorderPaint());
                    }
                }
                
                // The image goes over the borders and is recycled right after, since each draw
                // decodes it again.
                canvas.drawBitmap(bitmap, src, dst, mPaint);

                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
            }
        }
        canvas.restore();
    }

    @Override
    public int getElementType() {
        return 30;
    }
    
    /**
     * Keeps the larger of width and height and derives the other from the image ratio;
     * inJustDecodeBounds reads only the image size. For example, a 200x100 box with a 400x300
     * image becomes 200x150.
     */
    public void resetSize() {
        // fit signature image to view.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getLocalLink(), options);
        int h = options.outHeight;
        int w = options.outWidth;

        float dstWidth = getWidth();
        float dstHeight = getHeight();

        if (dstWidth > dstHeight) {
            // if the width is greater than height
            dstHeight = dstWidth * ((float) h / w);
        } else {
            // if the width is not greater than height
            dstWidth = dstHeight * ((float) w / h);
        }

        setWidth(dstWidth);
        setHeight(dstHeight);
    }

    @Override
    protected void drawSelectPoint(Canvas canvas) {
        // Stage 3 shows no handles; each handle bitmap is centered on its point.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            return;
        }
        
        List<PointF> pointFS = getHandles();
        if (pointFS != null) {
            for (PointF point : pointFS) {
                Bitmap tempBitmap = BitmapFactory.decodeResource(AnnotationDataMgr.getInstance().getResources(), (R.drawable.resize_handler));
                canvas.drawBitmap(tempBitmap,
                        point.x - tempBitmap.getWidth() / 2,
                        point.y - tempBitmap.getHeight() / 2,
                        new Paint());
            }
        }
    }

    @Override
    protected Paint getOutboxPaint() {
        // The outbox is painted with the background paint.
        return getBackgroundPaint();
    }

    @Override
	public ShapeDrawStyle getShapeDrawStyle() {
		return ShapeDrawStyle.Signature;
	}
}
