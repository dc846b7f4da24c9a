package com.belrazo.spi.module;

/**
 * An optional component of the app, created by its Provider and kept by app.module.ModuleRegistry.
 */
public interface Module {
}
