/*
 * Stand-in for places-compat's GeoDataClient (not served; the Places service is a Google server that cannot be
 * reached here): every request answers a failed task, as the real client does when the service is unavailable.
 */
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GeoDataClient {

    GeoDataClient() {
    }

    public Task<AutocompletePredictionBufferResponse> getAutocompletePredictions(String query, LatLngBounds bounds,
                                                                                AutocompleteFilter filter) {
        return Tasks.forException(new IllegalStateException("The Places service is not available"));
    }

    public Task<PlaceBufferResponse> getPlaceById(String... placeIds) {
        return Tasks.forException(new IllegalStateException("The Places service is not available"));
    }
}
