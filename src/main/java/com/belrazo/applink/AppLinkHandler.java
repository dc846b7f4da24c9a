/*
 * Defines the base for handlers of one incoming link: each subclass wraps a Uri, reports whether
 * the link is valid, and then handles it. Two static helpers are shared by all handlers. One shows
 * a branding dialog for a page that does not exist. The other refreshes the group named by the
 * link's host and passes it on only when its subscription status is accepted.
 */
package com.belrazo.applink;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.mepsdk.R;

public abstract class AppLinkHandler {
    protected final Uri uri;

    public AppLinkHandler(Uri uri) {
        this.uri = uri;
    }

    public abstract boolean isValidLink();

    public abstract void handleLink();

    public boolean isMeetingLink() {
        return false;
    }

    public static void showInvalidOrgBrandingDialog(Context context, DialogInterface.OnClickListener listener) {
        AndroidUtils.showBrandingDialog(context, 
                R.string.This_page_doesnt_exist,
                R.string.Check_that_you_have_the_correct_web_address_and_try_again,
                R.string.OK, 
                listener,
                0,
                null, 
                false);
    }

    public static void validateGroup(Uri uri, Interactor.Callback<GroupObject> callback) {
        MEPCoreManager.getInstance().getGroupManager().refreshMockGroup(uri.getHost(), new Interactor.Callback<GroupObject>() {
            @Override
            public void onCompleted(GroupObject groupObject) {
                int subscriptionStatus = groupObject.getGroupSubscriptionStatus();
                // Only statuses 100 and 0 are accepted as a valid group
                if (subscriptionStatus == 100 || subscriptionStatus == 0) {
                    callback.onCompleted(groupObject);
                } else {
                    // Sending the rejection through this callback's own onError means the caller
                    // gets the same -1 "invalid group" error whether the refresh failed or the
                    // status was rejected.
                    this.onError(-1, "invalid group");
                }
            }

            @Override
            public void onError(int i, String s) {
                callback.onError(-1, "invalid group");
            }
        });
    }
}
