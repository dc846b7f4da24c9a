/*
 * View side of the QR code screen: an image, an error, or unavailable feature.
 */
package com.belrazo.mepsdk.profile;

import android.graphics.Bitmap;

import com.belrazo.binder.ui.base.MvpView;

interface QrCodeView extends MvpView {
    void showError();

    void showFeatureUnavailable();

    void showQrCodeImage(Bitmap bitmap);
}
