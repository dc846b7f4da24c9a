package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter of the dial-in region list.
 */
public interface SelectRegionPresenter extends MvpPresenter<SelectRegionView, Void> {
}
