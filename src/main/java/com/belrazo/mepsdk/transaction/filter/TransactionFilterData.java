/*
 * Holds one transaction filter criterion: a kind code plus either a text condition, a date range
 * or an amount range, chosen by which constructor is used. getCondition builds the display label
 * from the stored fields, and for date and amount kinds it overwrites the stored condition with
 * that label. getMinAmount and getMaxAmount turn the amount strings into numbers, treating a
 * missing bound as open. For amount filters, setCurrency must be called before getCondition, or
 * Java's string concatenation puts "null" where the currency goes.
 */
package com.belrazo.mepsdk.transaction.filter;

import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.mepsdk.R;
import com.belrazo.mepsdk.util.MEPCalendarUtil;

import java.io.Serializable;

public class TransactionFilterData implements Serializable {
    /**
     * These codes decide which fields getCondition reads.
     */
    public static final int TRANSACTION_TYPE = 100;
    public static final int TRANSACTION_BENEFICIARY = 101;
    public static final int TRANSACTION_CREATED_DATE = 102;
    public static final int TRANSACTION_DUE_DATE = 103;
    public static final int TRANSACTION_AMOUNT = 104;
    public static final int TRANSACTION_CURRENCY = 105;

    private int filterType;
    private String minAmountString;
    private String maxAmountString;
    private long minDate;
    private long maxDate;
    /**
     * Set by the first constructor and replaced on each getCondition call for date and amount
     * kinds.
     */
    private String condition;
    private String currency;

    public TransactionFilterData(int filterType, String condition) {
        this.condition = condition;
        this.filterType = filterType;
    }

    /**
     * Neither amount string is set here, so getMinAmount returns 0.0 and getMaxAmount returns
     * Double.MAX_VALUE for this form.
     */
    public TransactionFilterData(int filterType, long min, long max) {
        this.filterType = filterType;
        this.minDate = min;
        this.maxDate = max;
    }

    public TransactionFilterData(int filterType, String minAmount, String maxAmount) {
        this.filterType = filterType;
        this.minAmountString = minAmount;
        this.maxAmountString = maxAmount;
    }

    /**
     * Type, beneficiary and currency kinds, like any code without a case, return the condition
     * given to the constructor unchanged.
     */
    public String getCondition() {
        switch (filterType) {
            case TRANSACTION_TYPE:
            case TRANSACTION_BENEFICIARY:
            case TRANSACTION_CURRENCY:
                break;
            case TRANSACTION_CREATED_DATE:
                // Both ends are formatted by MEPCalendarUtil and joined with " - ", then placed
                // into the localized "Created" string resource.
                String searchDate = MEPCalendarUtil.getFormatDateString(minDate) + " - " + MEPCalendarUtil.getFormatDateString(maxDate);
                condition = ApplicationDelegate.getString(R.string.Created, searchDate);
                break;
            case TRANSACTION_DUE_DATE:
                searchDate = MEPCalendarUtil.getFormatDateString(minDate) + " - " + MEPCalendarUtil.getFormatDateString(maxDate);
                condition = ApplicationDelegate.getString(R.string.Due, searchDate);
                break;
            case TRANSACTION_AMOUNT:
                // Example with currency "EUR": min "10" and max empty give "> 10 EUR"; min "10"
                // and max "50" give "10 EUR - 50 EUR"; both empty give an empty label.
                if (TextUtils.isEmpty(minAmountString) && TextUtils.isEmpty(maxAmountString)) {
                    condition = "";
                } else if (TextUtils.isEmpty(minAmountString)) {
                    condition = "< " + maxAmountString + " " + currency;
                } else if (TextUtils.isEmpty(maxAmountString)) {
                    condition = "> " + minAmountString + " " + currency;
                } else {
                    condition = minAmountString + " " + currency + " - " + maxAmountString + " " + currency;
                }
                break;
        }
        return condition;
    }

    public String getCurrency(){
        return currency;
    }

    public void setCurrency(String currency){
        this.currency = currency;
    }

    public int getFilterType() {
        return filterType;
    }

    public double getMaxAmount() {
        if (!TextUtils.isEmpty(maxAmountString)) {
            // Commas are stripped, so "1,234.5" parses as 1234.5. Text that still isn't numeric,
            // such as ".", means no upper bound, as an empty maximum does.
            try {
                return Double.valueOf(maxAmountString.replaceAll(",", ""));
            } catch (NumberFormatException e) {
                return Double.MAX_VALUE;
            }
        } else {
            return Double.MAX_VALUE;
        }
    }

    public String getMaxAmountString() {
        return maxAmountString;
    }

    public long getMaxDate() {
        return maxDate;
    }

    /**
     * Works like getMaxAmount, but a missing or non-numeric minimum becomes 0.0, so "1,000" gives
     * 1000.0 and "abc" gives 0.0.
     */
    public double getMinAmount() {
        if (!TextUtils.isEmpty(minAmountString)) {
            try {
                return Double.valueOf(minAmountString.replaceAll(",", ""));
            } catch (NumberFormatException e) {
                return 0.0;
            }
        } else {
            return 0.0;
        }
    }

    public String getMinAmountString() {
        return minAmountString;
    }

    public long getMinDate() {
        return minDate;
    }
}
