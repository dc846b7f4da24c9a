/*
 * Base for location page views. It returns 0 as its layout resource and leaves the map to the
 * subclass, which must also be able to snapshot it as a bitmap. The three constructors pass
 * straight through to PageContainer.
 */
package com.belrazo.binder.ui.page.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.belrazo.binder.ui.page.PageContainer;

/**
 * Page view of a location page (type 90). The map provider's subclass builds its own map view, so
 * no layout is inflated here.
 */
public abstract class AbsLocationPageContainer extends PageContainer {

    public AbsLocationPageContainer(Context context) {
        super(context);
    }

    public AbsLocationPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsLocationPageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }

    /**
     * A snapshot of the map as shown, for saving to the gallery.
     */
    public abstract Bitmap saveMapAsBitmap();
}
