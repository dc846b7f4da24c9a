/*
 * Contract between the main profile screen and its presenter. The View, which extends
 * PresenceContract.View, receives user info, update and invite counts, quick-link and subscription
 * changes, presence data and a QR code bitmap. The Presenter is an MvpPresenter bound to that View
 * with a Void argument, and offers lazy initialization, logout, the current Me and two feature
 * flags.
 */
package com.belrazo.mepsdk.profile;

import android.graphics.Bitmap;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.mepsdk.dashboard.QuickLinkData;

import java.util.Collection;
import java.util.List;

public interface MyProfileContract {

    interface View extends PresenceContract.View {

        void showMEPWindow();

        void showUserInfo(Me me);

        void showUpdatesCount(int total);

        void notifyQuickLinksCreated(List<QuickLinkData> quickLinks);

        void notifyQuickLinksUpdated(List<QuickLinkData> quickLinks);

        void setQuickLinksData(List<QuickLinkData> quickLinks);

        void notifyQuickLinkFeedsDeleted(List<BinderFeed> feeds);

        void notifySubscriptionsDeleted(Collection<UserBinder> subscriptions);

        void clearData();

        void showPendingInvitesCount(int count);

        void showPresence(PresenceInteractor.PresenceData data, Me me);

        void showQrCodeImage(Bitmap bitmap, boolean isDef);
    }

    interface Presenter extends MvpPresenter<View, Void> {

        void lazyInit();

        void logout();

        Me getMe();

        boolean isQuickConnectEnabled();

        boolean showTodo();
    }
}
