package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The signature or initials editor.
 */
public interface SignatureEditView extends MvpView {

    /**
     * Shows the saved signature image at the path, or an empty pad for null.
     */
    void showSignature(String signatureUrl);
}
