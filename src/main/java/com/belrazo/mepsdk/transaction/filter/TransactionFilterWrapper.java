/*
 * Sorts a list of filter conditions by kind once, in the constructor, then tests each transaction
 * against them in isMatched. Type, beneficiary, currency, due date and amount are read as strings
 * from the transaction's filter map, while the created date comes from the transaction itself. A
 * kind with no conditions puts no limit on the result, so an empty condition list matches every
 * transaction.
 */
package com.belrazo.mepsdk.transaction.filter;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.mepsdk.util.MepTransactionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Matches transactions against filter conditions: conditions of one kind are alternatives (any
 * may match), conditions of different kinds must all match.
 */
public class TransactionFilterWrapper {
    private final List<String> types = new ArrayList<>();
    private final List<String> beneficiaries = new ArrayList<>();
    private final List<String> currencies = new ArrayList<>();
    private final List<TransactionFilterData> createdDates = new ArrayList<>();
    private final List<TransactionFilterData> dueDates = new ArrayList<>();
    private final List<TransactionFilterData> amounts = new ArrayList<>();

    public TransactionFilterWrapper(List<TransactionFilterData> filterData) {
        // Text kinds keep only the condition string, range kinds keep the whole entry for its
        // bounds, and an unknown filter type is dropped.
        for (TransactionFilterData data : filterData) {
            switch (data.getFilterType()) {
                case TransactionFilterData.TRANSACTION_TYPE:
                    types.add(data.getCondition());
                    break;
                case TransactionFilterData.TRANSACTION_BENEFICIARY:
                    beneficiaries.add(data.getCondition());
                    break;
                case TransactionFilterData.TRANSACTION_CURRENCY:
                    currencies.add(data.getCondition());
                    break;
                case TransactionFilterData.TRANSACTION_CREATED_DATE:
                    createdDates.add(data);
                    break;
                case TransactionFilterData.TRANSACTION_DUE_DATE:
                    dueDates.add(data);
                    break;
                case TransactionFilterData.TRANSACTION_AMOUNT:
                    amounts.add(data);
                    break;
                default:
                    break;
            }
        }
    }

    public boolean isMatched(UserBinderTransaction transaction) {
        Map<String, String> filter = transaction.getFilter();
        // A missing map or key yields null, which matches no condition unless a null condition was
        // given.
        if (!types.isEmpty() && !types.contains(valueOf(filter, MepTransactionUtil.TRANSACTION_TYPE))) {
            return false;
        }
        if (!beneficiaries.isEmpty() && !beneficiaries.contains(valueOf(filter, MepTransactionUtil.BENEFICIARY))) {
            return false;
        }
        if (!currencies.isEmpty() && !currencies.contains(valueOf(filter, MepTransactionUtil.CURRENCY))) {
            return false;
        }
        // Created time is compared directly with each range's bounds, both ends inclusive.
        if (!createdDates.isEmpty() && !isInDateRanges(createdDates, transaction.getCreatedTime())) {
            return false;
        }
        if (!dueDates.isEmpty()) {
            // A missing, blank or unparseable due date becomes 0 and, like any value of zero or
            // less, fails when due date conditions exist.
            long dueDate = parseLong(valueOf(filter, MepTransactionUtil.DUE_DATE));
            if (dueDate <= 0 || !isInDateRanges(dueDates, dueDate)) {
                return false;
            }
        }
        if (!amounts.isEmpty()) {
            String amountString = valueOf(filter, MepTransactionUtil.AMOUNT);
            if (TextUtils.isEmpty(amountString)) {
                return false;
            }
            double amount;
            try {
                // Thousands separators are stripped first, so "1,250.50" reads as 1250.5; text
                // that still isn't a number fails the amount kind.
                amount = Double.valueOf(amountString.replaceAll(",", ""));
            } catch (NumberFormatException e) {
                return false;
            }
            boolean matched = false;
            for (TransactionFilterData data : amounts) {
                // Bounds are inclusive: for 750 with ranges 0 to 100 and 500 to 1000, the second
                // matches and the loop stops there.
                if (amount >= data.getMinAmount() && amount <= data.getMaxAmount()) {
                    matched = true;
                    break;
                }
            }
            if (!matched) {
                return false;
            }
        }
        return true;
    }

    private static boolean isInDateRanges(List<TransactionFilterData> ranges, long time) {
        for (TransactionFilterData data : ranges) {
            // True at the first range that holds the time, false when none does or the list is
            // empty.
            if (time >= data.getMinDate() && time <= data.getMaxDate()) {
                return true;
            }
        }
        return false;
    }

    private static String valueOf(Map<String, String> filter, String key) {
        return filter == null ? null : filter.get(key);
    }

    private static long parseLong(String value) {
        // The value is trimmed before parsing, so " 42 " gives 42.
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
