/*
 * Opens an app-scheme quick link on the device by firing a browsable VIEW intent for the link's
 * URL. The intent is sent only when the link's platform list contains "android". The link is
 * opened directly and apiCallback is never called, so callers get no result; QuickLinkCallback
 * passes null here.
 */
package com.belrazo.mepsdk.quicklink;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import java.util.List;

public class AppSchemeServiceProvider implements IQuickLinkService {

    /**
     * An empty or null URL opens nothing. If no installed app handles the scheme, the
     * ActivityNotFoundException is printed and the click ends quietly.
     */
    private void showAppScheme(QuickLinkData quickLinkData) {
        String url = quickLinkData.getUrl();
        Log.d("QuickLink", "showAppScheme: url=" + url);
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            Intent pageViewIntent = new Intent(Intent.ACTION_VIEW, uri);
            pageViewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            // NEW_TASK lets the launch work even when the context from
            // ApplicationDelegate.getContext() is not an Activity.
            pageViewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                ApplicationDelegate.getContext().startActivity(pageViewIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void generateLink(QuickLinkData quickLinkData, ApiCallback<String> apiCallback) {
        // Only open the link when the platforms include android
        if (quickLinkData != null) {
            List<String> platforms = quickLinkData.getPlatform();
            Log.d("QuickLink", "generateLink: platform=" + platforms);
            // The match is exact and case-sensitive, so "Android" would not open the link. A null
            // list opens nothing.
            if (platforms != null && platforms.contains("android")) {
                showAppScheme(quickLinkData);
            }
        }
    }
}
