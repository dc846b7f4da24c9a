/*
 * Provides a plain View with all four standard constructors, for use as a page view layer; it adds
 * no drawing or touch handling of its own.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ActionLayer extends View {

    public ActionLayer(Context context) {
        super(context);
    }

    public ActionLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ActionLayer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }
}
