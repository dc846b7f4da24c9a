/*
 * Mutable result a drawer fills during touch handling, telling its caller what was handled and
 * what to show.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.graphics.Rect;

public class TouchResult {

    public boolean mIsHandled;
    public boolean mIsDrawRequired;

    public boolean mIsOutOfSize;
    public Rect mDirtyRect = null;
    public boolean misReset;

    public boolean mIsShowSelectContextMenu = false;
}
