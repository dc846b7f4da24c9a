/*
 * Single-method factory through which the host plugs in a LocationServiceProvider implementation.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.LocationServiceProvider;

/**
 * Gives the location provider (map, place search) that location screens use; set on
 * ApplicationDelegate by the host.
 */
public interface LocationServiceFactory {

    LocationServiceProvider getLocationProvider();
}
