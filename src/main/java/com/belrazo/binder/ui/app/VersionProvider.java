/*
 * Reports the host app's numeric version code and display name.
 */
package com.belrazo.binder.ui.app;

/**
 * Version code and name of the host app.
 */
public interface VersionProvider {

    int getVersionCode();

    String getVersionName();
}
