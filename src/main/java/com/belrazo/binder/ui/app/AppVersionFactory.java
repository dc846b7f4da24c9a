/*
 * Single-method factory through which the host supplies its version information.
 */
package com.belrazo.binder.ui.app;

/**
 * Gives the host app's version; set on ApplicationDelegate by the host.
 */
public interface AppVersionFactory {

    VersionProvider getVersionProvider();
}
