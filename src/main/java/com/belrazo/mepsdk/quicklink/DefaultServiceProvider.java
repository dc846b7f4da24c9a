/*
 * Fallback provider that hands the link's stored URL straight back to the callback, unchanged.
 */
package com.belrazo.mepsdk.quicklink;

import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.sdk.common.ApiCallback;

public class DefaultServiceProvider implements IQuickLinkService {

    @Override
    public void generateLink(QuickLinkData quickLinkData, ApiCallback<String> apiCallback) {
        if (apiCallback != null) {
            // quickLinkData must be non-null whenever a callback is given.
            apiCallback.onCompleted(quickLinkData.getUrl());
        }
    }
}
