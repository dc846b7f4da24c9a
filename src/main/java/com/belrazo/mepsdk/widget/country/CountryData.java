/*
 * A fixed table of supported regions, each pairing a region code with a name string resource, plus
 * lookups over it. The picker dialog shows the table in array order and maps positions back to
 * entries. EditPhoneNumberView uses isSupportedRegion and defaultRegion to check the device region
 * and replace an unsupported one. countryCodeFor turns a region into its "+N" dialing prefix.
 */
package com.belrazo.mepsdk.widget.country;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.belrazo.mepsdk.R;

/**
 * Helper class to store the information of supported countries/regions
 */
final class CountryData {
    /**
     * Array order is the display order in the picker and the index space for its selectedIndex. A
     * region added here becomes selectable and passes isSupportedRegion.
     */
    static final CountryEntry[] countryEntries = new CountryEntry[] {
            new CountryEntry("AR", R.string.Argentina),
            new CountryEntry("AW", R.string.Aruba),
            new CountryEntry("AU", R.string.Australia),
            new CountryEntry("BH", R.string.Bahrain),
            new CountryEntry("BY", R.string.Belarus),
            new CountryEntry("BE", R.string.Belgium),
            new CountryEntry("BA", R.string.Bosnia_and_Herzegovina),
            new CountryEntry("BR", R.string.Brazil),
            new CountryEntry("BG", R.string.Bulgaria),
            new CountryEntry("CA", R.string.Canada),
            new CountryEntry("CL", R.string.Chile),
            new CountryEntry("CN", R.string.China),
            new CountryEntry("CO", R.string.Colombia),
            new CountryEntry("CR", R.string.Costa_Rica),
            new CountryEntry("HR", R.string.Croatia),
            new CountryEntry("CY", R.string.Cyprus),
            new CountryEntry("DO", R.string.Dominican_Republic),
            new CountryEntry("EC", R.string.Ecuador),
            new CountryEntry("EG", R.string.Egypt),
            new CountryEntry("SV", R.string.El_Salvador),
            new CountryEntry("FR", R.string.France),
            new CountryEntry("DE", R.string.Germany),
            new CountryEntry("GT", R.string.Guatemala),
            new CountryEntry("HN", R.string.Honduras),
            new CountryEntry("HK", R.string.HongKong),
            new CountryEntry("HU", R.string.Hungary),
            new CountryEntry("IN", R.string.India),
            new CountryEntry("ID", R.string.Indonesia),
            new CountryEntry("IE", R.string.Ireland),
            new CountryEntry("IL", R.string.Israel),
            new CountryEntry("IT", R.string.Italy),
            new CountryEntry("JP", R.string.Japan),
            new CountryEntry("KR", R.string.Korea),
            new CountryEntry("XK", R.string.Kosovo),
            new CountryEntry("LU", R.string.Luxembourg),
            new CountryEntry("MY", R.string.Malaysia),
            new CountryEntry("MX", R.string.Mexico),
            new CountryEntry("NL", R.string.Netherlands),
            new CountryEntry("NZ", R.string.New_Zealand),
            new CountryEntry("NI", R.string.Nicaragua),
            new CountryEntry("OM", R.string.Oman),
            new CountryEntry("PK", R.string.Pakistan),
            new CountryEntry("PA", R.string.Panama),
            new CountryEntry("PY", R.string.Paraguay),
            new CountryEntry("PE", R.string.Peru),
            new CountryEntry("PH", R.string.Philippines),
            new CountryEntry("PL", R.string.Poland),
            new CountryEntry("PT", R.string.Portugal),
            new CountryEntry("QA", R.string.Qatar),
            new CountryEntry("RO", R.string.Romania),
            new CountryEntry("RU", R.string.Russia),
            new CountryEntry("SA", R.string.Saudi_Arabia),
            new CountryEntry("SG", R.string.Singapore),
            new CountryEntry("ES", R.string.Spain),
            new CountryEntry("SE", R.string.Sweden),
            new CountryEntry("CH", R.string.Switzerland),
            new CountryEntry("TW", R.string.Taiwan),
            new CountryEntry("TH", R.string.Thailand),
            new CountryEntry("TR", R.string.Turkey),
            new CountryEntry("UA", R.string.Ukraine),
            new CountryEntry("AE", R.string.United_Arab_Emirates),
            new CountryEntry("GB", R.string.United_Kingdom),
            new CountryEntry("US", R.string.United_States_of_America),
            new CountryEntry("UY", R.string.Uruguay),
            new CountryEntry("VN", R.string.Vietnam)
    };

    // Returns the country code prefix for the given country
    @NonNull
    static String countryCodeFor(String countryCode) {
        // libphonenumber maps the region to its calling code, so "US" gives 1 and the result is
        // "+1". An unknown region yields 0, so the result is "+0".
        return "+" + PhoneNumberUtil.getInstance()
                .getCountryCodeForRegion(countryCode);
    }

    /**
     * A linear, case-insensitive scan, so "us" matches "US". A null code matches nothing and
     * returns false.
     */
    static boolean isSupportedRegion(String regionCode) {
        for (CountryEntry entry : countryEntries) {
            if (entry.regionCode.equalsIgnoreCase(regionCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the localized name of the first entry whose code matches, ignoring case. Returns
     * null when no entry matches, in which case the context is not used.
     */
    static String getRegionName(Context context, String regionCode) {
        for (CountryEntry entry : countryEntries) {
            if (entry.regionCode.equalsIgnoreCase(regionCode)) {
                return context.getResources().getString(entry.nameResId);
            }
        }

        return null;
    }

    /**
     * The fallback that EditPhoneNumberView uses when the region it detects is null or not in
     * countryEntries.
     */
    static String defaultRegion() {
        return "US";
    }
}
