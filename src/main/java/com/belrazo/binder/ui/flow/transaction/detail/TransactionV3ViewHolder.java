/*
 * Renders a transaction's steps, its progress ring and the current user's action buttons.
 * reloadSteps uses the older layout for version 100. Otherwise it groups steps through
 * MepTransactionUtil, draws the rows, counts progress and sets the label and ring from the
 * transaction status. It then passes the user's own step to showActionButtons, which shows a
 * spinner while that step is processing or the buttons while it awaits a response.
 */
package com.belrazo.binder.ui.flow.transaction.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.flow.transaction.TransactionViewHolder;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransactionV3ViewHolder extends TransactionViewHolder {
    /**
     * Id of the last step that got live buttons. It starts empty, so the first call never clears
     * the read-attachment list.
     */
    private String lastStepId = "";

    public TransactionV3ViewHolder(Context context, View rootView, BaseFlowDetailsViewHolder.OnItemClickListener listener,
                                   TransactionViewHolder.TransactionButtonActions actions, boolean isOverview) {
        super(context, rootView, listener, actions, isOverview);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
        super.onClick(v);
    }

    @Override
    public void reloadSteps() {
        if (mBaseObject.getVersion() == 100) {// for transaction version 1.0
            setTransactionStepsForVersion1Data();
        } else {
            List<BinderTransaction.Step> steps = mBaseObject.getSteps();
            List<BinderTransaction.StepGroup> groups = mBaseObject.getStepGroups();
            List<DecoratedTransactionStep> decoratedTransactionSteps = MepTransactionUtil.refactoringTransactionSteps(groups, steps);
            int transType = MepTransactionUtil.getTransStepViewType(decoratedTransactionSteps);
            BinderTransaction.Step myStep = null;
            int statusNum = 0;
            int totalNum = 0;
            TransactionProgressView.Status status = TransactionProgressView.Status.PROGRESS;
            // Statuses 40 and 50 show as canceled and 30 as done. Any other status keeps the ring
            // in progress.
            switch (this.mBaseObject.getStatus()) {
                case 50:
                    status = TransactionProgressView.Status.CANCEL;
                    break;
                case 40:
                    status = TransactionProgressView.Status.CANCEL;
                    break;
                case 30:
                    status = TransactionProgressView.Status.DONE;
                    break;
            }

            // Rows are removed before the empty check, so an empty list leaves the layout blank
            // and skips the ring, the label and the buttons.
            if (mStepsLayout != null) {
                mStepsLayout.removeAllViews();
            }

            if (decoratedTransactionSteps == null || decoratedTransactionSteps.isEmpty()) {
                return;
            }

            if (transType != 1) {
                int groupIndex = 0;
                int currentOrder = Integer.MIN_VALUE;
                int currentGroupIndex = 0;
                int oldOrder1 = Integer.MIN_VALUE;
                for (DecoratedTransactionStep step : decoratedTransactionSteps) {
                    // currentOrder becomes the order number of the first step with status below
                    // 20. Later pending steps with another order don't move it.
                    if (step.getStatus() < 20) {
                        if (currentOrder == Integer.MIN_VALUE || currentOrder == step.getOrderNumber()) {
                            currentOrder = step.getOrderNumber();
                        }
                    }

                    // groupIndex is 1-based and advances whenever the order number changes.
                    if (step.getOrderNumber() != oldOrder1) {
                        groupIndex++;
                        oldOrder1 = step.getOrderNumber();
                    }

                    // Stays 0 when no step has status below 20.
                    if (step.getOrderNumber() == currentOrder)
                        currentGroupIndex = groupIndex;

                    // Takes the user's first step, then replaces it with a later one of theirs
                    // whenever the held one has status 20, 30 or 40.
                    if (step.isMyself()) {
                        if ((myStep == null || (myStep.getStatus() == 20)
                                || (myStep.getStatus() == 30)
                                || (myStep.getStatus() == 40))) {
                            myStep = step.getMyStep();
                        }
                    }

                }

                // Progress counts the groups before the current one, or every row when there is no
                // current group. Example: 4 rows with the first pending group third give 2, and
                // transaction status 30 then forces 4.
                if (currentGroupIndex == 0) {
                    statusNum = decoratedTransactionSteps.size();
                } else {
                    statusNum = currentGroupIndex - 1;
                }

                statusNum = status == TransactionProgressView.Status.DONE ? decoratedTransactionSteps.size() : statusNum;

                int index = 0;
                int oldOrder2 = Integer.MIN_VALUE;
                // index follows the same numbering as groupIndex, so each row can be compared with
                // currentGroupIndex.
                for (DecoratedTransactionStep step : decoratedTransactionSteps) {
                    if (step.getOrderNumber() != oldOrder2) {
                        index++;
                        oldOrder2 = step.getOrderNumber();
                    }
                    MepTransactionUtil.addTransStepViewV3(mContext, mStepsLayout, this.mBaseObject, step,
                            currentOrder, index, currentGroupIndex, transType);
                }

                totalNum = decoratedTransactionSteps.size();
                this.mTransactionProgressView.setMaxNum(decoratedTransactionSteps.size());
                this.mTransactionProgressView.setProgressNum(statusNum);
            } else {
                // View type 1: every row gets index 0 and group index 0, with the first group's
                // order number as the current order.
                List<DecoratedTransactionStep> decoratedTransactionSteps1 = new ArrayList<>();
                DecoratedTransactionStep decoratedTransactionStep = decoratedTransactionSteps.get(0);
                // one row per step of the first group
                for (BinderTransaction.Step temp : decoratedTransactionStep.getStepList()) {
                    decoratedTransactionSteps1.add(new DecoratedTransactionStep(decoratedTransactionStep.getOrderNumber(), null, Arrays.asList(temp)));
                }

                for (DecoratedTransactionStep step : decoratedTransactionSteps1) {
                    MepTransactionUtil.addTransStepViewV3(mContext, mStepsLayout, this.mBaseObject, step,
                            decoratedTransactionStep.getOrderNumber(), 0, 0, transType);
                    // Example: steps at 20, 10 and 30 give 2 of 3.
                    if (step.getStatus() >= 20) {
                        statusNum++;
                    }
                    // Unlike the other branch, the last row that belongs to the user wins here.
                    if (step.isMyself()) {
                        myStep = step.getMyStep();
                    }
                }

                totalNum = decoratedTransactionSteps1.size();
                this.mTransactionProgressView.setMaxNum(decoratedTransactionSteps1.size());
                this.mTransactionProgressView.setProgressNum(statusNum);
            }

            if (status == TransactionProgressView.Status.CANCEL) {
                this.mProgressCountTv.setText(this.mContext.getString(R.string.Canceled));
                this.mProgressCountTv.setTextColor(this.mContext.getResources().getColor(R.color.transaction_rejected_border));
            } else if (status == TransactionProgressView.Status.DONE) {
                this.mProgressCountTv.setText(this.mContext.getString(R.string.Completed));
                this.mProgressCountTv.setTextColor(this.mContext.getResources().getColor(R.color.transaction_approved_border));
            } else {
                this.mProgressCountTv.setTextColor(mContext.getResources().getColor(R.color.mxCommon3_60));
                // For example, "1/3". The total is the row total of the branch above.
                this.mProgressCountTv.setText(statusNum + "/" + totalNum);
            }

            // Max is set again to the total of whichever branch ran above.
            this.mTransactionProgressView.setMaxNum(totalNum);
            this.mTransactionProgressView.setProgressNum(statusNum);
            this.mTransactionProgressView.setStartAngle(-90F);
            this.mTransactionProgressView.setStatus(status);
            // myStep is null when the user has no step, which leaves all buttons hidden.
            showActionButtons(this.mBaseObject.getStatus(), myStep);
        }
    }

    protected void showActionButtons(int binderStatus, BinderTransaction.Step myStep) {
        // Everything is hidden first, so each early return leaves no buttons. Buttons appear only
        // when the transaction is assigned to the user and they have a step.
        mButtonsLayout.setVisibility(View.GONE);
        if (this.mApprovedTv != null) {
            this.mApprovedTv.setVisibility(View.GONE);
        }

        if (!this.mBaseObject.isAssignedToMe() || myStep == null) {
            return;
        }

        //step 操作中， 这个地方显示为转圈圈，待后台返回状态后再改回来
        if (myStep.getStatus() == 10 ||
                TransactionProcessor.getInstance().isProcessing(mBaseObject, myStep)) {
            // isButtonClicked is set and the second button row hidden while the spinner runs. The
            // branch for status 0 or 50 sets the flag back to false.
            this.mButtonsLayout.setVisibility(View.VISIBLE);
            mProcessingView.setVisibility(View.VISIBLE);
            mProcessingView.startAnimator();
            isButtonClicked = true;
            mButtonsLayout2.setVisibility(View.GONE);
        } else {
            // Only statuses 0 and 50 get live buttons. Any other status hides the layout.
            if (myStep.getStatus() == 0
                    || myStep.getStatus() == 50) {
                // The shared read-attachment list is cleared only when a different step follows an
                // earlier one, so returning to the same step keeps what was read.
                if (!TextUtils.isEmpty(lastStepId) && !TextUtils.equals(lastStepId, myStep.getId())) {
                    ApplicationDelegate.getInstance().getReadAttachmentList().clear();
                }
                lastStepId = myStep.getId();
                this.mButtonsLayout.setVisibility(View.VISIBLE);
                mProcessingView.setVisibility(View.GONE);
                isButtonClicked = false;
                // The last argument is true only when the transaction status is 10.
                updateActionButtons(this.mBaseObject, myStep, binderStatus == 10);
            } else {
                mButtonsLayout.setVisibility(View.GONE);
            }
        }
    }
}
