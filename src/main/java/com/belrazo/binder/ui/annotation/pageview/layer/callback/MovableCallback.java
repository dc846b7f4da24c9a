/*
 * Declares the callbacks a movable element uses to report a tap position, open text editing and
 * control the soft keyboard.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import android.view.MotionEvent;

import com.am.svg.SVGTextareaElement;

public interface MovableCallback {
    void selectPosition(MotionEvent event);

    void startEditText(SVGTextareaElement element);

    void hideSoftInput();

    void showSoftInput();

    void refreshEditText();
}
