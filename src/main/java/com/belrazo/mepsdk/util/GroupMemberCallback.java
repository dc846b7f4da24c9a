/*
 * Final step of handleLink: receives the member the token resolves to and turns it into one
 * Callback action, always hiding progress first. A found internal member opens the business card
 * with the token, and a found external member gets the invalid link alert. When no member is
 * found, or on error, rm_invite links go to sign-up or to the invalid link alert. Every other link
 * goes to showFallback.
 */
package com.belrazo.mepsdk.util;

import com.belrazo.applink.AppLinkUtils;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.mepsdk.account.AccountManager;
import com.belrazo.util.Log;

class GroupMemberCallback implements Interactor.Callback<BizGroupMember>{

    /**
     * Gives access to the handler, its callback, and the host and token the member was looked up
     * with.
     */
    final GroupObjectCallback groupObjectCallback;
    /**
     * The group fetched by GroupObjectCallback; only its client self sign-up setting is read.
     */
    final GroupObject groupObject;

    GroupMemberCallback(GroupObjectCallback callback, GroupObject groupObject) {
        this.groupObjectCallback = callback;
        this.groupObject = groupObject;
    }

    @Override
    public void onCompleted(BizGroupMember groupMember) {
        groupObjectCallback.handler.callback.hideProgress();
        if (groupMember == null) {
            if (GroupJoinLinkHandler.isRMInvitation(groupObjectCallback.handler.linkUri())) {
                groupObjectCallback.handler.callback.navigateSignUp(groupObjectCallback.host, groupObjectCallback.token);
            } else {
                showFallback();
            }
        } else {
            if (groupMember.isExternalUser()) {
                // This is external group member, client invitation link/QR code is NOT supported!
                Log.d(GroupJoinLinkHandler.TAG, "handleLink failed, client link/QR code is NOT supported!");
                groupObjectCallback.handler.callback.showInvalidLink();
            } else {
                // This is internal group member, open the business card page
                groupObjectCallback.handler.callback.openBusinessCard(
                        groupObjectCallback.host,
                        groupObjectCallback.token,
                        groupMember);
            }
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) {
        // In the rm_invite branch, hideProgress is called before showInvalidLink.
        Log.i(GroupJoinLinkHandler.TAG, "handleLink failed, retrieve group member error[code={}, msg={}]",
                errorCode, errorMsg);

        if (GroupJoinLinkHandler.isRMInvitation(groupObjectCallback.handler.linkUri())) {
            groupObjectCallback.handler.callback.hideProgress();
            groupObjectCallback.handler.callback.showInvalidLink();
        } else {
            groupObjectCallback.handler.callback.hideProgress();
            showFallback();
        }
    }

    /**
     * Shows the invalid QR token alert when any of three conditions holds. These are: the M0 app
     * already has an account for a different-suffix domain of the link host; a non-M0 app is
     * linked to MEPClient; or client self sign-up is off for the group. Otherwise it opens the
     * business card for the host with no token and no member. Because && binds tighter than ||,
     * the self sign-up test applies in both kinds of app.
     */
    private void showFallback() {
        boolean isClientSupportQr = groupObject.isClientSelfSignUpEnabled();
        if ((AppLinkUtils.isM0App()
                && (AccountManager.getInstance().queryAccountForDifferentSuffixDomain(groupObjectCallback.handler.linkUri().getHost()) != null)) || (!AppLinkUtils.isM0App() && MEPClient.isLinked() || !isClientSupportQr)) {
            groupObjectCallback.handler.callback.showInvalidQrToken();

        } else {
            // No group member found, open the business card page without one
            groupObjectCallback.handler.callback.openBusinessCard(groupObjectCallback.host, null, null);
        }
    }
}
