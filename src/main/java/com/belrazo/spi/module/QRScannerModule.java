package com.belrazo.spi.module;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;

/**
 * <p>This is the interface of the component used to scan for QR codes and generate
 * QR bitmap.</p>
 */
public interface QRScannerModule extends Module {

    /**
     * Builds a bitmap of a QR code encoding content at the given size.
     */
    Bitmap generate(String content, int size);

    /**
     * Starts a scan hosted by fragment, tagged with requestCode.
     */
    void scan(Fragment fragment, int requestCode);
}
