/*
 * ImageDrawerBase subclass for plain pictures: it makes SvgImageElement instances and hands the
 * choice of a new picture to the host's picker.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.am.svg.SvgImageElement;

/**
 * Places pictures. A tap where no picture is being placed asks the host for a new picture, which
 * comes back through addImage.
 */
public class ImageDrawer extends ImageDrawerBase<SvgImageElement> {

    @Override
    protected void addNewImage() {
        // With no page control, the tap does nothing.
        if (mPageControl != null) {
            mPageControl.pickImage();
        }
    }

    @Override
    protected SvgImageElement newSvgElementInstance() {
        return new SvgImageElement();
    }
}
