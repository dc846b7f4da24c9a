/*
 * Defines the pin screen's MVP pair: the presenter deletes a pin by binder id and object id, and
 * the view receives pin additions, removals, updates, full replacements and a pin message.
 */
package com.belrazo.mepsdk.chat.pin;

import com.belrazo.binder.model.entity.PinObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Collection;
import java.util.List;

public interface PinContract {

    interface Presenter extends MvpPresenter<View, String> {

        void deletePin(String binderId, String objectId);
    }

    interface View extends MvpView {

        void addPinData(Collection<PinObject> collection);

        void removePinData(Collection<PinObject> collection);

        void updatePinData(Collection<PinObject> collection);

        void setPinData(List<PinObject> allPinObjects);

        void showPinMessage();
    }
}
