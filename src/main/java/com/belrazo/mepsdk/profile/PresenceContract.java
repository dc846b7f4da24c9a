/*
 * Pairs a view that receives PresenceInteractor data through showPresenceInfo with a presenter
 * that offers query and takes a Void initialization argument.
 */
package com.belrazo.mepsdk.profile;

import com.belrazo.binder.model.interactor.PresenceInteractor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

public interface PresenceContract {
    interface View extends MvpView {
        void showPresenceInfo(PresenceInteractor.PresenceData data);
    }

    interface Presenter extends MvpPresenter<View, Void> {
        void query();
    }
}
