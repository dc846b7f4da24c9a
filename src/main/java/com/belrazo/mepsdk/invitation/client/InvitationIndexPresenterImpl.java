package com.belrazo.mepsdk.invitation.client;

import com.belrazo.binder.model.entity.GroupObject;
import com.belrazo.binder.model.interactor.AppConfigInteractor;
import com.belrazo.binder.model.interactor.AppConfigInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.mepsdk.util.GroupJoinLinkHandler;
import com.belrazo.util.Log;

/**
 * Presenter for the invitation screen, with two modes chosen by isRmInvite. In RM mode the link
 * comes from the organization invitation token, and the presenter subscribes to group updates.
 * Otherwise the link comes from the current user's QR token.
 */
public class InvitationIndexPresenterImpl implements InvitationIndexContract.ClientIndexPresenter, GroupObject.OnSubscribeListener {
    private static final String TAG = InvitationIndexPresenterImpl.class.getSimpleName();
    private MyProfileInteractor myProfileInteractor;
    private AppConfigInteractor appConfigInteractor;
    private InvitationIndexContract.ClientIndexView mView;
    private boolean isRmInvite;

    @Override
    public void cleanup() {
        mView = null;
        MEPCoreManager.getInstance().getGroupManager().getGroupObject().unsubscribe(this);
    }

    @Override
    public void onViewDestroy() {

    }

    @Override
    public String getBrandName() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().getBrandName();
    }

    @Override
    public String getOrgName() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().getName();
    }

    @Override
    public void getShareLink() {
        if (isRmInvite) {
            // The subscription comes before the token read, so onUpdated can still deliver a token
            // that arrives later.
            MEPCoreManager.getInstance().getGroupManager().getGroupObject().subscribe(this);
            String token = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getOrgInvitationToken();
            if (mView != null) {
                mView.showRefreshBar();
            }
            // An empty or null token means none exists yet, so a new one is requested instead of
            // showing a blank link.
            if (!TextUtils.isEmpty(token)) {
                showInvitationLink(token, false);
            } else {
                fetchInviteToken(false);
            }
        } else {
            // The QR path shows no refresh bar. The token is only created when the user has none.
            String qrToken = myProfileInteractor.getCurrentUser().getQRToken();
            if (TextUtils.isEmpty(qrToken)) {
                myProfileInteractor.createQRToken(new Interactor.Callback<String>() {
                    @Override
                    public void onCompleted(String token) {
                        showInvitationLink(token, false);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.d(TAG, "retrieve token failed: code={}, msg={}", errorCode, errorMsg);
                        if (mView != null) {
                            mView.showError(errorCode, false);
                        }
                    }
                });
            } else {
                showInvitationLink(qrToken, false);
            }

        }

    }

    @Override
    public String getUserName() {
        return MyProfileInteractorImpl.getInstance().getCurrentUser().getName();
    }


    @Override
    public boolean hasInviteToken() {
        return !TextUtils.isEmpty(MEPCoreManager.getInstance().getGroupManager().getGroupObject().getOrgInvitationToken());
    }

    @Override
    public boolean isInvitationLinkEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableSecureTokenUrl();
    }

    @Override
    public boolean isQrCodeEnabled() {
        return MEPCoreManager.getInstance().getGroupManager().getGroupObject().enableQrCode();
    }

    /**
     * Group updates arrive here while subscribed. Updates without a token are ignored.
     * refreshLinkSuccess(false) marks this as not a user-requested refresh.
     */
    @Override
    public void onUpdated() {
        String token = MEPCoreManager.getInstance().getGroupManager().getGroupObject().getOrgInvitationToken();
        if (!TextUtils.isEmpty(token)) {
            showInvitationLink(token, false);
            if (mView != null) {
                mView.refreshLinkSuccess(false);
            }
        }
    }

    @Override
    public void onSubscribed() {

    }

    @Override
    public void onError(int errorCode, String errorMessage) {

    }

    /**
     * This always requests a new token through fetchInviteToken, in either mode. refresh=true
     * makes errors and success report as a refresh.
     */
    @Override
    public void refreshLink() {
        if (mView != null) {
            mView.showRefreshBar();
        }
        fetchInviteToken(true);
    }

    /**
     * Must run before onViewCreate, because getShareLink and showInvitationLink use both
     * interactors. A null Boolean throws NullPointerException when unboxed.
     */
    @Override
    public void initialize(Boolean isRmInvite) {
        this.isRmInvite = isRmInvite;
        this.myProfileInteractor = MyProfileInteractorImpl.getInstance();
        this.appConfigInteractor = new AppConfigInteractorImpl();
    }

    @Override
    public void onViewCreate(InvitationIndexContract.ClientIndexView view) {
        // The view is set before loading, so the synchronous paths in getShareLink can reach it.
        mView = view;
        getShareLink();
    }

    /**
     * The link format depends on whether the web app is an M0 app, so building waits for that
     * async answer. Nothing is shown when invitation links are disabled. refresh only affects how
     * errors are reported.
     */
    private void showInvitationLink(final String token, final boolean refresh) {

        appConfigInteractor.isM0App(appConfigInteractor.getWebAppId(), new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean isM0App) {
                if (isInvitationLinkEnabled()) {
                    if (mView != null) {
                        if (isRmInvite) {
                            mView.showInvitationLink(GroupJoinLinkHandler.createRmInvitationLink(token, isM0App));
                        } else {
                            mView.showInvitationLink(GroupJoinLinkHandler.createInvitationLink(token, isM0App));
                        }
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "fetchWebAppConfig failed: code={}, msg={}", errorCode, errorMsg);
                if (mView != null) {
                    mView.showError(errorCode, refresh);
                }
            }
        });
    }

    private void fetchInviteToken(final boolean refresh) {
        // Does nothing before initialize has set the interactor.
        if (myProfileInteractor != null) {
            myProfileInteractor.createInviteToken(new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String inviteToken) {
                    InvitationIndexPresenterImpl.this.showInvitationLink(inviteToken, refresh);
                    // This fires right after the async link build starts, so it can come before
                    // the link itself is shown.
                    if (refresh && mView != null) {
                        mView.refreshLinkSuccess(true);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.d(TAG, "createUpdateInviteToken token failed: code={}, msg={}", errorCode, errorMsg);
                    if (mView != null) {
                        mView.showError(errorCode, refresh);
                    }
                }
            });
        }
    }

}
