/*
 * Has no state; setMapType writes straight into two app-wide places, the ApplicationDelegate
 * singleton and PageContainerProvider, so a call affects every screen opened afterwards.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.location.google.map.LocationServiceFactoryImpl;
import com.belrazo.binder.ui.location.google.map.PageContainerFactoryImpl;
import com.belrazo.binder.ui.page.PageContainerProvider;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;

/**
 * Applies the app-wide parts of a ChatConfig that are not kept in the config object itself.
 */
public class ChatConfigHelper {
    private static final String TAG = "ChatConfigHelper";

    /**
     * Installs the location service and page container factories of the given map type for the
     * whole app. Only the Google map is built in; for any other type the current factories stay.
     */
    public void setMapType(ChatConfig.MapType type) {
        Log.i(TAG, "setMapType() called with: type = {}", type);
        // A null type also takes the else branch, so nothing changes and only a warning is logged.
        if (type == ChatConfig.MapType.GOOGLE_MAP) {
            // Both factories are set together so location services and map pages come from the
            // same map type.
            ApplicationDelegate.getInstance().setLocationServiceFactory(new LocationServiceFactoryImpl());
            PageContainerProvider.setPageContainerFactory(new PageContainerFactoryImpl());
        } else {
            Log.w(TAG, "setMapType: map type {} is not available, keeping the current map", type);
        }
    }
}
