/*
 * Looks up the step and action of a transaction from their ids, sends that action's mandatory-read
 * attachments to the view, and relays read events to it. The order is initialize, then
 * setStepIdAndActionId, then onViewCreate. onViewCreate registers with EventBus, and cleanup
 * unregisters.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.vo.MandatoryReadAttachmentVO;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TransactionAttachmentsPresenterImpl extends MvpPresenterBase<TransactionAttachmentsView, BinderTransaction> {
    private BinderTransaction transaction;
    private BinderTransaction.Step step;
    private BinderTransaction.StepAction stepAction;

    private void fetchAttachments() {
        // The transaction, step and action must all be resolved; otherwise the view never receives
        // a list.
        if (transaction != null && step != null && stepAction != null) {
            List<BinderTransaction.MandatoryReadAttachment> mandatoryReadAttachments = transaction.getMandatoryReadAttachments(step, stepAction);
            if (mView != null) {
                mView.showAttachmentList(mandatoryReadAttachments);
            }
        }
    }

    @Override
    public void cleanup() {
        super.cleanup();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        // Only events with id 209 are handled, and their source must be a
        // MandatoryReadAttachmentVO.
        if (event.getId() == 209) {
            if (mView != null) {
                mView.addReadedData((MandatoryReadAttachmentVO) event.getSource());
            }
        }
    }

    public void setStepIdAndActionId(String stepId, String stepActionId) {
        // Both ids must be non-empty, or neither step nor action is set.
        if (!TextUtils.isEmpty(stepId) && !TextUtils.isEmpty(stepActionId)) {
            if (transaction != null) {
                // Takes the first step whose id matches.
                for (BinderTransaction.Step step : transaction.getSteps()) {
                    if (TextUtils.equals(step.getId(), stepId)) {
                        this.step = step;
                        break;
                    }
                }
            }

            // This refers to the field set by the loop above, so no matching step means no action
            // is searched for.
            if (step != null) {
                for (BinderTransaction.StepAction stepAction : step.getActions()) {
                    if (TextUtils.equals(stepAction.mId, stepActionId)) {
                        this.stepAction = stepAction;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void initialize(BinderTransaction transaction) {
        this.transaction = transaction;
    }

    @Override
    public void onViewCreate(TransactionAttachmentsView view) {
        super.onViewCreate(view);
        // Registered before fetching so read events can reach this presenter once the list is
        // shown.
        EventBus.getDefault().register(this);
        fetchAttachments();
    }
}
