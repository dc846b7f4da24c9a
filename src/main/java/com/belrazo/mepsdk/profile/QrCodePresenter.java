/*
 * Presenter contract for the QR code screen, bound to QrCodeView.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.ui.base.MvpPresenter;

interface QrCodePresenter extends MvpPresenter<QrCodeView, Void> {
    String getBrandName();

    String getUserName();

    boolean isQrCodeEnabled();
}
