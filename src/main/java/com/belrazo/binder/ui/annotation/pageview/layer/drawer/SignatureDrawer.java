/*
 * ImageDrawerBase subclass for signatures, making SvgSignatureElement instances.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.text.TextUtils;

import com.am.svg.SvgSignatureElement;

/**
 * Places the user's signature picture. A tap where no signature is being placed puts the saved
 * signature there; without a saved one the host is asked to draw one.
 */
public class SignatureDrawer extends ImageDrawerBase<SvgSignatureElement> {

    @Override
    protected void addNewImage() {
        if (mPageControl == null) {
            return;
        }
        String signaturePath = mPageControl.getSignaturePath();
        // TextUtils.isEmpty treats both null and an empty path as no saved signature, so the host
        // is sent to the signature editor.
        if (TextUtils.isEmpty(signaturePath)) {
            mPageControl.editSignature();
        } else {
            addImage(signaturePath);
            // A redraw is requested right away because the picture is added here directly, unlike
            // the editSignature path, which returns without adding anything.
            drawRequired();
        }
    }

    @Override
    protected SvgSignatureElement newSvgElementInstance() {
        return new SvgSignatureElement();
    }
}
