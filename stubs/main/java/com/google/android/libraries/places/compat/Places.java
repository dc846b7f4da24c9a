/*
 * Stand-in for places-compat's Places (com.google.android.libraries.places:places-compat is not served; the Places
 * service is a Google server): hands out the GeoDataClient.
 */
package com.google.android.libraries.places.compat;

import android.content.Context;

public class Places {

    public static GeoDataClient getGeoDataClient(Context context) {
        return new GeoDataClient();
    }
}
