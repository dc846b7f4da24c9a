/*
 * Stand-in for places-compat's AutocompletePrediction (not served): one predicted place.
 */
package com.google.android.libraries.places.compat;

import android.text.style.CharacterStyle;

public interface AutocompletePrediction {

    String getPlaceId();

    CharSequence getPrimaryText(CharacterStyle matchStyle);
}
