package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

/**
 * MVP contract for the internal profile detail: the view shows the user and presence, and the
 * presenter takes a Void init argument.
 */
public interface MyInternalProfileDetailContract {

    interface View extends MvpView {
        void showUserInfo(Me me);

        void showPresence(PresenceInteractor.PresenceData pd, Me me);
    }


    interface Presenter extends MvpPresenter<MyInternalProfileDetailContract.View, Void> {
        boolean showTodo();
    }
}
