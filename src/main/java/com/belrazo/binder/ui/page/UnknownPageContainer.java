/*
 * Returns 0 as its layout resource, so it names no viewer layout of its own.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;

/**
 * Page view for a container type that has no viewer: it takes the gestures of every page and
 * shows nothing.
 */
public class UnknownPageContainer extends PageContainer {

    public UnknownPageContainer(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }
}
