/*
 * Holds the shared state and default behavior of the annotation drawers. Setters store the
 * drawable area, callbacks, page control, undo target and style values that subclasses read;
 * initSvgElement copies the style onto each new element, isPointValid checks touches against the
 * drawable area, and drawRequired fills the shared TouchResult with a dirty rectangle. Gesture
 * hooks, selectability, stroke support and gesture detection default to false, so subclasses
 * override only what they support.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.am.svg.SVGTextareaElement;
import com.am.svg.SvgAudioBubbleElement;
import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;

public abstract class DrawerBase<T extends SvgElement> implements IDrawer {
    protected RectF            mDrawableRectF;
    protected DrawCallback     mDrawCallback;
    protected SelectCallback   mSelectCallback;
    protected TextTagData      mTextTagData;
    protected MovableCallback  mMovableCallback;
    /**
     * The element being drawn or selected; null means nothing is held, and reset and clear set it
     * back to null.
     */
    protected T                mSvgElement;
    /**
     * When non-null, its redraw bounds are joined into the dirty rectangle; nothing in this class
     * assigns it.
     */
    protected SvgElement       mOldSvgElement;
    protected Undoable         mUndoable;
    protected IPageControl     mPageControl;
    protected float            mFontSize;
    /**
     * Defaults for new elements: blue stroke, no fill, stroke width 3.
     */
    protected Integer          mStrokeColor     = Color.BLUE;
    protected Integer          mFillColor       = null;
    protected float            mStrokeWidth     = 3;
    /**
     * One TouchResult is reused for every event; subclasses reset mIsHandled at the start of each
     * event, and fields they do not reset keep earlier values.
     */
    protected TouchResult      mTouchResult     = new TouchResult();
    protected boolean          mIsFirstTimeSelected = true;
    protected int mSignFieldType = -1;

    @Override
    public void reset() {
        mSvgElement = null;
        mIsFirstTimeSelected = true;
    }

    /**
     * Marks the event handled and needing a redraw; the dirty rectangle covers the held element
     * and, if set, the old one, so both the old and new areas get repainted.
     */
    protected void drawRequired() {
        mTouchResult.mIsDrawRequired = true;
        mTouchResult.mIsHandled = true;
        if (mSvgElement != null) {
            mTouchResult.mDirtyRect = mSvgElement.getBoundsForRedraw();
            if (mOldSvgElement != null) {
                mTouchResult.mDirtyRect.union(mOldSvgElement.getBoundsForRedraw());
            }
        }
    }



    @Override
    public void setDrawableRectF(RectF drawableRectF) {
        mDrawableRectF = drawableRectF;
    }


    @Override
    public void setStrokeColor(Integer color) {
        mStrokeColor = color;
    }


    @Override
    public void setFillColor(Integer color) {
        mFillColor = color;
    }


    /*use for set text element font size*/
    @Override
    public void setFontSize(float aFontSize) {
        mFontSize = aFontSize;
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        mStrokeWidth = strokeWidth;
    }

    @Override
    public void setUndoable(Undoable undoable) {
        mUndoable = undoable;
    }

    @Override
    public void setSelectCallback(SelectCallback selectCallback) {
        mSelectCallback = selectCallback;
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        mTextTagData = textTagData;
    }

    @Override
    public void setDrawCallback(DrawCallback callback) {
        mDrawCallback = callback;
    }


    /**
     * Types not in the switch give an empty label.
     */
    protected String getLabelBySvgElementType(int svgElementType) {
        String label = "";
        switch (svgElementType) {
            case 60: //Signature
                label = AnnotationDataMgr.getInstance().getLabelSignature();
                break;

            case 80: //date
                label = AnnotationDataMgr.getInstance().getLabelDate();
                break;

            case 70: //initials
                label = AnnotationDataMgr.getInstance().getLabelInitials();
                break;

            case 90: //text
                label = AnnotationDataMgr.getInstance().getLabelText();
                break;
        }
        return label;
    }

    /*return the current svg element*/
    @Override
    public SvgElement getCurrentSvgElement() {
        return mSvgElement;
    }

    @Override
    public void clear() {
        mSvgElement = null;
    }

    @Override
    public void setMovableCallback(MovableCallback movableCallback) {
        mMovableCallback = movableCallback;
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.mPageControl = pageControl;
    }

    /**
     * setDrawableRectF must be called before touches arrive, since mDrawableRectF is dereferenced
     * without a null check.
     */
    protected boolean isPointValid(float x, float y) {
        return mDrawableRectF.contains(x, y);
    }

    protected boolean isPointValid(MotionEvent event) {
        return mDrawableRectF.contains(event.getX(), event.getY());
    }

    /**
     * True only when the whole rectangle lies within the drawable area.
     */
    protected boolean isSignNowPointValid(RectF signNowRect) {
        return mDrawableRectF.contains(signNowRect);
    }

    protected void initSvgElement(SvgElement element) {
        element.setStrokeColor(mStrokeColor);
        element.setStrokeWidth(mStrokeWidth);
        element.setFillColor(mFillColor);
        // Text areas and audio bubbles take the font size as their weight.
        if (element instanceof SVGTextareaElement) {
            ((SVGTextareaElement) element).setWeight(mFontSize);
        }
        if (element instanceof SvgAudioBubbleElement){
            ((SvgAudioBubbleElement)element).setWeight(mFontSize);
        }

    }

    /**
     * Writes into the given PointF rather than returning a new one.
     */
    protected void mapPoint(PointF point, MotionEvent event) {
        point.x = event.getX();
        point.y = event.getY();
    }

    @Override
    public boolean doubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean scaleTo(float scaleRatio, float focusX, float focusY, float pivotDistance) {
        return false;
    }

    @Override
    public boolean scrollBy(float offsetX, float offsetY) {
        return false;
    }

    @Override
    public boolean rotate(int rotation) {
        return false;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public boolean isSupportStokeSetting() {
        return false;
    }


    @Override
    public void draw(Canvas canvas) {
        if (null != mSvgElement) {
            // The path is regenerated before every draw so geometry changes since the last frame
            // show.
            mSvgElement.generatePath();
            mSvgElement.draw(canvas);
        }
    }

    @Override
    public void drawSelectedSvgElement(SvgElement svgElement) {
        svgElement.generatePath();
        // A held element is finished through the draw callback before the selected one replaces
        // it.
        if (mSvgElement != null && mDrawCallback != null) {
            mDrawCallback.onDrawFinished();
        }
        mSvgElement = (T) svgElement;
    }

    @Override
    public boolean isSupportGestureDetect() {
        return false;
    }

    @Override
    public boolean isPointValidForElement(MotionEvent event) {
        // Every event is accepted by default.
        return true;
    }

    @Override
    public void addSignField(float nx, float ny, float nwidth, float nHeight) {
    }

    @Override
    public void setSignFieldType(int type) {
        mSignFieldType = type;
    }
}
