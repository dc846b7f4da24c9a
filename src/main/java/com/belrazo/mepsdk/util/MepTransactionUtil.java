/*
 * Groups a user's transactions into closed, awaiting-me and other buckets, with two overloads that
 * apply the same rule. One appends to caller-supplied collections; the other builds
 * ActionItemsData with per-bucket new and unread counts. A separate method filters a collection in
 * place through TransactionFilterWrapper. Status value 10 is the only one treated as actionable,
 * both for the awaiting-me bucket and for finding the current user's step.
 * navigateToTransactionV3Detail opens a transaction's detail page from a parcelled copy.
 */
package com.belrazo.mepsdk.util;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.mepsdk.dashboard.ActionItemsData;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterData;
import com.belrazo.mepsdk.transaction.filter.TransactionFilterWrapper;
import com.belrazo.mepsdk.transaction.page.TransactionPageFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.parceler.Parcels;

public class MepTransactionUtil {

    public static final String BENEFICIARY = "beneficiary";
    public static final String DUE_DATE = "due_date";
    public static final String AMOUNT = "amount";
    public static final String CURRENCY = "currency";
    public static final String TRANSACTION_TYPE = "sub_category";

    /**
     * Category all transactions by the actions
     *
     * @param all            all transactions
     * @param inAction       in action
     * @param pending        pending
     * @param filteredClosed closed transactions
     */
    public static void categoryTransactions(Collection<UserBinderTransaction> all, Collection<UserBinderTransaction> inAction,
                                            Collection<UserBinderTransaction> pending, Collection<UserBinderTransaction> filteredClosed) {
        // Each transaction lands in exactly one bucket. Closed is checked first, so a closed
        // transaction assigned to me never reaches inAction. The given collections are appended
        // to, not cleared.
        for (UserBinderTransaction trans : all) {
            if (trans.isClosed()) {
                filteredClosed.add(trans);
            } else if (trans.isAssignedToMe() && trans.getStatus() == 10) { // Pending actions
                inAction.add(trans);
            } else {
                pending.add(trans);
            }
        }
    }

    /**
     * Filter transaction remove from list transactions doesn't match
     *
     * @param transactions transaction list
     */
    public static void filterTransactions(Collection<UserBinderTransaction> transactions, List<TransactionFilterData> filterData) {
        // A null or empty filter list leaves the collection untouched. Otherwise non-matching
        // items are removed in place through the iterator, so the collection must support removal.
        if (filterData != null && filterData.size() > 0) {
            TransactionFilterWrapper filterWrapper = new TransactionFilterWrapper(filterData);
            Iterator<UserBinderTransaction> iterator = transactions.iterator();
            while (iterator.hasNext()) {
                UserBinderTransaction transaction = iterator.next();
                if (!filterWrapper.isMatched(transaction)) {
                    iterator.remove();
                }
            }
        }
    }


    /**
     * Gets my current action step from an active transaction. Only steps with the lowest pending order
     * number are considered; once a step with a higher order number is reached, null is returned.
     *
     * @param transaction transaction
     * @return my current step/action
     */
    public static final BinderTransaction.Step getMyCurrentActionStep(UserBinderTransaction transaction) {
        // Any status other than 10 has no current step.
        if (transaction.getStatus() != 10) {
            return null;
        }

        Integer stepNumber = null;
        Iterator<BinderTransaction.Step> iterator = transaction.getSteps().iterator();
        while (iterator.hasNext()) {
            BinderTransaction.Step step = iterator.next();
            // For version 100, a step with action logs is skipped just like a finished step.
            if (transaction.getVersion() == 100 && step.hasActionLogs()) {
                continue;
            }
            if (step.isFinished()) {
                continue;
            }

            // The first remaining step fixes the order number, and steps sharing it are treated as
            // parallel candidates. This relies on getSteps returning steps in ascending order.
            // Example: orders [1 finished, 2 other, 2 me, 3 me] return the second order-2 step. If
            // both order-2 steps belong to others, reaching order 3 returns null.
            int orderNumber = step.getOrderNumber();
            if (stepNumber == null) {
                stepNumber = orderNumber;
            } else if (orderNumber > stepNumber) {
                return null;
            }

            UserObject assignee = step.getAssignee();
            if (assignee != null && assignee.isMyself()) {
                return step;
            }
        }

        return null;
    }

    /**
     * Copies the transaction into a VO and parcels it under the key "BinderTransactionVO".
     * TransactionPageFragment is then shown through UIDevice.showAdaptiveUI.
     */
    public static void navigateToTransactionV3Detail(final Context context, UserBinderTransaction trans) {
        BinderTransactionVO vo = new BinderTransactionVO();
        vo.copyFrom(trans);
        Bundle bundle = new Bundle();
        bundle.putParcelable("BinderTransactionVO", Parcels.wrap(vo));
        UIDevice.showAdaptiveUI(context, Navigator.getActivity(8), TransactionPageFragment.class.getName(), bundle, TransactionPageFragment.TAG);
    }

    /**
     * @param all all transactions
     *
     * Category all transactions by the actions
     */
    public static ActionItemsData categoryTransactions(Collection<UserBinderTransaction> all) {
        // Uses the same bucket rule as the other overload. New transactions are counted and unread
        // counts summed separately for the action and pending buckets. unreadList collects every
        // open new transaction from both buckets, in input order.
        ActionItemsData actionItemsData = new ActionItemsData();
        List<UserBinderTransaction> inAction = new ArrayList<>();
        List<UserBinderTransaction> pending = new ArrayList<>();
        List<UserBinderTransaction> filteredClosed = new ArrayList<>();
        List<UserBinderTransaction> transactionsWithNewBinder = new ArrayList<>();
        for (UserBinderTransaction trans : all) {
            if (trans.isClosed()) {
                filteredClosed.add(trans);
            } else if (trans.isAssignedToMe() && trans.getStatus() == 10) { // Pending actions
                inAction.add(trans);
                if (trans.isNew() && !trans.isClosed()) {
                    actionItemsData.actionNewCount++;
                }
                actionItemsData.actionUnreadCount += trans.getUnreadCount();
            } else {
                pending.add(trans);
                if (trans.isNew() && !trans.isClosed()) {
                    actionItemsData.pendingNewCount++;
                }
                actionItemsData.pendingUnreadCount+=trans.getUnreadCount();
            }
            if (trans.isNew() && !trans.isClosed()) {
                transactionsWithNewBinder.add(trans);
            }
        }
        // A copy, so later changes to the caller's collection do not change allTransaction.
        actionItemsData.allTransaction = new ArrayList<>(all);
        actionItemsData.actionList = inAction;
        actionItemsData.pendingList = pending;
        actionItemsData.closedList = filteredClosed;
        actionItemsData.unreadList = transactionsWithNewBinder;
        return actionItemsData;
    }
}
