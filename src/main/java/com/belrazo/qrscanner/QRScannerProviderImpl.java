/*
 * Gives out a new QR module, which has no fields, on each create call; no instance is shared
 * between callers.
 */
package com.belrazo.qrscanner;

import com.belrazo.spi.module.Module;
import com.belrazo.spi.provider.QRScannerProvider;

/**
 * The QR module's provider, found by MEPClientInternal.load("QRScanner") with java.util.ServiceLoader
 * (META-INF/services/com.belrazo.spi.provider.QRScannerProvider).
 */
public class QRScannerProviderImpl implements QRScannerProvider {

    @Override
    public Module create() {
        return new QRScannerModuleImpl();
    }
}
