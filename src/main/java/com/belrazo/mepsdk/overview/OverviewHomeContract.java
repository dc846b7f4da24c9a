/*
 * Defines the MVP pair for the overview home: the presenter exposes feature flags and
 * refresh(initialLoad), and the view receives file lists, pending actions with a total count, and
 * file-copy success or failure.
 */
package com.belrazo.mepsdk.overview;

import com.belrazo.binder.model.interactor.GlobalSearchInteractor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface OverviewHomeContract {

    interface View extends MvpView {
        void setFileList(List<GlobalSearchInteractor.Item> items);

        void setPendingActions(List<GlobalSearchInteractor.Item> items, int totalCount);

        void onOverviewFileCopyRequestSuccess();

        void onOverviewFileCopyRequestFailed(int errorCode, String errorMessage);
    }

    interface Presenter extends MvpPresenter<View, Void> {

        boolean isESignEnabled();

        boolean isToDoEnabled();

        void refresh(boolean initialLoad);
    }
}
