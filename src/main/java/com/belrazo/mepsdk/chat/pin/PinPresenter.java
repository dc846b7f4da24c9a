/*
 * Connects a PinManager for one binder to the pin view. initialize must run before onViewCreate,
 * because it creates the manager that onViewCreate subscribes to and reads the first list from.
 * The manager's create, delete and update events are forwarded to the view as add, remove and
 * update calls while a view is set. cleanup releases the manager and drops the view, so later
 * events are ignored.
 */
package com.belrazo.mepsdk.chat.pin;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.PinObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.core.PinManager;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.List;

class PinPresenter implements PinContract.Presenter, MXObjectsListener<PinObject> {

    private static final String LOG_TAG = "a";

    private PinContract.View view;
    private PinManager pinManager;
    private String binderId;

    @Override
    public void initialize(String binderId) {
        this.binderId = binderId;
        // onViewCreate uses this manager without a null check, so calling it before initialize or
        // after cleanup throws.
        this.pinManager = new PinManager(SdkFactory.getBinderSdk(), this.binderId);
    }

    @Override
    public void cleanup() {
        if (pinManager != null) {
            pinManager.cleanup();
            pinManager = null;
        }
        this.view = null;
    }

    @Override
    public void deletePin(String pinBaseObjectType, String pinBaseObject) {
        if (pinManager != null) {
            // On success only a message is shown; the removed row reaches the view separately
            // through onDeleted. Errors are only logged and the user sees nothing.
            pinManager.deletePin(pinBaseObjectType, pinBaseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    if (view != null) {
                        view.showPinMessage();
                    }
                }

                @Override
                public void onError(int i, String s) {
                    Log.e(LOG_TAG, "errorCode=" + i + " ,message=" + s);
                }
            });
        }
    }


    /**
     * Each listener callback drops its event when no view is set, for example after cleanup.
     */
    @Override
    public void onCreated(Collection<PinObject> pinObjects) {
        if (view != null) {
            view.addPinData(pinObjects);
        }
    }

    @Override
    public void onDeleted(Collection<PinObject> pinObjects) {
        if (view != null) {
            view.removePinData(pinObjects);
        }
    }

    @Override
    public void onUpdated(Collection<PinObject> pinObjects) {
        if (view != null) {
            view.updatePinData(pinObjects);
        }
    }

    @Override
    public void onViewCreate(final PinContract.View view) {
        this.view = view;
        this.view.showProgress();
        // Subscribing before retrieving means a change made between the two calls is still
        // delivered, though it may also appear in the retrieved list.
        this.pinManager.subscribe(this);
        List<PinObject> pinObjectList = this.pinManager.retrieve();
        if (this.view != null) {
            this.view.setPinData(pinObjectList);
            this.view.hideProgress();
        }
    }

    /**
     * The view and the subscription are released only by cleanup, not here.
     */
    @Override
    public void onViewDestroy() {
        //NOP
    }
}
