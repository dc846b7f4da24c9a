/*
 * Contract for the current user's flows. A push callback registered once receives created, updated
 * and deleted batches, while list requests and per-flow actions each report once through an
 * Interactor.Callback, and cleanup releases what they hold.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserFlow;

import java.util.List;

/**
 * The user's flows. Pushed changes go to the callback given to init.
 */
public interface UserFlowsInteractor {

    interface OnUserFlowCallback {
        void onUserFlowsCreated(List<UserFlow> flows);

        void onUserFlowsUpdated(List<UserFlow> flows);

        void onUserFlowsDeleted(List<UserFlow> flows);
    }

    void init(OnUserFlowCallback callback);

    void subscribe(Interactor.Callback<List<UserFlow>> callback);

    void subscribe(boolean todoOnly, Interactor.Callback<List<UserFlow>> callback);

    void access(UserFlow flow, Interactor.Callback<Void> callback);

    void dismiss(UserFlow flow, Interactor.Callback<Void> callback);

    void cleanup();
}
