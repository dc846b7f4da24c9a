/*
 * Stand-in for places-compat's PlaceBufferResponse (not served): the places of one request.
 */
package com.google.android.libraries.places.compat;

import java.util.List;

public class PlaceBufferResponse {

    private final List<Place> places;

    PlaceBufferResponse(List<Place> places) {
        this.places = places;
    }

    public int getCount() {
        return places.size();
    }

    public Place get(int index) {
        return places.get(index);
    }

    /**
     * This does nothing here, unlike the library's release, which frees the buffer.
     */
    public void release() {
    }
}
