/*
 * Contract for a layer that places and edits SVGTextareaElement content from touches. It starts,
 * refreshes and finishes text editing, shows or hides soft input, and receives page control, draw
 * and select callbacks.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.view.MotionEvent;

import com.am.svg.SVGTextareaElement;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;

public interface IMovableLayer {
    void selectPosition(MotionEvent ev);

    void refreshEditText(boolean focus);

    void startEditText(SVGTextareaElement elm);

    void doneEdit();

    void hideSoftInput();

    void showSoftInput();

    void setPageControl(IPageControl pageControl);

    void setDrawCallback(DrawCallback callback);

    void setSelectCallback(SelectCallback callback);
}
