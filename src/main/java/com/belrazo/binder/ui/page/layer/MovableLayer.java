/*
 * View subclass that only forwards each constructor to View; it adds no drawing, layout or touch
 * handling of its own.
 */
package com.belrazo.binder.ui.page.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MovableLayer extends View {
    public MovableLayer(Context context) {
        super(context);
    }

    public MovableLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovableLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MovableLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
