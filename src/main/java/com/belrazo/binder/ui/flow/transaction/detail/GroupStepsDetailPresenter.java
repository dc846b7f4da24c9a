/*
 * Shows the steps of one transaction group once a view attaches. onViewCreate sets the view, then
 * loadSteps collects the steps whose order number equals the group's and works out the required
 * approval count. refresh then picks one header state from the step statuses and the transaction's
 * own state, and hands the step list to the view. While the view is attached, a listener closes it
 * when a deleted user transaction has this transaction's binder id. The view is the shared state:
 * once it is set to null, refresh, loadSteps and the listener stop before touching it.
 */
package com.belrazo.binder.ui.flow.transaction.detail;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.core.MEPCoreManager;
import com.belrazo.core.MXObjectsListener;
import com.belrazo.core.TransactionManager;
import com.belrazo.mepsdk.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class GroupStepsDetailPresenter implements GroupStepsDetailContract.Presenter {

    private GroupStepsDetailContract.View view;
    private final int groupOrderNumber;
    private final int currentOrderNumber;
    private final BinderTransaction transaction;
    private final TransactionManager transactionManager;
    private BinderTransaction.StepGroup stepGroup;
    private List<BinderTransaction.Step> steps;
    private int requiredCount;

    private final MXObjectsListener<UserBinderTransaction> transactionListener = new MXObjectsListener<UserBinderTransaction>() {
        @Override
        public void onCreated(Collection<UserBinderTransaction> collection) {
        }

        @Override
        public void onUpdated(Collection<UserBinderTransaction> collection) {
        }

        @Override
        public void onDeleted(Collection<UserBinderTransaction> collection) {
            if (view == null) {
                return;
            }
            for (UserBinderTransaction deleted : collection) {
                if (transaction.getBinderId().equals(deleted.getBinderId())) {
                    view.close();
                }
            }
        }
    };

    GroupStepsDetailPresenter(BinderTransaction transaction, int groupOrderNumber, int currentOrderNumber) {
        this.transaction = transaction;
        this.groupOrderNumber = groupOrderNumber;
        this.currentOrderNumber = currentOrderNumber;
        this.transactionManager = MEPCoreManager.getInstance().getTransactionManager();
    }

    /**
     * Must run after loadSteps, which fills steps and requiredCount. Statuses 20, 30 and 40 are
     * tallied as approved, declined and cancelled; any other status counts as still needing a
     * response.
     */
    private void refresh() {
        int approved = 0;
        int declined = 0;
        int cancelled = 0;
        boolean contains = false;
        for (BinderTransaction.Step step : steps) {
            switch (step.getStatus()) {
                case 20:
                    approved++;
                    break;
                case 30:
                    declined++;
                    break;
                case 40:
                    cancelled++;
                    break;

                default:
                    // Do nothing
                    break;
            }
            if (!contains && step.getAssignee().isMyself()) {
                contains = true;
            }
        }

        if (view == null) {
            return;
        }

        // Example: 5 steps, 2 at status 20 and 1 at status 30, give needResponse 2.
        final int needResponse = steps.size() - approved - declined - cancelled;
        // Exactly one branch runs, in this order. Every step has answered, but approvals fall
        // short of the required count. Example: required 3, with 5 steps of which 2 are at 20 and
        // 3 are at 30, gives 2 + 0 < 3, so the declined label shows.
        if (approved + needResponse < requiredCount && needResponse == 0) {
            view.showDeclinedLabel(contains);
        } else if (approved >= requiredCount && needResponse == 0) {
            view.showFinishedProgress(requiredCount, contains);
        } else if (transaction.getStatus() == 30) {
            view.showFinishedProgress(requiredCount, contains);
        } else if (transaction.isClosed()) {
            view.showCanceledLabel(contains);
        } else {
            // Example: group 3 with current order 2 shows not started. The current group or an
            // earlier one shows the approvals counted so far.
            if (groupOrderNumber > currentOrderNumber) {
                view.showNotStartedProgress(requiredCount, contains);
            } else {
                view.showStartedProgress(approved, requiredCount);
            }
        }
        view.showSteps(steps);
    }

    @Override
    public void cleanup() {
        transactionManager.unsubscribe(transactionListener);
        this.view = null;
    }

    @Override
    public void onViewDestroy() {
        transactionManager.unsubscribe(transactionListener);
        this.view = null;
    }

    @Override
    public void onViewCreate(GroupStepsDetailContract.View view) {
        // The view must be set before loadSteps, which skips requiredCount and the header when no
        // view is attached. Subscribing last means deletion events only reach a filled screen.
        this.view = view;
        loadSteps();
        refresh();
        transactionManager.subscribe(transactionListener);
    }

    @Override
    public void initialize(Void initializer) {
        //Do nothing
    }

    /**
     * Relies on steps being sorted by order number, because the loop stops at the first step past
     * the group. order counts the distinct earlier order numbers, starting from 1. Example: orders
     * 1,1,2,3,3 with group 3 give order 3 and two steps.
     */
    private void loadSteps() {
        for (BinderTransaction.StepGroup group : transaction.getStepGroups()) {
            if (group.getOrderNumber() == groupOrderNumber) {
                stepGroup = group;
                break;
            }
        }
        List<BinderTransaction.Step> allSteps = transaction.getSteps();
        steps = new ArrayList<>(allSteps.size());
        int order = 1;
        int preOrder = 0;
        for (BinderTransaction.Step step : allSteps) {
            int stepOrder = step.getOrderNumber();
            if (stepOrder < groupOrderNumber) {
                if (order != 1 && stepOrder == preOrder) {
                    continue;
                }
                order++;
                preOrder = stepOrder;
            } else if (stepOrder > groupOrderNumber) {
                break;
            } else {
                steps.add(step);
            }
        }

        if (view == null) {
            return;
        }
        final int size = steps.size();
        String name;
        if (stepGroup == null) {
            name = ApplicationDelegate.getQuantityString(R.plurals.x_Approvers, size, size);
            requiredCount = size;
        } else {
            name = stepGroup.getName();
            requiredCount = stepGroup.getRequiredAssigneeCount();
            // A required count of zero or less, or one above the step count, falls back to the
            // step count. Example: 4 steps with required 6 give 4, and required 2 stays 2.
            if (requiredCount <= 0 || requiredCount > size) {
                requiredCount = size;
            }
        }
        view.showIndexAndName(order, name, requiredCount, steps.size());
    }
}
