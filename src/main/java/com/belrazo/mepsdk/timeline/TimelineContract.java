/*
 * Declares the two sides of the timeline screen: the View takes the chat and meet lists and the
 * search results to show and raises navigation, call, snackbar and alert requests, while the
 * Presenter takes the user's meet and chat actions, the search and the visibility state.
 */
package com.belrazo.mepsdk.timeline;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.sdk.meet.model.Meet;

import java.util.ArrayList;
import java.util.List;

/**
 * Contract between the timeline (chats and upcoming meets, with a search over them) and its
 * presenter.
 */
public interface TimelineContract {

    interface View extends MvpView {
        /**
         * The chats newest first and the meets to show, in display order.
         */
        void updateDataList(ArrayList<ChatWrapper> data, ArrayList<MeetWrapper> meets);

        /**
         * Replaces the search results: chats whose title matched, and chats a member search found.
         */
        void setResults(List<BinderWrapper> usersList, List<BinderWrapper> channelsList);

        /**
         * Appends a further page of search results.
         */
        void addResults(List<BinderWrapper> usersList, List<BinderWrapper> channelsList);

        void navigateToMeet(String meetId);

        void openAudioCall(Meet meet, Bundle args);

        void showSnackbar(int messageId);

        void showAlert(String content);

        boolean isUserVisible();
    }

    /**
     * The second type argument is Void, unlike the Boolean of the transaction filter presenter.
     */
    interface Presenter extends MvpPresenter<View, Void> {
        void acceptMeet(MeetWrapper wrapper);

        void declineMeet(MeetWrapper wrapper);

        void remindMeet(MeetWrapper wrapper, long interval);

        void updateMeetDismissedTime(MeetWrapper wrapper);

        void startMeet(MeetWrapper wrapper);

        /**
         * Unlike the meet-row actions above, which take a MeetWrapper, the join calls take the
         * UserBinder itself.
         */
        void joinMeet(UserBinder binder);

        void joinAudioCall(UserBinder binder);

        void clearUnread(ChatWrapper wrapper);

        void starChat(ChatWrapper wrapper);

        void unstarChat(ChatWrapper wrapper);

        void search(String keyword, boolean append);

        void checkFilterUpdate(String filter);

        void setVisible(boolean visible);

        boolean isInternalUser();
    }
}
