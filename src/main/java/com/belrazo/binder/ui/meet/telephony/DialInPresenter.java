package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpPresenter;

/*
    This is an DialInPresenter interface class, which defines each key method to be used in the DialInPresenterImpl class.
 */
public interface DialInPresenter extends MvpPresenter<DialInView, String[]> {

    /**
     * Called after the user confirms. Builds the full dial string from number and asks the view to
     * dial it.
     */
    void onSelectPhoneNumber(String number);
}
