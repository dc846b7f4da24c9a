/*
 * Declares both halves of the dashboard's MVP pair. The View methods are what the presenter calls
 * to push data into each section: service requests, inbox, quick links, meets, general feeds,
 * team, projects, transactions, live chat channels and calls. The Presenter methods are what the
 * view calls for user actions and lifecycle steps. No behaviour lives here, so each implementation
 * decides how a call is carried out.
 */
package com.belrazo.mepsdk.dashboard;

import android.graphics.Bitmap;
import com.belrazo.binder.model.entity.ACDChannel;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import java.util.Collection;
import java.util.List;

/**
 * Contract between the Dashboard view and its presenter.
 */
public interface DashboardContract {

    /**
     * View side of the dashboard. Judging by the names, set* methods hand over a section's whole list,
     * and notify* methods pass only the changed items or deleted feeds.
     */
    interface View extends MvpView {
        /**
         * Only the int type is fixed here. The meaning of each status value is left to the caller
         * and the implementation.
         */
        public void updateConnectionStatus(int status);

        public void setSRData(List<UserBinder> binders);

        public void notifySRItemAdded(Collection<UserBinder> binders);

        public void notifySRItemUpdated(Collection<UserBinder> binders);

        public void notifySRItemDeleted(Collection<UserBinder> binders);

        public void setInboxBinders(List<UserBinder> binders);

        public void notifySubscriptionsDeleted(Collection<UserBinder> binders);

        public void showSRItem(boolean show);

        /**
         * The bitmap and the show flag come separately, so a caller can hide the image while still
         * passing a bitmap.
         */
        public void showQrCodeImage(Bitmap bitmap, boolean show);

        public void setQuickLinksData(List<QuickLinkData> list);

        public void notifyQuickLinksCreated(List<QuickLinkData> items);

        public void notifyQuickLinksUpdated(List<QuickLinkData> items);

        /**
         * Deletions arrive as the removed feeds rather than as links. QuickLinkData carries board
         * and feed ids that can be matched against them.
         */
        public void notifyQuickLinkFeedsDeleted(List<BinderFeed> feeds);

        public void notifyGeneralSubscriptionsDeleted(Collection<UserBinder> binders);

        public void setUpcomingMeets(List<UserBinder> binders);

        public void notifyMeetsAdded(List<UserBinder> binders);

        public void notifyMeetsUpdated(List<UserBinder> binders);

        public void notifyMeetsDeleted(List<UserBinder> binders);

        /**
         * Showing progress is a separate call from navigateToMeet, which later hands over the
         * meet's url.
         */
        public void showStartMeetProgress();

        public void navigateToMeet(String url);

        public void setGeneralFeedsData(List<GeneralFeedData> generalFeedDataList);

        public void notifyGeneralFeedsCreated(List<GeneralFeedData> items);

        public void notifyGeneralFeedsUpdated(List<GeneralFeedData> items);

        public void notifyGeneralFeedsDeleted(List<BinderFeed> feeds);

        /**
         * The list, onePage and total come in separately. The view should not assume total equals the
         * list size.
         */
        public void setRelationData(List<YourTeamData> list, int onePage, int total);

        public void openBinder(String binderId);

        public void updateRelationData();

        public void updateMyProfile();

        public void setOngoingMeetData(List<UserBinder> meetList);

        /**
         * Same list, onePage and total arrangement as setRelationData.
         */
        public void setProjectData(List<UserBinder> binderList, int onePage, int total);

        /**
         * Three plain ints; the values of optionType are defined by the caller.
         */
        public void updateProcessView(int onePageDataCnt, int totalCnt, int optionType);

        /**
         * The whole transaction grouping arrives at once, with its lists and counts together.
         */
        public void updateTransactionViews(ActionItemsData actionItems);

        public void setAcdData(List<ACDChannel> acdChannelList);

        /**
         * These share names and parameter types with ACDLayout's forwarding methods, so a view can
         * pass the lists straight to it.
         */
        public void notifyItemAdded(List<ACDChannel> channels);

        public void notifyItemUpdated(List<ACDChannel> channels);

        public void notifyItemDeleted(List<ACDChannel> channels);

        public void navigateToCall(BinderMember member);

        /**
         * One overload starts from a member. The other starts from an existing call binder.
         */
        public void navigateToAudioCall(BinderMember binderMember);

        public void navigateToAudioCall(UserBinder binder);

        public void showAudioCallProgress();

        public void showCallFailedAlert();
    }

    /**
     * Presenter for the dashboard screen. It drives a View and takes no initial
     * argument (Void).
     */
    interface Presenter extends MvpPresenter<View, Void> {
        /**
         * startTimer and stopTimer are declared as a pair, as are registerConnectionStatus and
         * unregisterConnectionStatus.
         */
        void startTimer();

        void stopTimer();

        void retry();

        void registerConnectionStatus();

        void unregisterConnectionStatus();

        void joinMeet(UserBinder meet);

        void startScheduledMeet(UserBinder meet);

        /**
         * The call is started from both the relation's binder and its UserRelation.
         */
        void startAudioCall(UserBinder relation, UserRelation userRelation);

        void joinAudioCall(UserBinder audioCallBinder);

        void createACD();

        void dismissAllOngoingMeet();
    }

}
