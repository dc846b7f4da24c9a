/*
 * Subclasses map a container type to a page view; this base fixes only the factory's signature.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;

/**
 * Creates the page view for a page's container type; PageContainerProvider hands out the one in
 * use.
 */
public abstract class AbsPageContainerFactory {

    public abstract PageContainer create(Context context, int containerType);
}
