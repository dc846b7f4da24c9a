package com.belrazo.binder.ui.meet.telephony;

import com.belrazo.binder.model.entity.PhoneNumberInfo;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/*
this class is defined to present the view of the select region fragment class
 */

public interface SelectRegionView extends MvpView {
    /**
     * Receives every call-in number. SelectRegionFragment appends them to its adapter.
     */
    void setListItems(List<PhoneNumberInfo> list);
}
