package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.meet.LiveMeetManager;

/*
This class is to implement the SelectRegionPresenterImpl which will be used in the SelectRegionFragment class.
 */

public class SelectRegionPresenterImpl implements SelectRegionPresenter {

    private SelectRegionView view;

    @Override
    public void cleanup() {
        // no op
    }

    @Override
    public void onViewCreate(SelectRegionView view) {
        this.view = view;
        // The list is handed over only once, when the view is created. Later changes show up only
        // when the view is created again.
        this.view.setListItems(LiveMeetManager.getInst().getTelephonyCallinNumbers());
    }

    @Override
    public void initialize(Void args) {
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }
}
