package com.belrazo.spi.provider;

/**
 * Provider of the QR scanner module (com.belrazo.spi.module.QRScannerModule), registered in
 * app.module.ModuleRegistry under the name "QRScanner".
 */
public interface QRScannerProvider extends Provider {
}
