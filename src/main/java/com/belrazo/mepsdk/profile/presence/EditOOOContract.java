/*
 * Pairs the out-of-office editor view with its presenter. The view can refresh its message list,
 * show the backup user, show an error code and close. The presenter owns the messages and presence
 * data, searches users by keyword, and turns out-of-office on with a time range, a message and a
 * backup user id, or turns it off.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.mepsdk.profile.PresenceContract;

import java.util.List;

/**
 * MVP contract of the out-of-office editor.
 */
interface EditOOOContract {
    interface View extends PresenceContract.View {
        void updateMessages();

        void updateBackupUserInfoView(UserObject userObject);

        void showErrorDialog(int errCode);

        void close();
    }

    interface Presenter extends MvpPresenter<View, Void> {
        List<PresenceMessage> getMessages();

        void deleteMessage(PresenceMessage presenceMessage);

        PresenceInteractor.PresenceData getPresenceData();

        void queryUser(String keyword);

        void turnOnOOO(long startTime, long endTime, PresenceMessage presenceMessage, String backUpUserId);

        void turnOffOOO();
    }
}
