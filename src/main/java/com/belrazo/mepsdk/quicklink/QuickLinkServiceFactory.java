/*
 * Maps a link's identity string to a new provider instance on every call. The class holds no state
 * and cannot be instantiated.
 */
package com.belrazo.mepsdk.quicklink;

import com.belrazo.mepsdk.dashboard.QuickLinkData;

public class QuickLinkServiceFactory {

    private QuickLinkServiceFactory() {}

    public static IQuickLinkService getService(QuickLinkData quickLinkData) {
        // Matching is exact and case-sensitive, so "jwt" falls to DefaultServiceProvider. A null
        // identity throws NullPointerException from the String switch.
        switch (quickLinkData.getIdentity()) {
            case "stonehage":
                return new SRLServiceProvider();
            case "JWT":
                return new JwtServiceProvider();
            case "app":
                return new AppSchemeServiceProvider();
            default:
                return new DefaultServiceProvider();
        }
    }
}
