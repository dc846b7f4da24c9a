/*
 * Places a picture annotation on the page and lets the user move, rotate and scale it. addImage
 * reads only the file's pixel size, fits the picture into a quarter of the drawable area, centers
 * it on anchorPoint and stores it in the shared mSvgElement. Subclasses supply the element type
 * through newSvgElementInstance and decide in addNewImage how a new picture is obtained. Touch
 * handling selects the picture on a down inside it and drags it on single-finger moves. On up it
 * either finishes, tries a selection at the tap, or asks for a new picture. rotate and scaleTo
 * apply a change and reverse it when the result leaves the canvas.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.am.svg.SvgElement;
import com.am.svg.SvgImageElement;

import org.apache.commons.io.FilenameUtils;

public abstract class ImageDrawerBase<T extends SvgImageElement> extends DrawerBase<T> {
    /**
     * Last touch position used for dragging; an x of -1 means no down inside the picture has been
     * recorded yet, so moves are ignored until one is.
     */
    private PointF lastPoint = new PointF(-1, -1);
    /**
     * Where the next picture is centered; (0, 0) counts as unset and is replaced by the drawable
     * area's center, so a tap exactly at the origin is treated the same way. It is set from the up
     * position of a tap that lands while no picture is selected.
     */
    private PointF anchorPoint = new PointF();
    private boolean isImageSelected = false;

    public void addImage(String path) {
        // load image to get image size
        BitmapFactory.Options option = new BitmapFactory.Options();
        // Decodes only the header, so outWidth and outHeight are filled without allocating the
        // bitmap.
        option.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, option);
        int imageHeight = option.outHeight;
        int imageWidth = option.outWidth;
        // resize
        float maxWidth = mDrawableRectF.width();
        float maxHeight = mDrawableRectF.height();
        float scaleX = maxHeight / 4 / imageHeight;
        float scaleY = maxWidth / 4 / imageWidth;
        // Takes the tighter of the fits to a quarter of the drawable height and a quarter of the
        // width, keeping the aspect ratio: for an 800 by 1200 area and a 400 by 300 image,
        // 1200/4/300 = 1.0 and 800/4/400 = 0.5, so the image is drawn 200 by 150.
        float scale = Math.min(scaleX, scaleY);
        float drawWidth = imageWidth * scale;
        float drawHeight = imageHeight * scale;
        mSvgElement = newSvgElementInstance();
        initSvgElement(mSvgElement);
        if (anchorPoint.x == 0 && anchorPoint.y == 0) {
            anchorPoint.x = (mDrawableRectF.left + mDrawableRectF.right) / 2;
            anchorPoint.y = (mDrawableRectF.top + mDrawableRectF.bottom) / 2;
        }
        // The element position is its top-left corner, so half the drawn size is subtracted to
        // center the picture on the anchor.
        mSvgElement.setX(anchorPoint.x - drawWidth / 2);
        mSvgElement.setY(anchorPoint.y - drawHeight / 2);
        mSvgElement.setWidth(drawWidth);
        mSvgElement.setHeight(drawHeight);
        mSvgElement.setLocalLink(path);
        mSvgElement.setHref(FilenameUtils.getName(path));
        mSvgElement.setCacheLargeResourceForRedraw(true);
        isImageSelected = true;
        // draw select controller
        mTouchResult.mIsShowSelectContextMenu = true;

    }

    @Override
    public void draw(Canvas canvas) {
        if (mSvgElement != null) {
            mSvgElement.drawSelected(canvas);
        }
    }

    @Override
    public void drawSelectedSvgElement(SvgElement svgElement) {
        super.drawSelectedSvgElement(svgElement);
        isImageSelected = true;
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean isSupportGestureDetect() {
        return mSvgElement != null;
    }

    @Override
    public TouchResult onTouchEvent(MotionEvent event) {
        mTouchResult.mIsHandled = false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down inside the picture selects it and records the drag start; a down
                // elsewhere deselects it, so later moves do nothing.
                if (mSvgElement != null && mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    mSvgElement.setCacheLargeResourceForRedraw(true);
                    isImageSelected = true;
                    // draw select controller
                    mTouchResult.mIsShowSelectContextMenu = true;
                    drawRequired();
                    mapPoint(lastPoint, event);
                } else {
                    isImageSelected = false;
                    mTouchResult.mIsShowSelectContextMenu = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isImageSelected && event.getPointerCount() == 1) {
                    // translate
                    if (lastPoint.x != -1) {
                        float dx = event.getX() - lastPoint.x;
                        float dy = event.getY() - lastPoint.y;
                        ((SvgImageElement) mSvgElement).translateWithLimit(dx, dy);
                        mapPoint(lastPoint, event);
                        mTouchResult.mIsShowSelectContextMenu = false;
                        drawRequired();
                    }
                }
                break;

            case MotionEvent.ACTION_UP:
                if (mSvgElement != null && !mSvgElement.getBounds().contains(event.getX(), event.getY())) {
                    // image has been placed, hand over exclusiveness
                    mDrawCallback.onDrawFinished();
                }
                // Runs before the add check below, so any selection made by this tap is in place
                // before deciding whether to add a picture.
                if (isPointValid(event) && !isImageSelected) {
                    anchorPoint.x = event.getX();
                    anchorPoint.y = event.getY();
                    mSelectCallback.selectElementByXY(event.getX(), event.getY());
                }
                // && binds tighter than ||, so a new picture is requested when none exists yet, or
                // when the up is outside the current one and nothing is selected.
                if (mSvgElement == null || (!mSvgElement.getBounds().contains(event.getX(), event.getY())) && !isImageSelected) {
                    // if is in select mode, we cannot add new image
                    addNewImage();
                }
                if (mSvgElement != null) {
                    mTouchResult.mIsShowSelectContextMenu = true;
                }
                break;
        }
        return mTouchResult;
    }

    protected abstract void addNewImage();

    @Override
    public boolean rotate(int degree) {
        ((SvgImageElement) mSvgElement).rotate(degree);
        // Reverses the rotation if it pushed the picture outside the canvas, leaving it unchanged
        // instead of off the page; true is returned either way.
        if (!((SvgImageElement) mSvgElement).isInCanvas()) {
            ((SvgImageElement) mSvgElement).rotate(-degree);
        }
        return true;
    }

    @Override
    public boolean scaleTo(float fromX, float fromY, float toX, float toY) {
        ((SvgImageElement) mSvgElement).scaleWithFixedCenter(toY);
        // Only toY is used, as a scale factor about the center; a result outside the canvas is
        // undone by scaling with its reciprocal.
        if (!((SvgImageElement) mSvgElement).isInCanvas()) {
            ((SvgImageElement) mSvgElement).scaleWithFixedCenter(1f / toY);
        }
        return true;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        // Moves nothing; it only reports whether there is a picture for the gesture to act on.
        return mSvgElement != null;
    }

    protected abstract T newSvgElementInstance();


}
