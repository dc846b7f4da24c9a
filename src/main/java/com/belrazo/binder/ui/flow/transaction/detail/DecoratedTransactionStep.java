/*
 * Groups a transaction's steps under one order number and works out a single status for the group
 * from its steps' statuses. The constructor and addStep call updateStatus, which recomputes the
 * status and the completed count and sets the myself flag; the getters only read these cached
 * values. The required count comes from the step group when it gives a nonzero value, otherwise
 * from the number of steps. The nested interface holds the values that getStatus returns.
 */
package com.belrazo.binder.ui.flow.transaction.detail;

import android.content.Context;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.List;

public class DecoratedTransactionStep {
    private int orderNumber;
    private List<BinderTransaction.Step> stepList;
    private BinderTransaction.StepGroup stepGroup;
    /**
     * Becomes true once any step's assignee reports isMyself, and nothing in this class sets it
     * back to false.
     */
    private boolean myself = false;
    private int completedCount = 0;
    private int status = DecoratedTransactionStepStatus.STEP_STATUS_PROGRESS;

    /**
     * Leaves the step list and group null, so the status keeps its default of progress until
     * addStep is called.
     */
    DecoratedTransactionStep() {
    }

    public DecoratedTransactionStep(int orderNumber, BinderTransaction.StepGroup stepGroup, List<BinderTransaction.Step> steps) {
        this.orderNumber = orderNumber;
        this.stepGroup = stepGroup;
        this.stepList = steps;
        this.updateStatus();
    }

    private void updateStatus() {
        if (stepList == null || stepList.isEmpty()) {
            return;
        }
        int canceledCount = 0;
        int skippedCount = 0;
        completedCount = 0;
        for (BinderTransaction.Step step : stepList) {
            int s = step.getStatus();
            // Status 20 is counted as completed, 30 as canceled and 40 as skipped, the same
            // numbers the nested interface uses for its completed, canceled and skipped constants.
            if (s == 0 || s == 50 || s == 10) {
                // these step states are not counted
            } else if (s == 20) {
                completedCount++;
            } else if (s == 30) {
                canceledCount++;
            } else if (s == 40) {
                skippedCount++;
            }
            if (step.getAssignee().isMyself()) {
                myself = true;
            }
        }

        int required = this.getRequiredCount();

        // Both final states need every step to be completed, canceled or skipped; otherwise the
        // status is progress. Example with three steps and two required: one completed and two
        // canceled gives 2+2 > 3 and 1+2 >= 3, so canceled. Two completed and one skipped gives
        // 2+1 = 3, which is not greater than 3, then 2 >= 2 and 3 >= 3, so completed. Two
        // completed and one at status 10 gives 2 < 3, so progress.
        if (required + canceledCount + skippedCount > stepList.size() &&
            completedCount + canceledCount + skippedCount >= stepList.size()) {
            this.status = DecoratedTransactionStepStatus.STEP_STATUS_CANCELED;
        } else if (completedCount >= required &&
            completedCount + canceledCount + skippedCount >= stepList.size()) {
            this.status = DecoratedTransactionStepStatus.STEP_STATUS_COMPLETED;
        } else {
            this.status = DecoratedTransactionStepStatus.STEP_STATUS_PROGRESS;
        }
    }

    public void addStep(BinderTransaction.Step step) {
        if (stepList == null) {
            stepList = new ArrayList<>();
        }
        stepList.add(step);
        this.updateStatus();
    }

    public BinderMember getAssignee() {
        if (stepList != null && !stepList.isEmpty()) {
            return stepList.get(0).getAssignee();
        }
        return null;
    }

    /**
     * Returns a new list in step order, or null rather than an empty list when there are no steps.
     */
    public List<UserObject> getAssignees() {
        if (stepList != null && !stepList.isEmpty()) {
            List<UserObject> l = new ArrayList<>();
            for (BinderTransaction.Step s : stepList) {
                l.add(s.getAssignee());
            }
            return l;
        }
        return null;
    }

    public int getCompletedCount() {
        return completedCount;
    }

    public String getGroupName() {
        if (stepGroup != null) {
            return stepGroup.getName();
        } else {
            Context ctx = ApplicationDelegate.getContext();
            // Needs a non-null step list when there is no group; the step count is both the plural
            // quantity and the format argument.
            return ctx.getResources().getQuantityString(R.plurals.x_Approvers, stepList.size(), stepList.size());
        }
    }

    public BinderTransaction.Step getMyStep() {
        if (stepList != null && !stepList.isEmpty()) {
            for (BinderTransaction.Step s : stepList) {
                if (s.getAssignee().isMyself()) {
                    return s;
                }
            }
        }
        return null;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    /**
     * A group count of 0, or no group, falls back to the number of steps, so three ungrouped steps
     * need all three; with no group and no steps the result is 0.
     */
    public int getRequiredCount() {
        int required = 0;
        if (stepGroup != null) {
            required = stepGroup.getRequiredAssigneeCount();
        }
        if (required == 0 && stepList != null) {
            required = stepList.size();
        }
        return required;
    }

    public int getStatus() {
        return status;
    }

    public BinderTransaction.StepGroup getStepGroup() {
        return stepGroup;
    }

    public List<BinderTransaction.Step> getStepList() {
        return stepList;
    }

    public boolean isCanceled() {
        return status == DecoratedTransactionStepStatus.STEP_STATUS_CANCELED;
    }

    public boolean isCompleted() {
        return status == DecoratedTransactionStepStatus.STEP_STATUS_COMPLETED;
    }

    public boolean isMyself() {
        return myself;
    }

    /**
     * True only for two or more steps; a single step is not treated as a group even when a step
     * group is set.
     */
    public boolean isStepGroup() {
        return stepList != null && stepList.size() > 1;
    }

    public interface DecoratedTransactionStepStatus {
        int STEP_STATUS_COMPLETED = 20;
        int STEP_STATUS_CANCELED = 30;
        int STEP_STATUS_SKIPPED = 40;
        int STEP_STATUS_PROGRESS = 10;
    }
}
