/*
 * Maps a page to its elements, so the renderer or exporter need not know where they are kept.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;

import java.util.List;

/**
 * Gives the annotation elements of a page, for rendering or exporting the page with them.
 */
public interface PageElementsDataProvider {

    List<BinderPageElement> getPageElements(BinderPage page);
}
