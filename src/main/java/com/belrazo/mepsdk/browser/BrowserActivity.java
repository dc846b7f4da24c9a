/*
 * Builds the intent that opens this QuickLinkBrowser subclass on a link, passed as the "data"
 * extra. A start from an Application context gets FLAG_ACTIVITY_NEW_TASK, which Android requires
 * outside an activity.
 */
package com.belrazo.mepsdk.browser;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.belrazo.mepsdk.dashboard.QuickLinkData;
import com.belrazo.mepsdk.quicklink.QuickLinkBrowser;

/**
 * The in-app browser for the org's fixed pages (help center, terms and privacy): the quick-link
 * browser started with the page as its link.
 */
public class BrowserActivity extends QuickLinkBrowser {

    public static Intent getStartIntent(Context context, QuickLinkData link) {
        Intent intent = new Intent(context, BrowserActivity.class);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("data", link);
        return intent;
    }
}
