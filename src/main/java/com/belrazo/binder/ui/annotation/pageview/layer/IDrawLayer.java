/*
 * Contract for the page's drawing layer, which DrawLayer implements. It covers choosing the tool,
 * routing touches and gestures, setting styles through IDrawerAttributes, registering callbacks,
 * adding images, sign fields and audio bubbles, and reading or editing the current selection. It
 * also extends ILayer, whose matrix and gesture hooks the layer receives.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.view.MotionEvent;

import com.am.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.IDrawerAttributes;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;

import java.util.List;

public interface IDrawLayer extends ILayer, IDrawerAttributes {

    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle);

    /**
     * The double tap flag lets a tool change skip actions that a normal tool choice starts, such
     * as opening the image picker.
     */
    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle, boolean doubleTapTriggered);

    void clear();

    ShapeDrawStyle getShapeDrawTool();

    void setPageControl(IPageControl pageControl);

    /**
     * Returns true when the event was consumed.
     */
    boolean handleTouchEvent(MotionEvent event);

    void onAudioBubbleSaved(BubbleTagData tagData);

    void resetDrawer();

    /**
     * Add image to draw view.
     */
    void addImage(String url);

    void setDrawCallback(DrawCallback callback);

    void setSelectCallback(SelectCallback callback);

    void setMovableCallback(MovableCallback callback);

    void setMultipleTouch(boolean multipleTouch);

    /**
     * Check if current tool support gesture detect.
     */
    boolean isSupportGestureDetect();

    SvgElement getCurrentSvgElement();

    /**
     * Gives the elements of a multiple selection.
     */
    List<SvgElement> getCurrentSvgElements();

    void setTextTagData(TextTagData textTagData);

    void addSignField(int signFieldType, float left, float top, float width, float height);

    void editSelectedElement(SvgElement svgElement);

    void editSelectedElement(List<SvgElement> svgElements);

    boolean isPointValidForElement(MotionEvent event);
}
