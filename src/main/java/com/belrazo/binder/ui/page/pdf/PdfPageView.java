/*
 * Adds a background call that carries a rotation along with the path.
 */
package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.ui.page.PageView;

/**
 * View side of a PDF page: the downloaded document is rendered with the page's rotation.
 */
public interface PdfPageView extends PageView {

    void showBackground(String backgroundPath, int rotation);
}
