/*
 * Transaction lifecycle: init binds a transaction and a change callback, subscribeSteps and
 * subscribeReferences start the pushes, and cleanup ends them. Reopening or submitting a step and
 * changing the expiration date each report through a Callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.List;

/**
 * Steps and attachments of one transaction. Pushed changes go to the callback given to init.
 */
public interface BinderTransactionInteractor extends Interactor {

    /**
     * Created, updated and deleted changes are reported separately, once for steps and once for
     * attachment references.
     */
    interface OnBinderTransactionCallback {
        void onTransStepsCreated(List<BinderTransaction.Step> steps);

        void onTransStepsUpdated(List<BinderTransaction.Step> steps);

        void onTransStepsDeleted(List<BinderTransaction.Step> steps);

        void onAttachmentsCreated(List<BinderReference> references);

        void onAttachmentsUpdated(List<BinderReference> references);

        void onAttachmentsDeleted(List<BinderReference> references);
    }

    void init(BinderTransaction transaction, OnBinderTransactionCallback callback);

    void cleanup();

    void reopenStep(BinderTransaction transaction, BinderTransaction.Step step, Callback<Void> callback);

    /**
     * A submit carries both a StepAction and an int status for the step.
     */
    void submitStep(BinderTransaction transaction, BinderTransaction.Step step,
                    BinderTransaction.StepAction action, int status, Callback<Void> callback);

    void subscribeSteps();

    void subscribeReferences(Callback<List<BinderReference>> callback);

    void updateExpirationDate(long dateLong, Callback<Void> callback);
}
