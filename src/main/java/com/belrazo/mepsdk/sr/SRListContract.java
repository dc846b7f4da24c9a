/*
 * Declares the two sides of the service request list. The presenter is told which tab (open or
 * closed) is current and returns that tab's requests together with both tab totals.
 */
package com.belrazo.mepsdk.sr;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * MVP contract of the service request list: open and closed requests, one tab each.
 */
public interface SRListContract {
    /**
     * The list view, which receives one tab's requests at a time.
     */
    interface View extends MvpView {
        /**
         * binders is the list of the current tab; both counts are given for the tab titles.
         */
        void setSRBinderData(List<UserBinder> binders, int opennum, int closednum);
    }

    interface SRListPresenter extends MvpPresenter<View, Void> {
        /**
         * SRListPresenterImpl.SR_STATUS_OPEN_TAG or SR_STATUS_CLOSE_TAG.
         */
        void setCurrentTag(String tag);
    }
}
