/*
 * Strategy for turning a quick link into something openable, reported through an asynchronous
 * callback.
 */
package com.belrazo.mepsdk.quicklink;

import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.sdk.common.ApiCallback;

public interface IQuickLinkService {

    void generateLink(QuickLinkData quickLinkData, ApiCallback<String> apiCallback);

}
