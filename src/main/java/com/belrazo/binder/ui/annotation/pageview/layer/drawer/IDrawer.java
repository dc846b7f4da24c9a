/*
 * Declares the contract each annotation drawer meets: setters wire in the drawable area,
 * callbacks, page control, undo target and text style, onTouchEvent turns touches into a
 * TouchResult, draw paints the current element, and the gesture hooks report through their boolean
 * whether they acted. DrawerBase supplies defaults for most of it.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.IDrawerAttributes;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;

public interface IDrawer extends IDrawerAttributes {
    void addSignField(float x, float y, float width, float height);

    void setSignFieldType(int type);

    /**
     * In the drawers shown, the returned TouchResult is one shared instance reused across calls.
     */
    TouchResult onTouchEvent(MotionEvent event);

    void draw(Canvas canvas);

    SvgElement getCurrentSvgElement();

    void reset();

    void clear();

    boolean isPointValidForElement(MotionEvent event);

    void setDrawableRectF(RectF drawableRectF);

    boolean doubleTap(float x, float y);

    boolean scaleTo(float scaleRatio, float focusX, float focusY, float pivotDistance);

    boolean scrollBy(float offsetX, float offsetY);

    boolean rotate(int rotation);

    boolean isSelectable();

    boolean isSupportStokeSetting();

    boolean isSupportGestureDetect();

    void setUndoable(Undoable undoable);

    void setPageControl(IPageControl pageControl);

    void setSelectCallback(SelectCallback selectCallback);

    void setDrawCallback(DrawCallback callback);

    void setMovableCallback(MovableCallback movableCallback);

    /**
     * In DrawerBase, the given element becomes the current one after any element held before is
     * finished.
     */
    void drawSelectedSvgElement(SvgElement svgElement);

    void setTextTagData(TextTagData textTagData);
}
