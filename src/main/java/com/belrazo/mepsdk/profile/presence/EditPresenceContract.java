/*
 * Pairs the status editor's view, which refreshes its status list and shows error codes, with a
 * presenter that supplies the list and applies or deletes a chosen status.
 */
package com.belrazo.mepsdk.profile.presence;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.mepsdk.profile.PresenceContract;

import java.util.List;

/**
 * MVP contract of the status editor.
 */
interface EditPresenceContract {
    interface View extends PresenceContract.View {
        void updateStatusList();

        void showErrorDialog(int errCode);
    }

    interface Presenter extends MvpPresenter<View, Void> {
        List<PresenceMessage> getStatusList();

        void setStatus(PresenceMessage status);

        void deleteStatus(PresenceMessage status);
    }
}
