/*
 * Image view for a page background that fixes its scaling in init; the image itself is set
 * elsewhere, through setImageURI in MediaPageContainer.
 */
package com.belrazo.binder.ui.page.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BackgroundLayer extends ImageView {

    public BackgroundLayer(Context context) {
        super(context);
    }

    public void init(String url) {

        // CENTER_INSIDE shrinks a large image to fit and centres it, but never enlarges a small
        // one.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public BackgroundLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BackgroundLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
