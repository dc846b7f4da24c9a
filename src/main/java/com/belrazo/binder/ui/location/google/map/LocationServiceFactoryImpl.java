/*
 * Hands out one shared LocationServiceProviderImpl, created when the holder class is first touched
 * by getLocationProvider, which the JVM initializes only once.
 */
package com.belrazo.binder.ui.location.google.map;

import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.provider.LocationServiceProvider;

public class LocationServiceFactoryImpl implements LocationServiceFactory {

    @Override
    public LocationServiceProvider getLocationProvider() {
        return LocationServiceProviderHolder.provider;
    }

    private static class LocationServiceProviderHolder {
        public static final LocationServiceProvider provider = new LocationServiceProviderImpl();
    }
}
