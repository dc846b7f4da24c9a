/*
 * Factory contract of the module SPI: every module type has its own subinterface of this, and
 * create() is how an instance of that module is obtained.
 */
package com.belrazo.spi.provider;

import com.belrazo.spi.module.Module;

/**
 * Creates a module. Implementations are found with java.util.ServiceLoader under the provider
 * interface of their module (e.g. QRScannerProvider).
 */
public interface Provider {
    Module create();
}
