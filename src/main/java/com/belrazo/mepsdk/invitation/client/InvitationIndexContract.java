/*
 * Defines the view/presenter pair for the invite screen. The presenter supplies names, feature
 * flags and the invite link, and answers through the view's link, refresh and error callbacks.
 */
package com.belrazo.mepsdk.invitation.client;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

public interface InvitationIndexContract {
    interface ClientIndexView extends MvpView {
        void refreshLinkSuccess(boolean showFooter);

        void showError(int errorCode, boolean retry);

        void showInvitationLink(String link);

        void showRefreshBar();
    }

    /**
     * The Boolean type argument is what the fragment passes to initialize: whether the invite is
     * for internal users.
     */
    interface ClientIndexPresenter extends MvpPresenter<ClientIndexView, Boolean> {
        String getBrandName();

        String getOrgName();

        void getShareLink();

        String getUserName();

        boolean hasInviteToken();

        boolean isInvitationLinkEnabled();

        boolean isQrCodeEnabled();

        void refreshLink();
    }
}
