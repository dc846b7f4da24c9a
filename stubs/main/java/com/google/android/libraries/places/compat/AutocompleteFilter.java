/*
 * Stand-in for places-compat's AutocompleteFilter (not served): constraints on autocomplete predictions.
 */
package com.google.android.libraries.places.compat;

public class AutocompleteFilter {
}
