/*
 * Declares the MVP contract for the contact updates screen: the view shows new clients, opens
 * chats and reports errors, the listener receives update counts, and the presenter adds
 * createMockBinder for a chosen relation.
 */
package com.belrazo.mepsdk.profile.updates;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserRelation;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface UpdatesContract {
    public interface View extends MvpView {
        void showError(int errorCode, UserBinder binder);

        void openChat(String chatId);

        void showNewClients(List<UserRelation> clients);

    }

    public interface Listener {
        void onUpdatesCountChanged(int count);
    }

    public interface Presenter extends MvpPresenter<UpdatesContract.View, UpdatesContract.Listener> {
        void createMockBinder(UserRelation relation);
    }
}
