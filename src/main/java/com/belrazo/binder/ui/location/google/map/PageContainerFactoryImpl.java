/*
 * Overrides a single container type, handing the context to the new location container, and
 * delegates all others to the base factory.
 */
package com.belrazo.binder.ui.location.google.map;

import android.content.Context;

import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.PageContainerFactoryBase;

/**
 * The page container factory with Google map pages: location pages (type 90) show on a Google
 * MapView, every other type as PageContainerFactoryBase makes it.
 */
public class PageContainerFactoryImpl extends PageContainerFactoryBase {

    @Override
    public PageContainer create(Context context, int containerType) {
        if (containerType == 90) {
            return new LocationPageContainerImpl(context);
        }
        // Any other type, including an unknown one, is left to the base factory.
        return super.create(context, containerType);
    }
}
