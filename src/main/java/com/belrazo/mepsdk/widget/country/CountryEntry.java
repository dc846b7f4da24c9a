package com.belrazo.mepsdk.widget.country;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

/**
 * Helper class to store the information of each country/region
 */
final class CountryEntry {
    /**
     * Two-letter region code. The picker matches it exactly, while CountryData ignores case.
     */
    @NonNull
    final String regionCode;
    @StringRes
    final int nameResId;

    CountryEntry(@NonNull String regionCode, @StringRes int nameResId) {
        this.regionCode = regionCode;
        this.nameResId = nameResId;
    }
}
